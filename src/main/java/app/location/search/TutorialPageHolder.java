package app.location.search;

import com.t11.skyview.view.settings.TutorialActivity;

/**
 * Keeps the tutorial pager adapter for the location fragment listener.
 */
public class TutorialPageHolder implements LocationFragment.Listener {

    public final TutorialActivity.TutorialPagerAdapter page;

    public TutorialPageHolder(TutorialActivity.TutorialPagerAdapter tutorialPagerAdapter) {
        this.page = tutorialPagerAdapter;
    }
}
