/*
 * Wraps a native sky-scene renderer behind one shared instance. Java callers pass GL surface
 * lifecycle, pointer input, sensor readings and settings to native methods, and native code calls
 * the private on* methods, which pass each event to every listener in the matching list. Layer
 * visibility is kept as bits of a single native cull mask; each Java getter or setter reads that
 * mask, changes one bit and writes it back. Accessory and night-filter modes are converted between
 * enums, native ints and default shared preferences. queueRunnable forwards work only after
 * setSurface has stored a GLSurfaceView.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import com.t11.skyview.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton controller for the scene display and rendering. This is a facade class that wraps
 * the native methods that deal with rendering and user interaction of the scene.
 */
@Keep
public class SceneViewController
{
	/**
	 * Receives both selection and targeting changes; the dispatchers call the matching *Cleared
	 * method instead of passing a null BodyInfo.
	 */
	public interface BodySelectionListener
	{
		void onBodySelected(BodyInfo bodyInfo);
		void onSelectionCleared();

		void onBodyTargeted(BodyInfo bodyInfo);
		void onTargetCleared();
	}

	/**
	 * Called by onScrubberEntered, onScrubberMoved and onScrubberExited with the track's body and,
	 * for enter and move, a timestamp in epoch milliseconds.
	 */
	public interface ScrubberTrackListener
	{
		void onScrubberEnteredTrack(BodyInfo trackBodyInfo, long epochTimeStampMillis);
		void onScrubberExitedTrack(BodyInfo trackBodyInfo);
		void onScrubberMoved(BodyInfo trackBodyInfo, long epochTimeStampMillis);
	}

	/**
	 * Receives the four angles that native code passes to onReticleAttitudeChanged, unchanged and
	 * in the same order.
	 */
	public interface ReticleAttitudeListener
	{
		void onReticleAttitudeChanged(float rightAscension, float declination, float azimuth, float elevation);
	}

	public interface SettingsChangedListener
	{
		void onSettingsChangedDuringSideEffect();
	}

	public interface SensorStatusListener
	{
		void onSensorStatusChanged(SensorStatus status);
	}

	/**
	 * Each constant carries the int that setAccessoryMode sends to native code, and
	 * readNativeAccessoryModeMask maps that int back to a constant.
	 */
	@Keep
	public enum AccessoryMode
	{
		NONE(ACCESSORY_MODE_NONE),
		BINOCULARS(ACCESSORY_MODE_BINOCULARS),
		TELESCOPE(ACCESSORY_MODE_TELESCOPE)
		;

		public int nativeAccessoryModeMask;

		AccessoryMode(int nativeAccessoryModeMask)
		{
			this.nativeAccessoryModeMask = nativeAccessoryModeMask;
		}

		public int getNativeAccessoryModeMask()
		{
			return nativeAccessoryModeMask;
		}

		/**
		 * Any int other than the three known codes falls through to NONE; for example, 7 returns
		 * NONE.
		 */
		public static AccessoryMode readNativeAccessoryModeMask(int nativeAccessoryModeMask)
		{
			switch (nativeAccessoryModeMask)
			{
				case ACCESSORY_MODE_BINOCULARS:
					return BINOCULARS;
				case ACCESSORY_MODE_TELESCOPE:
					return TELESCOPE;
				case ACCESSORY_MODE_NONE:
				default:
					return NONE;
			}
		}

		/**
		 * Binoculars take precedence over telescopes. For example, 6 (bits 1 and 2) returns
		 * BINOCULARS, 1 (only bit 0) returns TELESCOPE, and 0 or 16 (no tested bits) returns NONE.
		 */
		public static AccessoryMode readAccessoryBitmask(int accessoryBitmask)
		{
			final int devicesWithBinoculars = (1 << 1);
			final int devicesWithTelescopes = (1 << 2) | (1 << 3);
			final int defaultDevices = (1 << 0);

			if ((accessoryBitmask & devicesWithBinoculars) > 0) {
				return BINOCULARS;
			}

			if ((accessoryBitmask & devicesWithTelescopes) > 0
					|| (accessoryBitmask & defaultDevices) > 0) {
				return TELESCOPE;
			}

			return NONE;
		}

