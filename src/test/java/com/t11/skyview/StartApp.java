package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneSurfaceView;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.settings.TutorialActivity;

import app.quavanix.QuavanixTrayFragment;
import app.startup.InitFragment;

import javax.microedition.khronos.opengles.GL10;

import billing.PlayBillingService;
import servers.AnnouncementServer;
import servers.UpdateServer;
import skyengine.SceneGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start: launches MainActivity as a device would and writes a screenshot of the sky view to
 * target/screens/start.png. It does the host's part only (the clock, permissions, location providers,
 * the rotation sensor, the process lifecycle provider, the GL renderer's callbacks), runs the stand-in
 * update and announcement servers, and checks the start-up chain.
 * Run it alone with: mvn -q test -Dtest='StartApp#start'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    /**
     * Grants the permissions, turns the location providers on, gives the device its rotation-vector sensor
     * and the Play billing service stand-in, and creates the lifecycle provider.
     */
    public static Application prepareHost(boolean grantLocation) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        // The device's clock: the app's System.currentTimeMillis() is Robolectric's SystemClock, which
        // starts near 1970; set it to the wall clock's time, as java.util.Date has it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(new Date().getTime() - SystemClock.uptimeMillis()));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Intent billing = new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(PlayBillingService.PACKAGE, "InAppBillingService"), new PlayBillingService());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each run starts in a new process on a device; here the lifecycle library's once-per-process
        // flag and process lifecycle, the app's update times, sound controller and last fix survive
        // the previous test's application: put them back.
        Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        DBAccess.timeOfLastDBUpdateRequest = 0;
        DBAccess.timeOfLastDBUpdateReceipt = 0;
        SoundController.instance.release();
        SoundController.instance.musicPlayer = null;
        UserLocationManager.getInstance().lastKnownLocation = null;
        // A new process's lifecycle is CREATED, with no activity started or resumed yet.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        for (String counter : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.set(process, counter.endsWith("Sent") ? (Object) true : (Object) 0);
        }
        ((LifecycleRegistry) process.getLifecycle()).markState(Lifecycle.State.CREATED);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.t11.skyview.lifecycle-trojan");
        return app;
    }

    /** Prepares the host with every permission and starts the app to its sky view. */
    public static ActivityController<MainActivity> launch() throws ReflectiveOperationException {
        prepareHost(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Does the system's part when {@code from} has started an activity of this type: builds it from the
     * intent (other activities started since are passed over).
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertNotNull(type.getSimpleName() + " started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Waits until the background tasks started so far (AsyncTask's serial queue) end, then runs what they posted. */
    public static void awaitBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the GL thread has run what was queued to it so far (the engine's reloads, settings). */
    public static void awaitGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SceneViewController.getInstance().queueRunnable(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Does the GL host's part: the surface callbacks and one frame, on the engine stand-in's GL surface. */
    public static SceneSurfaceView drawFrame(MainActivity activity) {
        SceneSurfaceView view = find(activity.getWindow().getDecorView(), SceneSurfaceView.class);
        SceneSurfaceView.SkyEngineRenderer renderer = view.skyEngineRenderer;
        GL10 gl = SceneGL.create();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        renderer.onDrawFrame(gl);
        ShadowLooper.idleMainLooper();
        return view;
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        UpdateServer.start();
        Application app = prepareHost(true);
        AnnouncementServer.start(app.getString(R.string.debug_announcement_manifest));
        AnnouncementServer.publishSample();
        final List<String> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("Step") + "/" + intent.getStringExtra("Status"));
            }
        }, new IntentFilter(InitFragment.InitBroadcast.INIT_STATUS_CHANGED_NOTIFICATION.name()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        for (String step : new String[] {"INSTALL_INIT_STEP", "DATABASE_INIT_STEP", "TUTORIAL_INIT_STEP",
                "USER_LOCATION_INIT_STEP", "SCENE_INIT_STEP"}) {
            assertTrue(step + " ran to the end", statuses.contains(step + "/INIT_STEP_COMPLETE"));
        }
        InitFragment init = (InitFragment) activity.getSupportFragmentManager().findFragmentByTag(InitFragment.TAG);
        assertEquals(InitFragment.StepResult.INIT_STEP_RESULT_PASSED, init.stepResults.locationResult);
        assertTrue(new File(app.getFilesDir(), "dataFiles/SkyView.db").isFile());
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Fragment scene = activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
        Fragment tray = activity.getSupportFragmentManager().findFragmentByTag(QuavanixTrayFragment.SIMPLE_NAME);
        assertTrue(scene.isAdded() && scene.isVisible());
        assertTrue(tray.isAdded() && tray.isVisible());
        assertNotNull(drawFrame(activity));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UpdateServer.stop();
        AnnouncementServer.stop();
    }

    @Test
    public void startWithoutLocationPermissionTurnsCurrentLocationOff() throws Exception {
        Application app = prepareHost(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        InitFragment init = (InitFragment) activity.getSupportFragmentManager().findFragmentByTag(InitFragment.TAG);
        assertEquals(InitFragment.StepResult.INIT_STEP_RESULT_FAILED, init.stepResults.locationResult);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_use_current_location), true));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG).isAdded());
    }
}
