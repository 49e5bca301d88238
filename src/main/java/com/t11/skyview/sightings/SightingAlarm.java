package com.t11.skyview.sightings;

import a.b.d.a.h0;
import a.b.d.b.c_2;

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
        // An intent without a parcelled sighting produces neither the forwarded intent nor a
        // notification.
        if(sighting == null) return;

        Intent localIntent = new Intent("com.t11.skyview.notification.SIGHTING");
        localIntent.putExtra("sighting", sighting);
        // The forwarded intent carries the sighting under the same "sighting" key as the alarm
        // intent.
        c_2.a(context).a(localIntent);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deriving the id from the sighting means a repeated alarm for an equal sighting replaces
        // its notification instead of adding another.
        int notificationId = sighting.hashCode();
        Resources resources = context.getResources();

        String bodyName = sighting.getBody().getDisplayName();
        h0 builder = new h0(context);
        builder.b(bodyName + " " + resources.getString(2131755328));
        builder.a(resources.getString(2131755327));
        builder.a(true);
        builder.N.icon = 2131230936;
        String soundResourcePath = new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://").append(context.getPackageName())
                .append("/").append(2131689481)
                .toString();
        Uri soundUri = Uri.parse(soundResourcePath);
        builder.N.sound = soundUri;
        builder.N.audioStreamType = Notification.STREAM_DEFAULT;
        // The audioAttributes field exists only from API 21; older versions rely on the stream
        // type set above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.N.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
        }
        Intent primaryIntent = new Intent(context, MainActivity.class);
        primaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        primaryIntent.putExtra("sighting", sighting);
        // The request code matches the notification id; FLAG_CANCEL_CURRENT drops any earlier
        // pending intent for this sighting, so the extra is the one just put.
        PendingIntent alarmIntent = PendingIntent.getActivity(context, sighting.hashCode(), primaryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.f = alarmIntent;
        manager.notify(notificationId, builder.a());
    }
}
