/*
 * Wraps a GestureDetector that turns a mostly horizontal rightward fling into a call to
 * onSwipeRight, which a subclass overrides. The caller passes touches in through onTouchEvent.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector mGestureDetector;

	public OnSwipeTouchListener(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report the fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				// Needs more than 100px of rightward travel, more horizontal than vertical
				// movement, and a speed above 100px/s. A leftward fling never triggers it.
				if (diffX > SWIPE_THRESHOLD && Math.abs(diffX) > Math.abs(diffY)
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					return onSwipeRight();
				}
				return false;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onSwipeRight() {
		return false;
	}
}
