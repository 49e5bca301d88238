/*
 * Adds a tap-to-clear icon at the right end of an autocomplete search field. init, run by every
 * constructor, picks the icon from the night filter mode stored in the default shared preferences
 * and shows it as the right compound drawable. It then installs a touch listener that calls
 * clearListener when a touch ends over the icon. The default listener empties the text;
 * setOnClearListener replaces it, and setClearButtonDrawable swaps the icon.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.t11.skyview.scene.SceneViewController;

import java.lang.reflect.Field;

/**
 * An AutoCompleteTextView with a clear button in the search box.
 *
 */
public class SearchClearableAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * The touch listener calls this without a null check, so it must stay set.
     */
    public OnClearListener clearListener;
    // view state, dependent on the night filter mode
    public Drawable clearButtonDrawable;

    public SearchClearableAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public SearchClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from the constructors.
     */
    public void init(Context context) {
        SceneViewController.NightFilterMode currentFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(context);
        // The red and green filter modes each get their own icon, and any other mode uses the
        // third one.
        switch (currentFilterMode) {
            case RED_FILTER: {
                clearButtonDrawable = getResources().getDrawable(2131231169);
                break;
            }
            case GREEN_FILTER: {
                clearButtonDrawable = getResources().getDrawable(2131231168);
                break;
            }
            default: {
                clearButtonDrawable = getResources().getDrawable(2131231167);
                break;
            }
        }

        // the clear button
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearButtonDrawable, null);

        // reset the cursor drawable by reflection
        try {
            // mCursorDrawableRes is a private TextView field reached only by reflection, and
            // setting it to 0 drops the cursor drawable resource. Any failure, such as the field
            // being absent, is swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, 0);
        } catch (Exception ex) {
        }

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final AutoCompleteTextView et = SearchClearableAutoCompleteTextView.this;
                // Index 2 of getCompoundDrawables is the right-hand drawable; when none is shown,
                // the touch is left alone.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone is the icon's width measured in from the right padding edge. With a
                // width of 400, right padding of 10 and a 48 px icon, an ACTION_UP with x above
                // 342 clears the text.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - clearButtonDrawable.getIntrinsicWidth()) {
                    clearListener.onClear();
                }
                // Always returns false, so the view still handles the touch as usual, including
                // focus and cursor placement.
                return false;
            }
        });

        this.setOnClearListener(new OnClearListener() {
            @Override
            public void onClear() {
                SearchClearableAutoCompleteTextView.this.setText(null);
            }
        });
    }

    /**
     * Replaces the drawable of the clear (cross) icon.
     */
    public void setClearButtonDrawable(Drawable clearButtonDrawable) {
        // The field is updated as well, because the hit test reads its intrinsic width.
        this.clearButtonDrawable = clearButtonDrawable;
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearButtonDrawable, null);
    }

    public interface OnClearListener {
        public void onClear();
    }

    public void setOnClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }
}
