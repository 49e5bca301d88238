/*
 * Shows one list read from a plist raw resource and opens a detail screen for the tapped row.
 * onCreate takes the resource id, the title and two flags from the intent, reads the resource into
 * a string, parses it into plistData, and gives the string list stored under the second key to
 * PlistAdapter. onItemClick reads the list under the first key at the tapped position and sends
 * that string, with a title, to PlistValueViewActivity. The two lists are matched by index only,
 * and both lookups rely on the key order of the parsed map.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import xmlwise.Plist;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlistListViewActivity extends Activity implements AdapterView.OnItemClickListener {


    ///////////////////////////////////////////////////////////////////////////////////////
    // Nested Classes
    ///////////////////////////////////////////////////////////////////////////////////////

    public static class PlistRowHolder {
        /**
         * Title view of a row, stored in the row's tag by getView.
         */
        public TextView titleView;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Enclosed Types
    ///////////////////////////////////////////////////////////////////////////////////////


    public class PlistAdapter extends ArrayAdapter<String> {

        ///////////////////////////////////////////////////////////////////////////////////////
        // Members
        ///////////////////////////////////////////////////////////////////////////////////////

        public LayoutInflater inflater;

        /**
         * Private copy of the rows; getCount and getView read only this list, while getItem,
         * inherited from ArrayAdapter, reads the list given to super.
         */
        public List<String> items = null;

        public PlistRowHolder holder;


        ///////////////////////////////////////////////////////////////////////////////////////
        // Constructors
        ///////////////////////////////////////////////////////////////////////////////////////

        public PlistAdapter(Context context, List<String> rows) {

            super(context, 0, rows);

            this.items = new ArrayList<String>(rows);
            this.inflater = PlistListViewActivity.this.getLayoutInflater();
        }


        ////////////////////////////////////////////////////////////////////////////////////////
        // ArrayAdapter Implementation
        ////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public int getCount() {

            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                int resourceId = R.layout.row_title;
                // The layout is chosen only when a row is inflated; recycled rows keep the layout
                // they were built with, which matches as long as useMultiLineRows does not change
                // after onCreate.
                if (PlistListViewActivity.this.useMultiLineRows) {
                    resourceId = R.layout.row_title_multiline;
                }
                convertView = this.inflater.inflate(resourceId, parent, false);

                this.holder = new PlistRowHolder();
                this.holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
                convertView.setTag(this.holder);

            } else {
                // Recycled rows carry their holder, so only new rows look up the title view.
                this.holder = (PlistRowHolder) convertView.getTag();
            }

            String text = this.items.get(position);

            this.holder.titleView.setText(text);

            return convertView;
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////

    public ListView listView;

    public PlistAdapter adapter;

    /**
     * Parsed plist as a key-to-value map; it stays null if the resource could not be read or
     * parsed.
     */
    public Map<String, Object> plistData;
    public ArrayList<String> rowTitles;
    /**
     * Read from the intent in onCreate; selects the multi-line row layout.
     */
    public boolean useMultiLineRows;
    /**
     * Read from the intent in onCreate; when set, the tapped row's text becomes the detail
     * screen's title instead of a fixed string.
     */
    public boolean useKeysAsTitles;


    ///////////////////////////////////////////////////////////////////////////////////////
    // Activity Override
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set the theme according to night filter setting
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        int themeId = 0;
        switch (filterMode) {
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
        // setTheme must come before super.onCreate and setContentView to affect the inflated
        // views.
        setTheme(themeId);

        // Call super
        super.onCreate(savedInstanceState);

        // Inflate View
        setContentView(R.layout.activity_plist_list);

        ActionBar actionBar = getActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom bar
        // replaces the standard title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        TextView toolbarTextView = (TextView) findViewById(R.id.abc_custom_title_text);
        // Starts empty and is replaced below only by a non-empty key_title extra.
        toolbarTextView.setText("");

        TEImageButton backButton = (TEImageButton) findViewById(R.id.abc_custom_option_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        //Fetch arguments from bundle and set title
        Bundle extras = getIntent().getExtras();
        // Without extras the list stays empty and gets no adapter or click listener.
        if (extras != null) {
            this.useKeysAsTitles = extras.getBoolean("key_should_use_keys_as_titles", false);
            this.useMultiLineRows = extras.getBoolean("key_should_use_multi_line_rows", false);
            String title = extras.getString("key_title");
            if (title != null && title.length() > 0) {
                toolbarTextView.setText(title);
            }

            // getInt gives 0 when the extra is missing.
            int plistResourceId = extras.getInt("key_plist_resource_id");

            this.plistData = null;
            try {
                InputStream is = getResources().openRawResource(plistResourceId);
                BufferedReader reader = null;

                try {

                    // Lines are appended without their line breaks, so any line break inside a
                    // plist string value is lost before parsing.
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    String response = out.toString();


                    this.plistData = Plist.fromXml(response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the reader also closes the raw resource stream beneath it.
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // keySet order decides which list is which: the value under the second key gives the
            // row titles here, and onItemClick takes the detail strings from the value under the
            // first key. With keys A then B, the rows show B's list, and tapping row 2 opens A's
            // item at index 2.
            Object[] rows = this.plistData.keySet().toArray();

            Object rowKey = rows[1];
            ArrayList<String> rowTitles = (ArrayList<String>) this.plistData.get(rowKey);
            // rowTitles keeps the titles for this activity; the adapter receives this list and
            // also takes its own copy of it.
            this.rowTitles = new ArrayList<String>(rowTitles);
            this.adapter = new PlistAdapter(this, this.rowTitles);
            this.listView = (ListView) findViewById(2131296536);
            this.listView.setAdapter(this.adapter);
            // This activity is the click listener; see onItemClick.
            this.listView.setClickable(true);
            this.listView.setOnItemClickListener(this);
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
        // The detail screen launched from onItemClick has a component, no action and no data, so
        // it passes this check and is logged and launched; a null or refused intent is dropped
        // silently.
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
    public void onBackPressed() {
        // super.onBackPressed already ends the activity; the transition override plays the
        // slide-back animation, and the orientation request returns to unspecified.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Prepare intent
        String titleString = null;

        // Title is the row text or a fixed string
        if(this.useKeysAsTitles){
            // The tapped row's own text.
            titleString = this.adapter.getItem(position);
        } else {
            titleString = getString(2131755156);
        }

        Object[] rows = this.plistData.keySet().toArray();
        Object rowKey = rows[0];
        // The cast assumes the value under the first key is a list of strings at least as long as
        // the row list; position is the same index used for the title.
        ArrayList<String> rowValues = (ArrayList<String>) this.plistData.get(rowKey);
        String valueString = rowValues.get(position);

        // The title and value travel as string extras that PlistValueViewActivity reads back under
        // the same keys.
        Intent intent = new Intent(getApplicationContext(), PlistValueViewActivity.class);
        intent.putExtra("key_plist_value_title_string", titleString);
        intent.putExtra("key_plist_value_string", valueString);

        // Launch to detail view
        startActivity(intent);
        // These slide-in animations are the reverse of the slide-back ones in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
}
