/*
 * Reaches the accessories screen the way a user does, from the tray's settings button, and adds
 * accessories by typing their codes into the manual input screen. The tests then check the list
 * rows, the master switch, the flags read through PreferenceFlag, and how the sky scene and the
 * shared preferences respond. Each test calls start first, and the After method closes every
 * activity the run opened. Activity results are passed back by hand through Robolectric shadows,
 * in the order the system would deliver them.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.accessories.AccessoriesActivity;
import com.t11.skyview.view.accessories.AccessoriesAddNewActivity;
import com.t11.skyview.view.accessories.AccessoriesManualInputActivity;

import app.accessories.dialog.PreferenceFlag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Accessories from settings: added by their code, switched on and off, and what follows in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AccessoriesTest {

    /**
     * AppRun records every controller it builds, so finish can pause, stop and destroy each of
     * them after the test.
     */
    final AppRun app = new AppRun();
    AccessoriesActivity accessories;
    SharedPreferences prefs;

    void start() throws Exception {
        app.start();
        accessories = app.openFromSettings(R.string.accessories_title, AccessoriesActivity.class);
        // The default preferences are read through the accessories activity, so they are the same
        // store the app writes its settings to.
        prefs = PreferenceManager.getDefaultSharedPreferences(accessories);
    }

    @After
    public void finish() {
        app.finish();
    }

    /** Add, enter the code by hand; the results travel back to the accessories screen as the system returns them. */
    void add(String code) {
        accessories.addButton.performClick();
        // The request intent is captured before following it, because receiveResult later needs
        // that same intent to route the result back to this screen.
        Intent toAddNew = shadowOf(accessories).getNextStartedActivityForResult().intent;
        AccessoriesAddNewActivity addNew = app.follow(accessories, AccessoriesAddNewActivity.class);
        // The test requires the scan button to be disabled, so codes can only be entered by hand.
        assertFalse(addNew.findViewById(R.id.add_new_scan_button).isEnabled());
        addNew.findViewById(R.id.add_new_manual_button).performClick();
        Intent toInput = shadowOf(addNew).getNextStartedActivityForResult().intent;
        AccessoriesManualInputActivity input = app.follow(addNew, AccessoriesManualInputActivity.class);
        EditText field = input.findViewById(R.id.manual_input_code);
        // Typing the first three characters must leave the input screen open, and appending the
        // rest must finish it. So the screen closes by itself once the code is complete: for
        // "8356", "835" keeps it open and "8356" closes it. The code must have at least three
        // characters, and every caller passes four.
        field.setText(code.substring(0, 3));
        assertFalse(input.isFinishing());
        field.append(code.substring(3));
        assertTrue(input.isFinishing());
        // Results travel back in the reverse order of the starts. The input screen's result
        // reaches add-new, which then finishes and hands its own result to the accessories screen.
        shadowOf(addNew).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(addNew.isFinishing());
        shadowOf(accessories).receiveResult(toAddNew, shadowOf(addNew).getResultCode(), shadowOf(addNew).getResultIntent());
        // Running the main looper lets the result handling finish what it posted, such as the
        // dialog that dialogTitle reads.
        ShadowLooper.idleMainLooper();
    }

    static String dialogTitle() {
        // Reads the title of whichever dialog was shown last, so call it right after the step that
        // shows the dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_title)).getText().toString();
    }

    String rowStatus(int position) {
        // A fresh row view is built from the adapter instead of reading the list's children, so
        // this works even though the list is never laid out.
        return ((TextView) accessories.adapter.getView(position, null, accessories.listView)
                .findViewById(R.id.accessory_status)).getText().toString();
    }

    @Test
    public void aKnownCodeAddsAndActivatesItsAccessoryAndTheAppFollows() throws Exception {
        start();
        assertEquals(0, accessories.listView.getAdapter().getCount());
        assertFalse(accessories.enableSwitch.isChecked());
        // The camera setting is turned on first, so the test can later see the telescope accessory
        // switch it off.
        prefs.edit().putBoolean(accessories.getString(R.string.prefs_key_camera_permission_enabled), true).commit();

        add("8356");
        assertEquals(accessories.getString(R.string.accessories_added_title), dialogTitle());
        assertEquals(1, accessories.listView.getAdapter().getCount());
        assertEquals(accessories.getString(R.string.accessory_type_1), ((TextView) accessories.adapter
                .getView(0, null, accessories.listView).findViewById(R.id.accessory_type)).getText().toString());
        assertEquals(accessories.getString(R.string.accessory_status_active), rowStatus(0));
        assertTrue(accessories.enableSwitch.isChecked());
        // A telescope code leaves the value 1 in both the primary and the secondary flags.
        assertEquals(1, PreferenceFlag.readFlags());
        assertEquals(1, PreferenceFlag.readSecondaryFlags(accessories));
        assertTrue(prefs.getBoolean(accessories.getString(R.string.key_homing_beacon_sound), false));

        // the scene takes the telescope mode and drops the camera view; the database options carry bits 37 and 38
        StartApp.awaitGlThread();
        // The mask 3L << 37 is binary 11 moved up to bits 37 and 38, so the AND keeps only those
        // two bits and other options cannot affect the check.
        assertEquals(SceneViewController.AccessoryMode.TELESCOPE, SceneViewController.getInstance().getAccessoryMode());
        assertFalse(prefs.getBoolean(accessories.getString(R.string.prefs_key_camera_permission_enabled), true));
        assertEquals(3L << 37, DBAccess.getDBOptions() & (3L << 37));
        // Pausing and resuming the sky view makes it apply its orientation again, and with the
        // telescope on it must ask for portrait.
        app.main.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.main.get().getRequestedOrientation());

        // a code already listed only activates it again
        accessories.enableSwitch.setChecked(false);
        // The switch was turned off first, so adding the same code again must set the flags back
        // to 1 without adding a second row.
        add("8356");
        assertEquals(1, accessories.listView.getAdapter().getCount());
        assertEquals(1, PreferenceFlag.readFlags());
    }

    @Test
    public void anUnknownCodeShowsTheUnrecognisedDialogWithItsMoreInfoLink() throws Exception {
        start();
        // "1234" matches no known accessory.
        add("1234");
        assertEquals(accessories.getString(R.string.accessories_unknown_code_title), dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button starts a view of the more-info URL string resource. No row
        // is added and no flag is set.
        assertEquals(accessories.getString(R.string.s_ACCESSORIES_PAID_FEATURE_INFO_MORE_URL),
                shadowOf(accessories).getNextStartedActivity().getDataString());
        assertEquals(0, accessories.listView.getAdapter().getCount());
        assertEquals(0, PreferenceFlag.readFlags());
    }

    @Test
    public void rowsAndTheMasterSwitchTurnAccessoriesOnAndOff() throws Exception {
        start();
        // Turning the master switch on with an empty list shows the no-accessories dialog. Once
        // that dialog is acknowledged, the switch is back off.
        accessories.enableSwitch.setChecked(true);
        assertEquals(accessories.getString(R.string.accessories_none_title), dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(accessories.enableSwitch.isChecked());

        // Each add also turns on the accessory it adds, so two rows exist before the master switch
        // is turned off.
        add("8134");
        add("8457");
        assertEquals(2, accessories.listView.getAdapter().getCount());
        // Turning the master switch off clears the flags to 0, marks the rows inactive, and sets
        // the scene back to no accessory.
        accessories.enableSwitch.setChecked(false);
        assertEquals(0, PreferenceFlag.readFlags());
        assertEquals(accessories.getString(R.string.accessory_status_inactive), rowStatus(0));
        StartApp.awaitGlThread();
        assertEquals(SceneViewController.AccessoryMode.NONE, SceneViewController.getInstance().getAccessoryMode());

        // the binoculars (2), added first, are the first row
        accessories.listView.performItemClick(null, 0, 0);
        // Tapping a row turns that accessory on. That also turns the master switch back on and
        // sets the flags to the accessory's value, 2 for the binoculars.
        assertTrue(accessories.enableSwitch.isChecked());
        assertEquals(2, PreferenceFlag.readFlags());
        StartApp.awaitGlThread();
        assertEquals(SceneViewController.AccessoryMode.BINOCULARS, SceneViewController.getInstance().getAccessoryMode());
    }
}
