/*
 * Shows the privacy text on a portrait-locked screen under a custom action bar, whose title is set
 * here and whose option button acts as back. Leaving slides the screen out to the right and
 * releases the orientation lock.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

/**
 * Privacy policy screen, started from the About screen.
 */
public class PrivacyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme follows the night filter and is set before super.onCreate.
        switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
            // The night filter mode is read from the default shared preferences on each create.
            // Any mode other than red or green gets the third theme.
            case RED_FILTER:
                setTheme(2131820732);
                break;
            case GREEN_FILTER:
                setTheme(2131820731);
                break;
            default:
                setTheme(2131820730);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the action bar shows just the inflated
        // custom layout, so its title text and option button are looked up by id below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        ((TextView) findViewById(R.id.abc_custom_title_text)).setText(R.string.privacy_title);

        TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // These slide animations are the reverse of the ones SettingsActivity plays when it opens
        // a header, so the screen leaves the way it came in.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // The orientation request goes back to unspecified, undoing the portrait lock set in
        // onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
