package com.t11.skyview;

import android.app.Activity;

import com.t11.skyview.view.settings.SettingsActivity;

import app.quavanix.QuavanixTrayFragment;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** One run of the app for a test: started as a device starts it, with the screens opened from it closed after. */
final class AppRun {

    final List<ActivityController<?>> opened = new ArrayList<>();
    ActivityController<MainActivity> main;

    MainActivity start() throws ReflectiveOperationException {
        main = StartApp.launch();
        opened.add(main);
        return main.get();
    }

    QuavanixTrayFragment tray() {
        return (QuavanixTrayFragment) main.get().getSupportFragmentManager().findFragmentByTag(QuavanixTrayFragment.SIMPLE_NAME);
    }

    /** Builds the activity of this type that {@code from} has started, as the system would. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        ActivityController<T> controller = StartApp.follow(from, type);
        opened.add(controller);
        return controller.get();
    }

    /** The settings screen, from the tray's settings button. */
    SettingsActivity openSettings() {
        tray().settingsButton.performClick();
        return follow(main.get(), SettingsActivity.class);
    }

    /** Settings, then the header with this title. */
    <T extends Activity> T openFromSettings(int title, Class<T> type) {
        SettingsActivity settings = openSettings();
        SettingsTest.tapHeader(settings, title);
        return follow(settings, type);
    }

    void finish() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }
}
