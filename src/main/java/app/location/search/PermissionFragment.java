/*
 * Shows a permission page with an icon, title, summary and a positive and a negative button, using
 * public fields that must be set before the view is created. The positive button stores true under
 * a preference flag and either requests camera and external storage access with request code 20
 * or, when the camera is already granted, notifies callbacks at once; the negative button stores
 * false and notifies. onRequestPermissionsResult overwrites the same flag with the outcome, and on
 * a denial where no rationale may be shown it can open a dialog leading to the app settings. Every
 * notification ends in notifyCallbacks, which advances or finishes the tutorial behind each
 * registered callback.
 */
package app.location.search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.MainActivity;
import com.t11.skyview.view.settings.TutorialActivity;

import java.util.ArrayList;

/**
 * Fragment used to ask for permission
 */
public class PermissionFragment extends android.support.v4.app.Fragment {
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; assigned just before
     * the dialog is shown.
     */
    public AlertDialog dialog;

    /**
     * Read only in onCreateView; values set after the view exists do not update the page.
     */
    public String title;
    public String summary;
    /**
     * Used only as the label of the accessibility click action, not as the visible button text.
     */
    public String positiveLabel;
    public String negativeLabel;

    public String contentDescription;

    public Drawable iconDrawable;

    public View rootView;
    public Button positiveButton;
    public Button negativeButton;
    public ImageView icon;

    /**
     * notifyCallbacks casts every entry to TutorialPermissionCallback, so only instances of that
     * class may be added.
     */
    public ArrayList<PermissionCallback> callbacks = new ArrayList<>();
    /**
     * Declares no methods; it only marks objects that may be registered in the callback list.
     */
    public interface PermissionCallback {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_permission_page, container, false);

        icon = (ImageView) rootView.findViewById(2131296331);
        icon.setImageDrawable(iconDrawable);

        positiveButton = (Button) rootView.findViewById(2131296330);
        // Adds a click action labelled with positiveLabel so screen readers announce what
        // activating the button does.
        positiveButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction clickAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, positiveLabel);
                info.addAction(clickAction);
            }
        });

        // Clicking the positive button requests permission
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written as true before any request is made, so it reads true while
                // the system prompt is open; onRequestPermissionsResult later overwrites it with
                // the real outcome.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PermissionFragment.this.getActivity());

                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean(getString(2131755249), true);
                edit.commit();

                // The camera permission is not granted yet - request it
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Code 20 must match the case in onRequestPermissionsResult, or the result is
                    // ignored.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
                } else {
                    // The boolean is not read by notifyCallbacks, so granting and skipping both
                    // move the tutorial on.
                    notifyCallbacks(true);
                }
            }
        });

        negativeButton = (Button) rootView.findViewById(2131296329);
        negativeButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction clickAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, negativeLabel);
                info.addAction(clickAction);
            }
        });

        // Clicking the negative button skips the permissions part
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PermissionFragment.this.getActivity());

                final SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean(getString(2131755249), false);
                edit.commit();

                notifyCallbacks(false);
            }
        });

        TextView titleView = (TextView) rootView.findViewById(2131296333);
        titleView.setText(title);
        // Focus starts on the title so it is the first thing reached when the page opens.
        titleView.requestFocus();
        ((TextView) rootView.findViewById(2131296332)).setText(summary);

        icon.setContentDescription(contentDescription);

        // Hide the icon on smaller screens to fit the text in
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;

        // Screen height in dp, for example 1080 px at density 2.0 gives 540 dp, which is below 560
        // and hides the icon on an extra-high-density screen, while 1920 px at 3.0 gives 640 dp
        // and keeps it.
        double heightDp = displayMetrics.heightPixels / displayMetrics.density;

        // Both conditions must hold: lower-density screens keep the icon regardless of height.
        if(dpi >= DisplayMetrics.DENSITY_XHIGH && heightDp < 560) {
            icon.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Each callback is cast and its pager adapter's activity advanced or finished; with an empty
     * list nothing happens.
     */
    public final void notifyCallbacks(boolean state) {
        for(PermissionCallback callback : callbacks) {
            TutorialActivity.advanceOrFinish(((TutorialPermissionCallback) callback).pagerAdapter.activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor edit = preferences.edit();

        switch (requestCode) {
            case 20: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    edit.putBoolean(getString(2131755249), true);
                    edit.commit();
                    notifyCallbacks(true);
                } else {
                    edit.putBoolean(getString(2131755249), false);
                    edit.commit();

                    // If the user denies a permission but has checked "Don't ask again", we get here
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // A separate private preferences file tracks whether a permanent denial
                        // has already happened; reading and writing both use it.
                        SharedPreferences preferencesState = getActivity().getSharedPreferences(getString(2131755207), Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editQuestionState = getActivity().getSharedPreferences(getString(2131755207), Context.MODE_PRIVATE).edit();
                        // On the first permanent denial the flag is absent and defaults to false,
                        // so no dialog appears; the flag is then set below.
                        if (preferencesState.getBoolean(getString(2131755199), false)) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View dialogView = inflater.inflate(R.layout.dialog_permission, null);

                            TextView text = (TextView) dialogView.findViewById(2131296669);
                            text.setText(getString(2131755204));

                            dialogView.findViewById(2131296668).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the app settings, then closes this dialog through the
                                    // saved field.
                                    MainActivity.openAppSettings(getActivity());
                                    dialog.dismiss();
                                }
                            });

                            dialogView.findViewById(2131296667).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Not cancelable, so only its two buttons can close it.
                            builder.setCancelable(false);
                            builder.setView(dialogView);

                            dialog = builder.create();
                            dialog.show();
                        }

                        // The dialog is only shown from the second permanent denial on
                        editQuestionState.putBoolean(getString(2131755199), true);
                        editQuestionState.commit();
                    }
                }
                // Other request codes fall through the switch and are ignored.
                return;
            }
        }
    }

}
