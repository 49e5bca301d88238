/*
 * Exercises the location screen reached from settings: how its panel shows the stored place, a fix
 * from the device's location service, the dialogs shown when services, a fix or permission are
 * missing, and a city chosen by hand through the country and city screens. Coordinates live in
 * default SharedPreferences as the raw long bits of doubles, so tests write them with
 * Double.doubleToLongBits and read them with longBitsToDouble. After a place is stored, tests wait
 * for the GL thread before reading SceneViewController's origin. Results between the
 * manual-selection screens are handed back by hand with receiveResult.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.database.City;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;
import com.t11.skyview.view.settings.LocationSelectionActivityContainer;

import app.location.search.LocationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The location screen from settings: the stored place, the device's fix, a city by hand; the sky follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LocationTest {

    final AppRun app = new AppRun();
    /**
     * Default preferences of the started app; set by start() and null until a test calls it.
     */
    SharedPreferences prefs;

    void start() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(app.start());
    }

    @After
    public void finish() {
        app.finish();
    }

    LocationSelectionActivityContainer openLocation() {
        return app.openFromSettings(R.string.title_location, LocationSelectionActivityContainer.class);
    }

    /**
     * Picks the LocationFragment out of the screen's support fragments and fails the test instead
     * of returning null.
     */
    static LocationFragment panel(LocationSelectionActivityContainer screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationFragment) {
                return (LocationFragment) fragment;
            }
        }
        throw new AssertionError("no location panel");
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Opens the screen's search field, types the text and closes it again: the one name it lists. */
    static String search(Activity screen, String text) throws InterruptedException {
        screen.findViewById(R.id.search_icon).performClick();
        SearchClearableAutoCompleteTextView field = screen.findViewById(R.id.search_text);
        field.setText(text);
        ShadowLooper.idleMainLooper();
        // Exactly one suggestion is required, so the typed text must match a single name.
        assertEquals(1, field.getAdapter().getCount());
        String found = ((app.location.search.LocationAdapter) field.getAdapter()).getItem(0).getName();
        // An ACTION_UP two pixels from the right edge and five from the top lands on the field's
        // clear control, which hides the field; obtain takes down time, event time, action, x, y
        // and meta state.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, field.getVisibility());
        return found;
    }

    /** Opens the screen's search field, types the text and taps the suggestion at this position. */
    static void pickSuggestion(Activity screen, String text, int position) {
        screen.findViewById(R.id.search_icon).performClick();
        SearchClearableAutoCompleteTextView field = screen.findViewById(R.id.search_text);
        field.setText(text);
        ShadowLooper.idleMainLooper();
        // Calls the listener directly with null parent and view and the position reused as id,
        // skipping the suggestion popup.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Compares each built row's title text rather than the adapter item, for adapters
            // whose items are not plain labels; a row without android.R.id.title throws instead of
            // matching.
            if (name.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void thePanelShowsTheStoredLocation() throws Exception {
        start();
        LocationSelectionActivityContainer screen = openLocation();
        LocationFragment panel = panel(screen);
        assertEquals(screen.getString(R.string.label_use_manual_location_preset), text(panel.titleText));
        assertEquals("35° 11' 57.84\" N, 106° 45' 18.09\" W", text(panel.coordinatesText));
        screen.onBackPressed();
        // After leaving, the screen's requested orientation is back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());

        // With use-current-location off, the panel shows the stored preset name and the stored
        // coordinates.
        prefs.edit().putBoolean(screen.getString(R.string.key_use_current_location), false)
                .putString(screen.getString(R.string.key_location_manual_preset_selection), "Sydney, Australia")
                .putLong(screen.getString(R.string.saved_latitude), Double.doubleToLongBits(-33.8688))
                .putLong(screen.getString(R.string.saved_longitude), Double.doubleToLongBits(151.2093)).commit();
        panel = panel(openLocation());
        assertEquals("Sydney, Australia", text(panel.titleText));
        // -33.8688 gives 33°, 0.8688 × 60 = 52.128 so 52', 0.128 × 60 = 7.68", and S for the
        // negative sign; 151.2093 gives 0.2093 × 60 = 12.558 so 12', 0.558 × 60 = 33.48", E.
        assertEquals("33° 52' 7.68\" S, 151° 12' 33.48\" E", text(panel.coordinatesText));
    }

    @Test
    public void theDevicesFixIsStoredAndTheSkyAndDatabaseFollowIt() throws Exception {
        start();
        LocationSelectionActivityContainer screen = openLocation();
        LocationFragment panel = panel(screen);
        panel.locateButton.performClick();
        // The tap opens the waiting dialog before any fix exists.
        assertTrue(panel.locationDialog.isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1351);
        fix.setLongitude(11.582);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager device = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the shadow LocationManager's listeners, and idling the
        // looper delivers it.
        shadowOf(device).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Delta 0 works because the double is stored bit for bit; the fix also turns
        // use-current-location on.
        assertEquals(48.1351, Double.longBitsToDouble(prefs.getLong(screen.getString(R.string.saved_latitude), 0)), 0);
        assertTrue(prefs.getBoolean(screen.getString(R.string.key_use_current_location), false));
        // 48.1351: 0.1351 × 60 = 8.106 so 8', 0.106 × 60 = 6.36"; 11.582: 0.582 × 60 = 34.92 so
        // 34', 0.92 × 60 = 55.20".
        assertEquals("48° 8' 6.36\" N, 11° 34' 55.20\" E", text(panel.coordinatesText));
        assertTrue(panel.progressDialog.isShowing());
        // The progress dialog is still up; advancing the looper clock two seconds runs its posted
        // dismissal.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(panel.progressDialog.isShowing());

        // the scene's origin and the database's site follow the stored place
        StartApp.awaitGlThread();
        // The origin is read only after the GL thread has drained, since the scene is updated
        // there.
        assertEquals(48.1351, SceneViewController.getInstance().getSceneOrigin().latitudeDegrees, 1e-9);
        assertTrue(DBAccess.sightingsTimePeriodChanged());

        // with that fix known, a new screen's tap uses it two seconds later, unless the screen is left first
        panel(openLocation()).locateButton.performClick();
        app.opened.remove(app.opened.size() - 1).pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void withoutServicesOrAFixTheServicesDialogOffersTheSystemSettings() throws Exception {
        start();
        LocationSelectionActivityContainer screen = openLocation();
        LocationFragment panel = panel(screen);
        panel.locateButton.performClick();
        // Six seconds pass with no fix: the waiting dialog is gone and the services dialog shows
        // instead.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(panel.locationDialog != null && panel.locationDialog.isShowing());
        assertTrue(panel.settingsDialog.isShowing());
        panel.settingsDialog.dismiss();

        LocationManager device = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the tap goes straight to the services dialog without a waiting
        // dialog.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        panel.locateButton.performClick();
        assertTrue(panel.settingsDialog.isShowing());
        assertFalse(panel.locationDialog != null && panel.locationDialog.isShowing());
        // The dialog's settings button starts the system location-source settings.
        panel.settingsDialog.findViewById(R.id.location_status_settings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionTheLocateButtonLeadsToTheAppSettings() throws Exception {
        start();
        // Denied before the screen opens, so the locate tap shows the permission dialog instead of
        // asking for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationSelectionActivityContainer screen = openLocation();
        LocationFragment panel = panel(screen);
        panel.locateButton.performClick();
        AlertDialog dialog = panel.permissionDialog;
        assertTrue(dialog.isShowing());
        // Its OK button opens this package's app-details settings and also dismisses the dialog.
        dialog.findViewById(R.id.promo_permission_ok).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.t11.skyview", settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCityPickedByCountryAndNameIsStoredAndShown() throws Exception {
        start();
        LocationSelectionActivityContainer screen = openLocation();
        LocationFragment panel = panel(screen);
        panel.manualButton.performClick();
        // Kept so the country screen's result can be fed back to this screen at the end.
        Intent toCountries = shadowOf(screen).getNextStartedActivityForResult().intent;
        LocationManualSelectionCountryFragmentActivity countries = app.follow(screen, LocationManualSelectionCountryFragmentActivity.class);
        ListView countryList = countries.findViewById(R.id.location_list);
        assertEquals(6, countryList.getAdapter().getCount());

        // a suggestion opens its own country's cities
        pickSuggestion(countries, "united", 1);
        assertEquals(LocationManualSelectionCityFragmentActivity.class.getName(),
                shadowOf(countries).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("United States", countries.selectedCountry.getName());

        // the search lists a country by part of its name, in any case; a row opens its cities
        assertEquals("United Kingdom", search(countries, "KINGD"));
        tapRow(countryList, "United Kingdom");
        Intent toCities = shadowOf(countries).getNextStartedActivityForResult().intent;
        LocationManualSelectionCityFragmentActivity cities = app.follow(countries, LocationManualSelectionCityFragmentActivity.class);
        ListView cityList = cities.findViewById(R.id.location_list);
        assertEquals(3, cityList.getAdapter().getCount());
        // A picked suggestion sets the result at once; the later row tap replaces it, so
        // Edinburgh, not Manchester, travels back.
        pickSuggestion(cities, "chester", 0);
        assertEquals("Manchester", ((City) shadowOf(cities).getResultIntent().getSerializableExtra("location_city_response_string")).getName());
        assertEquals("Edinburgh", search(cities, "edin"));
        tapRow(cityList, "Edinburgh");
        assertTrue(cities.isFinishing());

        // the results travel back: city to country screen, country screen to the panel
        shadowOf(countries).receiveResult(toCities,
                shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(countries.isFinishing());
        shadowOf(screen).receiveResult(toCountries,
                shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The panel shows "city, country", the same string is stored as the manual preset,
        // use-current-location is switched off and the city's coordinates are saved.
        assertEquals("Edinburgh, United Kingdom", text(panel.titleText));
        assertEquals("Edinburgh, United Kingdom", prefs.getString(screen.getString(R.string.key_location_manual_preset_selection), null));
        assertFalse(prefs.getBoolean(screen.getString(R.string.key_use_current_location), true));
        assertEquals(55.9533, Double.longBitsToDouble(prefs.getLong(screen.getString(R.string.saved_latitude), 0)), 0);
        // The origin's longitude is read once the GL thread has applied the new place.
        StartApp.awaitGlThread();
        assertEquals(-3.1883, SceneViewController.getInstance().getSceneOrigin().longitudeDegrees, 1e-9);
    }
}
