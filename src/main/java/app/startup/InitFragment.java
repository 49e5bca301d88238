/*
 * Runs the app's startup as a fixed chain of steps inside onCreate: asset install on a new build,
 * database and sightings setup, tutorial check, user location check, scene setup from saved
 * preferences, then sound and a finished notice. broadcastStatus records each step in currentStep
 * and sends it synchronously over LocalBroadcastManager. performInitStep switches on currentStep
 * to run the step after the one last reported, then calls itself again, so the whole chain runs on
 * one thread before onCreate returns. Each step's outcome lands in stepResults, which
 * statusReceiver reads when a step reports complete.
 */
package app.startup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.t11.skyview.R;

import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.settings.TutorialActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * setRetainInstance keeps this fragment across configuration changes, and the init chain runs only
 * when onCreate gets no saved state.
 */
public class InitFragment extends Fragment
{
    public static final String TAG = InitFragment.class.getSimpleName();

    // -------------------------------------------
    // *********  Init Step Definitions  *********

    public enum InitStep {
        /**
         * Order here matches the run order: each performInitStep case is keyed by the step just
         * reported complete and runs the next one. A currentStep of DONE_INIT_STEP falls to the
         * default, so nothing more runs.
         */
        BEGIN_INIT_STEP,
        INSTALL_INIT_STEP,
        DATABASE_INIT_STEP,
        TUTORIAL_INIT_STEP,
        USER_LOCATION_INIT_STEP,
        SCENE_INIT_STEP,
        TLE_REQUEST_INIT_STEP,
        FAILURE_INIT_STEP,
        DONE_INIT_STEP
    };

    /**
     * The steps only ever broadcast IN_PROGRESS and COMPLETE, and statusReceiver builds its
     * summary only for COMPLETE.
     */
    public enum StepStatus {

        INIT_STEP_REQUIRED,
        INIT_STEP_IN_PROGRESS,
        INIT_STEP_COMPLETE

    }
    
    /**
     * NO_USE is set only by the location step when current location is turned off, and FAILED only
     * when that step lacks permission or location services.
     */
    public enum StepResult {

        INIT_STEP_RESULT_REQUIRED,
        INIT_STEP_RESULT_NO_USE,
        INIT_STEP_RESULT_PASSED,
        INIT_STEP_RESULT_FAILED

    }

    /**
     * The names serve as intent actions; statusReceiver is registered for all three.
     */
    public enum InitBroadcast {

        INIT_BEGAN_NOTIFICATION,
        INIT_STATUS_CHANGED_NOTIFICATION,
        INIT_FINISHED_NOTIFICATION

    }

    /**
     * A non-static inner class, so each instance belongs to one InitFragment; onCreate makes a
     * fresh one in which every field starts at REQUIRED until its step sets it.
     */
    public class StepResults
    {

        public StepResult installResult;
        public StepResult databaseResult;
        public StepResult tutorialResult;
        public StepResult locationResult;
        public StepResult sceneResult;

        public StepResults()
        {
            installResult   = StepResult.INIT_STEP_RESULT_REQUIRED;
            databaseResult  = StepResult.INIT_STEP_RESULT_REQUIRED;
            tutorialResult  = StepResult.INIT_STEP_RESULT_REQUIRED;
            locationResult  = StepResult.INIT_STEP_RESULT_REQUIRED;
            sceneResult     = StepResult.INIT_STEP_RESULT_REQUIRED;
        }
    };

    /**
     * Written by performInitStep and read by statusReceiver on the same thread, because
     * sendBroadcastSync delivers before returning.
     */
    public StepResults stepResults;

    // ---------------------------------
    // *********  Init Logic  *********

    public interface InitListener
    {
        /**
         * All callbacks fire from within onCreate, since the chain runs synchronously there, so a
         * listener assigned after onCreate misses every one of them.
         */
        void onInitBegin();

        /**
         * Called after TutorialActivity has already been started; init then carries on without
         * waiting for it.
         */
        void onTutorialNeeded();

        void onInitComplete();

