/*
 * Lets the user pick a city for a country chosen earlier, either by tapping a list row or by
 * picking a suggestion from a search field in the action bar. The chosen City goes back to the
 * caller as an activity result. onCreate reads a CityListWrapper from the launching intent,
 * deep-copies each city into locations, and gives that same list to both the row adapter and the
 * search LocationAdapter. toggleSearch switches between list mode and search mode, and while
 * searching a touch-consuming overlay covers the list. Both selection paths end in returnCity.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import app.location.search.LocationAdapter;

import com.t11.skyview.R;
import com.t11.skyview.database.City;
import com.t11.skyview.database.CityListWrapper;
import com.t11.skyview.database.Country;
import com.t11.skyview.database.Location;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class LocationManualSelectionCityFragmentActivity
        extends FragmentActivity
{

    public ListView listView;
    public CityListAdapter cityAdapter;
    /**
     * Covers the list while searching, and its touch listener swallows every touch so no row can
     * be picked underneath.
     */
    public View overlayView;
    public LocationAdapter adapter;
    /**
     * Deep copies of the passed cities, shared by the list adapter and the search adapter.
     */
    public ArrayList<Location> locations;
    
    /**
     * Puts the City into the result as a Serializable under "location_city_response_string" with
     * result code 21. The result is set before onBackPressed finishes the activity, so the caller
     * receives it.
     */
    public final void returnCity(City city) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("location_city_response_string", city);
            intent.putExtras(bundle);

            setResult(21, intent);
            onBackPressed();

    }
    
    /**
     * With true it returns to list mode: it clears and hides the search field, shows the search
     * icon, hides the keyboard and overlay, and makes the list clickable. With false it does the
     * reverse.
     */
    public void toggleSearch(boolean reset){
		if (reset == true) {
			SearchClearableAutoCompleteTextView search = (SearchClearableAutoCompleteTextView) findViewById(2131296571);
			// empty if we have previous information
			search.setText("");
			search.setVisibility(View.GONE);
			ImageView iv = (ImageView) findViewById(2131296574);
			iv.setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(search.getWindowToken(), 0);
			overlayView.setVisibility(View.GONE);
			listView.setClickable(true);
		} else {
			// The list is made unclickable before the overlay appears, so no row tap slips through
			// while switching.
			listView.setClickable(false);
			overlayView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) findViewById(2131296574);
			iv.setVisibility(View.GONE);
			SearchClearableAutoCompleteTextView search = (SearchClearableAutoCompleteTextView) findViewById(2131296571);
			search.setVisibility(View.VISIBLE);
			// Focus is requested first so that the implicit keyboard request targets the search
			// field.
			search.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
		}
    }
    
    public static class CityViewHolder {
            public TextView titleView;
    }
    
    /**
     * Unlike HelpListAdapter it keeps the passed list itself, so getView and ArrayAdapter's
     * getItem read the same entries.
     */
    public class CityListAdapter extends ArrayAdapter<Location>{

            /** creating arraylist to save all the data */
            public List<Location> locations = null;

            public LayoutInflater inflater;

            /**
             * Refers to the row bound most recently and is overwritten on every getView call.
             */
            public CityViewHolder holder;
            public CityListAdapter(Context context, List<Location> data) {
                super(context, 0, data);

                this.locations = data;
                inflater = getLayoutInflater();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // check if view was created
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_title, parent, false);

                    holder = new CityViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(android.R.id.title);

                    // link created holder with holder template
                    convertView.setTag(holder);
                } else
                    holder = (CityViewHolder) convertView.getTag();
                
                Location item = locations.get(position);
                // Rows show only the name. The list click listener later casts the item to City,
                // which holds because onCreate fills locations with City copies.
                holder.titleView.setText(item.getName());
                
                return convertView;
            }
    }

    @Override
    public void startActivity(Intent intent) {
        if(intent != null) {
            Uri data = intent.getData();
            String action = intent.getAction();
            // only launch intents that are not "send" actions and do not point to a path or a market link
            if ((action == null || !action.equals(Intent.ACTION_SEND)) && (data == null
                    || TextUtils.isEmpty(data.getPath())
                    && (TextUtils.isEmpty(data.getScheme()) || !data.getScheme().contains("market")))) {
                // Uses the same launch filter as HelpActivity: a non-SEND intent with no data, or
                // with an empty path and no "market" in its scheme, is logged and launched, and
                // all others are dropped.
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
      super.onBackPressed();
      finish();
      // Plays a slide that reverses the forward transition.
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      // actionbarTextColor stays 0 in the default branch, since only the green and red branches
      // resolve a color for tinting the search icon.
      int actionbarTextColor = 0, listViewDividerColor = 0, themeId = 0;

        // set active app theme
        SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode
                .readDefaultSharedPreferences(this);
        switch (nightFilterMode) {
            default:
                themeId = 2131820730;
                listViewDividerColor = R.color.list_divider;
                break;
            case GREEN_FILTER:
                themeId = 2131820731;
                listViewDividerColor = R.color.list_divider_green;
                actionbarTextColor = getResources().getColor(2131099760);
                break;
            case RED_FILTER:
                themeId = 2131820732;
                listViewDividerColor = R.color.list_divider_red;
                actionbarTextColor = getResources().getColor(2131099761);
                break;
        }
        // The theme is applied before super.onCreate and setContentView so that it takes effect.
        super.setTheme(themeId);

      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_location_list);

      final ActionBar bar = this.getActionBar();
      bar.setTitle(getResources().getString(2131755169));
      // ORs into the existing options, so those already set stay on next to the custom view and
      // title.
      bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM |  ActionBar.DISPLAY_SHOW_TITLE);

      bar.show();
      // Set new layout
      View customNav = getLayoutInflater().inflate(
              R.layout.search_bar, null);

      // Adapter for SearchClearableAutoCompleteTextView
      final SearchClearableAutoCompleteTextView searchTextView = (SearchClearableAutoCompleteTextView) customNav
              .findViewById(2131296571);
      searchTextView.setHint(2131755313);
      // Compensate the delay in queries
      searchTextView.setThreshold(1);

      /**
       * Retrieving the city information for a given country selected at
       * previous step
       */
      Bundle parameters = getIntent().getExtras();

      // Without extras the method stops here. The list, overlay, adapters and custom search bar
      // are then never set up, and only the plain title shows.
      if (parameters == null) {
              return;
      }

      Country selectedCountry = (Country) parameters
              .getSerializable("key_selected_country");
      // The city list is read from the launching intent's extras under "key_city_list".
      CityListWrapper cityResponse = (CityListWrapper) getIntent()
              .getSerializableExtra("key_city_list");
      // get Cities from the cityResponse
      // create a wrapper ArrayList so we don't change the original one

      // create a new ArrayList
      locations = new ArrayList<Location>();

      // for EACH city from the wrapped ArrayList
      for (City city : cityResponse.getCities()) {
              // copy the city
              City copy = city.deepCopy();
              // add city copy to new ArrayList
              locations.add(copy);
      }

      // The adapter keeps locations itself, so list rows and search suggestions come from the same
      // copies.
      cityAdapter = new CityListAdapter(getApplicationContext(), locations);

      // Set listview and its options
      listView = (ListView) findViewById(2131296355);
      // A row tap returns its City right away through cityItemClickListener.
      listView.setOnItemClickListener(cityItemClickListener);
      listView.setAdapter(cityAdapter);
      // set properties of divider for ListView
      listView.setDivider(new ColorDrawable(this.getResources().getColor(
              listViewDividerColor)));
      listView.setDividerHeight(1);

      overlayView = (FrameLayout) findViewById(2131296448);
      // Consume all touches on the overlay
      overlayView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                      // Returning true marks each touch as handled, so nothing under the overlay
                      // gets it.
                      return true;
              }

      });

      // Returning a City information on Item Click

      adapter = new LocationAdapter(this, 2131296570,
              locations);
      // The search field's suggestions come from the shared locations list.
      searchTextView.setAdapter(adapter);
      searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent,
                      View view, int position, long id) {

                      // The tapped suggestion is taken before clearing the text filters the list again.
                      City item = (City) adapter.getItem(position);

                      ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
                      searchTextView.setText("");

                      // A picked suggestion leaves by the same path as a tapped list row.
                      returnCity(item);

              }

      });

      // Set new layout
      bar.setCustomView(customNav);

      // The search field starts hidden, and the search icon opens it.
      searchTextView.setVisibility(View.GONE);
      // The field's clear control returns the screen to list mode.
      searchTextView.setOnClearListener(new SearchClearableAutoCompleteTextView.OnClearListener() {
              @Override
              public void onClear() {
                      toggleSearch(true);
              }

      });

      final ImageView searchButton = (ImageView) customNav
              .findViewById(2131296574);
      // With a filter active, the icon is tinted by multiplying its pixels with the color chosen
      // above. Without a filter it keeps its own colors.
      if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER){
          searchButton.setColorFilter(actionbarTextColor, PorterDuff.Mode.MULTIPLY);
      }
      searchButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                      toggleSearch(false);
              }
      });
    }

    /**
     * Casts the tapped row's item to City and passes it to returnCity.
     */
    public AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    City item = (City) parent.getAdapter().getItem(position);
                    returnCity(item);
            }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by home or back without a pick sets no result, so the caller gets
                // RESULT_CANCELED, the platform default.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
