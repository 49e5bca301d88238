/*
 * Tints an image button's drawable to match the night filter mode and gives it a pressed look.
 * setNightFilterMode stores the mode and the filter color and applies the tint. onTouchEvent then
 * overlays a translucent version of that color while the finger is down, and restores the mode's
 * tint when the touch ends or is cancelled.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.t11.skyview.scene.SceneViewController;

public class TEImageButton extends ImageButton {

    public int filterColor;
    /**
     * SRC_ATOP paints the filter color over the drawable's opaque pixels, keeping its shape.
     */
    public static final PorterDuff.Mode colorFilterMode = PorterDuff.Mode.SRC_ATOP;
    public SceneViewController.NightFilterMode nightFilterMode;

    public TEImageButton(Context context) {
        super(context);
        filterColor = Color.WHITE;
        nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
    }

    public TEImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterColor = Color.WHITE;
        nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
    }

    public TEImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterColor = Color.WHITE;
        nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN) {
            int red = Color.red(filterColor);
            int green = Color.green(filterColor);
            int blue = Color.blue(filterColor);
            // The filter color, at alpha 0x96 (150 of 255), is multiplied over the drawable; with
            // no filter the color is white.
            getDrawable().setColorFilter(Color.argb(0x96, red, green, blue), PorterDuff.Mode.MULTIPLY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // With no filter the drawable is restored by clearing its filter; otherwise the mode's
            // tint is put back.
            if(nightFilterMode == SceneViewController.NightFilterMode.NO_FILTER) {
                getDrawable().clearColorFilter();
            } else {
                getDrawable().setColorFilter(filterColor, colorFilterMode);
            }
        }

        // The event always continues to ImageButton, so clicks and the pressed state still work.
        return super.onTouchEvent(event);
    }

    public void setNightFilterMode(SceneViewController.NightFilterMode nightMode) {
        switch (nightMode) {
            case NO_FILTER:
            // default shares the NO_FILTER branch, so any unlisted mode resets to white with no
            // tint.
            default:
                nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
                filterColor = Color.WHITE;
                getDrawable().clearColorFilter();
                break;
            case RED_FILTER:
                nightFilterMode = SceneViewController.NightFilterMode.RED_FILTER;
                // The red and green modes take their color from a resource and apply the tint at
                // once.
                filterColor = getResources().getColor(2131099761);
                getDrawable().setColorFilter(filterColor, colorFilterMode);
                break;
            case GREEN_FILTER:
                nightFilterMode = SceneViewController.NightFilterMode.GREEN_FILTER;
                filterColor = getResources().getColor(2131099760);
                getDrawable().setColorFilter(filterColor, colorFilterMode);
                break;
        }
    }

}
