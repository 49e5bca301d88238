/*
 * Dialog click handler that opens a URL read from a string resource in whatever app handles
 * ACTION_VIEW, then applies a slide-in-from-right transition.
 */
package app.accessories.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.t11.skyview.R;

import com.t11.skyview.view.accessories.AccessoriesActivity;

/**
 * Launch an implicit intent to load the paid feature info web page.
 */
public class OpenUrlListener implements DialogInterface.OnClickListener {

    public final AccessoriesActivity activity;

    public OpenUrlListener(AccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String url = activity.getResources().getString(com.t11.skyview.R.string.s_ACCESSORIES_PAID_FEATURE_INFO_MORE_URL);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        activity.startActivity(intent);
        // Must come after startActivity so that the slide animations apply to the transition just
        // started.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
