/*
 * Implements LocationFragment.Listener without adding methods, keeping only the tutorial pager
 * adapter it was built with.
 */
package app.location.search;

import com.t11.skyview.view.settings.TutorialActivity;

public class TutorialPageHolder implements LocationFragment.Listener {

    public final TutorialActivity.TutorialPagerAdapter pagerAdapter;

    public TutorialPageHolder(TutorialActivity.TutorialPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }
}
