package app.location.search;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t11.skyview.R;

import com.google.android.gms.maps.model.LatLng;
import com.t11.skyview.MainActivity;
import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;
import com.t11.skyview.view.settings.TutorialActivity;

import java.util.ArrayList;

/*
 * This class asks the user for location permissions to use the device location,
 * or lets the user pick a country and city to select the location manually.
 */
public class LocationFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

  private static final int MIN_DENSITY = 320;

  private static final double MIN_DENSITY_DP_HEIGHT = 560.0;


  public interface Listener {


  }

  public String contentDescription;
  public String locateLabel;
  public String manualLabel;

  public int nightFilterColor;

  public RelativeLayout rootView;
  public RelativeLayout topLayout;
  public RelativeLayout bottomLayout;
  public TextView hintText;
  public TextView titleText;
  public TextView coordinatesText;
  public ImageView iconView;
  public Button locateButton;
  public Button manualButton;

  public boolean rationaleShown;
  public boolean showLocationInfo;
  public boolean locationRequested;
  public boolean locationPending;

  public ArrayList<LocationFragment.Listener> pendingEntries = new ArrayList<>();

  public AlertDialog permissionDialog;
  public AlertDialog locationDialog;
  public AlertDialog settingsDialog;
  public AlertDialog progressDialog;

  public Handler delayHandler;
  public Runnable timeoutRunnable;


  /**
   * Called when the location permission request has been answered.
   * If it was granted, either wait for the device location or refresh and finish the tutorials.
   * If it was denied and no rationale should be shown, show the app settings dialog when the
   * permission was already requested once, and remember that it has been requested.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
    int[] grantResults) {


    final SharedPreferences.Editor editor =
        getActivity().getSharedPreferences(getString(2131755207), Context.MODE_PRIVATE)
            .edit();
    switch (requestCode) {
      case 10:
        // An empty result array means the request was interrupted, and then nothing happens.
        if (grantResults.length > 0) {
          // Only the first entry is checked, which is the fine location permission in the request
          // made by the locate button.
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (locationRequested) {
              // The prompt paused this fragment, which stopped listening for stored locations.
              PreferenceManager.getDefaultSharedPreferences(getActivity())
                  .registerOnSharedPreferenceChangeListener(LocationFragment.this);
              waitForLocation();
            } else {
              UserLocationManager.getInstance().refresh();
              finishTutorials();
            }
          } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
            SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences(getString(2131755207),
                    Context.MODE_PRIVATE);
            boolean firstStart =
                sharedPreferences.getBoolean(getString(2131755200), false);

            if (firstStart) {
              final View rootView =
                  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_permission,
                      null);

              TextView locationText = (TextView) rootView.findViewById(2131296669);
              locationText.setText(getString(2131755206));

              Button allowClick = (Button) rootView.findViewById(2131296668);
              allowClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  MainActivity.openAppSettings(getActivity());
                  permissionDialog.dismiss();
                }
              });

              Button cancelClick = (Button) rootView.findViewById(2131296667);
              cancelClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  permissionDialog.dismiss();
                }
              });


              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
              builder.setCancelable(false);
              builder.setView(rootView);
              permissionDialog = builder.create();
              permissionDialog.show();
            }
            // The flag is written on every such denial, whether or not the dialog was shown.
            editor.putBoolean(getString(2131755200), true);
            editor.commit();
          }
        }
        break;
      default:
    }
  }

  /**
   * This calls the onActivityCreated super.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * This just calls the super onCreate.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * This creates the view with the title, icon, current location and the locate/manual buttons.
   */
  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // This runs before hintText is found; with false no focus is requested, so the still unset
    // field is never touched.
    setUserVisibleHint(false);
    SceneViewController.NightFilterMode nightFilterMode =
        SceneViewController.NightFilterMode.readDefaultSharedPreferences(
            getActivity().getApplicationContext());

    // the night filter mode picks the theme and the tint color
    nightFilterColor = Color.TRANSPARENT;
    ContextThemeWrapper contextThemeWrapper;
    // The red and green filters get their own theme and tint color; every other mode uses the
    // default theme and a transparent tint.
    switch (nightFilterMode) {
      case RED_FILTER:
        contextThemeWrapper =
            new ContextThemeWrapper(getActivity(), 2131820732);

        nightFilterColor = getResources().getColor(2131099761);
        break;

      case GREEN_FILTER:
        contextThemeWrapper =
            new ContextThemeWrapper(getActivity(), 2131820731);

        nightFilterColor = getResources().getColor(2131099760);
        break;

      default:
        contextThemeWrapper =
            new ContextThemeWrapper(getActivity(), 2131820730);
    }

    rootView =
        (RelativeLayout) inflater.cloneInContext(contextThemeWrapper)
            .inflate(R.layout.fragment_location, container, false);

    ImageView shade = (ImageView) rootView.findViewById(2131296452);
    if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
      shade.getDrawable().setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
    } else {
      shade.getDrawable().clearColorFilter();
    }
    shade.setContentDescription(contentDescription);


    // For example a 320 dpi screen with a density of 2.0 and 1080 pixels of height is 540 dp tall,
    // under 560, so the image is hidden.
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int density = displaymetrics.densityDpi;
    double dpHeight = (displaymetrics.heightPixels / displaymetrics.density);

    // hide the image on dense screens that are short in dp
    if (density >= MIN_DENSITY && dpHeight < MIN_DENSITY_DP_HEIGHT) {
      shade.setVisibility(View.GONE);
    }

    topLayout = (RelativeLayout) rootView.findViewById(2131296458);
    bottomLayout = (RelativeLayout) rootView.findViewById(2131296450);
    hintText = (TextView) topLayout.findViewById(2131296457);

    if (showLocationInfo) {
      bottomLayout.setVisibility(View.VISIBLE);

      titleText = (TextView) rootView.findViewById(2131296454);
      coordinatesText = (TextView) rootView.findViewById(2131296453);
      iconView = (ImageView) rootView.findViewById(2131296451);

      Resources resources = getResources();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      boolean defaultUseCurrentLocation = resources.getBoolean(R.bool.default_use_current_location);
      boolean useCurrentLocation = prefs.getBoolean(resources.getString(2131755271),
          defaultUseCurrentLocation);
      String locationName =
          prefs.getString(resources.getString(2131755270),
              resources.getString(2131755161));
      // Without a stored location these fixed coordinates are shown.
      double latitude =
          Double.longBitsToDouble(prefs.getLong(resources.getString(2131755268),
              Double.doubleToLongBits(UserLocationManager.DefaultUserLatitude)));
      double longitude =
          Double.longBitsToDouble(prefs.getLong(resources.getString(2131755269),
              Double.doubleToLongBits(UserLocationManager.DefaultUserLongitude)));

      // if the device location is used show its coordinates, else show the selected name
      if (useCurrentLocation) {
        showCurrentLocation(new LatLng(latitude, longitude));
      } else {
        showSelectedLocation(locationName, latitude, longitude);
      }
    } else {
      bottomLayout.setVisibility(View.GONE);
      RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
      // setMargins takes raw pixels, so this top margin is 80 px whatever the screen density.
      layout.setMargins(0, 80, 0, 0);
      topLayout.setLayoutParams(layout);
    }

    locateButton = (Button) rootView.findViewById(2131296447);
    locateButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(
            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                locateLabel));
      }
    });
    locateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      @SuppressLint("InflateParams")
      public void onClick(View v) {
        final SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .edit();
        // The choice of device location is stored before the permission check, so it stays set
        // even if permission is then denied.
        editor.putBoolean(getResources().getString(2131755271), true);
        editor.commit();

        // if we don't have permission to use device location, and this is the first time
        // they have asked for it, request permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
          // The first tap uses the system request with request code 10, the code handled in
          // onRequestPermissionsResult; after a rationale was shown the user is sent to the app
          // settings instead.
          if (!rationaleShown) {
            requestPermissions(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET}, 10);
          } else {
            // this is a second time asking for the location, so
            // guide them to the app settings page
            final View appSettingsRootView =
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_permission,
                    null);

            TextView locationText = (TextView) appSettingsRootView.findViewById(2131296669);
            locationText.setText(getString(2131755206));

            Button allowClick = (Button) appSettingsRootView.findViewById(2131296668);
            allowClick.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                MainActivity.openAppSettings(getActivity());
                permissionDialog.dismiss();
              }
            });

            Button cancelClick = (Button) appSettingsRootView.findViewById(2131296667);
            cancelClick.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                permissionDialog.dismiss();
              }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setView(appSettingsRootView);
            permissionDialog = builder.create();
            permissionDialog.show();
          }
        } else {
          // if locationRequested is true, listen for location changes and wait for the location,
          // otherwise refresh and finish the tutorials
          if (locationRequested) {
            SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Unregistering first keeps a single registration however often the button is tapped.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(LocationFragment.this);
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(LocationFragment.this);
            waitForLocation();
          } else {
            UserLocationManager.getInstance().refresh();
            finishTutorials();
          }
        }
      }
    });

    manualButton = (Button) rootView.findViewById(2131296455);
    manualButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(
            new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                manualLabel));
      }
    });

    manualButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clearing this lets a later device fix be stored again over the manual choice.
        locationPending = false;

        // open the manual location selector
        ArrayList<Country> countries = Country.getAllCountries();
        Intent intent =
            new Intent(getActivity().getApplicationContext(),
                LocationManualSelectionCountryFragmentActivity.class);
        intent.putExtra("key_country_list", countries);
        // Request code 11 is the one onActivityResult reads the chosen country and city for.
        startActivityForResult(intent, 11);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
            R.anim.slide_out_left);
      }
    });

    return rootView;
  }

  /**
   * This just calls the super onDestroy.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * This just calls the super onDestroyView.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Stop listening for preference changes
   * If the settingsDialog is not null, dismiss it
   * If the locationDialog is not null, dismiss it
   * And if the delayHandler is not null, remove any runnable timeoutRunnable
   */
  @Override
  public void onPause() {
    super.onPause();

    // Unregistering here stops stored location changes from reaching this fragment while it is
    // paused.
    PreferenceManager.getDefaultSharedPreferences(getActivity())
        .unregisterOnSharedPreferenceChangeListener(this);

    if (settingsDialog != null) {
      settingsDialog.dismiss();
    }

    if (locationDialog != null) {
      locationDialog.dismiss();
    }

    // The handler is kept, so a later waitForLocation reuses it; only the pending timeout is
    // dropped, so no location services dialog appears after pausing.
    if (delayHandler != null) {
      delayHandler.removeCallbacks(timeoutRunnable);
    }
  }

  /**
   * When the stored latitude or longitude changes, stop the timeout and use the device location.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    // applyDeviceLocation writes these same keys while this listener may still be registered, so
    // it can call back here; the locationPending flag turns that repeat into a no-op apart from
    // the found dialog check.
    if (getString(2131755268).equals(key) || getString(2131755269).equals(key)) {
      // The handler and runnable are cleared so a later waitForLocation builds a new handler
      // instead of reusing a cancelled one.
      if (delayHandler != null) {
        delayHandler.removeCallbacks(timeoutRunnable);
        delayHandler = null;
        timeoutRunnable = null;
      }

      applyDeviceLocation();
    }
  }

  /**
   * This gives the location manager the application context.
   */
  @Override
  public void onResume() {
    // The location manager gets the application context before the fragment resumes, so later
    // refresh calls have a context.
    UserLocationManager.getInstance().initializeContext(getActivity().getApplicationContext());
    super.onResume();
  }

  /**
   * Stores the city picked in the manual location selector, shows it and finishes the tutorials.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data == null) {
      return;
    }

    if (requestCode > 0) {
      Bundle bundle = data.getExtras();
      if (bundle != null) {
        switch (requestCode) {
          case 11:
            Country selectedCountry = (Country) bundle.getSerializable(
                "key_selected_country");
            City selectedCity = (City) bundle.getSerializable("key_selected_city");

            // If either value is missing, nothing is stored and the tutorials are not finished.
            if (selectedCountry != null && selectedCity != null) {
              Resources resources = getResources();
              SharedPreferences.Editor editor =
                  PreferenceManager.getDefaultSharedPreferences(
                      getActivity().getApplicationContext()).edit();

              String locationText = formatLocationName(selectedCountry, selectedCity);
              editor.putLong(resources.getString(2131755268),
                  Double.doubleToLongBits(selectedCity.getLat()));
              editor.putLong(resources.getString(2131755269),
                  Double.doubleToLongBits(selectedCity.getLng()));
              // False marks the location as chosen by hand, so the next view build shows the
              // stored name instead of the device location title.
              editor.putBoolean(resources.getString(2131755271), false);
              editor.putString(resources.getString(2131755270), locationText);
              editor.commit();

              if (showLocationInfo) {
                locationText = formatLocationName(selectedCountry, selectedCity);
                showSelectedLocation(locationText, selectedCity.getLat(), selectedCity.getLng());
              }

              finishTutorials();
            }
            break;
          default:
            // not a case here, move along
        }
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * This gets new instances
   */
  public static final LocationFragment newInstance() {
    return new LocationFragment();
  }

  /**
   * This will store the device's last known location and show it in the location panel.
   * If it was already applied, only the location found dialog is shown.
   */
  public final synchronized void applyDeviceLocation() {
    // dismiss the locating dialog
    showLocatingDialog(false);

    // The second and later calls only reach the found dialog, which returns at once after its
    // first showing, so nothing is stored twice. The flag is cleared again only by the manual
    // button.
    if (locationPending) {
      showLocationFoundDialog();
    } else {
      // prevent duplicated call
      locationPending = true;

      Resources resources = getResources();

      Location location = UserLocationManager.getInstance().getLastKnownLocation();

      SharedPreferences.Editor editor =
          PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
              .edit();

      String locationName = resources.getString(2131755161);
      // SharedPreferences has no double type, so coordinates are kept as raw long bits;
      // doubleToLongBits and longBitsToDouble give back the exact same double.
      editor.putLong(resources.getString(2131755268),
          Double.doubleToLongBits(location.getLatitude()));
      editor.putLong(resources.getString(2131755269),
          Double.doubleToLongBits(location.getLongitude()));
      editor.putBoolean(resources.getString(2131755271), true);
      editor.putString(resources.getString(2131755270), locationName);

      editor.commit();

      showLocationFoundDialog();

      showCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }
  }

  /**
   * This shows the device location's coordinates and icon in the location panel.
   */
  public final void showCurrentLocation(LatLng latLng) {
    // The panel views are only looked up when showLocationInfo is set, so without it they are null
    // and nothing is shown.
    if (!showLocationInfo) {
      return;
    }
    String formattedCoordinates = formatCoordinates(latLng);

    titleText.setText(getString(2131755161));
    coordinatesText.setText(formattedCoordinates);
    iconView.setImageDrawable(getResources().getDrawable(2131231080));

    SceneViewController.NightFilterMode nightFilterMode =
        SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity());
    applyNightFilter(nightFilterMode);
  }

  /**
   * This shows the selected location's name, coordinates and icon in the location panel.
   */
  public final void showSelectedLocation(String name, double lat, double lng) {
    if (!showLocationInfo) {
      return;
    }

    titleText.setText(name);
    LatLng latLng = new LatLng(lat, lng);
    String formattedCoordinates = formatCoordinates(latLng);
    coordinatesText.setText(formattedCoordinates);
    iconView.setImageDrawable(getResources().getDrawable(2131231081));

    SceneViewController.NightFilterMode nightFilterMode =
        SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity());
    applyNightFilter(nightFilterMode);
  }

  /**
   * Shows the locating dialog and waits for the device location.
   * If location services are disabled, the location services dialog is shown instead.
   */
  public final void waitForLocation() {
    showLocatingDialog(true);

    UserLocationManager locationManager = UserLocationManager.getInstance();

    // With location services off no refresh is attempted and the user is only offered the settings
    // page.
    if (locationManager.areLocationServicesEnabled()) {
      locationManager.refresh();

      if (locationManager.isLastKnownLocationValid()) {
        // value can be used immediately
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Skipped once the screen is left, as the fragment then has no activity.
            if (isAdded()) {
              applyDeviceLocation();
            }
          }
        }, 2000);
      } else {
        // need to wait for location to settle before using it
        if (delayHandler == null) {
          // first time using this timer
          delayHandler = new Handler();
        } else {
          // A runnable left from an earlier wait is removed before the new one is posted.
          if (timeoutRunnable != null) {
            // have a runnable, so clear it first
            delayHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
          }
        }

        timeoutRunnable = new Runnable() {
          @Override
          public void run() {
            showLocatingDialog(false);
            showLocationServicesDialog();
          }
        };

        // wait 6 seconds, max, for an updated location
        delayHandler.postDelayed(timeoutRunnable, 6000);
      }
    } else {
      showLocatingDialog(false);
      showLocationServicesDialog();
    }
  }

  /**
   * This formats the coordinates as degrees, minutes and seconds with 2 decimal places.
   */
  @SuppressLint("DefaultLocale")
  public final String formatCoordinates(LatLng coordinates) {
    final int DD = 60;
    final int HH = 3600;

    // The int cast truncates toward zero, and the fraction is made positive, so minutes and
    // seconds never go negative; the sign only picks N/S or E/W. For example 35.1994 gives 35,
    // 0.1994*60 = 11.964 -> 11 minutes, 0.1994*3600 - 660 = 57.84 seconds.
    int latInt = (int) coordinates.latitude;
    double tempMMLat = Math.abs(coordinates.latitude - latInt);
    int minLat = (int) (tempMMLat * DD);
    double secLat = (tempMMLat * HH) - (minLat * DD);

    // For -106.755025 the cast gives -106 and the fraction 0.755025, so 45 minutes and 2718.09 -
    // 2700 = 18.09 seconds, printed as 106° 45' 18.09" W.
    int lonInt = (int) coordinates.longitude;
    double tempMMLon = Math.abs(coordinates.longitude - lonInt);
    int minLon = (int) (tempMMLon * DD);
    double secLon = (tempMMLon * HH) - (minLon * DD);

    int latIntAbs = Math.abs(latInt);
    int lonIntAbs = Math.abs(lonInt);
    String latDir = (coordinates.latitude >= 0) ? "N" : "S";
    String lonDir = (coordinates.longitude >= 0) ? "E" : "W";
    String format;

    format = "%d° %d' %.2f\" %s, %d° %d' %.2f\" %s";
    return String.format(format, latIntAbs, minLat, secLat, latDir, lonIntAbs, minLon, secLon,
        lonDir);
  }

  public final String formatLocationName(Country country, City city) {
    return city.getName() + ", " + country.getName();
  }


  /**
   * This tints the location icon with the color of the night filter mode.
   */
  public final void applyNightFilter(SceneViewController.NightFilterMode nightFilterMode) {
    nightFilterColor = Color.TRANSPARENT;
    switch (nightFilterMode) {
      case RED_FILTER:
        nightFilterColor = getResources().getColor(2131099761);
        break;
      case GREEN_FILTER:
        nightFilterColor = getResources().getColor(2131099760);
        break;
      default:
        break;
    }

    // tint the icon unless no filter is set
    if (nightFilterMode != SceneViewController.NightFilterMode.NO_FILTER) {
      iconView.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
    }
  }

  public final void showLocatingDialog(boolean isShowDialog) {
    if (isShowDialog) {
      // A dialog already showing is not built again; hiding it sets the field back to null so the
      // next call builds a new dialog.
      if (locationDialog != null && locationDialog.isShowing()) {
        return;
      }

      final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_locating,
          (ViewGroup) getActivity().findViewById(2131296363));

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setCancelable(false);
      builder.setView(rootView);
      locationDialog= builder.create();
      locationDialog.show();
    } else if (locationDialog != null) {
      locationDialog.dismiss();
      locationDialog = null;
    }
  }

  /**
   * Location Services Not Enabled:
   * alert the user that location services is not enabled
   * give them an item to access the settings page to enable it
   * and then a cancel to just proceed
   */
  public final void showLocationServicesDialog() {
    final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_status,
        (ViewGroup) getActivity().findViewById(2131296362));
    final TextView title = (TextView) rootView.findViewById(2131296666);
    title.setText(getString(2131755164));

    final ImageView icon = (ImageView) rootView.findViewById(2131296663);
    icon.setImageDrawable(getResources().getDrawable(2131230898));

    final Button button1 = (Button) rootView.findViewById(2131296665);
    button1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(locationIntent);
        settingsDialog.dismiss();
      }
    });

    final Button button2 = (Button) rootView.findViewById(2131296662);
    button2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        settingsDialog.dismiss();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(false);
    builder.setView(rootView);
    settingsDialog = builder.create();
    settingsDialog.show();
  }

  /**
   * This shows the "location found" dialog once, and after 2 seconds
   * dismisses it, if it is showing, and calls finishTutorials().
   */
  public final void showLocationFoundDialog() {
    // Nothing in this class sets progressDialog back to null, so this dialog, and the
    // finishTutorials call it schedules, run at most once per fragment instance.
    if (progressDialog != null) {
      return;
    }

    final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_status,
        (ViewGroup) getActivity().findViewById(2131296362));
    final TextView title = (TextView) rootView.findViewById(2131296666);
    title.setVisibility(View.GONE);

    final ImageView icon = (ImageView) rootView.findViewById(2131296663);
    icon.setImageDrawable(getResources().getDrawable(2131230897));
    final Button button = (Button) rootView.findViewById(2131296665);
    button.setVisibility(View.GONE);
    final Button button2 = (Button) rootView.findViewById(2131296662);
    button2.setVisibility(View.GONE);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(false);
    builder.setView(rootView);
    progressDialog = builder.create();
    progressDialog.show();

    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The dialog may already be gone, so it is only dismissed while showing; the tutorials are
        // finished either way.
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        finishTutorials();
      }
    }, 2000);
  }

  /**
   * For each pending entry, clears the tutorial restart flag of its tutorial activity
   * and advances that tutorial.
   */
  public final void finishTutorials() {
    // Each element must really be a TutorialPageHolder; the unchecked cast only fails on the
    // first element of another type. An empty list finishes nothing.
    for (TutorialPageHolder listener : (ArrayList<TutorialPageHolder>) (ArrayList) pendingEntries) {

      SharedPreferences.Editor editor =
          PreferenceManager.getDefaultSharedPreferences(listener.pagerAdapter.activity)
              .edit();
      // The restart flag is cleared before advancing, so the tutorial activity does not start
      // again for this page.
      editor.putBoolean("tutorialActivity.requiresRestart", false);
      editor.commit();

      TutorialActivity.advanceOrFinish(listener.pagerAdapter.activity);
    }

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      hintText.requestFocus();
    }
  }
}