        /**
         * Receives a new SceneFragment and its TAG; this class never adds the fragment to a
         * container itself, so that is left to the listener.
         */
        void onSceneAdded(Fragment scene, String tag);
    }

    // Member variables
    public InitListener listener;
    /**
     * Holds the step most recently passed to broadcastStatus, and performInitStep picks its next
     * case from it, so it must move on before each recursive call.
     */
    public InitStep currentStep;

    /**
     * Setting currentStep first means reporting a status also advances the chain. The intent
     * carries step and status as enum names under the extras Step and Status, which statusReceiver
     * turns back into enums with valueOf.
     */
    public void broadcastStatus(InitStep step, StepStatus initStepStatus)
    {
        currentStep = step;

        Intent notifyIntent = new
                Intent(
                InitBroadcast.INIT_STATUS_CHANGED_NOTIFICATION.name());
        notifyIntent.putExtra("Step",step.name());
        notifyIntent.putExtra("Status",initStepStatus.name());
        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getActivity());
        // Delivered on this thread, so receivers see this status before the next step runs.
        lbManager.sendBroadcastSync(notifyIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Stays at this value when savedInstanceState is non-null, since no step runs then.
        currentStep = InitStep.DATABASE_INIT_STEP;
        StepStatus initStepStatus = StepStatus.INIT_STEP_REQUIRED;
        stepResults = new StepResults();

        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering first means a repeat onCreate on this instance doesn't leave
        // statusReceiver registered twice.
        lbManager.unregisterReceiver(statusReceiver);
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(InitBroadcast.INIT_BEGAN_NOTIFICATION.name());
        myFilter.addAction(InitBroadcast.INIT_STATUS_CHANGED_NOTIFICATION.name());
        myFilter.addAction(InitBroadcast.INIT_FINISHED_NOTIFICATION.name());
        lbManager.registerReceiver(statusReceiver,myFilter);


        // When restoring from saved state the chain is skipped entirely, so stepResults stays all
        // REQUIRED.
        if(savedInstanceState == null )
        {

            //------------------------------------
            //----------Notify for BEGIN INIT-----
            //------------------------------------
            if (listener != null)
            {
                listener.onInitBegin();
            }

            currentStep = InitStep.BEGIN_INIT_STEP;
            initStepStatus = StepStatus.INIT_STEP_REQUIRED;

            // Runs every step synchronously; this call returns only after the finished broadcast
            // has been sent.
            performInitStep();

        }
    }

