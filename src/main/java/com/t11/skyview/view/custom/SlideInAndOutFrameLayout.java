/*
 * A RelativeLayout exposing getYFraction, its height divided by its Y position.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlideInAndOutFrameLayout extends RelativeLayout {

	public SlideInAndOutFrameLayout(Context context) {
		super(context);
	}

	public SlideInAndOutFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlideInAndOutFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public float getYFraction() {
		// This is float division: a height of 300 at y 150 gives 2.0, and y 0 with a nonzero
		// height gives infinity.
		return this.getHeight() / this.getY();
	}
}
