package app.location.search;

import android.view.View;

import com.t11.skyview.view.settings.TutorialActivity;

public class TutorialNextClickListener implements View.OnClickListener {

    public final TutorialActivity.TutorialPagerAdapter page;

    public TutorialNextClickListener(TutorialActivity.TutorialPagerAdapter pageHolder) {
        page = pageHolder;
    }

    @Override
    public void onClick(View v) {
        // Records the tutorial as seen, then moves on or finishes it.
        page.activity.markTutorialSeen();
        TutorialActivity.advanceOrFinish(page.activity);
    }
}
