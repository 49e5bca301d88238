/*
 * Click listener that marks the tutorial as seen on its pager adapter's activity, then advances or
 * finishes that tutorial through TutorialActivity.advanceOrFinish.
 */
package app.location.search;

import android.view.View;

import com.t11.skyview.view.settings.TutorialActivity;

public class TutorialNextClickListener implements View.OnClickListener {

    public final TutorialActivity.TutorialPagerAdapter pagerAdapter;

    public TutorialNextClickListener(TutorialActivity.TutorialPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View v) {
        pagerAdapter.activity.markTutorialSeen();
        TutorialActivity.advanceOrFinish(pagerAdapter.activity);
    }
}
