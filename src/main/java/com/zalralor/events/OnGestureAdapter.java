/*
 * Implements GestureDetector.OnGestureListener with empty callbacks. Each method that returns a
 * boolean returns false, reporting the gesture as not consumed, so subclasses override only the
 * gestures they handle.
 */
package com.zalralor.events;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A GestureDetector.OnGestureListener that consumes nothing. */
public class OnGestureAdapter implements GestureDetector.OnGestureListener {

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
