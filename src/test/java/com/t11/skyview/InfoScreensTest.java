/*
 * Drives the settings sub-screens under Robolectric with the app started through AppRun, opening
 * each screen from settings and checking both the screen and its effect on the rest of the app.
 * The date test edits the pickers, leaves the screen and reads the frozen moment back from
 * SceneViewController, then checks that the tray's right-ascension text changes once the freeze is
 * reset. The help and about tests tap list rows through tapRow and inspect the intents the screens
 * start or the screens that follow. Each test calls app.start() first, and the @After hook ends
 * the run.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.app.feedback.rating.RatingPromptHelper;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.settings.AboutActivity;
import com.t11.skyview.view.settings.DateTimeActivity;
import com.t11.skyview.view.settings.HelpActivity;
import com.t11.skyview.view.settings.PlistListViewActivity;
import com.t11.skyview.view.settings.PlistValueViewActivity;
import com.t11.skyview.view.settings.PrivacyActivity;

import app.quavanix.QuavanixTrayFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The screens behind the settings headers: date and time, help, about, privacy, and the plist viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class InfoScreensTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own AppRun.
     */
    final AppRun app = new AppRun();

    @After
    public void finish() {
        // Runs even when an assertion failed earlier, so what the test opened is still torn down.
        app.finish();
    }

    /** Taps the list row that shows this text. */
    static void tapRow(ListView list, String text) {
        // Matches on the adapter's item itself, so this suits lists whose items are their labels;
        // a fresh row is built with a null convertView only to hand to performItemClick, and the
        // looper is idled so work the click posts has run before the caller checks it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A renamed or missing row fails the test instead of passing as a silent no-op.
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void theDateScreenFreezesTheSceneAtThePickedMomentAndResetReturnsToNow() throws Exception {
        app.start();
        SceneViewController scene = SceneViewController.getInstance();
        DateTimeActivity dates = app.openFromSettings(R.string.date_time_title, DateTimeActivity.class);
        // A freshly opened screen is not frozen, and its date switcher shows the calendar's value
        // in the screen's own format.
        assertFalse(dates.frozen);
        assertEquals(DateTimeActivity.dateFormat.format(dates.calendar.getTime()), SkyViewTrayTest.shown(dates.dateSwitcher));

        // The mode buttons flip the ViewSwitcher: child 1 is the time page, child 0 the date page.
        dates.findViewById(R.id.mode_time).performClick();
        assertEquals(1, dates.viewSwitcher.getDisplayedChild());
        dates.findViewById(R.id.mode_date).performClick();
        assertEquals(0, dates.viewSwitcher.getDisplayedChild());

        // The pickers must write through to dates.calendar; the copy taken below is checked for
        // hour 3, against the switcher's text, and later against the scene date.
        dates.timePicker.setHour(3);
        dates.datePicker.updateDate(2027, Calendar.MARCH, 20);
        Calendar picked = Calendar.getInstance();
        picked.setTime(dates.calendar.getTime());
        assertEquals(3, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(DateTimeActivity.dateFormat.format(picked.getTime()), SkyViewTrayTest.shown(dates.dateSwitcher));
        // Leaving the screen is what hands the picked moment to the scene and freezes it there.
        dates.onBackPressed();
        assertTrue(scene.isSceneDateFrozen());
        assertEquals(picked.getTime(), scene.getSceneDate());

        // the sky view's readout follows the scene date: the same pointing is another right ascension
        PreferenceManager.getDefaultSharedPreferences(dates).edit()
                .putString(dates.getString(R.string.key_target_readout), dates.getString(R.string.value_target_readout_equatorial)).commit();
        // Pausing and resuming lets the main screen pick up the new readout preference, and one
        // drawn frame fills the tray's text from the current scene.
        app.main.pause().resume();
        StartApp.drawFrame(app.main.get());
        QuavanixTrayFragment tray = app.tray();
        String frozenRa = tray.raText.getText().toString();

        // Reopening shows the frozen state; reset clears it, and leaving again unfreezes the scene
        // at a date within a minute of the wall clock.
        dates = app.openFromSettings(R.string.date_time_title, DateTimeActivity.class);
        assertTrue(dates.frozen);
        dates.resetButton.performClick();
        assertFalse(dates.frozen);
        dates.onBackPressed();
        assertFalse(scene.isSceneDateFrozen());
        assertTrue(Math.abs(scene.getSceneDate().getTime() - new Date().getTime()) < 60000);
        StartApp.drawFrame(app.main.get());
        // With the scene at another time the same pointing gives another right ascension, so equal
        // texts would mean the tray ignored the scene date.
        assertNotEquals(frozenRa, tray.raText.getText().toString());
    }

    @Test
    public void helpMailsSupportAndListsTheQuestionsWithTheirAnswers() throws Exception {
        app.start();
        HelpActivity help = app.openFromSettings(R.string.help_title, HelpActivity.class);
        ListView rows = help.listView;
        tapRow(rows, help.getString(R.string.help_contact));
        // The contact row starts a chooser that wraps a SENDTO mailto intent; subject and body are
        // read from the wrapped intent.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("SkyView Android 3.6.3 (363) Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android v35"));

        // the questions' and the answer's screens are each created once
        final List<Activity> created = new ArrayList<>();
        // Registered only after the help screen is up, so the list holds just the activities
        // created by the two taps below; counts of 1 then 2 show each tap creates exactly one
        // screen.
        help.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        tapRow(rows, help.getString(R.string.help_faq));
        PlistListViewActivity faq = app.follow(help, PlistListViewActivity.class);
        assertEquals(1, created.size());
        assertEquals(4, faq.listView.getAdapter().getCount());
        assertEquals("How do I find a star or planet?", faq.listView.getAdapter().getItem(0));
        // Clicks position 1, the second question, with no view, which is enough for a listener
        // that reads only the position.
        faq.listView.performItemClick(null, 1, 1);
        PlistValueViewActivity answer = app.follow(faq, PlistValueViewActivity.class);
        assertEquals(2, created.size());
        assertEquals(answer.getString(R.string.help_faq_answer_title),
                ((TextView) answer.findViewById(R.id.abc_custom_title_text)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.plist_value)).getText().toString().startsWith("The app uses the compass"));
    }

    @Test
    public void aboutShowsTheVersionAndItsRowsOpenRatingCreditsAndPrivacy() throws Exception {
        app.start();
        // Red night mode is stored before about opens, so the logo is expected to carry a colour
        // filter.
        PreferenceManager.getDefaultSharedPreferences(app.main.get()).edit()
                .putString(app.main.get().getString(R.string.key_night_filter_mode), app.main.get().getString(R.string.value_night_filter_red)).commit();
        AboutActivity about = app.openFromSettings(R.string.about_title, AboutActivity.class);
        assertNotNull(about.logoView.getDrawable().getColorFilter());
        assertEquals("SkyView v3.6.3 (363)", about.versionText.getText().toString());
        assertEquals(3, about.listView.getAdapter().getCount());

        // rating: prompts are allowed, so the rating page opens; after a prompt, the dialog offers both
        tapRow(about.listView, about.getString(R.string.about_rate));
        assertEquals(about.getString(R.string.rate_url_paid), shadowOf(about).getNextStartedActivity().getDataString());
        about.getSharedPreferences(RatingPromptHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(RatingPromptHelper.KEY_PROMPTS, 1).commit();
        tapRow(about.listView, about.getString(R.string.about_rate));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(about.getString(R.string.feedback_url_paid), shadowOf(about).getNextStartedActivity().getDataString());

        tapRow(about.listView, about.getString(R.string.about_credits));
        PlistListViewActivity credits = app.follow(about, PlistListViewActivity.class);
        // The first credit's name must reappear as the title of the detail screen it opens.
        String firstCredit = (String) credits.listView.getAdapter().getItem(0);
        credits.listView.performItemClick(null, 0, 0);
        PlistValueViewActivity credit = app.follow(credits, PlistValueViewActivity.class);
        assertEquals(firstCredit, ((TextView) credit.findViewById(R.id.abc_custom_title_text)).getText().toString());

        tapRow(about.listView, about.getString(R.string.about_privacy));
        PrivacyActivity privacy = app.follow(about, PrivacyActivity.class);
        assertEquals(privacy.getString(R.string.privacy_title),
                ((TextView) privacy.findViewById(R.id.abc_custom_title_text)).getText().toString());
        // The privacy text is the first child of the page, itself the first child of the content
        // view.
        ViewGroup page = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(privacy.getString(R.string.privacy_text), ((TextView) page.getChildAt(0)).getText().toString());
        // The title bar's option button closes the privacy screen.
        privacy.findViewById(R.id.abc_custom_option_button).performClick();
        assertTrue(privacy.isFinishing());

        about.websiteButton.performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(about.getString(R.string.website_url), site.getDataString());
    }

    @Test
    public void onAListedDeviceAboutHasOnlyTheCreditsRow() throws Exception {
        // Build.MODEL is set before the app starts; for this model the about list shrinks to the
        // credits row alone.
        ShadowBuild.setModel("Pixel 4");
        app.start();
        AboutActivity about = app.openFromSettings(R.string.about_title, AboutActivity.class);
        assertEquals(1, about.listView.getAdapter().getCount());
        assertEquals(about.getString(R.string.about_credits), about.listView.getAdapter().getItem(0));
    }
}
