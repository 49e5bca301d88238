// Stand-in for com.core.app.feedback.rating.RatingPromptHelper, an outside rating-prompt helper
// (a Kotlin object) that is not served on Maven Central. Only the members AboutActivity calls.
// No prompt service is rebuilt: it never allows a prompt and has never prompted.
package com.core.app.feedback.rating;

import android.app.AlertDialog;
import android.content.Context;

public final class RatingPromptHelper {

    public static final RatingPromptHelper INSTANCE = new RatingPromptHelper();

    private RatingPromptHelper() {
    }

    public boolean canShowPrompt(Context context) {
        return false;
    }

    public boolean hasPromptedBefore(Context context) {
        return false;
    }

    public AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you enjoy this app?");
    }
}
