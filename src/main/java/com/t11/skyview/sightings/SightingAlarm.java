/*
 * Handles a broadcast carrying a Sighting under the "sighting" extra. It re-sends that sighting as
 * an in-process local broadcast, then posts a notification that opens MainActivity with the same
 * sighting. The sighting's hashCode serves as both the notification id and the PendingIntent
 * request code. So each distinct sighting gets its own notification, and a repeat of an equal
 * sighting replaces the earlier one.
 */
package com.t11.skyview.sightings;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.t11.skyview.MainActivity;

/**
 * Alarm for upcoming sightings.
 */
public class SightingAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Sighting sighting = intent.getParcelableExtra("sighting");
        // An intent without the extra does nothing: no local broadcast and no notification.
        if(sighting == null) return;

        Intent localIntent = new Intent("com.t11.skyview.notification.SIGHTING");
        localIntent.putExtra("sighting", sighting);
        // Only receivers registered with LocalBroadcastManager in this process get this copy.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = sighting.hashCode();
        Resources resources = context.getResources();

        String bodyName = sighting.getBody().getDisplayName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(bodyName + " " + resources.getString(2131755328));
        builder.setContentText(resources.getString(2131755327));
        builder.setAutoCancel(true);
        builder.setSmallIcon(2131230936);
        String soundResourcePath = new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://").append(context.getPackageName())
                .append("/").append(2131689481)
                .toString();
        Uri soundUri = Uri.parse(soundResourcePath);
        builder.setSound(soundUri);
        Intent primaryIntent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // new copy being stacked.
        primaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        primaryIntent.putExtra("sighting", sighting);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // new one carries this sighting's extra.
        PendingIntent alarmIntent = PendingIntent.getActivity(context, sighting.hashCode(), primaryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(alarmIntent);
        manager.notify(notificationId, builder.build());
    }
}
