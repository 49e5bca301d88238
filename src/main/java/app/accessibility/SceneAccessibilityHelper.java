/*
 * Makes the sky scene usable with a screen reader: it sets the view's spoken description, offers
 * one click action, and speaks or plays sounds on timers as the scene controller reports targeting
 * and selection changes. Targeting events restart a TargetTask, which stores the targeted body in
 * pendingBody and repeats it aloud. A click then selects that body or clears the current
 * selection. Selecting a body starts an AnnounceTask that speaks the centring status and a
 * SoundTickTask that polls the angle and clicks faster as the body nears the centre. Each restart
 * cancels the old Timer and builds a new one, because a cancelled Timer cannot take new tasks.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;

import java.util.Timer;
import java.util.TimerTask;

public class SceneAccessibilityHelper extends View.AccessibilityDelegate implements SceneViewController.BodySelectionListener {

    /**
     * All descriptions, announcements and haptic feedback go through this view.
     */
    public View view;
    public SceneViewController sceneController;

    /**
     * Holds the body the last TargetTask run reported, or null after a cleared target; a click
     * selects it when nothing is selected.
     */
    public BodyInfo pendingBody;

    /**
     * Each timer runs one repeating task, and every listener method cancels the old timer before
     * making a new one, so at most one task of each kind is live.
     */
    public Timer targetTimer;
    public TargetTask targetTask;

    public Timer announceTimer;

    public Timer soundTimer;

    /**
     * Both values are in radians: an angle within 10 degrees counts as centred, and the beep
     * spacing scales over the range from 10 to 179.9 degrees.
     */
    public final double minAngle = Math.toRadians(10.0);
    public final double maxAngle = Math.toRadians(179.9);

    /**
     * Rejects a null view before registering anything, then registers with the controller
     * singleton and sets the first description from any existing selection.
     */
    public SceneAccessibilityHelper(View sceneView) {

        if (sceneView != null) {

            this.view = sceneView;
            this.sceneController = SceneViewController.getInstance();
            this.pendingBody = null;

            targetTimer = new Timer();

            announceTimer = new Timer();

            soundTimer = new Timer();

            sceneController.addSelectionListener(this);
            updateDescription();

        } else {
            throw new IllegalArgumentException("The sceneView cannot be null.");
        }
    }

    public final String getString(int id) { return view.getResources().getString(id); }

    public final void updateDescription() {

        String description;

        if (sceneController.containsSelection()) {

            description = String.format(getString(R.string.s_ACCESSIBILITY_SCENE_CONTENT), sceneController.getSelectedBody().getDisplayShortName());
        } else {

            description = getString(R.string.s_ACCESSIBILITY_SCENE_EMPTY);
        }

        view.setContentDescription(description);
    }

    @Override
    public void onSelectionCleared() {
        updateDescription();

        // stop announcements
        announceTimer.cancel();

        // stop sound
        soundTimer.cancel();
    }

    @Override
    public void onBodySelected(BodyInfo body) {
        updateDescription();

        // start announcements
        announceTimer.cancel();
        // A cancelled Timer rejects new tasks, so a fresh one is made; the first announcement
        // comes 3 s after selection, then one every 7 s.
        announceTimer = new Timer();
        announceTimer.scheduleAtFixedRate(new AnnounceTask(), 3000, 7000);

        // start sound
        soundTimer.cancel();
        soundTimer = new Timer();
        soundTimer.scheduleAtFixedRate(new SoundTickTask(), 0, 20); // poll the angle 50 times a second
    }

    @Override
    public void onTargetCleared() {
        updateDescription();

        // setup repeating announcement
        targetTimer.cancel();
        // A null body makes the task say that nothing is targeted; it first runs 1.25 s later,
        // then every 7.5 s.
        targetTask = new TargetTask(null);
        targetTimer = new Timer();
        targetTimer.scheduleAtFixedRate(targetTask, 1250, 7500);

    }

    @Override
    public void onBodyTargeted(BodyInfo body) {
        updateDescription();

        if (view.isAccessibilityFocused()) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); // vibrate the phone to alert the user
        }

        // setup repeating announcement
        targetTimer.cancel();
        // pendingBody keeps its old value until this task first runs 1250 ms from now, so a click
        // before then acts on the earlier target.
        targetTask = new TargetTask(body);
        targetTimer = new Timer();
        targetTimer.scheduleAtFixedRate(targetTask, 1250, 7500);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);

        AccessibilityNodeInfo.AccessibilityAction action;

        // Picks the label with the same containsSelection test that performAccessibilityAction
        // uses to decide what a click does.
        if (sceneController.containsSelection()) {
            action = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, view.getResources().getString(R.string.s_ACCESSIBILITY_SCENE_CANCEL_ACTION));
        } else {
            action = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, view.getResources().getString(R.string.s_ACCESSIBILITY_SCENE_CLEAR_ACTION));
        }

        info.addAction(action);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {

        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            if (sceneController.containsSelection()) {
                sceneController.clearSelection();
            } else if (pendingBody != null) {
                sceneController.selectBody(pendingBody);
            }
            // The click is reported as handled even with no selection and no pending body, in
            // which case nothing changes.
            return true;
        }

        return super.performAccessibilityAction(host, action, args);
    }

    /**
     * Task run on a timer to announce the currently targeted body and status.
     */
    public class TargetTask extends TimerTask {

        public BodyInfo body;

        public TargetTask(BodyInfo body ) {
            this.body = body;
        }

        @Override
        public void run() {

            // Written on every run, before the checks, so pendingBody tracks the target even when
            // nothing is spoken.
            pendingBody = body;

            // Targets are spoken only while nothing is selected and the view has accessibility
            // focus; once a body is selected, AnnounceTask does the speaking.
            if (!sceneController.containsSelection()) {
                if (view.isAccessibilityFocused()) {

                    String text;

                    if (body != null) {
                        text = String.format(getString(R.string.s_ACCESSIBILITY_SCENE_TARGETED), body.getDisplayShortName()); //active target
                    } else {
                        text = getString(R.string.s_ACCESSIBILITY_SCENE_EMPTY_REPEAT);
                    }

                    view.announceForAccessibility(text);
                }
            }
        }
    }

    /**
     * Task run on a timer to announce centering status once a body is selected.
     */
    public class AnnounceTask extends TimerTask {

        @Override
        public void run() {

            if (view.isAccessibilityFocused()) {

                double angle = sceneController.getAngleToSelectedBody();

                String description;
                // An angle exactly equal to minAngle counts as centred here; 0.2 rad (about 11.5
                // degrees) gives the centring message.
                if (angle > minAngle) {
                    description = String.format(getString(R.string.s_ACCESSIBILITY_SCENE_CENTERING), sceneController.getSelectedBody().getDisplayShortName());    // not centered
                } else {
                    description = String.format(getString(R.string.s_ACCESSIBILITY_SCENE_CENTERED), sceneController.getSelectedBody().getDisplayShortName());     // centered
                }

                view.announceForAccessibility(description);
            }
        }
    }

    /**
     * Runs every 20 ms after a selection: it plays one select sound on entering the centred zone,
     * and outside that zone it repeats clicks whose spacing grows with the angle.
     */
    public class SoundTickTask extends TimerTask {

        /**
         * Starting at 0 makes deltaTime the full wall-clock time, so the first eligible tick
         * clicks at once.
         */
        public long lastPulseTime = 0;
        /**
         * A latch, so the select sound plays once per entry below minAngle instead of on every
         * tick.
         */
        public boolean inNearZone = false;

        @Override
        public void run() {

            // The timer keeps running while focus is lost or nothing is selected; those ticks do
            // nothing.
            boolean aimModeOn = view.isAccessibilityFocused() && sceneController.containsSelection();

            if (aimModeOn) {

                double angle = sceneController.getAngleToSelectedBody();

                if (angle < minAngle) {
                    if (!inNearZone) {

                        SoundController.instance.playSelectSound();
                        inNearZone = true;
                    }

                } else {

                    // Leaving the centred zone re-arms the select sound.
                    inNearZone = false;

                    // At or beyond maxAngle no click plays.
                    if (angle < maxAngle) {


                        long currentTime = System.currentTimeMillis();
                        long deltaTime = currentTime - lastPulseTime;

                        // interval is the minimum time between beeps.
                        long interval = Long.MAX_VALUE;

                        // the closer the body, the faster the beeps.
                        if ((angle > minAngle) && (angle < maxAngle)) {

                            // At the midpoint angle of 94.95 degrees, ratio = 84.95 / 169.9 = 0.5,
                            // which gives an interval of 450 + 100 = 550 ms; near 10 degrees it is
                            // about 100 ms, and near 179.9 degrees about 1000 ms.
                            double ratio = (angle - minAngle) / (maxAngle - minAngle);

                            interval = (long) (ratio * 900) + 100; // every 100-1000ms;
                        }

                        // Ticks come 20 ms apart, so the real spacing rounds up to the next tick;
                        // at exactly minAngle the interval stays Long.MAX_VALUE and no click
                        // plays.
                        if (deltaTime >= interval) {

                            SoundController.instance.playClickSound();
                            lastPulseTime = currentTime;
                        }
                    }
                }

            }
        }
    }
}
