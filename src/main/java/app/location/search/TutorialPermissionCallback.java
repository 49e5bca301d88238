package app.location.search;

import com.t11.skyview.view.settings.TutorialActivity;

/**
 * Callback for when a permission request has been responded to
 */
public class TutorialPermissionCallback implements PermissionFragment.PermissionCallback {

    /**
     * notifyCallbacks casts each callback to this class to reach this adapter's activity.
     */
    public final TutorialActivity.TutorialPagerAdapter pagerAdapter;

    public TutorialPermissionCallback(TutorialActivity.TutorialPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }
}
