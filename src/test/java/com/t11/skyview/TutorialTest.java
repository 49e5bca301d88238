/*
 * Robolectric tests drive the tutorial that a first launch of MainActivity starts. start()
 * launches the app through AppRun, reads the default preferences and follows MainActivity's
 * started intent to a TutorialActivity controller. Helpers return the pager's current page
 * fragment, run the main looper, draw frames so page scrolls finish, and answer the permission
 * prompt through the shadow activity. Each test moves the pager with buttons, swipes, back presses
 * or lifecycle steps, then checks the page index and the stored preferences. The fields main,
 * tutorial and prefs are null until a test calls start().
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.t11.skyview.view.settings.TutorialActivity;

import app.location.search.LocationFragment;
import app.location.search.PermissionFragment;
import app.location.search.TutorialPageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The first-run tutorial: its four pages, the permission and location steps, and the seen flag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class TutorialTest {

    final AppRun app = new AppRun();
    ActivityController<MainActivity> main;
    ActivityController<TutorialActivity> tutorial;
    SharedPreferences prefs;

    /** A first launch: the app starts the tutorial. */
    TutorialActivity start() throws Exception {
        // app.start() returns the context whose default preferences the tutorial writes, so prefs
        // sees the same values the activity stores.
        prefs = PreferenceManager.getDefaultSharedPreferences(app.start());
        main = app.main;
        // The controller is also kept in a field so a test can drive the tutorial's lifecycle
        // directly, as the restart test does with pause, stop and restart.
        tutorial = StartApp.follow(main.get(), TutorialActivity.class);
        app.opened.add(tutorial);
        return tutorial.get();
    }

    @After
    public void finish() {
        app.finish();
    }

    static Fragment page(TutorialActivity tutorial) {
        // The cast assumes the item at the pager's current index is a support Fragment; callers
        // cast further to the page type they expect.
        return (Fragment) tutorial.adapter.instantiateItem(tutorial.pager, tutorial.pager.getCurrentItem());
    }

    static void settle() {
        // Runs what is posted to the main looper within one second of clock time, such as
        // callbacks that follow setCurrentItem or a button click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Draws the screen for a second of frames, as the display would: the pager's page scrolls run on them. */
    static void frames(Activity activity) {
        // The bitmap is 1×1 because only the draw passes matter, not their output; 60 frames of 16
        // ms advance the clock by 960 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The system's permission prompt, answered for all it asked; the activity may ask again after it. */
    static void answer(Activity activity, boolean grant) throws ReflectiveOperationException {
        // This private Activity flag is cleared because no real dialog closes here; with it
        // cleared, the activity can make a later request, as the second refusal in the permission
        // test needs.
        Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.setBoolean(activity, false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, so CAMERA and WRITE_EXTERNAL_STORAGE
        // are granted or denied together.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant changes the shadow application, so later permission checks see it; a
            // denial leaves the state set by denyPermissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    @Test
    public void thePagesFollowTheirButtonsSwipesAndBack() throws Exception {
        TutorialActivity tutorial = start();
        // Pages by index: 0 welcome, 1 location, 2 permission, 3 the last page with the finishing
        // button.
        assertEquals(4, tutorial.adapter.getCount());
        TutorialPageFragment welcome = (TutorialPageFragment) page(tutorial);
        assertEquals("Welcome", ((TextView) welcome.getView().findViewById(R.id.tutorial_page_title)).getText().toString());
        assertNotNull(welcome.imageView.getDrawable());

        welcome.button.performClick();
        frames(tutorial);
        assertEquals(1, tutorial.pager.getCurrentItem());
        assertTrue(page(tutorial) instanceof LocationFragment);

        // a swipe to the left brings the next page
        float from = tutorial.pager.getWidth() - 100, to = 100;
        // If the pager spans the 720-pixel screen (360dp at xhdpi), from is 620 and the moves go
        // to 490, 360, 230 and 100, 10 ms apart.
        tutorial.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0));
        for (int i = 1; i <= 4; i++) {
            tutorial.pager.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, from + i * (to - from) / 4, 300, 0));
        }
        tutorial.pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 300, 0));
        frames(tutorial);
        assertEquals(2, tutorial.pager.getCurrentItem());
        assertTrue(page(tutorial) instanceof PermissionFragment);

        // Each back press steps one page back, so two presses take the pager from page 2 to page
        // 0.
        tutorial.onBackPressed();
        tutorial.onBackPressed();
        settle();
        assertEquals(0, tutorial.pager.getCurrentItem());
        // On the first page, back starts the home screen rather than finishing the tutorial.
        tutorial.onBackPressed();
        Intent home = shadowOf(tutorial).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(tutorial.isFinishing());
    }

    @Test
    public void thePermissionPageAsksStoresTheCameraSettingAndMovesOn() throws Exception {
        TutorialActivity tutorial = start();
        String camera = tutorial.getString(R.string.prefs_key_camera_permission_enabled);
        // With camera denied, the positive button has to ask rather than find the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tutorial.pager.setCurrentItem(2);
        settle();
        PermissionFragment permission = (PermissionFragment) page(tutorial);

        // refused for good, twice: the second time the app-settings dialog shows
        permission.positiveButton.performClick();
        answer(tutorial, false);
        // The default true shows that the refusal actually wrote false; the pager stays on page 2.
        assertFalse(prefs.getBoolean(camera, true));
        assertEquals(2, tutorial.pager.getCurrentItem());
        assertNull(permission.dialog);
        permission.positiveButton.performClick();
        answer(tutorial, false);
        // The second refusal opens the app-settings dialog, and cancel closes it before the next
        // request.
        assertTrue(permission.dialog.isShowing());
        permission.dialog.findViewById(R.id.promo_permission_cancel).performClick();

        permission.positiveButton.performClick();
        // The request asks for camera first and storage second.
        assertEquals(Manifest.permission.CAMERA, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[1]);
        answer(tutorial, true);
        // A grant stores true and moves the pager on to page 3.
        assertTrue(prefs.getBoolean(camera, false));
        assertEquals(3, tutorial.pager.getCurrentItem());

        tutorial.pager.setCurrentItem(2);
        settle();
        ((PermissionFragment) page(tutorial)).negativeButton.performClick();
        settle();
        // The negative button stores false without asking and still moves on to page 3.
        assertFalse(prefs.getBoolean(camera, true));
        assertEquals(3, tutorial.pager.getCurrentItem());
    }

    @Test
    public void theLocationPageAsksForTheDevicesLocationAndMovesOn() throws Exception {
        TutorialActivity tutorial = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tutorial.pager.setCurrentItem(1);
        settle();
        LocationFragment location = (LocationFragment) page(tutorial);
        location.locateButton.performClick();
        // Fine location is the first permission requested; answer grants every permission
        // requested alongside it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[0]);
        answer(tutorial, true);
        // The grant turns on the use-current-location setting and moves the pager to the
        // permission page.
        assertTrue(prefs.getBoolean(tutorial.getString(R.string.key_use_current_location), false));
        assertEquals(2, tutorial.pager.getCurrentItem());
    }

    @Test
    public void theLastPageEndsTheTutorialForGoodAndOneLeftEarlyStartsOver() throws Exception {
        TutorialActivity tutorial = start();
        tutorial.pager.setCurrentItem(2);
        settle();
        // left before its end: back at the first page on return
        this.tutorial.pause().stop();
        // Stopping before the last page writes the restart flag; on return the pager is back at
        // page 0.
        assertTrue(prefs.getBoolean("tutorialActivity.requiresRestart", false));
        this.tutorial.restart().start().resume();
        settle();
        assertEquals(0, tutorial.pager.getCurrentItem());

        tutorial.pager.setCurrentItem(3);
        settle();
        ((TutorialPageFragment) page(tutorial)).button.performClick();
        // The last page's button finishes the tutorial with RESULT_OK and stores the
        // tutorial-shown flag.
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertTrue(prefs.getBoolean(tutorial.getString(R.string.key_tutorial_shown), false));
        // The result is handed to MainActivity through its shadow, which then records
        // tutorialDisplayDate.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), TutorialActivity.class), Activity.RESULT_OK, new Intent());
        assertNotNull(main.get().tutorialDisplayDate);

        // the next launch goes straight to the sky view
        ActivityController<MainActivity> again = StartApp.launch();
        app.opened.add(again);
        Intent started;
        // Drains every intent the new launch started until none is left; none may name
        // TutorialActivity once the shown flag is stored.
        while ((started = shadowOf(again.get()).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().equals(TutorialActivity.class.getName()));
        }
    }
}
