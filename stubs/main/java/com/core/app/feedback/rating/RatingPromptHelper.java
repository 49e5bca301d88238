// Stand-in for com.core.app.feedback.rating.RatingPromptHelper, an outside rating-prompt helper
// (a Kotlin object) that is not served on Maven Central. Only the members AboutActivity calls.
// It keeps its state on the device, in its own preferences file: whether the user has opted out
// of rating prompts, and how many prompts it has built. No prompt service is rebuilt, and nothing
// in the app opts out.
package com.core.app.feedback.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class RatingPromptHelper {

    public static final RatingPromptHelper INSTANCE = new RatingPromptHelper();

    public static final String PREFERENCES = "rating_prompt_helper";
    public static final String KEY_OPTED_OUT = "opted_out";
    public static final String KEY_PROMPTS = "prompts";

    private RatingPromptHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A prompt may be shown unless the user has opted out. */
    public boolean canShowPrompt(Context context) {
        return !preferences(context).getBoolean(KEY_OPTED_OUT, false);
    }

    public boolean hasPromptedBefore(Context context) {
        return preferences(context).getInt(KEY_PROMPTS, 0) > 0;
    }

    /** The prompt's dialog, without buttons; building it counts as one prompt. */
    public AlertDialog.Builder createDialogBuilder(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putInt(KEY_PROMPTS, preferences.getInt(KEY_PROMPTS, 0) + 1).apply();
        return new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you enjoy this app?");
    }
}
