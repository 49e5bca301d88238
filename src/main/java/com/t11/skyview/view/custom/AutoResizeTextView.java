/*
 * Shrinks the font one pixel at a time, between a maximum and a minimum size, until the text fits
 * the available width. The fit is recomputed after each measure pass, on each width change and on
 * every text change. The maximum starts from the XML text size, raised to at least 23 px, and the
 * minimum is 4 px.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    public float minTextSize;
    public float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        initTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSize();
    }

    public final void initTextSize() {
        // getTextSize returns pixels, so the 23 floor and the 4 minimum are pixel values, matching
        // the COMPLEX_UNIT_PX sizes that resizeText sets.
        maxTextSize = this.getTextSize();
        if (maxTextSize < 23.0f)
            maxTextSize = 23.0f;
        minTextSize = 4.0f;
    }

    /**
     * Resizes TextView font size if text string doesn't fit.
     */
    public final void resizeText(String text, int textViewWidthPx) {
        // A width of 0 or less means the view has no layout yet, for example when onTextChanged
        // runs before the first measure, so nothing changes.
        if (textViewWidthPx > 0) {
            int availableWidth = textViewWidthPx - this.getPaddingLeft()
                    - this.getPaddingRight();
            float trySize = maxTextSize;

            // Each pass sets the size first so that measureText uses it. Starting at 23 with a
            // minimum of 4, at most 19 decrements run before the size is pinned at 4, even if the
            // text still does not fit.
            while (true) {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
                if (!((trySize > minTextSize)
                        && (this.getPaint().measureText(text) > availableWidth))) {
                    break;
                }
                trySize -= 1;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
            }

            // Reapplies the final size, which matters when the loop ended by pinning trySize to
            // the minimum without setting it on the view.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Uses the width offered by the parent's measure spec, not the width this view just
        // measured.
        resizeText(this.getText().toString(), parentWidth);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            resizeText(this.getText().toString(), w);
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                              final int lengthBefore, final int lengthAfter) {
        resizeText(text.toString(), this.getWidth());
    }

    /**
     * Sets max text size.
     */
    public void setMaxTextSize(float newMaxTextSize) {
        // Changing a bound does not resize the current text; the new value applies on the next
        // measure, width change or text change.
        this.maxTextSize = newMaxTextSize;
    }

    /**
     * Sets min text size.
     */
    public void setMinTextSize(float newMinTextSize) {
        this.minTextSize = newMinTextSize;
    }
}
