/*
 * Hosts the sky scene. It stacks a camera preview surface under a GL scene surface, passes
 * rotation-vector readings and preference changes to the shared SceneViewController singleton, and
 * takes pictures. onResume registers the sensor listener, opens the rear camera when augmented
 * reality is enabled, and starts a timer that plays homing-beacon sounds as the view nears the
 * selected body; onPause undoes each of these. A picture goes either through the camera (decode,
 * rotate, then request a scene snapshot) or straight to a scene snapshot. Both routes end in
 * PictureCaptureCallback, which writes a JPEG and informs the registered PictureListeners.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.t11.skyview.R;

import app.accessibility.SceneAccessibilityHelper;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sound.SoundController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public class SceneFragment extends Fragment
  implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener, SceneViewController.SettingsChangedListener
{
  /**
   * Period of the homing-beacon timer: the angle to the selected body is re-checked every 20 ms,
   * 50 times a second.
   */
  public static final int BEACON_SAMPLE_PERIOD_MS = 20;
  public static final String TAG = SceneFragment.class.getSimpleName();
  /**
   * Singleton shared with the rest of the scene code; sensor readings, preference updates and
   * selections from this fragment all go through it.
   */
  public static final SceneViewController SVController = SceneViewController.getInstance();
  public Display defaultDisplay;
  public Timer homingBeaconTimer;
  public Camera augmentedRealityCamera;
  /**
   * Listeners are notified in the order they were added; addPictureListener keeps out nulls and
   * duplicates.
   */
  public ArrayList<PictureListener> pictureListeners;
  public CameraSurfaceView cameraSurfaceView;
  public Sensor rotationVectorSensor;
  public SceneSurfaceView sceneSurfaceView;
  public RelativeLayout sceneLayout;
  public SensorManager sensorManager;
  public boolean sensorListenerRegistered;
  /**
   * Set by takePicture and cleared when the capture is saved, fails, or the camera is released;
   * while it is set, further takePicture calls do nothing.
   */
  public boolean snapshotInProgress;
  /**
   * Kept so releaseRearFacingCamera can report this file as failed if the camera is released in
   * the middle of a capture.
   */
  public File snapshotFile;

  public SceneFragment()
  {
    this.sceneLayout = null;
    this.sceneSurfaceView = null;
    this.cameraSurfaceView = null;
    this.defaultDisplay = null;
    this.sensorManager = null;
    this.rotationVectorSensor = null;
    this.sensorListenerRegistered = false;
    this.augmentedRealityCamera = null;
    this.pictureListeners = new ArrayList<PictureListener>();
    this.snapshotInProgress = false;
    this.snapshotFile = null;
  }

  /**
   * Picks a size for the target dimensions in two passes. Example: target 1920x1080 (ratio 1.78)
   * with sizes 1440x1080 (1.33) and 1280x720 (1.78): 1440x1080 is skipped because its ratio
   * differs by more than 0.1, so 1280x720 wins with a height gap of 360. A null or empty list
   * yields null.
   */
  private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight)
  {
    double targetRatio = (double) targetWidth / targetHeight;
    Camera.Size optimalSize = null;
    if (sizes == null)
      return null;
    // Used only by the fallback pass, so a ratio match in the first pass always takes precedence
    // over a closer height.
    double minHeightDiff = Double.MAX_VALUE;
    double minMatchingHeightDiff = Double.MAX_VALUE;
    Iterator<Camera.Size> it = sizes.iterator();
    while (it.hasNext())
    {
      Camera.Size size = it.next();
      // Only sizes whose aspect ratio is close to the target ratio are considered first
      if (Math.abs((double) size.width / size.height - targetRatio) > 0.1D)
        continue;
      if (Math.abs(size.height - targetHeight) < minMatchingHeightDiff)
      {
        minMatchingHeightDiff = Math.abs(size.height - targetHeight);
        optimalSize = size;
      }
    }
    if (optimalSize == null)
    {
      // Fall back to the size with the closest height, ignoring the aspect ratio
      Iterator<Camera.Size> it2 = sizes.iterator();
      while (it2.hasNext())
      {
        Camera.Size size = it2.next();
        if (Math.abs(size.height - targetHeight) < minHeightDiff)
        {
          minHeightDiff = Math.abs(size.height - targetHeight);
          optimalSize = size;
        }
      }
    }
    return (optimalSize);
  }

  private boolean isAugmentedRealityEnabled()
  {
    boolean defaultValue = getResources().getBoolean(R.bool.default_camera_enabled);
    // Reads the camera-enabled preference, falling back to the resource default when the
    // preference was never stored.
    return (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(2131755249), defaultValue));
  }

  private void notifyPictureFailed(File file)
  {
    Iterator<PictureListener> it = pictureListeners.iterator();
    while (it.hasNext())
      it.next().onPictureFailed(this, file);
  }

  private void notifyPictureTaken(Bitmap bitmap, File file)
  {
    Iterator<PictureListener> it = this.pictureListeners.iterator();
    while (it.hasNext())
      it.next().onPictureSaved(this, bitmap, file);
  }

  /**
   * With an accessory mode active, the camera is not opened; the preference is switched off
   * instead.
   */
  private void startAugmentedRealityMode()
  {
    if (SceneFragment.SVController.getAccessoryMode() != SceneViewController.AccessoryMode.NONE)
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
      editor.putBoolean(getString(2131755249), false);
      // If the stored value changes, commit calls the registered onSharedPreferenceChanged, which
      // then runs stopAugmentedRealityMode.
      editor.commit();
    }
    else if (acquireRearFacingCamera())
    {
      this.cameraSurfaceView.setCamera(this.augmentedRealityCamera);
      this.cameraSurfaceView.setVisibility(android.view.View.VISIBLE);
      this.augmentedRealityCamera.startPreview();
      // The scene view sits above the camera surface, so the sphere must be hidden for the preview
      // to be visible behind the scene.
      SVController.setSkySphereVisible(false);
    }
  }

  /**
   * Also works when no camera was acquired, because releaseRearFacingCamera checks for null.
   */
  private void stopAugmentedRealityMode()
  {
    SVController.setSkySphereVisible(true);
    this.cameraSurfaceView.setCamera(null);
    this.cameraSurfaceView.setVisibility(android.view.View.INVISIBLE);
    releaseRearFacingCamera();
  }

  public void addPictureListener(PictureListener listener)
  {
    if ((listener != null) && (!this.pictureListeners.contains(listener)))
      this.pictureListeners.add(listener);
    Iterator<PictureListener> it = this.pictureListeners.iterator();
    while (it.hasNext())
      it.next().toString();
  }

  public boolean containsPictureListener(Object object)
  {
    return (this.pictureListeners.contains(object));
  }

  public SceneSurfaceView getSceneSurfaceView()
  {
    return (this.sceneSurfaceView);
  }

  /**
   * Returns false instead of throwing, so startAugmentedRealityMode simply stays in sky-sphere
   * mode when the camera can't be used. Synchronized with releaseRearFacingCamera, since both
   * replace the camera field.
   */
  private synchronized boolean acquireRearFacingCamera()
  {
    boolean acquired = true;
    // Frees any camera already held, so a repeated call never holds two instances.
    releaseRearFacingCamera();
    try
    {
      this.augmentedRealityCamera = Camera.open();
      Camera.Parameters parameters = this.augmentedRealityCamera.getParameters();
      int rotation = this.defaultDisplay.getRotation();
      int width;
      int height;
      // Display metrics follow the current rotation. On ROTATION_0 or ROTATION_180 the two values
      // are swapped; for example, a 1080x1920 portrait display gives a target of width 1920 and
      // height 1080.
      if ((rotation != Surface.ROTATION_0) && (rotation != Surface.ROTATION_180))
      {
        width = this.getActivity().getResources().getDisplayMetrics().widthPixels;
        height = this.getActivity().getResources().getDisplayMetrics().heightPixels;
      }
      else
      {
        height = this.getActivity().getResources().getDisplayMetrics().widthPixels;
        width = this.getActivity().getResources().getDisplayMetrics().heightPixels;
      }
      List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
      List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
      Camera.Size previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
      // The same chooser serves picture sizes, so captured photos have about the preview's aspect
      // ratio. A null result throws on the next line, and the catch below reports that as failure.
      Camera.Size pictureSize = getOptimalPreviewSize(supportedPictureSizes, width, height);
      parameters.setPreviewSize(previewSize.width, previewSize.height);
      parameters.setPictureSize(pictureSize.width, pictureSize.height);
      this.augmentedRealityCamera.setParameters(parameters);
    }
    catch (Exception exception)
    {
      Log.e(TAG, "Could not acquire rear facing camera: " + exception.getLocalizedMessage());
      // Reached on any exception, including Camera.open failing because the camera is in use or
      // returning no camera.
      acquired = false;
    }
    return (acquired);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    SVController.sensorAccuracyChanged(accuracy);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Both registrations here are undone in onDestroy.
    PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    SVController.addSettingsListener(this);
    this.sensorManager = ((SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE));
    this.rotationVectorSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    // The display rotation is read at camera setup, on every sensor event and when rotating
    // captured bitmaps.
    this.defaultDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The retained instance keeps its surface views and camera across configuration changes;
    // onCreateView reuses those views.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.sceneLayout = ((RelativeLayout)inflater.inflate(R.layout.fragment_scene, container, false));
    // The views are created only once, because the instance is retained; each new layout receives
    // the same views.
    if (this.cameraSurfaceView == null)
    {
      this.cameraSurfaceView = new CameraSurfaceView(getActivity());
      RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.cameraSurfaceView.setLayoutParams(cameraLayoutParams);
      // The scene view is set as the media overlay below, so it draws above this camera surface.
      this.cameraSurfaceView.setZOrderMediaOverlay(false);
    }
    if (this.sceneSurfaceView == null)
    {
      this.sceneSurfaceView = new SceneSurfaceView(getActivity());
      // Keeps the GL context across pauses, so scene resources need not be rebuilt on every
      // resume.
      this.sceneSurfaceView.setPreserveEGLContextOnPause(true);
      RelativeLayout.LayoutParams sceneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.sceneSurfaceView.setLayoutParams(sceneLayoutParams);
      this.sceneSurfaceView.setZOrderMediaOverlay(true);
      this.sceneSurfaceView.setAccessibilityDelegate(new SceneAccessibilityHelper(this.sceneSurfaceView));
      this.sceneSurfaceView.setFocusable(true);
    }
    // The camera view is added first and the scene view second, which puts the scene on top.
    this.sceneLayout.addView(this.cameraSurfaceView);
    this.sceneLayout.addView(this.sceneSurfaceView);
    return (this.sceneLayout);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    SVController.removeSettingsListener(this);
    // The camera is released here only when the activity is finishing; otherwise onPause has
    // already stopped augmented-reality mode.
    if (getActivity().isFinishing())
      releaseRearFacingCamera();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Detaches the retained views so that the next onCreateView can add them to a new layout; a
    // view that still has a parent cannot be added again.
    if (this.sceneLayout != null)
      this.sceneLayout.removeAllViews();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pausing releases the camera, stops sensor delivery and stops the beacon, so nothing runs
    // while the fragment is hidden.
    this.sceneSurfaceView.onPause();
    stopAugmentedRealityMode();
    this.sensorManager.unregisterListener(this);
    this.sensorListenerRegistered = false;
    this.homingBeaconTimer.cancel();
    // A cancelled Timer cannot be scheduled again, so onResume creates a fresh one.
    this.homingBeaconTimer = null;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // A sighting passed in the intent selects its body once; removing the extra stops later
    // resumes from selecting it again.
    Sighting sighting = getActivity().getIntent().getParcelableExtra("sighting");
    if (sighting != null)
    {
      SVController.selectBody(sighting.getBody());
      getActivity().getIntent().removeExtra("sighting");
    }
    // Events arrive on the scene view's handler thread; if the view
    // has no handler yet, they go to the main thread.
    this.sensorManager.registerListener(this, this.rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME, this.sceneSurfaceView.getHandler());
    this.sensorListenerRegistered = true;
    if (isAugmentedRealityEnabled())
      startAugmentedRealityMode();
    this.homingBeaconTimer = new Timer();
    // A new HomingBeaconTask per resume resets its on-target state and click timing.
    this.homingBeaconTimer.scheduleAtFixedRate(new HomingBeaconTask(), 0L, BEACON_SAMPLE_PERIOD_MS);
    this.sceneSurfaceView.onResume();
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // The first three values are the rotation-vector components; the display rotation goes with
    // them so the controller can adjust for screen orientation.
    SVController.sensorRotationVectorChanged(event.values[0], event.values[1], event.values[2], event.timestamp, this.defaultDisplay.getRotation());
  }

  @Override
  public void onSettingsChangedDuringSideEffect()
  {
    // Saves the controller's layer settings to the default preferences when the controller reports
    // changes made as a side effect.
    SVController.commitLayerSettingsToDefaultSharedPreferences(getActivity());
  }

  @Override
  public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
  {
    final Resources resources = getResources();
    // The camera key is handled right away on the caller's thread; all other keys become a
    // runnable queued on the controller.
    if (key.equals(getString(2131755249)))
    {
      if (sharedPreferences.getBoolean(key, resources.getBoolean(R.bool.default_camera_enabled)))
        startAugmentedRealityMode();
      else
        stopAugmentedRealityMode();
    }
    else
    {
      SVController.queueRunnable(new Runnable()
        {
          @Override
          public void run()
          {
            // Each branch reads the changed value with its resource default and applies it to the
            // controller.
            if (key.equals(getString(2131755257)))
            {
              boolean defaultValue = resources.getBoolean(R.bool.default_show_horizon);
              SVController.setHorizonVisible(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755250)))
            {
              boolean defaultValue = resources.getBoolean(R.bool.default_show_compass);
              SVController.setCompassVisible(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755251)))
            {
              boolean defaultValue = resources.getBoolean(R.bool.default_show_constellation_art);
              SVController.setConstellationArtGroupVisible(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755252)))
            {
              boolean defaultValue = resources.getBoolean(2131034121);
              SVController.setConstellationLinesGroupVisible(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755263)))
            {
              boolean defaultValue = resources.getBoolean(R.bool.default_display_tracks);
              SVController.setDisplayTracksEnabled(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755265)))
            {
              boolean defaultValue = resources.getBoolean(R.bool.default_show_satellites);
              SVController.setSatelliteGroupVisible(sharedPreferences.getBoolean(key, defaultValue));
            }
            else if (key.equals(getString(2131755264)))
            {
              // Planet size and visual magnitude are stored as ints, not booleans.
              int defaultValue = resources.getInteger(2131361803);
              SVController.setNormalizedPlanetSize(sharedPreferences.getInt(key, defaultValue));
            }
            else if (key.equals(getString(2131755266)))
            {
              int defaultValue = resources.getInteger(2131361804);
              SVController.setNormalizedVisualMagnitude(sharedPreferences.getInt(key, defaultValue));
            }
            else if (key.equals(getString(2131755259)))
            {
              SVController.setNightFilterMode(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
            }
            else if ((key.equals(getString(2131755268))) || (key.equals(getString(2131755269))))
            {
              // Coordinates are stored as the long bit patterns of doubles. A change to either key
              // re-reads both, so the origin is set from the stored pair.
              double latitude = Double.longBitsToDouble(sharedPreferences.getLong(getString(2131755268), 0L));
              double longitude = Double.longBitsToDouble(sharedPreferences.getLong(getString(2131755269), 0L));
              boolean currentLocation = sharedPreferences.getBoolean(getString(2131755271), true);
              SceneViewController.Location location = new SceneViewController.Location(latitude, longitude);
              // The message is built but not used
              new StringBuilder("SceneFragment.onSharedPreferenceChanged received ")
                      .append(currentLocation ? "CURRENT" : "MANUAL").append(" location from shared preferences: '")
                      .append(location).append("'.").toString();
              SceneViewController.getInstance().setSceneOrigin(location);
            }
            else if (key.equals(getString(2131755245)))
            {
              SVController.setAccessoryMode(
                      SceneViewController.AccessoryMode.readDefaultSharedPreferences(getActivity()));
              // An active accessory mode turns the camera preference off, which in turn stops
              // augmented-reality mode through the camera branch above.
              if ((SceneFragment.this.isAugmentedRealityEnabled()) && (SVController.getAccessoryMode() != SceneViewController.AccessoryMode.NONE))
              {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean(getString(2131755249), false);
                editor.commit();
              }
            }
          }
        });
    }
  }

  public void removePictureListener(PictureListener listener)
  {
    if (listener != null)
      this.pictureListeners.remove(listener);
    Iterator<PictureListener> it = pictureListeners.iterator();
    while (it.hasNext())
      it.next().toString();
  }

  /**
   * Starts a single capture; a null file throws, and a call made while a capture is in progress is
   * ignored. The camera path is used only when augmented reality is enabled and a camera is held;
   * otherwise the scene view alone is snapshotted.
   */
  public void takePicture(File file)
  {
    if (file == null)
      throw new NullPointerException("The provided picture file was null.");
    if (!this.snapshotInProgress)
    {
      this.snapshotInProgress = true;
      this.snapshotFile = file;
      // The alert sound plays before the capture starts, on both paths.
      SoundController.instance.playAlertSound();
      PictureCaptureCallback pictureCaptureCallback = new PictureCaptureCallback(file);
      if ((isAugmentedRealityEnabled()) && (this.augmentedRealityCamera != null))
      {
        this.augmentedRealityCamera.takePicture(null, null, pictureCaptureCallback);
      }
      else
      {
        this.sceneSurfaceView.requestSnapshot(pictureCaptureCallback);
      }
    }
  }

  /**
   * If a capture is pending on this camera, its callback can no longer arrive, so listeners are
   * told it failed and the flag is cleared.
   */
  private synchronized void releaseRearFacingCamera()
  {
    if (this.augmentedRealityCamera != null)
    {
      if (snapshotInProgress)
      {
        snapshotInProgress = false;
        notifyPictureFailed(this.snapshotFile);
      }
      // The preview is stopped and detached from its view before release, and the field is set to
      // null so later checks see that no camera is held.
      this.augmentedRealityCamera.stopPreview();
      this.cameraSurfaceView.setCamera(null);
      this.augmentedRealityCamera.release();
      this.augmentedRealityCamera = null;
    }
  }

  /**
   * Implementations get exactly one of these calls for each capture that starts.
   */
  public interface PictureListener
  {
    void onPictureFailed(SceneFragment sceneFragment, File file);

    void onPictureSaved(SceneFragment sceneFragment, Bitmap bitmap, File file);
  }

  /**
   * Runs on the Timer thread every BEACON_SAMPLE_PERIOD_MS. It checks the sound preference on each
   * tick and stays silent unless a body is selected and targeting is enabled.
   */
  public class HomingBeaconTask extends TimerTask {

    public long lastBeepTimeMillis;
    public boolean wasOnTarget;

    public HomingBeaconTask() {
      this.lastBeepTimeMillis = 0L;
      this.wasOnTarget = false;
    }

    @Override
    public void run() {
      if (PreferenceManager
              .getDefaultSharedPreferences(SceneFragment.this.getActivity())
              .getBoolean(
                      SceneFragment.this.getResources().getString(2131755247),
                      SceneFragment.this
                              .getResources()
                              .getBoolean(
                                      R.bool.default_homing_beacon_sound))) {
        if (SceneFragment.SVController.containsSelection()) {
          if (SceneFragment.SVController.isTargetBodiesEnabled()) {
            float angleToSelected = SceneFragment.SVController
                    .getAngleToSelectedBody();
            // Inside the inner threshold, the select sound plays once on entering; wasOnTarget
            // stops it from repeating every 20 ms.
            if (angleToSelected < 0.04363323f) {
              if (!this.wasOnTarget) {
                SoundController.instance.playSelectSound();
                this.wasOnTarget = true;
              }
            } else {
              this.wasOnTarget = false;
              // Between the two thresholds the task clicks, faster the closer the view is to the
              // body.
              if (angleToSelected < 0.43633232f) {
                long currentTimeMillis = System.currentTimeMillis();
                // The divisor equals the gap between the thresholds, so the interval runs from 100
                // ms to 1000 ms. Example: angle 0.2 gives (0.2 − 0.04363323) / 0.3926991 × 900 +
                // 100 ≈ 458 ms. At exactly the inner threshold the interval is Long.MAX_VALUE and
                // no click plays. lastBeepTimeMillis starts at 0, so the first click is immediate.
                if (currentTimeMillis - this.lastBeepTimeMillis >= ((angleToSelected > 0.04363323f && angleToSelected < 0.43633232f) ? ((long) ((angleToSelected - 0.04363323f) / 0.3926991f * 900.0f) + 100L)
                        : Long.MAX_VALUE)) {
                  SoundController.instance.playClickSound();
                  this.lastBeepTimeMillis = currentTimeMillis;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Serves both capture paths. As the camera callback it decodes the JPEG and requests a scene
   * snapshot; as the snapshot handler it writes the final bitmap and notifies the listeners.
   */
  public class PictureCaptureCallback  implements Camera.PictureCallback, SceneSurfaceView.SnapshotHandler {
    public File outputFile;
    public Bitmap capturedBitmap;

    public PictureCaptureCallback(File file) {
      this.outputFile = file;
      this.capturedBitmap = null;
    }

    /**
     * Scales the photo to the scene view's size, swapping axes for ROTATION_0 and ROTATION_180,
     * then rotates it. Example: at ROTATION_0, a 1920x1080 photo with a 1080x1920 view gives sx =
     * 1920/1920 and sy = 1080/1080, then a 90° turn gives 1080x1920. Returns null if the data
     * can't be decoded.
     */
    public final Bitmap decodeAndRotate(byte[] data) {

      BitmapFactory.Options options = new BitmapFactory.Options();
      // Requests a mutable decoded bitmap.
      options.inMutable = true;
      Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length,
              options);
      if (result != null) {
        Matrix m = new Matrix();
        float sx = 0;
        float sy = 0;
        int w = result.getWidth();
        int h = result.getHeight();
        int rw = SceneFragment.this.sceneSurfaceView.getWidth();
        int rh = SceneFragment.this.sceneSurfaceView.getHeight();
        switch (SceneFragment.this.defaultDisplay.getRotation()) {
          case Surface.ROTATION_0:
            sx = ((float) rh) / w;
            sy = ((float) rw) / h;
            m.postScale(sx, sy);
            m.postRotate(90.0f);
            break;
          case Surface.ROTATION_90:
            sx = ((float) rw) / w;
            sy = ((float) rh) / h;
            m.postScale(sx, sy);
            m.postRotate(0.0f);
            break;
          case Surface.ROTATION_180:
            sx = ((float) rh) / w;
            sy = ((float) rw) / h;
            m.postScale(sx, sy);
            m.postRotate(270.0f);
            break;
          case Surface.ROTATION_270:
            sx = ((float) rw) / w;
            sy = ((float) rh) / h;
            m.postScale(sx, sy);
            m.postRotate(180.0f);
            break;
        }
        // Applies the scale and rotation in one filtered copy; the size of the result follows the
        // rotated bounds.
        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                result.getHeight(), m, true);
      }
      return result;
    }

    @Override
    public void saveSnapshot(SceneSurfaceView sceneSurfaceView, Bitmap bitmap) {
      try {
        if (saveBitmapToFile(bitmap)) {
          SceneFragment.this.notifyPictureTaken(bitmap, this.outputFile);
        } else {
          SceneFragment.this.notifyPictureFailed(this.outputFile);
        }
      } catch (Exception e) {
        SceneFragment.this.notifyPictureFailed(this.outputFile);
      } finally {
        this.outputFile = null;
        this.capturedBitmap = null;
        SceneFragment.this.snapshotInProgress = false;
      }
    }

    /**
     * Writes the bitmap as a JPEG to outputFile. It returns the result of compress; a file that
     * can't be opened returns false, while flush or close errors are only printed.
     */
    public boolean saveBitmapToFile(Bitmap bitmap) {
      boolean result = false;
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(this.outputFile);
        // Quality 100 is the highest JPEG quality.
        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        try {
          fileOutputStream.flush();
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          fileOutputStream.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }

      } catch (FileNotFoundException e3) {
        e3.printStackTrace();
      }


      return result;
    }

    /**
     * Camera path: a decoded bitmap is passed on through a scene snapshot, which later calls
     * saveSnapshot; a failed decode ends the capture here.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      // Kept here, because a snapshot that completes on the render thread clears capturedBitmap.
      Bitmap decoded = null;
      try {
        decoded = this.capturedBitmap = decodeAndRotate(data);
        if (decoded != null) {
          SceneFragment.this.sceneSurfaceView.requestSnapshot(this);
        }
      } finally {
        // The camera stops its preview after taking a picture, so it is restarted here whether or
        // not decoding worked.
        if (SceneFragment.this.augmentedRealityCamera != null) {
          SceneFragment.this.augmentedRealityCamera.startPreview();
        }
        // Without a bitmap no snapshot was requested, so the capture must be finished and reported
        // as failed here.
        if (decoded == null) {
          SceneFragment.this.snapshotInProgress = false;
          SceneFragment.this.notifyPictureFailed(this.outputFile);
        }
      }
    }
  }
}
