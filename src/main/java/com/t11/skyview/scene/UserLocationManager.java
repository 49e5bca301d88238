package com.t11.skyview.scene;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import com.t11.skyview.R;

/**
 * Location manager for obtaining and storing the user's last known location.
 */
@Keep
public class UserLocationManager implements
		SharedPreferences.OnSharedPreferenceChangeListener, LocationListener
{
	public static final String TAG = "UserLocationManager";
	/**
	 * Has no context until initializeContext is called. Before that, onResume, onPause and
	 * areLocationServicesEnabled throw IllegalStateException, and checkLocationPermission returns
	 * false.
	 */
	public static final UserLocationManager INSTANCE = new UserLocationManager();

	/** Time difference beyond which a location counts as significantly newer or older. */
	public static final long TWO_MINUTES = 1000 * 60 * 2;

	public static final double DefaultUserLatitude = 35.1994;
	public static final double DefaultUserLongitude = -106.755025;

	public Location lastKnownLocation = null;
	public Context context;
	public LocationManager locationManager;
	public SharedPreferences sharedPreferences;

	public UserLocationManager()
	{
	}

	public static UserLocationManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Locally stores the specified location value.
	 *
	 * @param newLocation the current user's location
	 */
	private void setLastKnownLocation(Location newLocation)
	{
		// newLocation must not be null. The in-memory value is always updated, but it is written
		// to preferences only while the use-current-location preference is on.
		if (!newLocation.equals(lastKnownLocation)) {
			lastKnownLocation = newLocation;

			boolean isUsingCurrentLocation = isUseCurrentLocationPreferenceEnabled();
			if (isUsingCurrentLocation) {
				final SharedPreferences.Editor editor =
						PreferenceManager.getDefaultSharedPreferences(context).edit();

				// We have to store the current location double coordinates as 64-bit long values
				// because SharedPreferences does not support double values.
				final long latitudeBits  = Double.doubleToLongBits(newLocation.getLatitude());
				final long longitudeBits = Double.doubleToLongBits(newLocation.getLongitude());

				final String latitudeKey = context.getString(R.string.key_location_manual_latitude_bits);
				final String longitudeKey = context.getString(R.string.key_location_manual_longitude_bits);

				editor.putLong(latitudeKey, latitudeBits);
				editor.putLong(longitudeKey, longitudeBits);
				editor.putBoolean(context.getString(R.string.key_use_current_location), true);
				editor.putString(context.getString(R.string.key_location_manual_preset_selection),
						context.getResources().getString(R.string.label_use_manual_location_preset));

				editor.commit();
			}
		}
	}

	/**
	 * Null-safe comparison: two null providers count as the same provider.
	 */
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null) {
			return provider2 == null;
		}

		return provider1.equals(provider2);
	}

	private boolean isUseCurrentLocationPreferenceEnabled()
	{
		final boolean defaultValue = context.getResources().getBoolean(
				R.bool.default_use_current_location);
		final SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(context);
		final String prefKey = context.getString(R.string.key_use_current_location);

		return sharedPreferences.getBoolean(prefKey, defaultValue);
	}

	/**
	 * Detaches this instance from the previous manager and preferences first, so the old objects
	 * stop calling it after the context changes.
	 */
	public void initializeContext(Context context)
	{
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}

		if (sharedPreferences != null) {
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			sharedPreferences = null;
		}

		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Determines whether a location is a better estimate of the user's location than the
	 * current best one, judged by age, accuracy and provider.
	 *
	 * @param newLocation the last known location, the current location, or null
	 * @param currentBestLocation the current best guess of the user's location
	 *
	 * @return {@code true} if {@code newLocation} is a better estimate of the current location;
	 *         {@code false} otherwise
	 */
	public boolean isBetterLocation(Location newLocation, Location currentBestLocation)
	{
		if (newLocation == null) {
			return false;
		}

		if (currentBestLocation == null) {
			return true;
		}

		// Fixes more than two minutes apart are decided by age alone. For example, a delta of
		// 150000 ms always wins, and -150000 ms always loses.
		final long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		final boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// The cast truncates toward zero. For example, 10.4 m against 10.0 m gives 0, so the new
		// fix counts as neither more nor less accurate.
		final int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		final boolean isLessAccurate = accuracyDelta > 0;
		final boolean isMoreAccurate = accuracyDelta < 0;
		final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		final boolean isFromSameProvider =
				isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

		boolean isBetter = false;
		// Better accuracy always wins. A newer fix wins if it is not less accurate, or if it is at
		// most 200 m worse and comes from the same provider.
		if (isMoreAccurate) {
			isBetter = true;
		} else if (isNewer && !isLessAccurate) {
			isBetter = true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			isBetter = true;
		}

		return isBetter;
	}

	/**
	 * @return {@code true} if either GPS or network location provider services are enabled.
	 */
	public boolean areLocationServicesEnabled()
	{
		if (context == null) {
			throw new IllegalStateException("UserLocationManager is not initialized.");
		}

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean checkLocationPermission()
	{
		// Both fine and coarse permission must be granted.
		return context != null
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return {@code true} if the last known location is an available value;
	 *         {@code false} otherwise
	 */
	public boolean isLastKnownLocationValid()
	{
		return lastKnownLocation != null;
	}

	/**
	 * @return The current best location estimate or null.
	 */
	public Location getLastKnownLocation()
	{
		return lastKnownLocation;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if (context.getString(R.string.key_use_current_location).equals(key)) {
			// A missing key reads as true. Turning the preference off keeps the stored location.
			boolean isUseCurrentLocationEnabled = prefs.getBoolean(key, true);
			if (isUseCurrentLocationEnabled) {
				refresh();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (isBetterLocation(location, lastKnownLocation)) {
			setLastKnownLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle)
	{

	}

	@Override
	public void onProviderEnabled(String s)
	{

	}

	@Override
	public void onProviderDisabled(String s)
	{

	}

	/**
	 * Event handler for application resume actions to set user location updates.
	 */
	public void onResume()
	{
		if (context == null) {
			throw new IllegalStateException("Context was never initialized.");
		}

		if (!checkLocationPermission()) {
			return;
		}

		// Passive updates with 0 ms and 0 m deliver every fix that other requests produce, without
		// starting a provider.
		if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
		}

		// Registered only after the permission check passes, so without permission no preference
		// changes are observed.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		refresh();
	}

	/**
	 * Event handler for application pause actions to unset user location updates.
	 */
	public void onPause()
	{
		if (context == null) {
			throw new IllegalStateException("Context was never initialized.");
		}

		// Only location updates are removed. The preference listener stays registered.
		locationManager.removeUpdates(this);
	}

	/**
	 * Requests the current location from each location provider.
	 */
	public void refresh()
	{
		if (!checkLocationPermission()) {
			return;
		}

		Location bestLocation = getLastKnownLocation();
		// getAllProviders also lists disabled providers. Their null last-known fixes are rejected
		// by isBetterLocation.
		for (String provider : locationManager.getAllProviders()) {
			Location oldLocation = locationManager.getLastKnownLocation(provider);
			if (isBetterLocation(oldLocation, bestLocation)) {
				bestLocation = oldLocation;
			}

			// A null looper means the calling thread's Looper delivers the result to
			// onLocationChanged.
			locationManager.requestSingleUpdate(provider, this, null);
		}

		if (bestLocation != null && !bestLocation.equals(getLastKnownLocation())) {
			setLastKnownLocation(bestLocation);
		}
	}
}
