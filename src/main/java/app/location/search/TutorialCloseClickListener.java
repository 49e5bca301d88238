package app.location.search;

import android.view.View;

import com.t11.skyview.view.settings.TutorialActivity;

/**
 * Moves on or finishes the tutorial without marking it as seen.
 */
public class TutorialCloseClickListener implements View.OnClickListener {

    public final TutorialActivity.TutorialPagerAdapter page;

    public TutorialCloseClickListener(TutorialActivity.TutorialPagerAdapter pageHolder) {
        page = pageHolder;
    }

    @Override
    public void onClick(View v) {
        TutorialActivity.advanceOrFinish(page.activity);
    }
}
