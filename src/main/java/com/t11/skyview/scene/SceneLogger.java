/*
 * Shows the short display name of the selected or targeted body in a long Toast, reacting to
 * selection, targeting, scrubber, reticle and sensor callbacks from the SceneViewController
 * singleton. A selection takes priority over a target: targeting shows a toast only while nothing
 * is selected, and clearing the selection cancels its toast and falls back to the target. Each
 * toast step is posted to one Handler, and the single toast field is touched only inside those
 * runnables, so they run in post order. Each new toast cancels the one before it.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.t11.skyview.database.DBAccess;

import java.text.DateFormat;
import java.util.Date;

@Keep
public class SceneLogger implements
    SceneViewController.ReticleAttitudeListener,
    SceneViewController.BodySelectionListener,
    SceneViewController.ScrubberTrackListener,
    SceneViewController.SensorStatusListener
{
    public Context context;
    public Handler handler;
    /**
     * The toast on screen, or null; outside the constructor it is read and replaced only in posted
     * runnables, so show and cancel steps happen on one thread in the order they were posted.
     */
    public Toast   toast;


    public SceneLogger(
            final Context context)
    {
        this.context = context;
        // Handler() binds to the looper of the calling thread, so the logger must be built on a
        // thread that has one, such as the UI thread; every toast call below runs there.
        this.handler = new Handler();
        this.toast   = null;
    }


    @Override
    public void onReticleAttitudeChanged(float rightAscension, float declination, float azimuth, float altitude)
    {
        String status = "Reticle attitude changed ra='" + rightAscension + "' dec='" + declination + "' az='" + azimuth + "' el='" + altitude + "'.";
    }


    @Override
    public void onScrubberMoved(
            final BodyInfo track,
            final long     time)
    {
        String status = "Scrubber moved to time:'" + DateFormat.getDateTimeInstance().format(new Date(time)) + "' on track '" + track.toString() + "'.";
    }


    @Override
    public void onScrubberEnteredTrack(
            final BodyInfo track,
            final long     time)
    {
        String status = "Scrubber entered at time:'" + DateFormat.getDateTimeInstance().format(new Date(time)) + "' on track '" + track.toString() + "'.";
    }


    @Override
    public void onScrubberExitedTrack(
            final BodyInfo track)
    {
        String status = "Scrubber exited track '" + track.toString() + "'.";
    }


    @Override
    public void onBodyTargeted(
            final BodyInfo body)
    {
        // Formats the controller's scene date, not the current wall-clock time, in the default
        // locale's date-time style.
        final String timeString = DateFormat.getDateTimeInstance().format(SceneViewController.getInstance().getSceneDate());

        String logMessage = "Targeted '" + body.toString() + "' at scene time '" + timeString + "'.";

        // The toast appears only if nothing is selected, so targeting never hides the selection
        // toast.
        showTargetToast();
    }


    @Override
    public void onTargetCleared()
    {
        SceneViewController SVC = SceneViewController.getInstance();

        // Only cancel the toast when nothing is selected, so a toast showing
        // the selected body's name stays visible.
        //
        if(!SVC.containsSelection())
        {
            cancelToast();
        }
    }

    /**
     * Looks up the targeted body's short display name through DBAccess by body ID and shows it,
     * replacing any earlier toast.
     */
    private void showTargetToast()
    {
        SceneViewController SVC = SceneViewController.getInstance();

        // If there is an active selection, we won't display a targeting popup
        // toast as we don't want to be overwriting the more specific selection
        // toast that should be visible.
        //
        if(!SVC.containsSelection())
        {
            final BodyInfo target = SVC.getTargetedBody();

            // If there is no currently targeted body, do not show a toast.
            //
            if(target != null)
            {
                // The name is resolved on the calling thread; only the toast calls are posted to
                // the handler.
                final CharSequence bodyName = DBAccess.getBodyForBodyID(target.getBodyId()).getDisplayShortName();

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cancelling first keeps the old name from staying queued or visible
                        // behind the new toast.
                        if(toast != null)
                        {
                            toast.cancel();
                        }

                        toast = Toast.makeText(SceneLogger.this.context, bodyName, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            }
        }
    }


    @Override
    public void onBodySelected(
            final BodyInfo body)
    {
        final String timeString = DateFormat.getDateTimeInstance().format(SceneViewController.getInstance().getSceneDate());

        String logMessage = "Selected '" + body.toString() + "' at scene time '" + timeString + "'.";

        showSelectedToast();
    }


    @Override
    public void onSelectionCleared()
    {
        // The selection toast is no longer relevant, so cancel it and show the
        // targeted body's toast if there is a target.
        //
        cancelToast();
        // Order matters: the cancel is posted before any target toast, so it runs first and cannot
        // cancel the target toast posted here.
        showTargetToast();
    }


    /**
     * Unlike showTargetToast this does not defer to anything: whenever a selection exists, its
     * name replaces whatever toast is showing.
     */
    private void showSelectedToast()
    {
        SceneViewController SVC = SceneViewController.getInstance();

        if(SVC.containsSelection())
        {
            final CharSequence bodyName = DBAccess.getBodyForBodyID(SVC.getSelectedBody().getBodyId()).getDisplayShortName();

            this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(toast != null)
                    {
                        toast.cancel();
                    }

                    toast = Toast.makeText(context, bodyName, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }


    private void cancelToast()
    {
        // Posted rather than run directly so it runs on the handler's thread in order with show
        // steps queued earlier, and can cancel a toast that a queued step has not created yet.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(toast != null)
                {
                    toast.cancel();
                }
            }
        });
    }


    @Override
    public void onSensorStatusChanged(SceneViewController.SensorStatus sensorStatus) {
        String status = "Sensor status changed:'" + sensorStatus.name() + "'.";
    }
}
