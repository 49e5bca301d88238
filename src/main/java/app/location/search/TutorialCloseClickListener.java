/*
 * Click listener that advances or finishes the tutorial on its pager adapter's activity through
 * TutorialActivity.advanceOrFinish, without recording anything first.
 */
package app.location.search;

import android.view.View;

import com.t11.skyview.view.settings.TutorialActivity;

public class TutorialCloseClickListener implements View.OnClickListener {

    public final TutorialActivity.TutorialPagerAdapter pagerAdapter;

    public TutorialCloseClickListener(TutorialActivity.TutorialPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View v) {
        TutorialActivity.advanceOrFinish(pagerAdapter.activity);
    }
}
