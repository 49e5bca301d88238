/*
 * Lets the user pick a country from a list or from action-bar search suggestions, then opens the
 * city screen for that country and returns both choices to its own caller. Creation reads the
 * night filter preference to pick the theme and tints, takes the country list from the launching
 * intent, and feeds it to a row adapter for the list and to a suggestion adapter for the search
 * field. A tap in either place stores the country in selectedCountry and calls openCityList. The
 * city screen's answer comes back through onActivityResult, which pairs it with selectedCountry
 * and finishes. setSearchMode switches between the star button and the search field, and shows the
 * touch-blocking overlay while searching.
 */
package com.t11.skyview.view.settings;

import android.support.v4.app.FragmentActivity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.database.City;
import com.t11.skyview.database.CityListWrapper;
import com.t11.skyview.database.Country;
import com.t11.skyview.database.Location;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class LocationManualSelectionCountryFragmentActivity extends FragmentActivity {

    /**
     * Country last tapped in the list or in the suggestions; onActivityResult needs it to build
     * the result, and nothing is returned while it is null.
     */
    public Country selectedCountry;

    /**
     * Countries from the intent extra, held as Location; both the list adapter and the suggestion
     * adapter are built over this list.
     */
    public ArrayList<Location> locations;
    public LocationAdapter countryAdapter;
    public app.location.search.LocationAdapter searchAdapter;
    public ListView listView;
    /**
     * Overlay over the list, visible only while the search field is open; its touch listener
     * consumes every touch, so rows cannot be tapped behind the suggestions.
     */
    public View overlayView;

    public AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ArrayAdapter.getItem returns from the list given to its super constructor, which
            // holds the original Country objects rather than the adapter's deep copies, so this
            // cast holds for every row.
            selectedCountry = (Country) parent.getAdapter().getItem(position);

            openCityList(selectedCountry);
        }
    };

    /**
     * Share intents and intents with a path or a market link are not launched.
     */
    @Override
    public void startActivity(Intent intent) {
        // A null intent is dropped silently. Worked cases: an intent with no data and no action
        // passes; a market-scheme URI is refused by the scheme test; an http URI with path "/a" is
        // refused by the path test; any ACTION_SEND intent is refused whatever its data. Launches
        // made with startActivityForResult, as in openCityList, do not go through this override.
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

    /**
     * Loads every city of the country, wraps the list so it can travel as one extra, and starts
     * the city screen with request code 21; onActivityResult only acts on that same code. The
     * slide animations are the reverse of those used in onBackPressed.
     */
    public final void openCityList(Country country) {
        ArrayList<City> cityList = City.getAllCitiesForCountry(country);
        CityListWrapper wrapper = new CityListWrapper(cityList);
        Intent intent = new Intent(getApplicationContext(), LocationManualSelectionCityFragmentActivity.class);
        intent.putExtra("key_selected_country", country);
        intent.putExtra("key_city_list", wrapper);
        startActivityForResult(intent, 21);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // true hides the search field, false opens it
    public void setSearchMode(boolean searchMode) {

        // Looked up by the same ids that onCreate uses for the search field and star button inside
        // the action-bar custom view, so this must not run before onCreate has attached that view.
        SearchClearableAutoCompleteTextView textView = (SearchClearableAutoCompleteTextView) findViewById(2131296571);
        ImageView starButton = (ImageView) findViewById(2131296574);
        if (searchMode) {
            // Closing clears the query so the next opening starts empty, hides the keyboard, drops
            // the overlay and makes the list tappable again.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            textView.setText("");
            textView.setVisibility(View.GONE);
            starButton.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            overlayView.setVisibility(View.GONE);
            listView.setClickable(true);
        } else {
            // Opening blocks the list first, then shows the field and requests focus before asking
            // for the keyboard, because showSoftInput targets the focused view.
            listView.setClickable(false);
            overlayView.setVisibility(View.VISIBLE);
            starButton.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before calling super when there is no data, for example when the city screen is
        // left with back and sends nothing.
        if (data == null) {
            return;
        }
        if (requestCode > 0) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                // resultCode is not checked; the city extra alone decides. With both a city and
                // selectedCountry, the pair goes to this screen's caller with result code 11 and
                // the screen closes; otherwise it stays open.
                case 21:
                    if (extras != null) {
                        City city = (City) extras.getSerializable("location_city_response_string");
                        if (selectedCountry != null && city != null) {

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_selected_country", this.selectedCountry);
                            bundle.putSerializable("key_selected_city", city);
                            intent.putExtras(bundle);
                            setResult(11, intent);
                            finish();
                        }
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already ends the activity; the transition override afterwards plays
        // the slide-back animations.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and colours depend on the night filter setting
        SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this);
        // backgroundColor starts as a resource id and becomes a resolved colour only in the red
        // and green cases, where it tints the star button; tintColor stays a resource id and is
        // resolved later for the list divider.
        int backgroundColor = R.color.list_divider;
        int tintColor = R.color.list_divider;
        switch (nightFilterMode) {
            case RED_FILTER:
                // setTheme must come before super.onCreate and setContentView to affect the
                // inflated views.
                setTheme(2131820732);
                backgroundColor = getResources().getColor(2131099761);
                tintColor = R.color.list_divider_red;
                break;
            case GREEN_FILTER:
                setTheme(2131820731);
                backgroundColor = getResources().getColor(2131099760);
                tintColor = R.color.list_divider_green;
                break;
            default:
                setTheme(2131820730);
                break;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_list);

        // Prepare action bar
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(2131755170));
        // Adds the custom-view and title flags to the options already set, rather than replacing
        // them.
        int displayOptions = actionBar.getDisplayOptions();
        displayOptions |= ActionBar.DISPLAY_SHOW_CUSTOM;
        displayOptions |= ActionBar.DISPLAY_SHOW_TITLE;
        actionBar.setDisplayOptions(displayOptions);
        actionBar.show();

        // Inflate the search bar for the action bar
        View autocompleteLayout = getLayoutInflater().inflate(R.layout.search_bar, null);
        SearchClearableAutoCompleteTextView searchTextView = (SearchClearableAutoCompleteTextView) autocompleteLayout.findViewById(2131296571);
        searchTextView.setHint(2131755313);
        // Suggestions appear after a single typed character.
        searchTextView.setThreshold(1);

        // The country list must be passed in
        Bundle extras = this.getIntent().getExtras();
        // Without extras the method stops here: the list gets no adapter and the search bar is
        // never attached to the action bar.
        if (extras == null) {
            return;
        }

        // Set up list and search area.
        ArrayList<Country> countryList = (ArrayList<Country>) extras.get("key_country_list");
        // The copy lets the Country list be used where the adapters expect Location; the list is
        // new but the Country objects in it are the same ones.
        this.locations = new ArrayList<Location>(countryList);

        countryAdapter = new LocationAdapter(getApplicationContext(), this.locations);

        // Setup list view for country selection
        this.listView = (ListView) findViewById(2131296355);
        this.listView.setOnItemClickListener(countryClickListener);
        this.listView.setAdapter(countryAdapter);
        // Divider colour follows the night filter: list_divider, list_divider_red or
        // list_divider_green.
        this.listView.setDivider(new ColorDrawable(getResources().getColor(tintColor)));
        this.listView.setDividerHeight(1);

        // Overlay that swallows touches on the list
        this.overlayView = (FrameLayout) findViewById(2131296448);
        this.overlayView.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    // Returning true consumes every touch, so nothing reaches the list while the
                    // overlay is visible.
                    return true;
                }
            }
        );

        // Adapter for the search suggestions
        searchAdapter = new app.location.search.LocationAdapter(this, 2131296570, this.locations);

        // Setup search input field
        searchTextView.setAdapter(searchAdapter);
        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped suggestion is taken before clearing the query filters the list again.
                Location suggestion = searchAdapter.getItem(position);
                // hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
                searchTextView.setText("");
                // The cast assumes the suggestion is one of the Country objects from locations.
                selectedCountry = (Country) suggestion;

                openCityList(selectedCountry);
            }
        });

        // The custom view is attached only after every listener is set, and only when extras
        // exist.
        actionBar.setCustomView(autocompleteLayout);

        // Search starts hidden with the star button showing; the star button opens it through
        // setSearchMode(false), and the clear action closes it through setSearchMode(true).
        searchTextView.setVisibility(View.GONE);

        searchTextView.setOnClearListener(new SearchClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                setSearchMode(true);
            }
        });

        ImageView starButton = (ImageView) autocompleteLayout.findViewById(2131296574);
        // Multiplying by the filter colour tints the star icon; with no filter the icon keeps its
        // own colours.
        if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) starButton.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSearchMode(false);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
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

    /**
     * Row adapter for the country list: getView draws from its deep copies, while getItem,
     * inherited from ArrayAdapter, hands out the original objects given to super.
     */
    public class LocationAdapter extends ArrayAdapter<Location> {

        ///////////////////////////////////////////////////////////////////////////////////////
        // Members
        ///////////////////////////////////////////////////////////////////////////////////////

        public LayoutInflater inflater;

        public List<Location> locations = null;

        public LocationViewHolder holder;


        ///////////////////////////////////////////////////////////////////////////////////////
        // Constructors
        ///////////////////////////////////////////////////////////////////////////////////////

        public LocationAdapter(Context context, List<Location> locationObjects) {

            // Resource id 0 is passed because getView inflates its own row layout, and
            // ArrayAdapter's default layout is only used by the getView that is overridden here.
            super(context, 0, locationObjects);

            // Deep copy of the locations shown by getView.
            this.locations = new ArrayList<Location>();

            for (Location location : locationObjects) {
                this.locations.add(location.deepCopy());
            }

            this.inflater = LocationManualSelectionCountryFragmentActivity.this.getLayoutInflater();
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // ArrayAdapter Implementation
        ///////////////////////////////////////////////////////////////////////////////////////

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row already carries its holder in its tag, so only new rows inflate the
            // layout and look up the title view.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.row_title, parent, false);

                this.holder = new LocationViewHolder();

                this.holder.titleView = (TextView) convertView.findViewById(android.R.id.title);

                convertView.setTag(this.holder);

            } else {
                this.holder = (LocationViewHolder) convertView.getTag();
            }

            // position indexes the deep copies; their order matches locationObjects because they
            // are added in the same order.
            Location location = this.locations.get(position);

            this.holder.titleView.setText(location.getName());

            return convertView;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Nested Classes
    ///////////////////////////////////////////////////////////////////////////////////////

    public static class LocationViewHolder {
        /**
         * Title view of a row, cached in the row's tag by getView.
         */
        public TextView titleView;
    }

}
