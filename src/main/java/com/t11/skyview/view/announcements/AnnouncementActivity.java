/*
 * Shows a single announcement as a portrait screen with a dismiss button and an optional action
 * button, using JSON passed in the launching intent. onCreate does all the setup in one pass: it
 * parses the announcement, wires both buttons, picks the headline-with-text or fullscreen layout,
 * then colors and labels the buttons. The action button records a click, opens a web page or a
 * store page depending on the action type, and finishes. Every start request goes through the
 * overridden startActivity, which filters what is actually launched, and onResume keeps the system
 * bars hidden.
 */
package com.t11.skyview.view.announcements;

import android.support.v4.app.FragmentActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;

import app.announcement.Announcement;

public class AnnouncementActivity extends FragmentActivity {
    // DATA
    public Announcement announcement;

    // VIEW LIFECYCLE

    // When the AnnouncementActivity is created, configure the activity components.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_announcement);
        // The launcher must put the announcement's JSON as a string extra under the key
        // ARG_ANNOUNCEMENT_JSON.
        String announcementJSON = getIntent().getStringExtra("ARG_ANNOUNCEMENT_JSON");
        announcement = Announcement.fromJson(announcementJSON);

        // The views are looked up by numeric resource ids, and each must exist in
        // activity_announcement or the later calls on it fail.
        ImageView headlineImageView = findViewById(2131296316);
        ImageView fullscreenView = findViewById(2131296314);
        ImageView announcementBackgroundImageView = findViewById(2131296311);

        TextView headlineTextView = findViewById(2131296315);
        TextView bodyTextView = findViewById(2131296317);

        Button actionButton = findViewById(2131296312);
        Button dismissButton = findViewById(2131296313);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before the action runs, so it counts even when no handler
                // is started.
                announcement.recordClick(AnnouncementActivity.this);

                switch (announcement.getActionType()) {
                    case VisitWeb:
                        // open the action data as a URL
                        Uri uri = Uri.parse(announcement.getActionData());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // resolveActivity returns null when no installed app handles the URI; the
                        // launch is then skipped silently and the screen still closes.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            startActivity(intent);
                        }
                        break;

