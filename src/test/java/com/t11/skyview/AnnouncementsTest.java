/*
 * Runs the app against the test announcement server, which serves a signed manifest and its image.
 * It then checks what the app keeps on disk, when the sky view decides to start the announcement
 * screen, and how that screen shows its content and handles its buttons. start chooses which file,
 * if any, the server alters before the app starts, and waits for both download tasks. resume
 * searches the started intents for the announcement. The After method stops the server and closes
 * every opened activity.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.view.announcements.AnnouncementActivity;

import app.announcement.AnnouncementUtils;
import app.announcement.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Date;

import servers.AnnouncementServer;

/** Announcements from the stand-in server: fetched and verified, picked when due, and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AnnouncementsTest {

    /**
     * run keeps the controllers so they can be closed after the test. main and app are filled in
     * by start.
     */
    final AppRun run = new AppRun();
    ActivityController<MainActivity> main;
    Context app;

    /** Starts the server with the sample announcement (as changed by the caller) and the app, and lets the sync end. */
    void start(boolean tamperManifest, boolean tamperImage) throws Exception {
        app = RuntimeEnvironment.getApplication();
        AnnouncementServer.start(app.getString(R.string.debug_announcement_manifest));
        // publishSample puts the sample manifest and image in place, and tamper then alters the
        // chosen file so the app's signature check should reject it.
        AnnouncementServer.publishSample();
        if (tamperManifest) AnnouncementServer.tamper(AnnouncementServer.manifestPath());
        if (tamperImage) AnnouncementServer.tamper("/announcements/welcome.png");
        run.start();
        main = run.main;
        // the manifest task, then the image task it starts, each in the background and then on the main thread
        StartApp.awaitBackgroundTasks();
        StartApp.awaitBackgroundTasks();
    }

    @After
    public void finish() {
        AnnouncementServer.stop();
        run.finish();
    }

    SharedPreferences announcements() {
        // Announcement state, such as fetch, display and click times, lives in the preferences
        // AnnouncementUtils returns. These are separate from the default preferences that hold the
        // on/off setting.
        return AnnouncementUtils.getPrefs(app);
    }

    /** Comes back to the sky view: the announcement it then starts, if any. */
    Intent resume() {
        // The pause and resume give the sky view its chance to check for a due announcement.
        main.pause().resume();
        Intent started;
        // Started intents are drained in order and other screens are skipped, so an earlier start
        // cannot hide the announcement. The result is null when the queue empties without one.
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(AnnouncementActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    void turnAnnouncementsOn() {
        // commit writes the setting synchronously, so the next resume already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefs_key_announcements), true).commit();
    }

    @Test
    public void theSignedManifestAndImageAreFetchedVerifiedAndKept() throws Exception {
        start(false, false);
        assertTrue(Manifest.hasManifest(app));
        // After a complete sync the manifest is final, with no provisional copy left behind.
        assertFalse(Manifest.hasProvisionalManifest(app));
        assertEquals("welcome", Manifest.loadManifest(app).announcements.get(0).identifier);
        File image = new File(app.getDir("announcementImages", Context.MODE_PRIVATE), "welcome");
        // The kept image is checked to the byte, so any change to the sample image must change
        // this sum too.
        assertEquals(128 + 143, image.length());
        // A positive fetch time shows that the manifest fetch was recorded.
        assertTrue(announcements().getLong("ann_manifest_last_fetch_date", 0) > 0);
    }

    @Test
    public void aTamperedManifestIsRefused() throws Exception {
        start(true, false);
        // A tampered manifest leaves neither a final nor a provisional copy, so nothing from it is
        // used.
        assertFalse(Manifest.hasManifest(app));
        assertFalse(Manifest.hasProvisionalManifest(app));
    }

    @Test
    public void aTamperedImageIsDeletedAndItsAnnouncementNotShown() throws Exception {
        start(false, true);
        assertTrue(Manifest.hasManifest(app));
        // The manifest is kept but the image file is removed, and even with the setting on, no
        // announcement starts.
        assertFalse(new File(app.getDir("announcementImages", Context.MODE_PRIVATE), "welcome").exists());
        turnAnnouncementsOn();
        assertNull(resume());
    }

    @Test
    public void aDueAnnouncementIsPickedWhenTheSettingIsOnAndNoTutorialJustShowed() throws Exception {
        start(false, false);
        // Announcements are off by default, so the first resume starts nothing.
        assertNull(resume());
        turnAnnouncementsOn();
        // A tutorial shown just now holds the announcement back. One shown 46000 ms earlier does
        // not, so the required gap after a tutorial is at most 46 seconds.
        main.get().tutorialDisplayDate = new Date();
        assertNull(resume());
        main.get().tutorialDisplayDate = new Date(new Date().getTime() - 46000);
        Intent shown = resume();
        assertNotNull(shown);
        // The announcement reaches its screen as JSON in the ARG_ANNOUNCEMENT_JSON extra. Its
        // display time is stored under last_display_date. followed by the identifier, here
        // welcome.
        assertTrue(shown.getStringExtra("ARG_ANNOUNCEMENT_JSON").contains("Clear skies tonight"));
        assertTrue(announcements().getLong("last_display_date.welcome", 0) > 0);
        // the next one waits for the display interval
        assertNull(resume());
    }

    @Test
    public void theAnnouncementShowsItsContentAndItsButtonsActOrClose() throws Exception {
        start(false, false);
        turnAnnouncementsOn();
        Intent shown = resume();
        // A resolver is registered for viewing the example URL so that the action's start can
        // resolve. The started intent's data is later compared with this URI.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);

        // The screen is built from the intent the sky view started, so it parses the same JSON. It
        // is added to run.opened so that finish closes it.
        ActivityController<AnnouncementActivity> controller = Robolectric.buildActivity(AnnouncementActivity.class, shown).setup();
        run.opened.add(controller);
        AnnouncementActivity announcement = controller.get();
        assertEquals("Clear skies tonight", ((TextView) announcement.findViewById(R.id.announcement_headline_text)).getText().toString());
        assertEquals("The Geminids peak this week: look east after dark.",
                ((TextView) announcement.findViewById(R.id.announcement_body_text)).getText().toString());
        // The headline image must decode from the kept file into a real bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) announcement.findViewById(R.id.announcement_headline_image)).getDrawable()).getBitmap());
        Button action = announcement.findViewById(R.id.announcement_action_button);
        assertEquals("Learn more", action.getText().toString());
        assertEquals("Not now", ((Button) announcement.findViewById(R.id.announcement_dismiss_button)).getText().toString());

        // The action click records last_click_date.welcome, starts the URL, and closes the screen.
        action.performClick();
        assertTrue(announcements().getLong("last_click_date.welcome", 0) > 0);
        assertEquals(browse.getData(), shadowOf(announcement).getNextStartedActivity().getData());
        assertTrue(announcement.isFinishing());

        // with no action the button goes, and dismiss only closes
        while (shadowOf(announcement).getNextStartedActivity() != null) {
            // what the app started before
        }
        // This is the same JSON with only the action type changed to no_action. The action button
        // must be hidden, and dismiss must finish the screen without starting anything.
        Intent plain = new Intent(app, AnnouncementActivity.class).putExtra("ARG_ANNOUNCEMENT_JSON",
                shown.getStringExtra("ARG_ANNOUNCEMENT_JSON").replace("announcement.action.visit_web", "announcement.action.no_action"));
        ActivityController<AnnouncementActivity> second = Robolectric.buildActivity(AnnouncementActivity.class, plain).setup();
        run.opened.add(second);
        assertEquals(View.GONE, second.get().findViewById(R.id.announcement_action_button).getVisibility());
        second.get().findViewById(R.id.announcement_dismiss_button).performClick();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }
}
