/*
 * Exercises the sky view and its tray together. start launches the app through StartApp, freezes
 * the scene date at NIGHT so body positions stay fixed, finds the tray and scene fragments by tag
 * and draws one frame. pointAt takes a body's azimuth and altitude from EngineData for that date
 * and the scene's site, turns them into a rotation-vector sensor event and draws a frame so the
 * reticle's target updates. The touch helpers build MotionEvents with explicit timestamps so drag
 * speeds are repeatable, and settle advances the main looper one second so animations finish. Each
 * test then checks tray state, texts, icons, dialogs or accessibility events.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneSurfaceView;
import com.t11.skyview.scene.SceneViewController;

import app.quavanix.QuavanixTrayFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import skyengine.EngineData;
import skyengine.ShadowSceneViewController;

/** The sky view and its tray, from the app's start, on bodies of the shipped database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SkyViewTrayTest {

    /** 2026-12-16 05:00 UTC: Sirius is up in the south-east at the default site. */
    static final Date NIGHT = new Date(1797397200000L);
    /**
     * These are body IDs as DBAccess and EngineData look them up.
     */
    static final int SIRIUS = 100001, ORION = 400001, ISS = 25544;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    QuavanixTrayFragment tray;
    SceneFragment scene;
    SensorManager sensors;
    Sensor rotation;

    /** Starts the app and draws its first frame, with the scene date frozen at NIGHT. */
    void start() throws Exception {
        controller = StartApp.launch();
        activity = controller.get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The date is frozen right after launch, so later frames and EngineData.place use the same
        // instant.
        SceneViewController.getInstance().freezeSceneDate(NIGHT);
        // Both fragments are looked up by tag in the support fragment manager.
        tray = (QuavanixTrayFragment) activity.getSupportFragmentManager().findFragmentByTag(QuavanixTrayFragment.SIMPLE_NAME);
        scene = (SceneFragment) activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
        StartApp.drawFrame(activity);
    }

    @After
    public void finish() {
        // controller is null when start never ran or failed before launch.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Turns the phone so that its back points at the body, as the rotation-vector sensor reports it. */
    void pointAt(int bodyId) {
        // site holds latitude then longitude.
        double[] site = ShadowSceneViewController.current().site();
        EngineData.Body body = EngineData.place(bodyId, NIGHT, site[0], site[1]);
        pointAt(body.azDeg, body.altDeg);
    }

    void pointAt(double azDeg, double altDeg) {
        double az = Math.toRadians(azDeg), alt = Math.toRadians(altDeg);
        // This builds a unit vector with azimuth measured clockwise from north. For example, az 90
        // at alt 0 gives (1, 0, 0), due east.
        double east = Math.cos(alt) * Math.sin(az), north = Math.cos(alt) * Math.cos(az), up = Math.sin(alt);
        // the rotation that takes the device's -Z onto the direction: about (0,0,-1) x d by acos(-up)
        double s = Math.hypot(east, north), k = s == 0 ? 0 : Math.sin(Math.acos(-up) / 2) / s;
        // The sensor values are the quaternion's x, y and z. z is 0 because the axis (north,
        // -east, 0) lies in the horizontal plane. In the az 0 example the values are (0.7071, 0,
        // 0), a quarter turn about east that takes -Z to north.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {(float) (north * k), (float) (-east * k), 0f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // Drawing a frame makes the scene apply the new orientation and recompute its target.
        frame();
    }

    void frame() {
        StartApp.drawFrame(activity);
    }

    /** Points at Sirius and taps the tray's handle, which selects the targeted body. */
    void selectSirius() {
        pointAt(SIRIUS);
        // A handle click with a body under the reticle selects that body.
        tray.handleView.performClick();
        settle();
    }

    /** Runs what the main looper has due within a second: posted work and the tray's animations. */
    static void settle() {
        // Passing one second advances the looper clock, so delayed posts and animations up to that
        // time run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The text a TextSwitcher was last given. Robolectric's ViewAnimator shadow keeps its own displayed
     * child, so setText always writes the switcher's next view: read that one.
     */
    static String shown(TextSwitcher switcher) {
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    static void touch(View view, int action, float x, float y, long time) {
        // The down time is 0, the event time is the given time and metaState is 0. The event is
        // recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void swipe(View view, float fromX, float toX, float y) {
        // Three events 10 ms apart make a fast swipe.
        touch(view, MotionEvent.ACTION_DOWN, fromX, y, 0);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 10);
        touch(view, MotionEvent.ACTION_UP, toX, y, 20);
    }

    @Test
    public void pointingWithTheSensorOrADragTargetsTheBodyAndTheTrayPreviewsIt() throws Exception {
        start();
        pointAt(SIRIUS);
        assertEquals("Sirius", tray.nameText.getText().toString());
        assertEquals("Star in Canis Major", shown(tray.captionSwitcher));
        // Alpha 1 means the name is fully shown.
        assertEquals(1f, tray.nameText.getAlpha(), 0.01f);

        // a drag of a fifth of the view turns the sky by twelve degrees: the target is lost and fades
        SceneSurfaceView sky = scene.getSceneSurfaceView();
        // The horizontal drag is sized in view heights, so the turn it causes does not depend on
        // the view's width.
        float x = sky.getWidth() / 2f, y = sky.getHeight() / 2f;
        touch(sky, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(sky, MotionEvent.ACTION_MOVE, x + sky.getHeight() / 5f, y, 50);
        touch(sky, MotionEvent.ACTION_UP, x + sky.getHeight() / 5f, y, 100);
        frame();
        settle();
        // settle lets the fade finish: the caption empties and the name reaches alpha 0.
        assertEquals("", shown(tray.captionSwitcher));
        assertEquals(0f, tray.nameText.getAlpha(), 0.01f);

        // dragging back brings Sirius under the reticle again
        touch(sky, MotionEvent.ACTION_DOWN, x + sky.getHeight() / 5f, y, 200);
        touch(sky, MotionEvent.ACTION_MOVE, x, y, 250);
        touch(sky, MotionEvent.ACTION_UP, x, y, 300);
        frame();
        // No settle is needed here, because the caption is set as soon as the body is targeted
        // again.
        assertEquals("Star in Canis Major", shown(tray.captionSwitcher));
    }

    @Test
    public void theHandleSelectsExpandsAndMaximizesAndCloseAndBackStepBack() throws Exception {
        start();
        selectSirius();
        assertEquals(SIRIUS, SceneViewController.getInstance().getSelectedBody().getBodyId());
        // One handle click both selects and expands the tray.
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_EXPANDED, tray.trayState);
        assertEquals("Sirius", tray.nameText.getText().toString());
        assertEquals("Star in Canis Major", shown(tray.captionSwitcher));
        assertEquals("Sirius is also called the Dog Star.", shown(tray.descriptionSwitcher));
        assertEquals(View.VISIBLE, tray.closeButton.getVisibility());
        assertTrue(tray.nameText.getWidth() > 0);

        tray.handleView.performClick();
        settle();
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_MAXIMIZED, tray.trayState);
        assertEquals(View.VISIBLE, tray.scrollView.getVisibility());
        // Maximizing hides the scene view and shows the scroll view of details.
        assertEquals(View.GONE, scene.getView().getVisibility());
        // Each info row is a ViewGroup whose first child is the key label.
        TextView firstKey = (TextView) ((ViewGroup) tray.infoContainer.getChildAt(0)).getChildAt(0);
        assertEquals("Type", firstKey.getText().toString());
        assertTrue(tray.infoContainer.getChildCount() >= 6);
        assertTrue(tray.descriptionText.getText().toString().contains("brightest star of the night sky"));
        assertEquals(View.VISIBLE, tray.bodyImage.getVisibility());
        assertNotNull(tray.bodyImage.getDrawable());

        tray.handleView.performClick();
        settle();
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_EXPANDED, tray.trayState);
        assertEquals(View.VISIBLE, scene.getView().getVisibility());
        tray.closeButton.performClick();
        settle();
        assertNull(SceneViewController.getInstance().getSelectedBody());
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_COLLAPSED, tray.trayState);

        // the back key clears a selection and the tray collapses; a second one leaves
        tray.handleView.performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertNull(SceneViewController.getInstance().getSelectedBody());
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_COLLAPSED, tray.trayState);
        // The first back press only clears the selection and keeps the activity open.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingTheTrayMaximizesOnAnUpwardFlingAndExpandsOnASlowReleaseLow() throws Exception {
        start();
        View window = activity.getWindow().getDecorView();
        int height = window.getHeight();
        // nothing selected: a touch on the tray's caption passes through
        assertFalse(tray.onTouch(tray.trayLayout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height - 10, 0)));

        selectSirius();
        // the caption line is where the tray is taken hold of
        int[] at = new int[2];
        tray.captionSwitcher.getLocationInWindow(at);
        // This is the centre of the caption line in window coordinates, the point where the drag
        // starts.
        float y = at[1] + tray.captionSwitcher.getHeight() / 2f;
        // The tray moves 400 px up in 40 ms, which is a fast upward release, so it maximizes.
        touch(window, MotionEvent.ACTION_DOWN, 10, y, 0);
        touch(window, MotionEvent.ACTION_MOVE, 10, y - 200, 20);
        touch(window, MotionEvent.ACTION_MOVE, 10, y - 400, 40);
        touch(window, MotionEvent.ACTION_UP, 10, y - 400, 40);
        settle();
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_MAXIMIZED, tray.trayState);

        tray.captionSwitcher.getLocationInWindow(at);
        y = at[1] + tray.captionSwitcher.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, 10, y, 1000);
        // The drag reaches 100 px above the bottom over 2 s and then holds still for 3 s, so the
        // release speed is near zero.
        touch(window, MotionEvent.ACTION_MOVE, 10, height - 100, 3000);
        touch(window, MotionEvent.ACTION_MOVE, 10, height - 100, 6000);
        touch(window, MotionEvent.ACTION_UP, 10, height - 100, 6000);
        settle();
        assertEquals(QuavanixTrayFragment.TrayState.QUAVANIX_TRAY_EXPANDED, tray.trayState);
    }

    @Test
    public void theFavouriteButtonFlipsTheBodyInFavouritesWithItsIconAndDescription() throws Exception {
        start();
        selectSirius();
        tray.handleView.performClick();
        assertFalse(DBAccess.isBodyFavorite(SIRIUS));
        // While the body is not a favourite, the button describes the add action.
        assertEquals(activity.getString(R.string.tray_favorite_add), tray.favoriteButton.getContentDescription());

        // The stored favourite flag, the icon and the content description flip together on each
        // click.
        tray.favoriteButton.performClick();
        assertTrue(DBAccess.isBodyFavorite(SIRIUS));
        assertEquals(R.drawable.ic_tray_favorite_on, shadowOf(tray.favoriteButton.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(0x7f10008b), tray.favoriteButton.getContentDescription());

        tray.favoriteButton.performClick();
        assertFalse(DBAccess.isBodyFavorite(SIRIUS));
        assertEquals(R.drawable.ic_tray_favorite_off, shadowOf(tray.favoriteButton.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(0x7f10008a), tray.favoriteButton.getContentDescription());
    }

    @Test
    public void tapOrLeftSwipeShowsTheNextQuavanixAndRightSwipeThePrevious() throws Exception {
        start();
        selectSirius();
        assertEquals("Sirius is also called the Dog Star.", shown(tray.descriptionSwitcher));

        // shown() reads the switcher's next view, so that is the view that gets the touch.
        View strip = tray.descriptionSwitcher.getNextView();
        // A tap with no movement advances to the next fact.
        touch(strip, MotionEvent.ACTION_DOWN, 100, 10, 0);
        touch(strip, MotionEvent.ACTION_UP, 100, 10, 50);
        assertEquals("Sirius lies in Canis Major.", shown(tray.descriptionSwitcher));
        // Swiping from x 400 to 100, leftward, shows the next fact, and the reverse swipe shows
        // the previous one.
        swipe(tray.descriptionSwitcher.getNextView(), 400, 100, 10);
        assertTrue(shown(tray.descriptionSwitcher).startsWith("Sirius shines at magnitude -1.5"));
        swipe(tray.descriptionSwitcher.getNextView(), 100, 400, 10);
        assertEquals("Sirius lies in Canis Major.", shown(tray.descriptionSwitcher));
        // After swiping back, pendingQuavanix and the layout's content description hold the fact
        // that is shown.
        assertEquals("Sirius lies in Canis Major.", tray.pendingQuavanix);
        assertEquals("Sirius lies in Canis Major.", tray.descriptionLayout.getContentDescription());
    }

    @Test
    public void theReadoutShowsHorizontalOrEquatorialCoordinatesAsSet() throws Exception {
        start();
        String key = activity.getString(R.string.key_target_readout);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        pointAt(SIRIUS);
        // The readout is off by default, so both fields are gone.
        assertEquals(View.GONE, tray.raText.getVisibility());
        assertEquals(View.GONE, tray.decText.getVisibility());

        prefs.edit().putString(key, activity.getString(R.string.value_target_readout_equatorial)).commit();
        // The flag changes on commit through the preference listener, but the fields only update
        // after pause and resume.
        assertTrue(tray.showEquatorial);
        controller.pause().resume();
        frame();
        assertEquals(View.VISIBLE, tray.raText.getVisibility());
        // Right ascension shows as hours, minutes and seconds on the second line.
        assertEquals("RA:\n06h 45m 09s", tray.raText.getText().toString());
        assertTrue(tray.decText.getText().toString(), tray.decText.getText().toString().startsWith("DEC:\n-16° 42' 5"));
        // Orion's +5.95° is 5° 57' 00", not 56' 60"
        pointAt(ORION);
        assertEquals("DEC:\n+5° 57' 00\"", tray.decText.getText().toString());

        prefs.edit().putString(key, activity.getString(R.string.value_target_readout_horizontal)).commit();
        controller.pause().resume();
        frame();
        double[] azEl = ShadowSceneViewController.current().reticleAzEl();
        // The horizontal readout rounds both angles to whole degrees. For example, an azimuth of
        // 143.6 shows as "AZ:\n144°".
        assertEquals(String.format("AZ:\n%.0f°", azEl[0]), tray.raText.getText().toString());
        assertEquals(String.format("EL:\n%.0f°", azEl[1]), tray.decText.getText().toString());

        prefs.edit().putString(key, activity.getString(R.string.value_target_readout_none)).commit();
        controller.pause().resume();
        assertEquals(View.GONE, tray.raText.getVisibility());
        assertEquals(View.GONE, tray.decText.getVisibility());
    }

    @Test
    public void theScrubberShowsTheTimeOnTheSelectedSatellitesTrackAndHidesItAfterLeaving() throws Exception {
        start();
        // The ISS is selected directly through the scene controller, with no pointing.
        SceneViewController.getInstance().selectBody(DBAccess.getBodyForBodyID(ISS));
        settle();
        double[] site = ShadowSceneViewController.current().site();
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, activity.getResources().getConfiguration().locale);
        // This is ten minutes (600000 ms) after NIGHT.
        Date later = new Date(NIGHT.getTime() + 10 * 60000);
        EngineData.Body there = EngineData.place(ISS, later, site[0], site[1]);
        // Pointing at where the satellite will be puts the reticle on its track, and the scrubber
        // shows that time.
        pointAt(there.azDeg, there.altDeg);
        settle();
        assertEquals(View.VISIBLE, tray.timeText.getVisibility());
        assertEquals(format.format(later), tray.timeText.getText().toString());

        Date evenLater = new Date(NIGHT.getTime() + 25 * 60000);
        there = EngineData.place(ISS, evenLater, site[0], site[1]);
        pointAt(there.azDeg, there.altDeg);
        assertEquals(format.format(evenLater), tray.timeText.getText().toString());

        // Turning 90° in azimuth and up to 80° of altitude leaves the track. The test then waits
        // on both the wall clock and the looper before it checks that the time is hidden.
        pointAt(there.azDeg + 90, 80);
        Thread.sleep(1700);
        settle();
        assertEquals(View.GONE, tray.timeText.getVisibility());
    }

    @Test
    public void anUnreliableSensorShowsTheCalibrationDialogAndAGoodOneHidesIt() throws Exception {
        start();
        // Unreliable accuracy shows the calibration dialog.
        scene.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_UNRELIABLE);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(0x7f0900a7));

        // High accuracy dismisses the dialog, and the tray drops its sensorDialog reference.
        scene.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        settle();
        assertFalse(dialog.isShowing());
        assertNull(tray.sensorDialog);
    }

    @Test
    public void theNightFilterRethemesTheScreenTintsTheTrayAndFiltersTheScene() throws Exception {
        start();
        // Committing the red night filter recreates the activity, so controller.get() afterwards
        // returns the new instance.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_night_filter_mode), activity.getString(R.string.value_night_filter_red))
                .commit();
        settle();
        assertEquals(SceneViewController.NightFilterMode.RED_FILTER, SceneViewController.getInstance().getNightFilterMode());
        MainActivity recreated = controller.get();
        TypedValue textColor = new TypedValue();
        recreated.getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColor, true);
        // The recreated theme's primary text colour is an opaque red, given as ARGB.
        assertEquals(0xFFFF4444, textColor.data);
        QuavanixTrayFragment newTray = (QuavanixTrayFragment) recreated.getSupportFragmentManager().findFragmentByTag(QuavanixTrayFragment.SIMPLE_NAME);
        assertEquals(activity.getColor(R.color.night_filter_red), newTray.settingsButton.filterColor);
        assertEquals(0x7f08008b, shadowOf(newTray.cameraButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSceneDescriptionFollowsTheSelectionAndTargetsAreAnnounced() throws Exception {
        start();
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both flags are needed so the scene produces its descriptions and announcements.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        SceneSurfaceView sky = scene.getSceneSurfaceView();
        // Accessibility focus on the sky view comes first, so its content description is in place
        // before it is read.
        sky.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        assertEquals(activity.getString(R.string.s_ACCESSIBILITY_SCENE_EMPTY), sky.getContentDescription());

        pointAt(SIRIUS);
        // The targeted announcement comes after a dwell measured in real time, hence the sleep
        // before settle.
        Thread.sleep(1500);
        settle();
        assertTrue(announced(am, String.format(activity.getString(R.string.s_ACCESSIBILITY_SCENE_TARGETED), "Sirius")));

        tray.handleView.performClick();
        settle();
        assertEquals(String.format(activity.getString(R.string.s_ACCESSIBILITY_SCENE_CONTENT), "Sirius"), sky.getContentDescription());
        // The centred announcement needs a longer wait after the selection.
        Thread.sleep(3200);
        assertTrue(announced(am, String.format(activity.getString(R.string.s_ACCESSIBILITY_SCENE_CENTERED), "Sirius")));
    }

    static boolean announced(AccessibilityManager am, String text) {
        // This scans every event sent so far and matches only announcements whose text contains
        // the string.
        for (AccessibilityEvent event : shadowOf(am).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT && event.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