		/**
		 * Returns NONE only when no preferences object is available; if the key is absent, the
		 * integer resource default is decoded instead.
		 */
		public static AccessoryMode readDefaultSharedPreferences(Context context)
		{
			AccessoryMode loadedAccessoryMode = NONE;
			SharedPreferences sharedPreferences
					= PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPreferences != null) {
				final int default_bitmask =
						context.getResources()
						.getInteger(R.integer.default_compatible_accessories);
				final int bitmask = sharedPreferences.getInt(
						context.getString(R.string.key_compatible_accessories), default_bitmask);
				loadedAccessoryMode = readAccessoryBitmask(bitmask);
			}

			return loadedAccessoryMode;
		}

	}

	@Keep
	public enum SensorStatus
	{
		READY,
		REQUIRES_CALIBRATION
	}

	@Keep
	public enum NightFilterMode
	{
		NO_FILTER,
		RED_FILTER,
		GREEN_FILTER
		;

		/**
		 * Reads the stored mode from default preferences and then resolves its color through the
		 * two-argument overload.
		 */
		public static int getCurrentNightFilterModeColor(Context context)
		{
			return getCurrentNightFilterModeColor(context, readDefaultSharedPreferences(context));
		}

		/**
		 * @return the overlay color for the given filter mode, or 0 when no filter is used.
		 */
		public static int getCurrentNightFilterModeColor(Context context, NightFilterMode nightFilterMode)
		{
			// The return value is a resource color int for RED_FILTER and GREEN_FILTER, and 0 for
			// NO_FILTER.
			switch (nightFilterMode)
			{
				case RED_FILTER:
					return context.getResources().getColor(R.color.night_filter_red);
				case GREEN_FILTER:
					return context.getResources().getColor(R.color.night_filter_green);
				default:
					return 0;
			}
		}

		/**
		 * Compares the stored string with the resource values, ignoring case. A value that matches
		 * neither the none value nor the red value, including an unrecognised string, yields
		 * GREEN_FILTER.
		 */
		public static NightFilterMode readDefaultSharedPreferences(Context context)
		{
			SharedPreferences sharedPreferences
					= PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPreferences != null) {
				final Resources resources = context.getResources();
				final String noFilterValue = context.getString(R.string.value_night_filter_none);
				final String redFilterValue = context.getString(R.string.value_night_filter_red);
				final String greenFilterValue = context.getString(R.string.value_night_filter_green);
				final String defaultValue = context.getString(R.string.value_night_filter_none);
				final String value = sharedPreferences.getString(
						context.getString(R.string.key_night_filter_mode), defaultValue);

				if (value.equalsIgnoreCase(noFilterValue)) {
					return NO_FILTER;
				}
				if (value.equalsIgnoreCase(redFilterValue)) {
					return RED_FILTER;
				}
				return GREEN_FILTER;
			}

			return NO_FILTER;
		}
	}

	/**
	 * Plain holder for latitude and longitude in degrees; it is the type passed to and returned by
	 * the native setSceneOrigin and getSceneOrigin.
	 */
	@Keep
	public static class Location
	{
		public double latitudeDegrees;
		public double longitudeDegrees;

		public Location(double latitudeDegrees, double longitudeDegrees)
		{
			this.latitudeDegrees = latitudeDegrees;
			this.longitudeDegrees = longitudeDegrees;
		}

		public double getLatitudeDegrees()
		{
			return latitudeDegrees;
		}

		public double getLongitudeDegrees()
		{
			return longitudeDegrees;
		}

		@Override
		public String toString()
		{
			return new StringBuilder("Location(")
					.append("latitude='").append(getLatitudeDegrees()).append("' ")
					.append("longitude='").append(getLongitudeDegrees()).append("'")
					.append(")")
					.toString();
		}
	}


	/**
	 * Created when the class initializes, so the constructor's native registerCallbacks call runs
	 * at that moment.
	 */
	public static final SceneViewController INSTANCE = new SceneViewController();
	/**
	 * Bit flags inside the native scene cull mask. Each is a distinct power of two, so a setter
	 * can OR or AND-NOT its own bit without disturbing the others.
	 */
	public static final long CONSTELLATION_ART_MASK = 1;
	public static final long CONSTELLATION_LINES_MASK = 2;
	public static final long SATELLITES_MASK = 4;
	public static final long HORIZON_MASK = 8;
	public static final long COMPASS_MASK = 16;
	public static final long SKY_SPHERE_MASK = 64;


	public static final int DISPLAY_ROTATION_DEGREES_0 = 0;
	public static final int DISPLAY_ROTATION_DEGREES_90 = 1;
	public static final int DISPLAY_ROTATION_DEGREES_180 = 2;
	public static final int DISPLAY_ROTATION_DEGREES_270 = 3;

	/**
	 * Values for the sensorAxisMapping argument of sensorRotationVectorChanged.
	 */
	public static final int SENSOR_AXIS_MAPPING_YAW_ABOUT_NEG_Y_ELEVATION_ABOUT_X = 0;
	public static final int SENSOR_AXIS_MAPPING_YAW_ABOUT_NEG_Z_ELEVATION_ABOUT_X = 1;

	/**
	 * These ints are stored in the AccessoryMode constants and matched as switch cases in
	 * readNativeAccessoryModeMask, so they must stay distinct compile-time constants.
	 */
	public static final int ACCESSORY_MODE_NONE = 0;
	public static final int ACCESSORY_MODE_BINOCULARS = 1;
	public static final int ACCESSORY_MODE_TELESCOPE = 2;

	/** The scale for the reticle texture when no accessory mode is selected. */
	public static final float RETICLE_SCALE_WHEN_ACCESSORY_DISABLED = 1.0f;

	/** The scale for the reticle texture when an accessory mode is selected. */
	public static final float RETICLE_SCALE_WHEN_ACCESSORY_ENABLED = 1.20313f;

	/**
	 * getSensorStatus compares the native accuracy with SENSOR_STATUS_UNRELIABLE only, so any
	 * higher level, even ACCURACY_LOW, counts as ready.
	 */
	public static final int SENSOR_STATUS_UNRELIABLE = 0;
	public static final int SENSOR_STATUS_ACCURACY_LOW = 1;
	public static final int SENSOR_STATUS_ACCURACY_MEDIUM = 2;
	public static final int SENSOR_STATUS_ACCURACY_HIGH = 3;

	/**
	 * Stays null until setSurface is called; isSurfaceValid and queueRunnable depend on that.
	 */
	public GLSurfaceView surfaceView;
	/**
	 * The callback methods iterate these lists directly with for-each loops. A listener that adds
	 * or removes listeners from inside a callback would therefore make the ArrayList iterator
	 * throw ConcurrentModificationException.
	 */
	public ArrayList<BodySelectionListener> selectionListeners = new ArrayList<>();
	public ArrayList<ScrubberTrackListener> trackListeners = new ArrayList<>();
	public ArrayList<ReticleAttitudeListener> reticleListeners = new ArrayList<>();
	public ArrayList<SettingsChangedListener> settingListeners = new ArrayList<>();
	public ArrayList<SensorStatusListener> sensorStatusListeners = new ArrayList<>();


	public static SceneViewController getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Every construction calls the native registerCallbacks before any listener can be added.
	 */
	public SceneViewController()
	{
		registerCallbacks();
	}

	private native void registerCallbacks();

	// The following callbacks are invoked from native code.

	private void onSensorStatusChanged()
	{
		// The status is computed once per event, so every listener receives the same value even if
		// accuracy changes during dispatch.
		final SensorStatus sensorStatus = getSensorStatus();
		for (final SensorStatusListener listener : sensorStatusListeners) {
			listener.onSensorStatusChanged(sensorStatus);
		}
	}

	private void onReticleAttitudeChanged(float rightAscension, float declination, float azimuth, float elevation)
	{
		for (final ReticleAttitudeListener listener : reticleListeners) {
			listener.onReticleAttitudeChanged(rightAscension, declination, azimuth, elevation);
		}
	}

	/**
	 * A null BodyInfo from native code means the selection was cleared, and each listener gets
	 * onSelectionCleared instead of onBodySelected.
	 */
	private void onSelectedBodyChanged(BodyInfo body_info)
	{
		for (BodySelectionListener listener : selectionListeners) {
			if (body_info != null) {
				listener.onBodySelected(body_info);
			} else {
				listener.onSelectionCleared();
			}
		}
	}

	/**
	 * Handles targeting the same way as onSelectedBodyChanged: a null BodyInfo sends
	 * onTargetCleared to every listener.
	 */
	private void onTargetedBodyChanged(BodyInfo body_info)
	{
		for (BodySelectionListener listener : selectionListeners) {
			if (body_info != null) {
				listener.onBodyTargeted(body_info);
			} else {
				listener.onTargetCleared();
			}
		}
	}

	private void onScrubberMoved(BodyInfo track_body_info, long epoch_time_stamp_millis)
	{
		for (final ScrubberTrackListener listener : trackListeners) {
			listener.onScrubberMoved(track_body_info, epoch_time_stamp_millis);
		}
	}

	private void onScrubberEntered(BodyInfo track_body_info, long epoch_time_stamp_millis)
	{
		for (final ScrubberTrackListener listener : trackListeners) {
			listener.onScrubberEnteredTrack(track_body_info, epoch_time_stamp_millis);
		}
	}

	private void onScrubberExited(BodyInfo track_body_info)
	{
		for (final ScrubberTrackListener listener : trackListeners) {
			listener.onScrubberExitedTrack(track_body_info);
		}
	}

	private void onSettingsChangedDuringSideEffect()
	{
		for (final SettingsChangedListener listener : settingListeners) {
			listener.onSettingsChangedDuringSideEffect();
		}
	}

	/**
	 * Surface lifecycle and per-frame drawing are forwarded directly to the native renderer.
	 */
	public native void onSurfaceCreated();
	public native void onSurfaceChaned(int width, int height);
	public native void onDrawFrame();

	/**
	 * Pointer positions are passed as coordinates relative to the window, together with a button
	 * code.
	 */
	public native void mouseButtonPressEvent(float relativeWindowX, float relativeWindowY, int button);
	public native void mouseButtonReleaseEvent(float relativeWindowX, float relativeWindowY, int button);
	public native void mouseMoveEvent(float relativeWindowX, float relativeWindowY);

	public native void setSceneOrigin(Location location);

	public native void loadScene();

	public native void setNormalizedVisualMagnitude(float normalizedVisualMagnitude);
	public native float getNormalizedVisualMagnitude();
	public native void setNormalizedPlanetSize(float normalizedPlanetSize);
	public native float getNormalizedPlanetSize();
	public native void reloadConstellations();
	public native void reloadPlanets();
	public native void reloadSatellites();

	public native Date getSceneDate();
	public native void freezeSceneDate(Date freezeDate);
	public native void unfreezeSceneDate();
	public native boolean isSceneDateFrozen();
	public native Location getSceneOrigin();

	public native void setTargetBodiesEnabled(boolean enabled);
	public native boolean isTargetBodiesEnabled();
	public native void setSelectBodiesEnabled(boolean enabled);
	public native boolean isSelectBodiesEnabled();

	public native void selectTargetedBody();
	public native void selectBody(BodyInfo body_info);
	public native void clearSelection();
	public native BodyInfo getSelectedBody();

	public native void setScrubberEnabled(boolean enabled);
	public native boolean isScrubberEnabled();

	public native void setDisplayTracksEnabled(boolean enabled);
	public native boolean isDisplayTracksEnabled();

	public native void setReticleEnabled(boolean enabled);
	public native boolean isReticleEnabled();

	public native float getAngleToSelectedBody();

	private native void initializeResourceProvider(
			String filesDir, int screenWidthPixels, int screenHeightPixels, float screenDensity);

	/**
	 * Private, so callers change layer visibility only through the per-layer methods, each of
	 * which edits a single bit.
	 */
	private native long getSceneCullMask();
	private native void setSceneCullMask(long mask);

	private native int getNativeAccessoryMode();
	private native void setNativeAccessoryMode(int nativeAccessoryMode);

	public native NightFilterMode getNightFilterMode();
	public native void setNightFilterMode(NightFilterMode filterMode);

	public native void setAzimuthOffsetDegrees(float degrees);
	public native float getAzimuthOffsetDegrees();

	private native int getSensorAccuracy();
	public native void sensorAccuracyChanged(int accuracy);
	public native void sensorRotationVectorChanged(float x, float y, float z, long timeStampNanos, int sensorAxisMapping);
	public native BodyInfo getTargetedBody();

	public native void setUpdateSearchPointerPeriod(float updateSearchPointerPeriod);
	public native void setUpdateReticleAttitudePeriod(float updateReticleAttitudePeriod);
	public native void setUpdateReticleBodyIntersectionsPeriod(float updateReticleBodyIntersectionsPeriod);
	public native void setUpdateReticleTrackIntersectionsPeriod(float updateReticleTrackIntersectionsPeriod);

	/**
	 * Tests one bit of the cull mask; the other layer getters follow the same pattern.
	 */
	public boolean isHorizonVisible()
	{
		return (getSceneCullMask() & HORIZON_MASK) == HORIZON_MASK;
	}

	/**
	 * Read-modify-write on the mask. For example, with mask 11 (bits 1, 2 and 8), hiding the
	 * horizon gives 11 & ~8 = 3, and showing it again gives 3 | 8 = 11.
	 */
	public void setHorizonVisible(boolean visible)
	{
		final long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | HORIZON_MASK) : (mask & ~(HORIZON_MASK)));
	}

	public boolean isSkySphereVisible()
	{
		return (getSceneCullMask() & SKY_SPHERE_MASK) == SKY_SPHERE_MASK;
	}

	public void setSkySphereVisible(boolean visible)
	{
		final long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | SKY_SPHERE_MASK) : (mask & ~(SKY_SPHERE_MASK)));
	}

	public boolean isCompassVisible()
	{
		return (getSceneCullMask() & COMPASS_MASK) == COMPASS_MASK;
	}

	public void setCompassVisible(boolean visible)
	{
		final long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | COMPASS_MASK) : (mask & ~(COMPASS_MASK)));
	}

	/**
	 * Passes the files directory and the display metrics to the native resource provider.
	 */
	public void initializeSceneResources(Context context)
	{
		// Width, height and density all come from the context's current display metrics.
		final int screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
		final int screenHeightPixels = context.getResources().getDisplayMetrics().heightPixels;
		final float screenDensity = context.getResources().getDisplayMetrics().density;

		initializeResourceProvider(
				context.getFilesDir().getAbsolutePath(), screenWidthPixels, screenHeightPixels,
				screenDensity);
	}


	public void setSatelliteGroupVisible(boolean visible)
	{
		long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | SATELLITES_MASK) : (mask & ~(SATELLITES_MASK)));
	}

	public boolean isSatelliteGroupVisible()
	{
		return (getSceneCullMask() & SATELLITES_MASK) == SATELLITES_MASK;
	}

	public boolean isConstellationArtGroupVisible()
	{
		return (getSceneCullMask() & CONSTELLATION_ART_MASK) == CONSTELLATION_ART_MASK;
	}

	public void setConstellationArtGroupVisible(boolean visible)
	{
		long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | CONSTELLATION_ART_MASK) : (mask & ~(CONSTELLATION_ART_MASK)));
	}

	public boolean isConstellationLinesGroupVisible()
	{
		return (getSceneCullMask() & CONSTELLATION_LINES_MASK) == CONSTELLATION_LINES_MASK;
	}

	public void setConstellationLinesGroupVisible(boolean visible)
	{
		long mask = getSceneCullMask();
		setSceneCullMask( visible ? (mask | CONSTELLATION_LINES_MASK) : (mask & ~(CONSTELLATION_LINES_MASK)));
	}

	/**
	 * Writes the layer visibility values of the native scene cull mask to the default shared
	 * preferences.
	 */
	public void commitLayerSettingsToDefaultSharedPreferences(Context context)
	{
		// The mask is read once, so all five stored booleans come from the same snapshot. The > 0
		// test works because each mask is a single positive bit.
		final long sceneCullMask = getSceneCullMask();
		final SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(context);

		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(
				context.getString(R.string.key_show_constellation_art),
				(sceneCullMask & CONSTELLATION_ART_MASK) > 0);
		editor.putBoolean(
				context.getString(R.string.key_show_constellation_lines),
				(sceneCullMask & CONSTELLATION_LINES_MASK) > 0);
		editor.putBoolean(
				context.getString(R.string.key_show_satellites),
				(sceneCullMask & SATELLITES_MASK) > 0);
		editor.putBoolean(
				context.getString(R.string.key_show_compass),
				(sceneCullMask & COMPASS_MASK) > 0);
		editor.putBoolean(
				context.getString(R.string.key_show_horizon),
				(sceneCullMask & HORIZON_MASK) > 0);
		// commit writes synchronously and returns only after the values have been stored.
		editor.commit();
	}

	/**
	 * Decoded through readNativeAccessoryModeMask, so an unknown native int is reported as NONE.
	 */
	public AccessoryMode getAccessoryMode()
	{
		return AccessoryMode.readNativeAccessoryModeMask(getNativeAccessoryMode());
	}

	public void setAccessoryMode(AccessoryMode accessoryMode)
	{
		setNativeAccessoryMode(accessoryMode.getNativeAccessoryModeMask());
	}

	public boolean isSurfaceValid()
	{
		return surfaceView != null;
	}

	public SensorStatus getSensorStatus()
	{
		final SensorStatus sensorStatus;
		// For example, a native accuracy of 0 gives REQUIRES_CALIBRATION, while 1, 2 or 3 gives
		// READY.
		if (getSensorAccuracy() > SENSOR_STATUS_UNRELIABLE) {
			sensorStatus = SensorStatus.READY;
		} else {
			sensorStatus = SensorStatus.REQUIRES_CALIBRATION;
		}

		return sensorStatus;
	}

	/**
	 * If no surface has been set, the runnable is dropped without running and without any error.
	 */
	public void queueRunnable(Runnable r)
	{
		if (isSurfaceValid()) {
			surfaceView.queueEvent(r);
		}
	}

	/**
	 * Passing null makes isSurfaceValid false, and later queueRunnable calls are then ignored.
	 */
	public void setSurface(GLSurfaceView surfaceView)
	{
		this.surfaceView = surfaceView;
	}

	/**
	 * Copies the latitude and longitude of the platform Location into the nested Location type,
	 * then calls the native overload.
	 */
	public void setSceneOrigin(android.location.Location location)
	{
		final Location sceneLocation
				= new Location(location.getLatitude(), location.getLongitude());

		this.setSceneOrigin(sceneLocation);
	}

	/**
	 * A null listener is ignored, and a listener that is already in the list by equals is not
	 * added a second time, so each listener is notified at most once per event. The other add
	 * methods follow the same rules.
	 */
	public void addSelectionListener(BodySelectionListener listener)
	{
		if (listener != null) {
			if (!selectionListeners.contains(listener)) {
				selectionListeners.add(listener);
			}
		}
	}

	public void removeSelectionListener(BodySelectionListener listener)
	{
		if (listener != null) {
			selectionListeners.remove(listener);
		}
	}

	/**
	 * Calls equals on the argument, so a null bodyInfo throws NullPointerException; a null
	 * selected body is passed into that equals call.
	 */
	public boolean isSelected(BodyInfo bodyInfo)
	{
		final BodyInfo selectedBody = getSelectedBody();
		return bodyInfo.equals(selectedBody);
	}

	/**
	 * True when native code currently reports a selected body.
	 */
	public boolean containsSelection()
	{
		return (getSelectedBody() != null);
	}

	public void addTrackListener(ScrubberTrackListener listener)
	{
		if (listener != null) {
			if (!trackListeners.contains(listener)) {
				trackListeners.add(listener);
			}
		}
	}

	public void removeTrackListener(ScrubberTrackListener listener)
	{
		if (listener != null) {
			trackListeners.remove(listener);
		}
	}

	public void addReticleListener(ReticleAttitudeListener listener)
	{
		if (listener != null) {
			if (!reticleListeners.contains(listener)) {
				reticleListeners.add(listener);
			}
		}
	}

	public void removeReticleListener(ReticleAttitudeListener listener)
	{
		if (listener != null) {
			reticleListeners.remove(listener);
		}
	}

	public void addSettingsListener(SettingsChangedListener listener)
	{
		if (listener != null) {
			if (!settingListeners.contains(listener)) {
				settingListeners.add(listener);
			}
		}
	}

	public void removeSettingsListener(SettingsChangedListener listener)
	{
		if (listener != null) {
			settingListeners.remove(listener);
		}
	}

	public void addSensorStatusListener(SensorStatusListener listener)
	{
		if (listener != null) {
			if (!sensorStatusListeners.contains(listener)) {
				sensorStatusListeners.add(listener);
			}
		}
	}

	public void removeSensorStatusListener(SensorStatusListener listener)
	{
		if (listener != null) {
			sensorStatusListeners.remove(listener);
		}
	}
}
