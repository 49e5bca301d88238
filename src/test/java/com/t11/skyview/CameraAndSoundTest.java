/*
 * Covers the sky view's camera button, the camera preview behind the scene, the homing beacon and
 * the sound settings. Each test drives the app through the tray helper of SkyViewTrayTest and
 * reads what played from the shadow of SoundController's sound pool. A picture is taken by
 * clicking the camera button and drawing one frame, after which the saved file, the last broadcast
 * and the share chooser are checked. The PhotoCamera shadow, enabled for one test only, gives the
 * camera a real JPEG so the scene can be composed over it. Preference changes are committed and
 * the main looper is idled so listeners react before the checks.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.search.SearchActivity;

import app.accessories.dialog.PreferenceFlag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import skyengine.ShadowSceneViewController;

/** Pictures and their sharing, the camera view, the homing beacon and the sounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CameraAndSoundTest {

    /** The device's rear camera, which hands over a photo (a blue JPEG) when one is taken. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The real Camera this shadow replaces is handed back to the picture callback, as the
         * platform API does.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            // The opaque fill 0xFF2050A0 has red 0x20, green 0x50 and blue 0xA0. The composition
            // test compares its red and blue channels.
            photo.eraseColor(0xFF2050A0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 100 keeps the decoded colour within the tolerance of 8 used later.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * The tray test is used only as a helper, whose start and finish wrap the app run and expose
     * the activity, tray and scene.
     */
    final SkyViewTrayTest sky = new SkyViewTrayTest();
    SharedPreferences prefs;

    void start() throws Exception {
        sky.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(sky.activity);
    }

    @After
    public void finish() {
        sky.finish();
    }

    ShadowSoundPool sounds() {
        // This needs SoundController.instance to exist, so call it only after start.
        return shadowOf(SoundController.instance.soundPool);
    }

    void setCamera(boolean on) {
        prefs.edit().putBoolean(sky.activity.getString(R.string.prefs_key_camera_permission_enabled), on).commit();
        // Idling runs the preference listener, which opens or closes the camera, before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The tray's camera button, then the next frame, on which the renderer takes its snapshot. */
    File takePicture() {
        sky.tray.cameraButton.performClick();
        // snapshotFile is read right after the click and before the frame is drawn, because the
        // renderer writes the snapshot during that frame.
        File file = sky.scene.snapshotFile;
        StartApp.drawFrame(sky.activity);
        return file;
    }

    @Test
    public void aPictureIsSavedScannedAndSharedAndWithoutStorageTheDialogLeadsToTheSettings() throws Exception {
        start();
        // With storage denied, the camera button shows the permission dialog instead of taking a
        // picture. The dialog's OK opens the app details settings and closes it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sky.tray.cameraButton.performClick();
        assertTrue(sky.activity.permissionDialog.isShowing());
        sky.activity.permissionDialog.findViewById(R.id.promo_permission_ok).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(sky.activity).getNextStartedActivity().getAction());
        assertFalse(sky.activity.permissionDialog.isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = takePicture();
        assertEquals("SkyView", file.getParentFile().getName());
        assertTrue(file.getName().endsWith(".jpg"));
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_alert));
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // The picture's width matches the surface view, so the whole surface is captured.
        assertEquals(sky.scene.getSceneSurfaceView().getWidth(), picture.getWidth());
        // The mask 0xFFE0E0E0 keeps the alpha and the top three bits of each colour. A result of
        // 0xFF000000 means the corner pixel is opaque with every channel below 0x20: 0x1F passes
        // and 0x20 fails.
        assertEquals(0xFF000000, picture.getPixel(10, 10) & 0xFFE0E0E0);
        assertEquals(Uri.fromFile(file), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getData());
        // Sharing goes through a chooser that wraps ACTION_SEND with the file as EXTRA_STREAM. The
        // orientation stays locked while the chooser is open and is unlocked when its result, code
        // 0 with no data, comes back.
        Intent chooser = shadowOf(sky.activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, sky.activity.getRequestedOrientation());
        shadowOf(sky.activity).receiveResult(chooser, 0, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, sky.activity.getRequestedOrientation());
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void withTheCameraViewTheSceneIsComposedOverThePhoto() throws Exception {
        start();
        setCamera(true);
        File file = takePicture();
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // At the centre, blue (the low byte) must be within 8 of 0xA0 and red (bits 16 to 23)
        // within 8 of 0x20, so the photo's colour shows through in the saved picture.
        assertEquals(0xA0, pixel & 0xFF, 8);
        assertEquals(0x20, (pixel >> 16) & 0xFF, 8);
    }

    @Test
    public void theCameraViewOpensTheRearCameraHidesTheSphereAndEndsWithTheSettingAnAccessoryOrAPause() throws Exception {
        start();
        SceneViewController scene = SceneViewController.getInstance();
        setCamera(true);
        Camera camera = sky.scene.augmentedRealityCamera;
        // With the camera setting on, the rear camera previews and the sky sphere is hidden.
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(scene.isSkySphereVisible());

        // a photo the camera cannot deliver fails the picture, which unlocks the orientation
        takePicture();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, sky.activity.getRequestedOrientation());

        setCamera(false);
        // Turning the setting off releases the camera and shows the sphere again.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(scene.isSkySphereVisible());

        setCamera(true);
        camera = sky.scene.augmentedRealityCamera;
        // Pausing the activity also releases the camera and shows the sphere. Resuming hides the
        // sphere again, because the setting is still on.
        sky.controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(scene.isSkySphereVisible());
        sky.controller.resume();
        assertFalse(scene.isSkySphereVisible());

        // Setting accessory flag 2 turns the camera setting off and drops the camera, once the GL
        // thread has run.
        new PreferenceFlag(2).setFlag(true);
        StartApp.awaitGlThread();
        assertFalse(prefs.getBoolean(sky.activity.getString(R.string.prefs_key_camera_permission_enabled), true));
        assertNull(sky.scene.augmentedRealityCamera);
        assertTrue(scene.isSkySphereVisible());
    }

    /** Lets time pass for the beacon's timer and, in step, for the app's clock (Robolectric's SystemClock). */
    static void passes(int millis) throws InterruptedException {
        // Each of the millis / 50 steps sleeps 50 ms of real time for the beacon's timer and moves
        // the main looper clock 50 ms ahead. A remainder under 50 is dropped: passes(1220) runs 24
        // steps, 1200 ms.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theHomingBeaconSoundsOnceOnTheBodyAndClicksNearIt() throws Exception {
        start();
        prefs.edit().putBoolean(sky.activity.getString(R.string.key_homing_beacon_sound), true).commit();
        sky.selectSirius();
        passes(300);
        // On the selected body the select sound plays once and there are no clicks.
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.sfx_select).size());
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_click));

        // ten degrees off: clicks, a few a second
        double[] azEl = ShadowSceneViewController.current().reticleAzEl();
        // Adding 10 to the reticle's elevation points ten degrees away from the body.
        sky.pointAt(azEl[0], azEl[1] + 10);
        passes(1200);
        int clicks = sounds().getResourcePlaybacks(R.raw.sfx_click).size();
        // Over 1200 ms, between 2 and 6 clicks is about 1.7 to 5 a second, and the select sound is
        // not repeated.
        assertTrue(clicks >= 2 && clicks <= 6);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.sfx_select).size());

        prefs.edit().putBoolean(sky.activity.getString(R.string.key_homing_beacon_sound), false).commit();
        // The played record is cleared so the check after switching the beacon off sees only new
        // sounds.
        sounds().clearPlayed();
        passes(500);
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_click));
    }

    @Test
    public void theSoundsFollowTheEffectsSettingAndTheMusicTheAppAndTheSearchScreen() throws Exception {
        start();
        sky.selectSirius();
        assertTrue(sounds().wasResourcePlayed(R.raw.sfx_alarm));
        prefs.edit().putBoolean(sky.activity.getString(R.string.key_sound_effects), false).commit();
        sounds().clearPlayed();
        // The selection is cleared so the next selectSirius counts as a new selection. Without the
        // effects setting, it must not play the alarm.
        SceneViewController.getInstance().clearSelection();
        sky.selectSirius();
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_alarm));

        assertTrue(SoundController.instance.musicPlayer.isPlaying());
        sky.controller.pause();
        // The looper is run one second ahead before the music is checked as stopped. Resuming must
        // start it again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(SoundController.instance.musicPlayer.isPlaying());
        sky.controller.resume();
        assertTrue(SoundController.instance.musicPlayer.isPlaying());

        sky.tray.searchButton.performClick();
        SearchActivity search = StartApp.follow(sky.activity, SearchActivity.class).get();
        // Opening search lowers the music's left volume to 0.35. Going back and resuming the sky
        // view brings it back to 1.
        assertEquals(0.35f, shadowOf(SoundController.instance.musicPlayer).getLeftVolume(), 0.001f);
        search.onBackPressed();
        sky.controller.pause().resume();
        assertEquals(1f, shadowOf(SoundController.instance.musicPlayer).getLeftVolume(), 0.001f);
    }
}
