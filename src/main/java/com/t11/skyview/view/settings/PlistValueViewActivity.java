/*
 * Shows a title and a text value passed in by PlistListViewActivity, with a theme picked from the
 * night filter preference. onCreate sets the theme before super, installs a custom action bar
 * whose button acts as back, and puts the two extras into the title and into a scrollable text
 * view. Back finishes with a slide-back animation and resets the requested orientation.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

public class PlistValueViewActivity extends Activity {


    ///////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////

    public TextView valueView;

    ///////////////////////////////////////////////////////////////////////////////////////
    // View Method Overrides
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        int themeId = 0;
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
        // Theme chosen by the night filter: red and green select the two filter themes, and any
        // other value selects the default.
        setTheme(themeId);

        // Call super
        super.onCreate(savedInstanceState);

        // Inflate View
        setContentView(R.layout.activity_plist_value);

        ActionBar actionBar = getActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom bar with
        // its own title replaces the standard one.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        // Title view of the custom bar, filled from the extras below.
        final TextView toolbarTextView = (TextView) findViewById(R.id.abc_custom_title_text);

        TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Prepare value view
        this.valueView = (TextView) findViewById(2131296538);
        // ScrollingMovementMethod lets the text view scroll a value that is longer than its
        // height.
        this.valueView.setMovementMethod(new ScrollingMovementMethod());

        //Fetch arguments from bundle and set title
        Bundle extras = getIntent().getExtras();
        // Without extras, both the title and the value stay as the layout leaves them.
        if (extras != null) {
            String titleString = extras.getString("key_plist_value_title_string");
            // This is set even when the extra is null, which shows an empty title.
            toolbarTextView.setText(titleString);

            String plistValueString = extras.getString("key_plist_value_string");
            // A null value and an empty value both end up as empty text.
            if (plistValueString != null && plistValueString.length() > 0) {
                this.valueView.setText(plistValueString);
            } else {
                this.valueView.setText("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already ends the activity; the transition override plays the
        // slide-back animation, and the orientation request goes back to unspecified.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int menuItemId = item.getItemId();
        switch (menuItemId) {
            // The action-bar home item acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Implementation Member
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Share intents and intents with a path or a market link are not launched.
     */
    @Override
    public void startActivity(Intent intent) {
        // Worked cases: an intent with no action and no data is logged and launched; one with
        // ACTION_SEND, a data path, or a scheme containing "market" is dropped silently, as is a
        // null intent.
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
}