                    case PurchaseApp:
                        // open the store page of the package named by the action data
                        String packageId = announcement.getActionData();
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
                        // Both calls pass through this class's startActivity override, so its
                        // filter decides whether either store intent launches. The https fallback
                        // runs only if the first call throws ActivityNotFoundException.
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException anf) {
                            rateIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageId));
                            startActivity(rateIntent);
                        }
                        break;

                    // Other action types, such as SelectBody and PurchaseProduct, only record the
                    // click and close the screen.
                    default:
                        break;
                }

                // reset orientation lock to unlocked:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                finish();
            }
        });

        // announcement.ad must be non-null here; resolveLayout turns an unknown or null layout
        // string into the headline layout.
        Announcement.AnnouncementLayout layout = resolveLayout(announcement.ad.getLayoutType());

        // apply the media and copy
        if (layout != Announcement.AnnouncementLayout.Fullscreen) {
            // In the headline layout, the full-screen and background images are removed from
            // layout with GONE, and the bitmap goes into the headline image beside the text.
            fullscreenView.setVisibility(View.GONE);
            announcementBackgroundImageView.setVisibility(View.GONE);
            headlineTextView.setText(announcement.ad.headline);
            bodyTextView.setText(announcement.ad.description);
            headlineImageView.setImageBitmap(announcement.loadImage(this));
        } else {
            // In the fullscreen layout, the text views and the headline image are removed, and the
            // same bitmap fills the full-screen view instead.
            headlineTextView.setVisibility(View.GONE);
            headlineImageView.setVisibility(View.GONE);
            bodyTextView.setVisibility(View.GONE);
            fullscreenView.setImageBitmap(announcement.loadImage(this));
        }


        // apply styles

        String dismissText = announcement.action.dismissTitle;
        // A null or empty dismissTitle falls back to a string resource, so a missing title never
        // reaches setText.
        if ((dismissText == null) || dismissText.isEmpty()) {
            dismissText = getString(2131755087);
        }
        dismissButton.setText(dismissText);

        int buttonTextColor = getResources().getColor(R.color.announcement_button_text);
        int baseButtonColor = getResources().getColor(R.color.announcement_button);
        int baseButtonPressedColor = getResources().getColor(R.color.announcement_button_pressed);

        // without an action, the dismiss button gets its own colors
        if (announcement.getActionType() == Announcement.ActionType.NoAction) {
            baseButtonColor = getResources().getColor(R.color.announcement_button_pressed);
            baseButtonPressedColor = scaleColor(baseButtonColor, 1.75f);
            buttonTextColor = getResources().getColor(2131099762);
        }

        styleButton(dismissButton, buttonTextColor, baseButtonColor, baseButtonPressedColor, 5);

        if (announcement.getActionType() != Announcement.ActionType.NoAction) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB; any exception,
                // including one from a malformed or null string, falls back to a color resource.
                buttonTextColor = Color.parseColor(announcement.action.foregroundColor);
            }
            catch (Exception anyException) {
                buttonTextColor = getResources().getColor(2131099762);
            }

            try {
                baseButtonColor = Color.parseColor(announcement.action.backgroundColor);
            }
            catch (Exception anyException) {
                baseButtonColor = getResources().getColor(R.color.announcement_action_button);
            }

            baseButtonPressedColor = scaleColor(baseButtonColor, 0.5f); // 50% darker
            styleButton(actionButton, buttonTextColor, baseButtonColor, baseButtonPressedColor, 5);
        }

        String actionLabel = announcement.action.title;
        // A product purchase keeps the label from the layout, and the other actions show
        // actionLabel. No action hides the button.
        switch (announcement.getActionType()) {
            case PurchaseProduct:
                break;

            case PurchaseApp:
            case VisitWeb:
            case SelectBody:
                actionButton.setText(actionLabel);
                break;

            default:
                // no action --- hide button
                actionButton.setVisibility(View.GONE);
                break;
        }

        super.onCreate(savedInstanceState);

        // reset orientation lock to portrait:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Only start intents that are not shares and that carry either no uri, or a uri
    // without a path whose scheme is not a market scheme.
    @Override
    public void startActivity(Intent intent) {
        // A null intent is ignored instead of being passed on.
        if(intent != null) {
            Uri uri = intent.getData();
            String action = intent.getAction();
            if ((action == null || !action.equals(Intent.ACTION_SEND)) && (uri == null
                    || TextUtils.isEmpty(uri.getPath())
                    && (TextUtils.isEmpty(uri.getScheme()) || !uri.getScheme().contains("market")))) {
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }

    }

    // Hide the system bars in sticky immersive mode.
    @Override
    public void onResume() {
        // Reapplied on every resume so the bars are hidden each time the activity returns to the
        // front; with IMMERSIVE_STICKY a swipe shows them only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onResume();
    }


    // VIEW FUNCTIONALITY

    // Multiply the values of the RGB components by the provided scaleValue.
    public static int scaleColor(int color, float scaleValue) {
        // Alpha is kept as is, while red, green and blue are scaled, rounded and capped at 255.
        // For example, 0xFF804020 at 0.5 gives 0xFF402010. At 1.75 a red of 128 becomes 224, and a
        // red of 200 caps at 255 instead of 350.
        int colorAlpha = Color.alpha(color);
        int colorRed = Color.red(color);
        int colorGreen = Color.green(color);
        int colorBlue = Color.blue(color);

        colorRed = Math.round(colorRed * scaleValue);
        colorGreen = Math.round(colorGreen * scaleValue);
        colorBlue = Math.round(colorBlue * scaleValue);

        int maxValue = 0xFF;
        colorRed = Math.min(colorRed, maxValue);
        colorGreen = Math.min(colorGreen, maxValue);
        colorBlue = Math.min(colorBlue, maxValue);

        return Color.argb(colorAlpha, colorRed, colorGreen, colorBlue);
    }

    // Style the button by applying normal and pressed state colors and setting the
    // corner radius for all corners.
    public static void styleButton(Button btn, int textColor, int bgColor, int bgPressedColor, int cornerDPI) {
        // cornerDPI is used as a pixel radius without conversion, so 5 gives 5 px corners. The
        // eight entries are the x and y radii of the four corners.
        float cornerRadiusPX = cornerDPI;
        float[] corners = new float[] { cornerRadiusPX, cornerRadiusPX, cornerRadiusPX, cornerRadiusPX,
                cornerRadiusPX, cornerRadiusPX, cornerRadiusPX, cornerRadiusPX };

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(corners);
        shape.setColor(bgColor);

        GradientDrawable shapePressed = new GradientDrawable();
        shapePressed.setShape(GradientDrawable.RECTANGLE);
        shapePressed.setCornerRadii(corners);
        shapePressed.setColor(bgPressedColor);

        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed shape must be added first or it would never show.
        states.addState(new int[] { android.R.attr.state_pressed }, shapePressed);
        states.addState(new int[] {}, shape);
        btn.setBackground(states);
        btn.setTextColor(textColor);
    }


    // Map an AnnouncementLayout string identifier to the matching AnnouncementLayout enum value.
    // If no mapping exists, return AnnouncementLayout.Headline_Image_Text.
    private Announcement.AnnouncementLayout resolveLayout(String layoutDescription) {
        // A switch on a null String throws NullPointerException, so null is mapped to the empty
        // string, which falls to the default.
        switch (layoutDescription != null ? layoutDescription : "") {
            case "announcement.layout.headline_image_text": return Announcement.AnnouncementLayout.Headline_Image_Text;
            case "announcement.layout.fullscreen": return Announcement.AnnouncementLayout.Fullscreen;
            default: return Announcement.AnnouncementLayout.Headline_Image_Text;
        }
    }
}
