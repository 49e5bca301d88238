package com.t11.skyview;

import android.arch.lifecycle.ProcessLifecycleOwner;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.startup.InitFragment;
import app.startup.SightingAlertActivity;
import app.announcement.Announcement;
import app.announcement.AnnouncementUtils;
import app.announcement.Scheduler;
import app.quavanix.QuavanixTrayFragment;
import view.fragment.ThemedFragment;

import com.t11.skyview.announcements.AnnouncementManifestDownloader;
import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.announcements.AnnouncementActivity;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.settings.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This is the main activity of the SkyView app.
 */
public class MainActivity extends SightingAlertActivity
        implements InitFragment.InitListener, QuavanixTrayFragment.TrayListener,
                   SharedPreferences.OnSharedPreferenceChangeListener, ThemedFragment.ThemedCallback,
                   Application.ActivityLifecycleCallbacks,
                   SceneFragment.PictureListener {
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    ////   DATA
    
    /** Static application context (set in onCreate) */
    public static Context appContext;
    
    // Load the native sky engine library.
    static {
        // This runs once, when the class is initialized. A missing library throws
        // UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("skyengine");
    }
    
    /** Currently language in use by the app */
    public String currentLanguage;
    
    /** Screen orientation saved while the orientation is locked */
    public int savedOrientation;
    
    /**
     * Flag which determines whether this instance previously completed the init sequence.
     */
    public boolean initCompleted;
    
    /** Picture-related state/handling */
    public boolean takingPicture = false;
    
    /**
     * Set on orientation changes so that the next announcement check is skipped.
     */
    public boolean skipNextAnnouncementCheck;
    
    /** Tutorial-related */
    public Date tutorialDisplayDate;

    /** When true, the back button is ignored. */
    public boolean inputLocked = false;
    
    /**
     * UI state
     */
    public AlertDialog permissionDialog;
    public int shortAnimDuration;
    public ThemedFragment announcementFragment;
    public View dimView;

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////   INTERFACES
    
    @Override
    public void onInitBegin() {
        // App init has begun (clear flag which indicates whether init is completed)
        initCompleted = false;
    }
    
    @Override
    public void onInitComplete() {
        
        // App init has completed
        initCompleted = true;
        
        // Ensure the tray fragment is added.
        ensureOverlayFragment();
    }
    
    @Override
    public void onTutorialNeeded() {
    }

    @Override
    public void onSceneAdded(Fragment fragment, String tag) {
        if (fragment != null) {
            showFragment(fragment, tag);
        }
    }

    public void onFragmentRemoved(Fragment fragment) {
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///   QUAVANIX TRAY CONTROLS
    
    /** Implement onNext, which is required by the bottom bar fragment.
     *  Starts a new activity for the search view. */
    @Override
    public void onNext( boolean isSwipe ) {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    /** Implement onPrevious, which is required by the bottom bar fragment.
     *  Starts a new activity for the settings view. */
    @Override
    public void onPrevious( boolean isSwipe ) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    ////   LIFE CYCLE
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        
        // Init static application context
        appContext = this.getApplicationContext();
        
        // Init activity-specific attributes (re-init from storage in case of orientation state)
        if( savedInstanceState == null ) {
            
            // Init activity-specific attributes (first run)
            savedOrientation = this.getRequestedOrientation();
            initCompleted = false;
            tutorialDisplayDate = null;
            skipNextAnnouncementCheck = false;

        } else {
            
            // Restore the previous activity state.
            skipNextAnnouncementCheck = savedInstanceState.getBoolean( "stateSkipNextAnnCheck" );
            savedOrientation = savedInstanceState.getInt( "stateSavedOrientation" );
            initCompleted = savedInstanceState.getBoolean( "stateCompletedInit" );
            // The tutorial date key is written only when the date is non-null, so an absent key
            // restores null.
            tutorialDisplayDate = (savedInstanceState.containsKey("stateDateTutDisplayed")
                    ? new Date(savedInstanceState.getLong("stateDateTutDisplayed"))
                    : null );
        }
        

        // Register callbacks for activity life cycle events.
        getApplication().registerActivityLifecycleCallbacks(this);

        // Set default preferences.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
            }
        }

        // Adjust night filter theme if needed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if (prefs != null) {
            applyNightFilterTheme(NightFilterMode.readDefaultSharedPreferences(getApplicationContext()));
        }

        // Call superclass onCreate handler
        super.onCreate(savedInstanceState);

        // Request the action bar feature, then hide the action bar.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }

        // Make sure text scaling doesn't change the layout.
        Configuration configuration = this.getResources().getConfiguration();
        // Forcing fontScale to 1 makes scaledDensity equal density. Example: density 2.0 with a
        // user scale of 1.3 gives 2.0 instead of 2.6, so sp-sized text does not grow.
        final float usualFontScale = 1f;
        configuration.fontScale = usualFontScale;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.activity_main);

        // Get the user's current location and manage location update requests.
        UserLocationManager.getInstance().initializeContext(getApplicationContext());

        // Prevent sleep if needed.
        if (prefs.getBoolean(getString(R.string.prefs_key_prevent_sleep), getResources().getBoolean(R.bool.default_prevent_sleep))) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Initialize sound controller if necessary.
        SoundController controller = SoundController.instance;
        controller.bindTo(ProcessLifecycleOwner.get().getLifecycle());
        // SoundController.instance is shared, and initialize runs only while it reports not ready,
        // so recreating the activity does not initialize it twice.
        if (!controller.isReady()) {
            controller.initialize(this);
        }

        // Input is not locked at startup.
        inputLocked = false;

        // Clear the back stack
        getFragmentManager().popBackStack();

        // Clear field refs to any possible leftover fragments at activity startup.
        announcementFragment = null;

        // Hide the dimView
        setDimOverlay( false );

        // Start the InitFragment if necessary
        InitFragment initFragment = (InitFragment) this.getSupportFragmentManager().findFragmentByTag( InitFragment.TAG );
        // After recreation the fragment manager restores InitFragment by tag, so a new one is
        // added only when none exists.
        if( initFragment == null ) {
            initFragment = new InitFragment();
            initFragment.listener = this;
            showFragment( initFragment, InitFragment.TAG );
        }
        
        // Get system short animation time for UI animations.
        shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Sync announcements with the manifest, for local display from now on (assuming we have connection)
        String manifestUrl = getString(R.string.debug_announcement_manifest);
        // The downloader is given this activity's lifecycle.
        AnnouncementManifestDownloader downloader = new AnnouncementManifestDownloader(getApplicationContext(), getLifecycle());
        downloader.setManifestUrl( manifestUrl );
        downloader.synchronizeAnnouncements();
    }
    
    
    @Override
    public void onResume() {

        // Prevent sleep if needed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is re-read on every resume because the setting may change in SettingsActivity while
        // this activity is paused.
        if (prefs.getBoolean(getString(R.string.prefs_key_prevent_sleep), getResources().getBoolean(R.bool.default_prevent_sleep))) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Hide system UI elements.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        // Register a listener for changes to the preference file.
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        // Request location updating.
        UserLocationManager.getInstance().onResume();
        
        // Lock portrait orientation only for the telescope mode.
        if (SceneViewController.getInstance().getAccessoryMode() != SceneViewController.AccessoryMode.TELESCOPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Restore full music volume.
        SoundController.instance.setMusicVolume(1.0f);
        
        // Update camera permissions preference.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            editor.putBoolean(getString(R.string.prefs_key_camera_permission_enabled), false);
            editor.commit();
        }
        
        // Update location permissions preference.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            editor.putBoolean(getString(R.string.prefs_key_location_permission_enabled), false);
            editor.commit();
        }

        // Alert the scene fragment that this activity wants to know when pictures are taken.
        SceneFragment sceneFragment = (SceneFragment) this.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
        if (sceneFragment != null) {
            sceneFragment.addPictureListener(this);
        }

        // Update the database if needed.
        DBAccess.fetchDatabaseUpdate();
        // Sightings are refreshed before satellites are reloaded, and only when the sightings time
        // period changed.
        if (DBAccess.sightingsTimePeriodChanged()) {
            SightingsEngine.instance.refresh();
            SceneViewController.getInstance().reloadSatellites();
        }

        // Check for change of language.
        String language = Locale.getDefault().getDisplayLanguage();
        // This runs on every resume, but localization reloads only when the display language
        // differs from the last one seen.
        onLanguageChanged(language);
        
        // Check for announcements, should only happen if we haven't been called because of a new configuration
        if (skipNextAnnouncementCheck) {
            skipNextAnnouncementCheck = false;
        } else if (initCompleted) {
            checkForAnnouncements();
        }
        
        // super.onResume runs last, after the state above is refreshed.
        super.onResume();
    }
    
    /** Shows an announcement, if necessary */
    private void checkForAnnouncements() {

        // Only show announcements if the setting is set. Its default is the tutorial-seen default
        // (one resource): off until the setting is stored.
        boolean defaultShouldDisplay = getResources().getBoolean(R.bool.default_tutorial_shown);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean shouldDisplay = prefs != null ? prefs.getBoolean(getString(R.string.prefs_key_announcements), defaultShouldDisplay) : defaultShouldDisplay;
        if (!shouldDisplay) return;

        // Don't display an announcement if a tutorial has been shown in the last 45 seconds.
        long diff = (tutorialDisplayDate != null ? TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - tutorialDisplayDate.getTime()) : -1);
        // diff is truncated to whole seconds and is -1 when no tutorial date exists. Example: 44.9
        // s becomes 44, which is still recent; 45.0 s is not. A clock set backwards gives a
        // negative diff, which also counts as recent.
        boolean recentTutorial = (tutorialDisplayDate != null) && (diff < 45);
        if (recentTutorial) {
            String msg = "checkForAnnouncements can't display bc tutorial displayed " + diff + " seconds ago.";
        } else {
            
            // Compute the next announcement to display.
            Scheduler scheduler = new Scheduler(this);
            Announcement ann = null;
            if (app.announcement.Manifest.hasManifest(scheduler.context)) {

                // Only pick an announcement once enough time has passed since the last one.
                long lastDisplay = AnnouncementUtils.getPrefs(scheduler.context).getLong("ann_last_display_date", 0L);
                long now = AnnouncementUtils.now();
                // The stored last-display time is clamped to now, so a value in the future gives
                // zero elapsed time instead of a negative gap. Example: now 1000 and stored 1500
                // gives 1000 - 1000 = 0, which has not elapsed. A missing value reads as 0, so any
                // clock later than refreshInterval counts as elapsed.
                boolean intervalElapsed = now - (lastDisplay > now ? now : lastDisplay) > Scheduler.refreshInterval;
                ArrayList<Announcement> candidates = new ArrayList<>();
                if (intervalElapsed) {
                    for (Announcement candidate : app.announcement.Manifest.loadManifest(scheduler.context).announcements) {
                        if (!candidate.hasImage(scheduler.context)) {
                            String msg = "Missing resources for announcement: " + candidate;
                        } else if (AnnouncementUtils.isCompatible(candidate)) {

                            // Ready once the next display date has passed and the end date has not.
                            Date nextDisplayDate = scheduler.getNextDate(candidate);
                            boolean ready = false;
                            if (nextDisplayDate != null) {
                                Date current = new Date();
                                // A candidate is ready only when now is at or after its next
                                // display date and strictly before its end date; a null end date
                                // means no end. A null next display date means the candidate is
                                // never ready.
                                if (current.compareTo(nextDisplayDate) >= 0) {
                                    Date endDate = candidate.schedule.endDate;
                                    ready = endDate == null || current.compareTo(endDate) < 0;
                                }
                            }
                            if (ready) {
                                candidates.add(candidate);
                                continue;
                            }
                            String msg = "Not ready to display announcement: " + candidate + ". Next display date is: " + scheduler.getNextDate(candidate);
                        } else {
                            String msg = "Invalid host for announcement: " + candidate;
                        }
                    }
                }
                if (!candidates.isEmpty()) {
                    // Collections.min throws on an empty collection, hence the isEmpty guard. The
                    // candidate that the ScheduleComparator orders lowest wins.
                    ann = Collections.min(candidates, scheduler.new ScheduleComparator());
                }
            }
            if (ann != null) {
                
                // Announcement is ready! Show it.
                Date nextDate = new Date();

                // Remember when the announcement was displayed.
                SharedPreferences.Editor editor = getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE).edit();
                editor.putLong("last_display_date." + ann.identifier, nextDate.getTime());
                editor.putLong("ann_last_display_date", nextDate.getTime());
                editor.commit();

                // Start the activity.
                ActivityOptions opts = ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, R.anim.fade_out);
                Bundle bundle = opts.toBundle();
                // The announcement reaches AnnouncementActivity as its JSON string under
                // ARG_ANNOUNCEMENT_JSON.
                bundle.putString("ARG_ANNOUNCEMENT_JSON", ann.json);
                Intent intent = new Intent(this, AnnouncementActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                String msg = "checkForAnnouncements displayed: " + ann;
            }
        }
    }


    /** Creates a file for a new picture, or returns null if storage is not available. */
    @SuppressLint("SimpleDateFormat")
    public static File createImageFile(Context activityContext) throws IOException {

        // Check for storage permission.
        int hasPermission = ContextCompat.checkSelfPermission( activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        // Returns null without WRITE_EXTERNAL_STORAGE, and also when the folder cannot be created.
        // Callers must treat null as "no picture".
        if( hasPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // Create an image file name
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SkyView");
        // mkdirs returns false when the folder already exists, so the result is checked with
        // isDirectory instead.
        storageDir.mkdirs();
        if (!storageDir.isDirectory()) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        String imageFileName = "" + timeStamp;
        // createTempFile appends random digits to the 15-character stamp, so two pictures in the
        // same second get distinct names.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    
    @Override
    public void startActivity(Intent intent) {
        
        // Block share intents and intents carrying a path or a market link.
        if( intent != null ) {
            Uri data = intent.getData();
            String action = intent.getAction();
            // This filter drops ACTION_SEND, any data URI with a non-empty path, and any scheme
            // containing "market". A null intent is ignored silently. onNext, onPrevious and the
            // announcement intent carry no data and no action, so they pass.
            if ((null != action && action.equals(Intent.ACTION_SEND)) ||
                (null != data &&
                 (!TextUtils.isEmpty(data.getPath()) || (!TextUtils.isEmpty(data.getScheme()) && data.getScheme().contains("market"))))) {
                    return;
            }
            Log.e("WWW", "intent:" + intent);
            super.startActivity(intent);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Dismiss the permission dialog if it is visible.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        
        // Stop location updates.
        UserLocationManager.getInstance().onPause();

        // Remove this activity's desire to be notified of pictures taken from the scene fragment.
        SceneFragment fragment = (SceneFragment)this.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
        if (fragment != null) {
            fragment.removePictureListener(this);
        }
    }

    @Override
    public void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt( "stateSavedOrientation", this.savedOrientation );
        outState.putBoolean( "stateCompletedInit", this.initCompleted );
        outState.putBoolean( "stateSkipNextAnnCheck", this.skipNextAnnouncementCheck );
        // An absent key encodes a null tutorialDisplayDate; onCreate relies on this.
        if( this.tutorialDisplayDate != null ) {
            outState.putLong( "stateDateTutDisplayed", this.tutorialDisplayDate.getTime() );
        }
        super.onSaveInstanceState( outState );
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tutorial request
        if (requestCode == 1200) {
            tutorialDisplayDate = new Date();
        }

        // Restore the saved orientation.
        lockOrientation(true);

        // Re-enable button presses.
        takingPicture = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        if (inputLocked) return;

        final SceneViewController sceneViewController = SceneViewController.getInstance();
        // The first back press clears the selection, and only a later press leaves. inputLocked
        // blocks back entirely.
        if (sceneViewController.getSelectedBody() != null) {
            // If something is selected, deselect it.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            sceneViewController.clearSelection();
                        }
                    }
            );
        } else {
            // Allow the back button to operate as normal.
            super.onBackPressed();
        }
    }
    
    /**
     * {@inheritDoc}
     * Note here that we intercept menu key presses only.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key opens settings and is consumed.
            case KeyEvent.KEYCODE_MENU:
                // Move to the settings.
                onPrevious( true );
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Let Android handle the back button press as expected.
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    

    
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        // After a rotation, don't immediately show an announcement.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                skipNextAnnouncementCheck = true;
                break;
        }
    }
    
    /** Lock the current orientation for picture taking, or restore the saved one */
    public void lockOrientation(boolean unlock) {
        int orientation;
        if (unlock) {
            orientation = savedOrientation;
        } else {
            savedOrientation = getRequestedOrientation();
            orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        setRequestedOrientation(orientation);
    }
    
    public void takePicture() {

	    // takingPicture is cleared again on a null file, an IOException, onPictureFailed and any
	    // onActivityResult. Until then, repeated requests are ignored.
	    if( takingPicture ) { return; }
	    takingPicture = true;
	    SceneFragment sceneFragment = (SceneFragment) this.getSupportFragmentManager().findFragmentByTag( SceneFragment.TAG);
	    if( sceneFragment != null ) {
            lockOrientation( false );
		    try {
	            File photoFile = MainActivity.createImageFile( this );
			    if (photoFile != null) {
	                sceneFragment.takePicture( photoFile);
			    } else {
				    lockOrientation( true );
				    takingPicture = false;
			    }
		    } catch (IOException ex) {
			    // Error occurred while creating the File
			    lockOrientation( true );
			    takingPicture = false;
		    }
	    }
    }
    
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add stacks fragments instead of replacing them. commit is asynchronous, so
        // findFragmentByTag may not see the fragment immediately. Committing after
        // onSaveInstanceState throws IllegalStateException.
        ft.add(R.id.root_fragment_container, fragment, tag);
        ft.commit();
    }

    public void ensureOverlayFragment() {
        // The tag check keeps a single tray fragment when init completes more than once.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(QuavanixTrayFragment.SIMPLE_NAME);
        if( fragment == null ) {
            showFragment( new QuavanixTrayFragment(), QuavanixTrayFragment.SIMPLE_NAME);
        }
    }
    
    /**
     *
     * @see SceneFragment.PictureListener
     * @param sceneFragment The calling scene fragment.
     * @param pictureInBitmapFormat The scene's screenshot, as a bitmap.
     * @param filePath          The location used to store the image.
     */
    @Override
    public void onPictureSaved( SceneFragment sceneFragment, Bitmap pictureInBitmapFormat, File filePath) {
        
        // Refresh the gallery to show the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scan uses a file URI of the saved picture so the gallery lists it.
        mediaScanIntent.setData(Uri.fromFile(filePath));
        sendBroadcast(mediaScanIntent);

        // Send the image to the share handler.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));

        sendIntent.setType("image/jpeg");
        // Request code 4161 reaches onActivityResult, which unlocks orientation and clears
        // takingPicture after the chooser closes.
        startActivityForResult(Intent.createChooser(sendIntent,getResources().getText(R.string.promo_share_picture_label)), 4161);
    }
    
    @Override
    public void onPictureFailed( SceneFragment sceneFragment, File image ) {
        lockOrientation(true);
        takingPicture = false;
    }

    public void applyNightFilterTheme(NightFilterMode mode) {
        // Modes other than the red and green filters keep the first value.
        int themeRes = 2131820560;
        switch (mode) {
            case RED_FILTER:
                themeRes = 2131820562;
                break;
            case GREEN_FILTER:
                themeRes = 2131820561;
                break;
        }
        setTheme(themeRes);
    }

    public void onLanguageChanged(String language) {
        // Language is compared ignoring case. The first call, with currentLanguage null, always
        // reloads database localization and may clear the selection.
        if ((currentLanguage == null || !currentLanguage.equalsIgnoreCase(language))) {
            if (SceneViewController.getInstance().containsSelection()) {
                SceneViewController.getInstance().clearSelection();
            }
            DBAccess.setDatabaseLocalization();
            CityDBAccess.setDatabaseLocalization();
        }

        currentLanguage = language;
    }

    /** Whether the device model is in the listed devices array. */
    public static boolean isListedDevice(Context context) {
        boolean result = false;
        String[] listedDevices = context.getResources().getStringArray(R.array.android_manufactures_list_item);
        for (String device : listedDevices) {
            // A device matches only on an exact model name, ignoring case.
            if (Build.MODEL.equalsIgnoreCase(device)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /** @see  SharedPreferences.OnSharedPreferenceChangeListener */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to the night filter updates the scene, sets the theme, then recreates the
        // activity so the whole window takes the new theme.
        if (key.equals(getString(R.string.prefs_key_night_filter_mode))) {
            NightFilterMode mode = NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
            SceneViewController.getInstance().setNightFilterMode(mode);
            applyNightFilterTheme(mode);
            recreate();
        }
    }

    public final void setDimOverlay(boolean visible) {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_main);
        if (visible) {
            // The dim view is created once, so repeated show calls do not stack overlays. It fades
            // to 25% black.
            if (dimView == null) {
                dimView = new View(this);
                dimView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                dimView.setBackgroundColor(getResources().getColor(android.R.color.black));
                dimView.setAlpha(0f);
                layout.addView(dimView);
                dimView.animate().alpha(0.25f).setDuration(shortAnimDuration).start();
            }

        } else if (dimView != null) {
            // dimView becomes null only when the fade-out ends, so a show call during the fade-out
            // sees a non-null view and does nothing.
            dimView.animate().alpha(0f).setDuration(shortAnimDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout.removeView(dimView);
                    dimView = null;
                }
            });
        }
    }

    @Override
    public void onTakePicture() {

        // Show the storage permission dialog if necessary, otherwise take the picture.
        showStoragePermissionDialog();
    }

    public void showStoragePermissionDialog() {
        
	    // Neither dialog button takes the picture. Once permission is granted, the picture flow
	    // has to be started again.
	    if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {

		    // Ask the user to grant storage permission in the app settings.
            LayoutInflater inflater = LayoutInflater.from( this);
            View permissionView = inflater.inflate( R.layout.dialog_permission, null);

            TextView message = permissionView.findViewById( R.id.promo_permission_text);
            message.setText( getString(R.string.promo_permission_message));

            Button okButton = permissionView.findViewById( R.id.promo_permission_ok);
            okButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick( View view) {
                            // The settings screen is opened before dismissing, while the dialog's
                            // context is still showing.
                            MainActivity.openAppSettings( MainActivity.this);
                            permissionDialog.dismiss();
                        }
                    }
            );

            Button cancelButton = permissionView.findViewById( R.id.promo_permission_cancel);
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            permissionDialog.dismiss();
                        }
                    }
            );

            AlertDialog.Builder permissionBuilder = new AlertDialog.Builder( this);
            // The dialog is not cancelable, so only its two buttons or onPause close it.
            permissionBuilder.setCancelable( false);
            permissionBuilder.setView( permissionView);
            permissionDialog = permissionBuilder.create();
            permissionDialog.show();
        } else {
	        takePicture();
        }
    }


    /** Display the app's settings page, as shown by the system. */
    public static void openAppSettings( Activity context ) {
        
        // A null context is ignored instead of throwing.
        if( context == null ) return;

        // Open the Android OS settings for current context
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An opaque "package:" URI has no path and its scheme does not contain "market", so this
        // intent passes the filter in MainActivity.startActivity.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Settings opens in its own task and is kept out of history and recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ////   ACTIVITY LIFECYCLE CALLBACKS

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }
    
}
