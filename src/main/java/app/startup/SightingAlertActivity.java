/*
 * Base activity that, while resumed, turns local sighting broadcasts into a dark alert dialog
 * asking whether to see the body. On Yes it selects that body in the scene, and in every case it
 * cancels the matching notification. The receiver is made in onCreate, registered in onResume and
 * unregistered in onPause, so alerts appear only while the activity is in the foreground.
 */
package app.startup;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;

public class SightingAlertActivity extends FragmentActivity {

    public SightingReceiver receiver;

/**
 * A non-static inner class, so it can use SightingAlertActivity.this as the dialog's context and
 * call focusSighting.
 */
public class SightingReceiver extends BroadcastReceiver
{
    public SightingReceiver(){};
    @Override
    public void onReceive(Context context, Intent intent) {
        // Load data from the intent
        final Sighting sighting = intent.getParcelableExtra("sighting");
        // Intents without a sighting extra are ignored.
        if (sighting != null)
        {
            String shortName = DBAccess.getBodyForBodyID(sighting.getBody().getBodyId()).getDisplayShortName();

            // Build an alert
            AlertDialog.Builder builder = new AlertDialog.Builder(SightingAlertActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            String message = shortName + " will be visible soon. Would you like to see where?";
            builder.setMessage(message);
            builder.setTitle("Sighting Notification");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    // focus the sighting
                    focusSighting(sighting);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    // Just dismiss the dialog, do nothing
                    dialog.dismiss();
                }
            });
            builder.show();

            // And cancel the notification
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is the sighting's hashCode. This runs right after
            // show, so it happens before either button is pressed.
            manager.cancel(sighting.hashCode());
        }
    }
}

    /**
     * The selection goes to the shared SceneViewController instance.
     */
    public void focusSighting(Sighting sighting)
    {
        SceneViewController.getInstance().selectBody(sighting.getBody());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        receiver = new SightingReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Listens for the sighting action only between onResume and onPause.
        LocalBroadcastManager.getInstance(SightingAlertActivity.this).registerReceiver(receiver,new IntentFilter("com.t11.skyview.notification.SIGHTING"));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(SightingAlertActivity.this).unregisterReceiver(receiver);
        super.onPause();
    }

}
