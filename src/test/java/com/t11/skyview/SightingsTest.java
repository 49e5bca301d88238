/*
 * Tests the satellite-pass feature end to end. setSite writes coordinates into the default
 * SharedPreferences and cycles the activity so SightingsEngine recomputes its passes.
 * openSightings reaches the passes page through the tray's search button and the third tab of the
 * search screen. Assertions read the engine's shared static instance (its sightings list and
 * listeners), the page's adapter and empty view, the AlarmManager and NotificationManager shadows,
 * and the files in the app's files directory. The update tests run servers.UpdateServer and wait
 * on StartApp's background and GL queues before they check the stored receipt time and tle.txt.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.view.search.SearchActivity;

import app.sightings.ui.SightingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import servers.UpdateServer;

/** Satellite passes: computed at start and for the site set, listed, reminded of, alarmed, and updated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SightingsTest {

    /** London has visible passes in the coming days; at the South Pole the December Sun never sets. */
    static final double[] LONDON = {51.5, -0.1}, SOUTH_POLE = {-89.9, 0};
    /**
     * This is the classpath resource holding the elements file the update server serves. The
     * update test compares its bytes with the file the app stores.
     */
    static final String UPDATE = "updates/SkyViewUpdateFiles/com.t11.celeste.3.6/tle.txt";

    final AppRun app = new AppRun();
    ActivityController<MainActivity> main;

    void start() throws Exception {
        app.start();
        main = app.main;
    }

    @After
    public void finish() {
        // The server is stopped after every test, including tests that never started it, and
        // before the app is finished.
        UpdateServer.stop();
        app.finish();
    }

    /** Stores the site as the location screen does, then comes back to the sky view. */
    void setSite(double[] site) {
        // Latitude and longitude are stored as the raw long bits of each double, so the value
        // round-trips exactly. commit() writes synchronously, so the values are in place before
        // resume.
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
                .putLong(main.get().getString(R.string.saved_latitude), Double.doubleToLongBits(site[0]))
                .putLong(main.get().getString(R.string.saved_longitude), Double.doubleToLongBits(site[1]))
                .commit();
        // Pause and resume make the sky view pick up the new site. Idling lets the engine's
        // recomputation and its listeners run.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    SightingsFragment openSightings() {
        app.tray().searchButton.performClick();
        SearchActivity search = app.follow(main.get(), SearchActivity.class);
        // Tab index 2 is the sightings page, and SearchTest.page returns the fragment at the same
        // index.
        search.getActionBar().selectTab(search.getActionBar().getTabAt(2));
        ShadowLooper.idleMainLooper();
        return (SightingsFragment) SearchTest.page(search, 2);
    }

    /** Lets the TLE update's background download end and its reload run on the GL thread. */
    static void awaitUpdate() throws InterruptedException {
        // The order matters: the download ends on a background thread and only then queues its
        // reload on the GL thread.
        StartApp.awaitBackgroundTasks();
        StartApp.awaitGlThread();
    }

    @Test
    public void passesAreComputedAtStartAndFollowTheSite() throws Exception {
        start();
        List<Sighting> atStart = SightingsEngine.instance.sightings;
        // The engine already holds a non-null list right after start, before any site is set.
        assertNotNull(atStart);

        setSite(LONDON);
        List<Sighting> london = SightingsEngine.instance.sightings;
        // Each recomputation yields a new list object, and its contents differ from those computed
        // for the start site.
        assertNotSame(atStart, london);
        assertFalse(london.isEmpty());
        assertNotEquals(atStart, london);
        assertFalse(DBAccess.sightingsTimePeriodChanged());
        for (Sighting sighting : london) {
            // Every pass in the list must end strictly after it starts.
            assertTrue(sighting.getEndDate().after(sighting.getStartDate()));
            assertEquals(131072, sighting.getBody().getCategoryMask());
        }

        setSite(SOUTH_POLE);
        assertTrue(SightingsEngine.instance.sightings.isEmpty());
    }

    @Test
    public void theSightingsPageListsThePassesAndPickingOneSelectsItsBody() throws Exception {
        start();
        setSite(LONDON);
        SightingsFragment page = openSightings();
        ListView list = page.listView;
        List<Sighting> passes = SightingsEngine.instance.sightings;
        // The adapter has one row per pass, in the engine's order, so row 0 is passes.get(0).
        assertEquals(passes.size(), list.getAdapter().getCount());
        Sighting first = passes.get(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DBAccess.getBodyForBodyID(first.getBody().getBodyId()).getDisplayShortName(),
                ((TextView) row.findViewById(R.id.nameView)).getText().toString());
        // A pass that has already begun shows "Now". Otherwise the row shows the start in the
        // short local time format.
        String time = first.getStartDate().before(new Date()) ? "Now" : DateFormat.getTimeInstance(DateFormat.SHORT).format(first.getStartDate());
        assertEquals(time, ((TextView) row.findViewById(R.id.estimateTimeView)).getText().toString());
        assertEquals(DBAccess.getDescriptionForSighting(first), ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertFalse(DBAccess.getDescriptionForSighting(first).isEmpty());
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, page.emptyView.getVisibility());

        // Clicking a row selects the pass's body in the scene and starts MainActivity to return to
        // the sky.
        list.performItemClick(row, 0, 0);
        assertEquals(first.getBody().getBodyId(), SceneViewController.getInstance().getSelectedBody().getBodyId());
        Intent back = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // at the South Pole there is none: the page follows the engine's update and shows its empty view
        setSite(SOUTH_POLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());

        // a closed page hears no more updates; one opened before the engine has computed shows its empty view
        app.opened.remove(app.opened.size() - 1).pause().stop().destroy();
        assertFalse(SightingsEngine.instance.listeners.contains(page));
        // Setting the list to null makes the engine look as if it has not computed yet.
        SightingsEngine.instance.sightings = null;
        assertEquals(View.VISIBLE, openSightings().emptyView.getVisibility());
    }

    @Test
    public void theReminderButtonSetsAndCancelsTheAlarm() throws Exception {
        start();
        setSite(LONDON);
        SightingsFragment page = openSightings();
        // The last pass pairs with the last row, because list and engine share the same order.
        Sighting pass = SightingsEngine.instance.sightings.get(SightingsEngine.instance.sightings.size() - 1);
        View row = page.listView.getAdapter().getView(page.listView.getAdapter().getCount() - 1, null, page.listView);
        ImageView button = row.findViewById(R.id.reminderButton);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getActivity().getSystemService(Context.ALARM_SERVICE));

        button.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm is due fifteen minutes (900000 ms) before the pass starts. For example, a
        // start at 20:30:00 gives a trigger at 20:15:00.
        assertEquals(pass.getStartDate().getTime() - 15 * 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(R.drawable.ic_alarm_set_black_18dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(SightingsEngine.instance.isAlarmSet(pass));
        // another satellite's pass at the same times has no alarm
        Sighting other = SightingsEngine.instance.sightings.stream()
                .filter(sighting -> sighting.getBody().getBodyId() != pass.getBody().getBodyId()).findFirst().get();
        // A Sighting with the same times but another body has no alarm, so isAlarmSet matches on
        // the body as well as on the times.
        assertFalse(SightingsEngine.instance.isAlarmSet(new Sighting(other.getBody(), pass.getStartDate(), pass.getEndDate())));

        // A second click cancels the alarm, and the button icon returns to the unset drawable.
        button.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(SightingsEngine.instance.isAlarmSet(pass));
        assertEquals(R.drawable.ic_not_set_alarm_black_18dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAlarmNotifiesAndItsTapOrThePromptSelectsTheBody() throws Exception {
        start();
        setSite(LONDON);
        SightingsFragment page = openSightings();
        Sighting pass = SightingsEngine.instance.sightings.get(0);
        String name = DBAccess.getBodyForBodyID(pass.getBody().getBodyId()).getDisplayShortName();
        page.listView.getAdapter().getView(0, null, page.listView).findViewById(R.id.reminderButton).performClick();
        Activity search = page.getActivity();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) search.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Leaving the search screen and pausing main puts the whole app in the background before
        // the alarm is sent.
        search.onBackPressed();

        // the app in the background: the notification
        main.pause();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) search.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(name + " " + search.getString(R.string.sighting_notification_title_suffix),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(search.getString(R.string.sighting_notification_text), shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.ic_notification_sighting, notification.icon);
        // The sound URI is built from the package name and the raw resource ID.
        assertEquals("android.resource://com.t11.skyview/" + R.raw.sighting_alert, notification.sound.toString());

        // its tap opens the sky view, which selects the body
        SceneViewController.getInstance().clearSelection();
        // A fresh MainActivity is set up with the notification's saved content intent. Adding it
        // to app.opened lets finish tear it down.
        ActivityController<MainActivity> opening = ActivityController.of(new MainActivity(),
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        app.opened.add(opening);
        ShadowLooper.idleMainLooper();
        assertEquals(pass.getBody().getBodyId(), SceneViewController.getInstance().getSelectedBody().getBodyId());
        // This activity is paused so that the original main activity can come back to the front.
        opening.pause();

        // the app in front: the prompt, whose "Yes" selects the body; the notification goes
        SceneViewController.getInstance().clearSelection();
        // With main resumed, the same alarm produces a prompt instead of a notification, and the
        // earlier notification is cleared.
        main.resume();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith(name + " will be visible soon"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(pass.getBody().getBodyId(), SceneViewController.getInstance().getSelectedBody().getBodyId());
    }

    @Test
    public void theUpdateServersElementsReplaceTleTxtAndTheEngineReloads() throws Exception {
        // The server starts before the app, so the update request made at start reaches it.
        UpdateServer.start();
        start();
        Context app = main.get().getApplicationContext();
        List<Sighting> before = SightingsEngine.instance.sightings;
        awaitUpdate();
        // The receipt time is stored as an int and is only set once an update is received.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getInt("timeOfLastDBUpdateReceipt", 0) > 0);
        byte[] served;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(UPDATE)) {
            served = in.readAllBytes();
        }
        // The stored file is compared as text with the served resource.
        assertEquals(new String(served), new String(Files.readAllBytes(new File(app.getFilesDir(), "dataFiles/tle.txt").toPath())));
        // After the reload the engine holds a new sightings list.
        assertNotSame(before, SightingsEngine.instance.sightings);
    }

    @Test
    public void aFailedUpdateKeepsTheOldElementsAndReceiptTime() throws Exception {
        // This is epoch seconds for two days ago. Writing it before start gives the app an old
        // receipt time to start from.
        int dayBeforeYesterday = (int) (new Date().getTime() / 1000) - 2 * 86400;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("timeOfLastDBUpdateReceipt", dayBeforeYesterday).commit();
        start();
        Context app = main.get().getApplicationContext();
        // The request time recorded at start is later than the old receipt.
        assertTrue(DBAccess.timeOfLastDBUpdateRequest > dayBeforeYesterday);
        awaitUpdate();
        // The receipt time stays unchanged, and files/dataFiles/tle.txt stays byte-for-byte the
        // shipped asset.
        assertEquals(dayBeforeYesterday, prefs.getInt("timeOfLastDBUpdateReceipt", 0));
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/dataFiles/tle.txt"))),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "dataFiles/tle.txt").toPath())));
    }

    @Test
    public void anUpdateDroppedHalfwayKeepsTheOldElementsAndReceiptTime() throws Exception {
        // dropMidway makes the server cut its response off partway. The failure test body then
        // runs with the server up, including its own start() and its checks.
        UpdateServer.start();
        UpdateServer.dropMidway = true;
        aFailedUpdateKeepsTheOldElementsAndReceiptTime();
    }
}
