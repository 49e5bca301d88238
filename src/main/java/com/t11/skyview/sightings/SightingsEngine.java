package com.t11.skyview.sightings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SightingsEngine {
    public static final SightingsEngine instance = new SightingsEngine();

    /** Listener for sightings update. */
    public static interface Listener {
        void onSightingsUpdated(SightingsEngine sightingsEngine, List<Sighting> sightings);
    }

    /**
     * Refresh the current sightings.
     */
    public void refresh() {
        // The native call runs on the calling thread, and listeners see the list only after it has
        // been replaced.
        sightings = refreshSightingsJNI();
        for(Listener listener : listeners) {
            listener.onSightingsUpdated(this, sightings);
        }
    }

    /**
     * Add a listener to receive updates to sightings calculated by the sightings engine.
     *
     * @param listener the listener to add.
     */
    public void addListener(Listener listener) {
        // Null and duplicates (by equals) are ignored, so each listener is notified once per
        // refresh.
        if(listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Remove a listener added with addListener, so it receives no more updates.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Check whether an alarm is set for a sighting.
     *
     * @param sighting the sighting to check.
     *
     * @return true if an alarm is set; otherwise false.
     */
    public boolean isAlarmSet(Sighting sighting) {
        Intent alarmReceiver = createAlarmIntent(sighting);
        // FLAG_NO_CREATE returns null instead of creating. A match needs request code
        // sighting.hashCode() and an intent equal under filterEquals, which ignores extras.
        // context must be set first.
        return PendingIntent.getBroadcast(context, sighting.hashCode(), alarmReceiver, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public final Intent createAlarmIntent(Sighting sighting) {
        Intent intent = new Intent(context, SightingAlarm.class);
        intent.putExtra("sighting", sighting);
        return intent;
    }

    public final native List<Sighting> refreshSightingsJNI();

    /** Last known list of sightings. */
    public List<Sighting> sightings = null;
    public ArrayList<Listener> listeners = new ArrayList<>();
    public Context context;
}
