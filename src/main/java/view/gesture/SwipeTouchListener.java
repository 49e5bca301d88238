/*
 * Turns raw touches into swipe and tap callbacks. onTouch forwards each event to a GestureDetector
 * whose listener classifies flings as left or right swipes and single taps as taps.
 */
package view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

	public final GestureDetector detector;

	// The swipe and tap callbacks have no base behaviour; subclasses override them.
	public void onSwipeRight() {
		// Calling any base callback throws a NullPointerException, since throw null throws one, so
		// a subclass must override each gesture it can receive.
		throw null;
	}

	public void onSwipeLeft() {
		throw null;
	}

	public void onTap() {
		throw null;
	}

	public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();

			// Horizontal motion must dominate, and both distance and speed must exceed 50; e.g. a
			// 120-pixel rightward fling at 300 pixels per second calls onSwipeRight, while a
			// 40-pixel fling returns false.
			if (Math.abs(deltaX) > Math.abs(deltaY)) {

				if (Math.abs(deltaX) > 50.0F && Math.abs(velocityX) > 50.0F) {

					if (deltaX > 0) {
						SwipeTouchListener.this.onSwipeRight();
					}
					else {
						SwipeTouchListener.this.onSwipeLeft();
					}

					return true;
				}
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			SwipeTouchListener.this.onTap();
			return true;
		}
	}

	public SwipeTouchListener (Context context) {
		detector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
