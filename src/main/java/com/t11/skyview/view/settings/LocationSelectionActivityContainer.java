/*
 * Hosts the location search fragment on a portrait-locked screen whose theme follows the night
 * filter preference. onCreate sets the theme, calls super, locks the orientation, replaces the
 * action bar with a custom title and back button, then places a new LocationFragment in the
 * content area with three of its flags set. Leaving through back or the action-bar button finishes
 * with a slide-back animation and releases the orientation lock.
 */
package com.t11.skyview.view.settings;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import app.location.search.LocationFragment;

public class LocationSelectionActivityContainer extends FragmentActivity {

    @Override
    public void onBackPressed() {
        // super.onBackPressed already ends the activity; the transition override plays the
        // slide-back animation, and the orientation request is reset to unspecified to undo the
        // portrait lock from onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Share intents and intents with a path or a market link are not launched.
     */
    @Override
    public void startActivity(Intent intent) {
        // Only an intent without ACTION_SEND passes, and only if it has no data URI or one with an
        // empty path whose scheme does not contain "market"; a refused or null intent is dropped
        // without a log line.
        if (intent != null) {
            Uri data = intent.getData();

            if (
                    (
                            !(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND))
                    )
                            &&
                            (
                                    data == null
                                            ||
                                            (
                                                    (TextUtils.isEmpty(data.getPath()))
                                                            &&
                                                            (
                                                                    (TextUtils.isEmpty(data.getScheme())
                                                                            || !data.getScheme().contains("market"))
                                                            )
                                            )
                            )
                    ) {
                // Log it
                Log.e("WWW", "intent:" + intent);
                // Launch it
                super.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        int themeId = 0;
        // The theme follows the night filter mode and is set before super.onCreate, so it
        // applies to the window.
        switch (filterMode){
            case RED_FILTER:
                themeId = 2131820732;
                break;
            case GREEN_FILTER:
                themeId = 2131820731;
                break;
            default:
                themeId = 2131820730;
                break;
        }
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getActionBar();
        // Setting the options to DISPLAY_SHOW_CUSTOM alone clears every other display flag, so
        // only the custom layout shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        TextView toolbarTextView = (TextView) findViewById(R.id.abc_custom_title_text);
        toolbarTextView.setText(getResources().getString(2131755276));

        TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
        // The custom bar's option button serves as back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LocationFragment locationFragment = new LocationFragment();
        // The three public fields are set directly on the new fragment before it is committed.
        locationFragment.showLocationInfo = true;
        locationFragment.locationRequested = true;
        locationFragment.rationaleShown = true;

        //Add the fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace targets the window's content frame, so the fragment fills the screen without a
        // setContentView call.
        fragmentTransaction.replace(android.R.id.content, locationFragment, null);
        fragmentTransaction.commit();

    }

}
