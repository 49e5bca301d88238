/*
 * Styles the radio buttons of a RadioGroup as a joined row of segments that share one tint color.
 * After inflation, and again on each setTintColor, styleChildren gives the first, middle and last
 * child different background pairs. It also pulls every child but the last one stroke width to the
 * right, so neighbouring borders overlap into one line. styleSegment builds the text colors and
 * the checked and unchecked backgrounds for one child.
 */
package com.t11.skyview.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

	public int strokeWidth;
	public Resources resources;
	public int checkedTextColor = Color.WHITE;

	public int tintColor;

	public SegmentedGroup(Context context) {
		super(context);
		resources = getResources();
		tintColor = resources.getColor(2131099733);

		// One dip in pixels, truncated to int; on a screen with density 2 it is 2 px, and it
		// serves as both the border width and the overlap.
		strokeWidth = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()));
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = getResources();
		tintColor = resources.getColor(2131099733);
		strokeWidth = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()));
	}

	public void styleChildren() {
		int childCount = super.getChildCount();
		// With zero children nothing happens; a single child gets its own pair of backgrounds and
		// no margin.
		if (childCount > 1) {
			View v = getChildAt(0);
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			// The new params keep only the width, height and weight, so any margins from XML are
			// replaced by the negative right margin.
			LayoutParams newParams = new LayoutParams(params.width,
					params.height, params.weight);
			newParams.setMargins(0, 0, -strokeWidth, 0);
			v.setLayoutParams(newParams);
			styleSegment(getChildAt(0), 2131231149,
					2131231153);
			for (int i = 1; i < childCount - 1; i++) {
				styleSegment(getChildAt(i), 2131231150,
						2131231154);
				v = getChildAt(i);
				params = (LayoutParams) v.getLayoutParams();
				newParams = new LayoutParams(params.width, params.height,
						params.weight);
				newParams.setMargins(0, 0, -strokeWidth, 0);
				v.setLayoutParams(newParams);

			}
			// The last child keeps its params, so the row ends with its full border.
			styleSegment(getChildAt(childCount - 1),
					2131231151, 2131231155);
		} else if (childCount == 1) {
			styleSegment(getChildAt(0), 2131231148,
					2131231152);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final void styleSegment(View v, int pressedBackground, int background) {
		// The first matching state wins: pressed text is gray, unchecked text takes the tint, and
		// checked text uses checkedTextColor. The cast requires each child to be a Button, such as
		// a RadioButton.
		ColorStateList colorStateList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { -android.R.attr.state_pressed,
						-android.R.attr.state_checked },
				new int[] { -android.R.attr.state_pressed,
						android.R.attr.state_checked }, },
				new int[] { Color.GRAY, tintColor, checkedTextColor });
		((Button) v).setTextColor(colorStateList);
		

		// mutate gives these drawables their own state, so recoloring them leaves other uses of
		// the same resources unchanged. The casts below require both resources to be shape
		// drawables.
		Drawable pressed = resources.getDrawable(pressedBackground).mutate();
		Drawable normal = resources.getDrawable(background).mutate();

		((GradientDrawable) pressed).setColor(tintColor);
		((GradientDrawable) normal).setStroke(strokeWidth, tintColor);

		StateListDrawable sld = new StateListDrawable();
		// The drawable passed as pressedBackground fills the checked segment with the tint, while
		// background is drawn as a tinted outline for unchecked segments.
		sld.addState(new int[] { -android.R.attr.state_checked }, normal);
		sld.addState(new int[] { android.R.attr.state_checked }, pressed);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(sld);
		} else {
			v.setBackgroundDrawable(sld);
		}
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		styleChildren();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		styleChildren();
	}
}