    /**
     * Returns the installed package's versionCode, or 0 if the lookup fails. Because 0 is also the
     * default for the stored appBuildId, a failed lookup on a first launch matches that default
     * and skips the asset copy.
     */
    public int getVersionCode() {
        int versionCode=0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Gives a six-character label for each result in the summary lines; the dashes for REQUIRED
     * mean the step has not set its result yet.
     */
    public final String resultName(StepResult result)
    {
        switch (result) {
            case INIT_STEP_RESULT_REQUIRED:
                return "------";
            case INIT_STEP_RESULT_NO_USE:
                return "NO USE";
            case INIT_STEP_RESULT_PASSED:
                return "PASSED";
            case INIT_STEP_RESULT_FAILED:
                return "FAILED";
            default:
                return "??????";
        }
    }

    // Receives the init status broadcasts
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Only COMPLETE statuses build a summary: a header naming the finished step, then one line
        // per step result, read through resultName from the shared stepResults.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Get extra data included in the Intent
            Bundle extrasBundle = intent.getExtras();
            if (extrasBundle == null) return;

            Bundle extras = intent.getExtras();
            if(extras == null)
                return;

            String stepName = intent.getExtras().getString("Step");
            String statusName = intent.getExtras().getString("Status");

            // StepStatus.valueOf throws IllegalArgumentException for a name outside the enum;
            // statuses sent by broadcastStatus are always valid names.
            if (stepName != null && statusName != null
                    && StepStatus.valueOf(statusName) == StepStatus.INIT_STEP_COMPLETE)
            {
                // Status summary for the completed step
                String completeLine = "==  " + stepName + "  Complete ================";
                String installLine = "Install Init Status\t        " + resultName(stepResults.installResult);
                String databaseLine = "Database Init Status\t\t" + resultName(stepResults.databaseResult);
                String tutorialLine = "Tutorial Init Status\t\t" + resultName(stepResults.tutorialResult);
                String locationLine = "Current Location Status\t\t" + resultName(stepResults.locationResult);
                String sceneLine = "Scene Status\t\t\t\t" + resultName(stepResults.sceneResult);
            }
        }
    };

    /**
     * Each case reports the next step as in progress, does that step's work, stores its result,
     * reports it complete and recurses. Because broadcastStatus moved currentStep on, the
     * recursion lands in the following case. For example, a fresh start has BEGIN_INIT_STEP, so
     * the install runs, INSTALL_INIT_STEP is reported complete, and the next call enters the
     * INSTALL_INIT_STEP case to set up the databases.
     */
    public void performInitStep()
    {
        // Each case runs the step that follows the one last reported.
        switch (currentStep)
        {
            case BEGIN_INIT_STEP:
            {
                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.INSTALL_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                Context applicationContext = getActivity().getApplicationContext();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                if(settings != null) {
                    // A stored build id that differs from the current versionCode triggers a full
                    // asset copy, and that includes the default 0 on a first launch. For example,
                    // stored 0 with versionCode 12 copies everything and then stores 12, so the
                    // next start with 12 skips the copy.
                    int previousAppBuildId = settings.getInt("appBuildId", 0);
                    int currentVersionCode = getVersionCode();

                    if (currentVersionCode != previousAppBuildId) {
                        ArrayList<Integer> savedFavorites;

                        copyAssetDir(applicationContext, "scene", false);

                        // save var to write the same favorites into a new DB
                        savedFavorites = DBAccess.getFavorites(applicationContext);

                        // Favorites are read before this copy and written back after it, so they
                        // are carried across the freshly copied data files; moving the read below
                        // this line would lose that.
                        copyAssetDir(applicationContext, "dataFiles", false);

                        // write favorites into new DB
                        DBAccess.writeFavorites(applicationContext, savedFavorites);

                        // copyAssetDir copies only a directory's direct entries, which is why each
                        // image subdirectory gets its own call.
                        copyAssetDir(applicationContext, "imageFiles", false);
                        copyAssetDir(applicationContext, "imageFiles/Clusters", false);
                        copyAssetDir(applicationContext, "imageFiles/Constellations", false);
                        copyAssetDir(applicationContext, "imageFiles/Galaxies", false);
                        copyAssetDir(applicationContext, "imageFiles/Messier", false);
                        copyAssetDir(applicationContext, "imageFiles/Moon", false);
                        copyAssetDir(applicationContext, "imageFiles/Nebulae", false);
                        copyAssetDir(applicationContext, "imageFiles/Planets", false);
                        copyAssetDir(applicationContext, "imageFiles/Satellites", false);
                        copyAssetDir(applicationContext, "imageFiles/Stars", false);
                        copyAssetDir(applicationContext, "imageFiles/Sun", false);

                        // The new build id is saved once every copy has been attempted. Copy
                        // errors are caught inside copyAssetDir and copyAssetFile, so the id is
                        // saved even if some files failed.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("appBuildId", getVersionCode());
                        editor.commit();
                    }
                }

                // Runs on every start, whether or not assets were copied.
                SceneViewController.getInstance().initializeSceneResources(applicationContext);

                // --------------------------------------
                // IN_PROGRESS  ---> COMPLETE
                // --------------------------------------
                stepResults.installResult = StepResult.INIT_STEP_RESULT_PASSED;
                // Moves currentStep to INSTALL_INIT_STEP, which sends the next performInitStep
                // call into the database step.
                broadcastStatus(InitStep.INSTALL_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);
                try{
                    performInitStep();
                }
                catch(Throwable th)
                {
                    throw th;
                }

            }
            break;

            // Reached once the install is reported complete; sets up both databases and the
            // sightings engine.
            case INSTALL_INIT_STEP:
            {

                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.DATABASE_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                DBAccess.getInstance().init(getActivity().getApplicationContext());
                CityDBAccess.init(getActivity().getApplicationContext());

                // The engine is given the activity as its context before refresh is called.
                SightingsEngine.instance.context = getActivity();
                SightingsEngine.instance.refresh();

                // --------------------------------------
                // IN_PROGRESS  ---> COMPLETE
                // --------------------------------------
                stepResults.databaseResult = StepResult.INIT_STEP_RESULT_PASSED;
                broadcastStatus(InitStep.DATABASE_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);
                performInitStep();
            }
            break;

            case DATABASE_INIT_STEP:
            {
                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.TUTORIAL_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                boolean completed = false;

                if(prefs != null)
                {
                    boolean def = getResources().getBoolean(R.bool.default_tutorial_shown);

                    // Uses the resource default when the preference is unset. If no preferences
                    // object is available, completed stays false and the tutorial is shown.
                    completed = prefs.getBoolean(getString(2131755273),def);
                }

                if(!completed)
                {
                    // if the chosen view for the first time, load the app tutorial
                    FragmentActivity activity = getActivity();
                    Intent intent = new Intent(activity, TutorialActivity.class);
                    // The tutorial is started but not awaited: its result goes back to the
                    // activity, while this step still marks itself passed and the chain continues
                    // at once.
                    activity.startActivityForResult(intent, 1200);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    if (listener != null) {
                        listener.onTutorialNeeded();
                    }
                }

                // --------------------------------------
                // IN_PROGRESS  ---> COMPLETE
                // --------------------------------------
                stepResults.tutorialResult = StepResult.INIT_STEP_RESULT_PASSED;
                broadcastStatus(InitStep.TUTORIAL_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);
                performInitStep();
            }
            break;

            case TUTORIAL_INIT_STEP: {
                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.USER_LOCATION_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean useCurrentLocation = getResources().getBoolean(R.bool.default_use_current_location);
                // A saved preference overrides the resource default.
                useCurrentLocation = preferences.getBoolean(getString(2131755271), useCurrentLocation);

                if (useCurrentLocation) {

                    UserLocationManager manager = UserLocationManager.getInstance();
                    manager.initializeContext(getActivity().getApplicationContext());

                    // Both the permission and enabled location services are needed. If either is
                    // missing, the preference is switched off, so later starts skip this check and
                    // report NO_USE instead of FAILED.
                    if ( (manager.checkLocationPermission() && manager.areLocationServicesEnabled()) ) {
                        stepResults.locationResult = StepResult.INIT_STEP_RESULT_PASSED;
                        manager.refresh();

                    } else {
                        // Say that we're not using the current location
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putBoolean(getString(2131755271), false);
                        editor.commit();

                        // Mark this step as failed
                        stepResults.locationResult = StepResult.INIT_STEP_RESULT_FAILED;
                    }

                } else {
                    // The user turned current location off, so no location work is done.
                    stepResults.locationResult = StepResult.INIT_STEP_RESULT_NO_USE;
                }

                // --------------------------------------
                // IN_PROGRESS  ---> COMPLETE
                // --------------------------------------
                broadcastStatus(InitStep.USER_LOCATION_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);
                performInitStep();
            }
            break;

            case USER_LOCATION_INIT_STEP: {
                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.SCENE_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                // Now that we've init-ed, let's show the scene view
                Fragment sceneFrag = new SceneFragment();

                // The scene is loaded and its interaction and update periods are set before the
                // origin and display settings are applied.
                SceneViewController controller = SceneViewController.getInstance();

                // Load the initial scene
                controller.loadScene();

                // Enable some of the default interation
                controller.setReticleEnabled(true);
                controller.setScrubberEnabled(true);
                controller.setSelectBodiesEnabled(true);
                controller.setTargetBodiesEnabled(true);

                // Set to a reasonable update period
                controller.setUpdateReticleAttitudePeriod(0.1f);

                controller.setUpdateReticleBodyIntersectionsPeriod(0.2f);

                controller.setUpdateReticleTrackIntersectionsPeriod(0.0f);

                controller.setUpdateSearchPointerPeriod(0.0f);

                // Get default parameter values
                Resources resources = getResources();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                //
                // Rotational Scene Transform
                //
                // iff we have a location set, use that, instead
                SceneViewController.Location sceneOrigin;
                // Coordinates are stored as long bit patterns of doubles, and longBitsToDouble
                // restores them exactly; a long written with Double.doubleToLongBits(35.5) reads
                // back as 35.5. Both keys must exist, otherwise the fixed default origin is used.
                if(prefs.contains(getString(2131755268)) && prefs.contains(getString(2131755269)))
                {
                    long rawLatitude    = prefs.getLong(getString(2131755268),  0);
                    long rawLongitude   = prefs.getLong(getString(2131755269), 0);

                    double latitude     = Double.longBitsToDouble(rawLatitude);
                    double longitude    = Double.longBitsToDouble(rawLongitude);

                    sceneOrigin = new SceneViewController.Location(latitude, longitude);
                }
                else
                {
                    // Default scene origin
                    sceneOrigin = new SceneViewController.Location (35.199400, -106.755025);
                }

                String originMessage = "InitFragment.performSceneInitStep() -> setting scene origin to: " + sceneOrigin.toString();
                controller.setSceneOrigin(sceneOrigin);

                //
                // Scene Accessories
                //

                // Constellations group
                boolean bConstellationArtGroup = resources.getBoolean(R.bool.default_show_constellation_art);
                // Each display setting follows one pattern: start from the resource default,
                // replace it with the saved preference when one exists, then pass it to the
                // controller.
                bConstellationArtGroup = prefs.getBoolean(getString(2131755251), bConstellationArtGroup);
                controller.setConstellationArtGroupVisible(bConstellationArtGroup);


                // Constellation lines
                boolean bConstellationLinesGroup = resources.getBoolean(2131034121);
                bConstellationLinesGroup = prefs.getBoolean(getString(2131755252), bConstellationLinesGroup);
                controller.setConstellationLinesGroupVisible(bConstellationLinesGroup);

                // Horizon
                boolean bViewHorizon = resources.getBoolean(R.bool.default_show_horizon);
                bViewHorizon = prefs.getBoolean(getString(2131755257), bViewHorizon);
                controller.setHorizonVisible(bViewHorizon);

                boolean bViewCompass = resources.getBoolean(R.bool.default_show_compass);
                bViewCompass = prefs.getBoolean(getString(2131755250), bViewCompass);
                controller.setCompassVisible(bViewCompass);

                //
                // Bodies
                //

                boolean bSatelliteGroup = resources.getBoolean(R.bool.default_show_satellites);
                bSatelliteGroup = prefs.getBoolean(getString(2131755265), bSatelliteGroup);
                controller.setSatelliteGroupVisible(bSatelliteGroup);

                // Sizes are read as ints, and SharedPreferences.getInt throws ClassCastException
                // if the key holds a value of another type.
                int iViewPlanetSize = resources.getInteger(2131361803);
                iViewPlanetSize = prefs.getInt(getString(2131755264), iViewPlanetSize);
                controller.setNormalizedPlanetSize(iViewPlanetSize);


                int iViewStarSize = resources.getInteger(2131361804);
                iViewStarSize = prefs.getInt(getString(2131755266), iViewStarSize);
                controller.setNormalizedVisualMagnitude(iViewStarSize);

                boolean bTracks = resources.getBoolean(R.bool.default_display_tracks);
                bTracks = prefs.getBoolean(getString(2131755263), bTracks);
                controller.setDisplayTracksEnabled(bTracks);


                //
                // Filters
                //
                controller.setNightFilterMode(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
                controller.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(getActivity()));

                // The scene fragment is handed out only when a listener is set; without one it is
                // created and dropped.
                if (listener != null) {
                    // Notify the listener about the scene fragment
                    listener.onSceneAdded(sceneFrag, SceneFragment.TAG);
                }
                // Reporting SCENE_INIT_STEP complete sends the next call into the final case.
                stepResults.sceneResult = StepResult.INIT_STEP_RESULT_PASSED;
                broadcastStatus(InitStep.SCENE_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);
                performInitStep();

            }
            break;

            // The final case reports DONE but does not recurse, so the chain stops here.
            case SCENE_INIT_STEP: {
                // --------------------------------------
                // BEGIN_INIT_STEP  ---> IN_PROGRESS
                // --------------------------------------
                broadcastStatus(InitStep.DONE_INIT_STEP, StepStatus.INIT_STEP_IN_PROGRESS);

                // Let's begin by spinning up the sound.
                SoundController.instance.setMusicVolume(1.0f);

                // onInitComplete runs after DONE is reported in progress, but before it is
                // reported complete and before the finished broadcast.
                if (listener != null) {
                    // Notify the listener that initialization is complete
                    listener.onInitComplete();
                }

                // --------------------------------------
                // IN_PROGRESS  ---> COMPLETE
                // --------------------------------------
                broadcastStatus(InitStep.DONE_INIT_STEP, StepStatus.INIT_STEP_COMPLETE);

                // Announce that initialization finished
                Intent notifyIntent = new Intent(
                        InitBroadcast.INIT_FINISHED_NOTIFICATION.name());
                LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getActivity());
                // This notice carries no extras, so statusReceiver returns early on it.
                lbManager.sendBroadcastSync(notifyIntent);

            }
            break;

            default:
                break;
        }
    }



    /**
     * Copies each direct entry of the asset directory dirName to the same relative path under the
     * internal files dir, or under the app's external files dir when loadToExternalStorage is
     * true. A missing or empty asset directory lists as empty, is turned into an IOException and
     * caught, so nothing is created for it.
     */
    public void copyAssetDir(Context context, String dirName, boolean loadToExternalStorage) {
        // Attempt to copy files into application's ./data/data/<package>/files/ folder

        File data = null;
        if (loadToExternalStorage) {
            data = context.getExternalFilesDir(null);
        } else {
            data = context.getFilesDir();
        }
        AssetManager assets = context.getAssets();
        try {
            // Copy all assets that are in "filename" directory
            String[] files = assets.list(dirName);

            // If the files.length is 0 and they're not actually assets, we need to throw an exception
            if (files == null || files.length == 0) {
                throw new IOException();
            }

            // mkdirs creates dirName and any parents before copyAssetFile writes into it.
            File newDir = new File(data, dirName);
            newDir.mkdirs();
            for (String filename: files) {
                copyAssetFile(context, dirName + "/" + filename, loadToExternalStorage);
            }
        } catch (IOException e) {
            // Missing or empty asset directory; nothing to copy
        }
    }

    /**
     * Streams one asset to the same relative path under the chosen files dir in 16384-byte chunks,
     * overwriting any existing file. The parent directory must already exist, which copyAssetDir
     * ensures. Any IOException, such as opening a directory entry as a file, is printed and that
     * file is skipped.
     */
    public void copyAssetFile(Context context, String filename, boolean loadToExternalStorage){
        File data = null;
        if (loadToExternalStorage) {
            data = context.getExternalFilesDir(null);
        } else {
            data = context.getFilesDir();
        }

        File rawFile = new File(data, filename);
        try {
            AssetManager assets = context.getAssets();
            InputStream is = assets.open(filename);

            BufferedInputStream bis = new BufferedInputStream(is);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(rawFile));

            byte[] buffer = new byte[16384];
            int read;
            // read returns -1 only at end of stream, and writing only the bytes just read keeps a
            // short last chunk from writing stale buffer contents.
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------
    // ******** Fragment Lifecycle *********
    //---------------------------------------


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onCreate is the only place that registers statusReceiver, so no summaries are built after
     * this runs.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getActivity());

        lbManager.unregisterReceiver(statusReceiver);

    }
}
