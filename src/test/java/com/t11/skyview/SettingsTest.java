/*
 * Drives the settings screen under Robolectric through AppRun. start() launches the app and caches
 * its main activity controller and the default SharedPreferences, and finish() shuts the app down
 * after every test. The helpers find header rows and preference rows by resource ID, click them
 * through their ListView adapters, and idle the main looper so click handling and posted work
 * finish before any assertion runs. Each test then reads the effect back from the preferences
 * store, from SceneViewController (after StartApp.awaitGlThread lets the GL thread apply the
 * change), from the tray fragment, from the window flags and from SoundController.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.accessories.AccessoriesActivity;
import com.t11.skyview.view.custom.TESeekBarPreference;
import com.t11.skyview.view.settings.AboutActivity;
import com.t11.skyview.view.settings.DateTimeActivity;
import com.t11.skyview.view.settings.HelpActivity;
import com.t11.skyview.view.settings.LocationSelectionActivityContainer;
import com.t11.skyview.view.settings.SettingsActivity;
import com.t11.skyview.view.store.TEStoreActivity;

import app.location.search.HeaderAdapter;
import app.quavanix.QuavanixTrayFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen from the tray: its headers, its preference page, and each setting reaching its reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SettingsTest {

    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own AppRun.
     */
    final AppRun app = new AppRun();
    ActivityController<MainActivity> main;
    SharedPreferences prefs;
    SharedPreferences.OnSharedPreferenceChangeListener counter;

    /**
     * Each test must call this first, because main and prefs stay null until it runs.
     */
    void start() throws Exception {
        app.start();
        main = app.main;
        // This is the store the preference page writes to, so a read here sees each tap's
        // committed value.
        prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
    }

    @After
    public void finish() {
        app.finish();
    }

    /** Taps the header row with this title. */
    static void tapHeader(SettingsActivity settings, int title) {
        // Every adapter item is cast to PreferenceActivity.Header and matched on titleRes. A
        // header that carries only a literal title string has titleRes 0, so it never matches.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) list.getAdapter().getItem(i);
            if (header.titleRes == title) {
                // The row view is built fresh from the adapter, and both position and id are i.
                // Idling afterwards runs the click's activity start or fragment switch before the
                // method returns.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure message names the resolved title text rather than the raw resource ID.
        throw new AssertionError("no header " + settings.getString(title));
    }

    /** Opens the preference page from its header: the screen shows it in place of the headers. */
    PreferenceFragment openPreferences() {
        // Tapping the preferences header replaces the header list with the preference fragment
        // inside the same SettingsActivity.
        SettingsActivity settings = app.openSettings();
        tapHeader(settings, R.string.settings_preferences_title);
        // This searches the framework (android.app) fragment manager, not the support one, and
        // returns the first PreferencesFragment it finds.
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof SettingsActivity.PreferencesFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("the preference page is not shown");
    }

    static Preference preference(PreferenceFragment page, int key) {
        // Preference keys are string resources, so the ID is resolved to its text before the
        // lookup. findPreference returns null when no preference has that key.
        return page.findPreference(page.getString(key));
    }

    /** The preference's row on the page, as its list shows it. */
    static View row(PreferenceFragment page, int key) {
        // android.R.id.list is the ListView that PreferenceFragment inflates. Items are compared
        // by identity with the Preference object, so the row is found wherever the preference sits
        // in the list.
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference(page, key)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("not on the page: " + page.getString(key));
    }

    /** Taps the preference's row on the page. */
    static void tap(PreferenceFragment page, int key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        // The row view is built once and passed to every click, so it is a detached view and not
        // one the ListView has laid out.
        View row = row(page, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference(page, key)) {
                list.performItemClick(row, i, i);
            }
        }
        // Idling lets the preference's click handling, its change listeners and any dialog it
        // shows complete.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a list preference and picks the entry with this value in its dialog. */
    static void pick(PreferenceFragment page, int key, int value) {
        tap(page, key);
        // Tapping a ListPreference shows its choice dialog. getLatestDialog returns the most
        // recently shown dialog, which is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(android.R.id.list);
        // findIndexOfValue maps the value string to its entry position in the dialog's list.
        int position = ((ListPreference) preference(page, key)).findIndexOfValue(page.getString(value));
        // Clicking a row of the single-choice list stores the matching value and closes the
        // dialog.
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSettingsScreenOpensFromTheTrayAndTheMenuKeyAndEachHeaderOpensItsScreen() throws Exception {
        start();
        // onKeyDown returns true when the menu key is handled. The activity's shadow must then
        // have SettingsActivity as its next started intent.
        assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = app.openSettings();
        // The header list must be served by HeaderAdapter, not by a plain adapter.
        assertTrue(settings.getListView().getAdapter() instanceof HeaderAdapter);
        // titles and screens are parallel arrays: header i must open screens[i].
        int[] titles = {R.string.title_location, R.string.date_time_title, R.string.accessories_title,
                R.string.help_title, R.string.about_title, R.string.activity_store_title_module};
        Class<?>[] screens = {LocationSelectionActivityContainer.class, DateTimeActivity.class,
                AccessoriesActivity.class, HelpActivity.class, AboutActivity.class, TEStoreActivity.class};
        for (int i = 0; i < titles.length; i++) {
            tapHeader(settings, titles[i]);
            // app.follow is given the settings activity and the expected class and returns the
            // opened screen. The screen must not be finishing straight after it opens.
            Activity screen = app.follow(settings, screens[i].asSubclass(Activity.class));
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
        // Back pressed on the header list leaves settings altogether.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void thePreferencePageShowsEachSettingWithItsDefaultAndTheSceneFollowsIt() throws Exception {
        start();
        PreferenceFragment page = openPreferences();
        SceneViewController scene = SceneViewController.getInstance();
        // These are the six layer switches, each checked by default. getBoolean falls back to
        // true, so the assertion fails unless the tap actually wrote false.
        int[] layers = {R.string.key_show_constellation_art, R.string.key_show_constellation_lines, R.string.key_show_horizon,
                R.string.key_show_compass, R.string.key_show_satellites, R.string.key_display_tracks};
        for (int key : layers) {
            assertTrue(((TwoStatePreference) preference(page, key)).isChecked());
            tap(page, key);
            assertFalse(prefs.getBoolean(page.getString(key), true));
        }
        // Preference changes reach the scene on the GL thread, so the test waits for it before
        // reading any visibility flag.
        StartApp.awaitGlThread();
        assertFalse(scene.isConstellationArtGroupVisible());
        assertFalse(scene.isConstellationLinesGroupVisible());
        assertFalse(scene.isHorizonVisible());
        assertFalse(scene.isCompassVisible());
        assertFalse(scene.isSatelliteGroupVisible());
        assertFalse(scene.isDisplayTracksEnabled());

        // the sizes are ints on a slider: one step right from the default
        TESeekBarPreference planets = (TESeekBarPreference) preference(page, R.string.key_planet_size);
        // Because the fallback is -1, the default size must already be stored as an int, not
        // merely declared in the preference XML.
        assertEquals(page.getResources().getInteger(R.integer.default_planet_size), prefs.getInt(planets.getKey(), -1));
        SeekBar slider = row(page, R.string.key_planet_size).findViewById(R.id.preference_seek_bar);
        // One DPAD_RIGHT key press moves the SeekBar by its key increment, and its change listener
        // saves the new int.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int planetSize = prefs.getInt(planets.getKey(), -1);
        assertTrue(planetSize > page.getResources().getInteger(R.integer.default_planet_size));
        StartApp.awaitGlThread();
        // The scene's normalized planet size, a float, must equal the stored int exactly, since
        // the delta is 0.
        assertEquals(planetSize, SceneViewController.getInstance().getNormalizedPlanetSize(), 0f);

        // back from the page returns to the header list, not out of settings
        page.getActivity().onBackPressed();
        assertFalse(page.getActivity().isFinishing());
    }

    @Test
    public void theNightFilterAndTargetReadoutListsReachTheSceneTheScreenAndTheTray() throws Exception {
        start();
        PreferenceFragment page = openPreferences();
        // A one-element array lets the lambda increment a count it captures.
        int[] changes = {0};
        // the preferences hold their listeners weakly: this test holds it for them
        counter = (p, key) -> changes[0]++;
        prefs.registerOnSharedPreferenceChangeListener(counter);

        pick(page, R.string.key_night_filter_mode, R.string.value_night_filter_green);
        // Exactly one change event is expected, so picking the entry writes only the filter key.
        assertEquals(1, changes[0]);
        assertEquals(page.getString(R.string.value_night_filter_green), prefs.getString(page.getString(R.string.key_night_filter_mode), null));
        StartApp.awaitGlThread();
        // The stored green value string maps to the GREEN_FILTER enum on the GL thread.
        assertEquals(SceneViewController.NightFilterMode.GREEN_FILTER, SceneViewController.getInstance().getNightFilterMode());

        pick(page, R.string.key_target_readout, R.string.value_target_readout_horizontal);
        // The tray flag changes as soon as the value is picked, but raText only becomes visible
        // after the pause and resume cycle.
        QuavanixTrayFragment tray = app.tray();
        assertTrue(tray.showHorizontal);
        main.pause().resume();
        assertEquals(View.VISIBLE, tray.raText.getVisibility());
    }

    @Test
    public void theCameraScreenAndSoundSwitchesReachTheirReaders() throws Exception {
        start();
        PreferenceFragment page = openPreferences();
        MainActivity sky = main.get();

        // The first tap hides the sky sphere and the second restores it, so the switch starts in
        // the on state.
        tap(page, R.string.prefs_key_camera_permission_enabled);
        assertFalse(SceneViewController.getInstance().isSkySphereVisible());
        tap(page, R.string.prefs_key_camera_permission_enabled);
        assertTrue(SceneViewController.getInstance().isSkySphereVisible());

        // Keep-screen-on is set at start. The window flag is applied again on resume, so the test
        // cycles pause and resume before checking it.
        assertTrue((sky.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tap(page, R.string.prefs_key_prevent_sleep);
        main.pause().resume();
        assertFalse((sky.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Music is playing after start. Each tap of the music switch flips the current player's
        // state, and the music field is read again after each tap.
        assertNotNull(SoundController.instance.musicPlayer);
        assertTrue(SoundController.instance.musicPlayer.isPlaying());
        tap(page, R.string.key_background_music);
        assertFalse(SoundController.instance.musicPlayer.isPlaying());
        tap(page, R.string.key_background_music);
        assertTrue(SoundController.instance.musicPlayer.isPlaying());

        // Sound effects start enabled, and a single tap turns them off.
        assertTrue(SoundController.instance.isSoundEnabled());
        tap(page, R.string.key_sound_effects);
        assertFalse(SoundController.instance.isSoundEnabled());
    }
}
