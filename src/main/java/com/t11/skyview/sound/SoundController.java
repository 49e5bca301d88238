/*
 * A single process-wide instance plays short effects through a SoundPool and looping background
 * music through a MediaPlayer. initialize must run before the play methods. It frees any earlier
 * state, stores the context, loads the samples, and registers for preference changes, so toggling
 * the music preference starts or pauses the music. bindTo ties the music to a lifecycle: it pauses
 * on ON_PAUSE and resumes on ON_RESUME. Preference checks read through the stored context, so
 * after release they report false.
 */
package com.t11.skyview.sound;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.t11.skyview.R;

/**
 * An application-singleton responsible for playing sound effects and music.
 */
public class SoundController implements SharedPreferences.OnSharedPreferenceChangeListener, LifecycleObserver {
    public static final SoundController instance = new SoundController();

    /**
     * Bind the sound controller to a lifecycle owner.
     */
    public void bindTo(Lifecycle owner) {
        // From this call on, the owner's ON_PAUSE and ON_RESUME events invoke the annotated
        // methods below.
        owner.addObserver(this);
    }

    /**
     * Initialize the sound controller.
     *
     * @param context to use to initialize the sound controller.
     */
    public void initialize(Context context) {
        // Releasing first means a repeated initialize unregisters the old listener and frees the
        // old pool before replacing them.
        release();
        this.context = context;
        // At most 3 effects can play at the same time.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);

        // SoundPool.load is asynchronous. The returned id is usable at once, but playing it before
        // loading finishes produces no sound.
        clickSoundId = soundPool.load(context, 2131689473, 1);
        selectSoundId = soundPool.load(context, 2131689472, 1);

        alertSoundId = soundPool.load(context,2131689480,1);
        alarmSoundId = soundPool.load(context,2131689479,1);

        soundPool.load(context,2131689477,1);
        soundPool.load(context, 2131689483,1);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Check whether the sound controller is ready to be used.
     *
     * The sound controller is ready to be used once it has been initialized.
     *
     * @return true if the sound controller is ready; otherwise false.
     */
    public boolean isReady() { return soundPool != null; }

    public boolean isMusicEnabled() {
        if(context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Music defaults to on when the preference has never been set.
            return preferences.getBoolean(context.getString(2131755267), true);
        }

        return false;
    }

    public boolean isSoundEnabled(){
        if(context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean(
                    context.getResources().getString(2131755272),
                    context.getResources().getBoolean(R.bool.default_sound_effects)
            );
        }

        return false;
    }

    public void playSelectSound() {
        // This needs initialize to have run. Unlike the alarm and alert sounds, it ignores the
        // sound-effects preference.
        soundPool.play(selectSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void playClickSound() {
        soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void playAlarmSound(){
        // Plays only when sound effects are enabled, which also requires a non-null context.
        if(isSoundEnabled())
            soundPool.play(alarmSoundId,1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void playAlertSound(){
        if(isSoundEnabled())
            soundPool.play(alertSoundId,1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void setMusicVolume(float volume) {
        // Has no effect until playBackgroundMusic has created the player. The same volume is
        // applied to the left and right channels.
        if(musicPlayer != null) musicPlayer.setVolume(volume, volume);
    }

    /**
     * Release resources used by the sound controller.
     */
    public void release() {
        // Unregistering must happen before the context is cleared, because the preferences are
        // looked up through it.
        if(context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // After this, isMusicEnabled and isSoundEnabled both return false.
        context = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the music key is acted on. The listener is registered only while context is set,
        // since release unregisters it before clearing context.
        if(key.equals(context.getString(2131755267))) {
            if(isMusicEnabled()) playBackgroundMusic();
            else pauseBackgroundMusic();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pauseBackgroundMusic() {
        // Pauses only while playing. A player in the wrong state is logged rather than thrown.
        if(musicPlayer != null && musicPlayer.isPlaying()) {
            try {
                musicPlayer.pause();
            }
            catch(IllegalStateException e) {
                Log.e("BGM", new StringBuilder("Could not pause BGM due to illegal state exception: ")
                        .append(e.getMessage()).toString());
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void playBackgroundMusic() {
        if(isMusicEnabled()) {
            try {
                // The player is created on first use and then reused.
                if (musicPlayer == null) musicPlayer = MediaPlayer.create(context, 2131689474);
                // The playing check stops a repeated ON_RESUME from restarting the track. Looping
                // keeps it playing indefinitely.
                if (!musicPlayer.isPlaying()) {
                    musicPlayer.start();
                    musicPlayer.setLooping(true);
                }
            } catch(IllegalStateException e) {
                Log.e("BGM", new StringBuilder("Could not start BGM due to illegal state exception: ")
                        .append(e.getMessage()).toString());
            }
        }
    }

    public MediaPlayer musicPlayer = null;
    public SoundPool soundPool = null;
    public Context context;
    public int selectSoundId;
    public int clickSoundId;
    public int alarmSoundId;
    public int alertSoundId;
}
