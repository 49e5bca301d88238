package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.location.search.HeaderAdapter;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.List;

/**
 * Settings screen: a list of headers, each opening one settings screen (the preference page,
 * location, date and time, accessories, help, about, store). Rows are drawn by HeaderAdapter.
 */
public class SettingsActivity extends PreferenceActivity {

    public List<Header> headers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme follows the night filter and is set before super.onCreate, as on the other
        // settings screens.
        switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        ((TextView) findViewById(R.id.abc_custom_title_text)).setText(R.string.settings_title);

        TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
        headers = target;
    }

    /**
     * The header list is always drawn by HeaderAdapter.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter == null || headers == null ? adapter : new HeaderAdapter(this, headers));
    }

    /**
     * One pane only: every header opens its own screen.
     */
    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        return PreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);
        if (header.intent != null) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /** The page of the preferences in res/xml/preferences.xml (display, sound, general). */
    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public void onBackPressed() {
        // From a page, super only goes back to the header list; from the header list, settings close.
        boolean onHeaderList = getListView().isShown();
        super.onBackPressed();
        if (onHeaderList) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
