/*
 * Implements every Animation.AnimationListener callback as a no-op, so subclasses override only
 * what they need.
 */
package com.zalralor.events;

import android.view.animation.Animation;

/** An empty Animation.AnimationListener. */
public class AnimationAdapter implements Animation.AnimationListener {

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
