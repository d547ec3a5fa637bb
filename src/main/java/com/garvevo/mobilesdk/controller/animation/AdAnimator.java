package com.garvevo.mobilesdk.controller.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.garvevo.mobilesdk.model.AdAnimation;

/**
 * This class handles ad animation for views.
 */
public class AdAnimator {

	/**
	 * Duration in milliseconds for both views of a translation. The flip does not use it; it runs
	 * two 350 ms halves, 700 ms in total.
	 */
	private static final int ANIMATION_DURATION = 700;
	/**
	 * Offsets are fractions of the view's own size. For example, -1.0 starts one full width to the
	 * left and 0.0 is the laid-out position. These animations are instance fields, so every call
	 * reuses and reconfigures the same objects.
	 */
	private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_IN = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);

	private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
			Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.0f);

	private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_IN = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			-1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);

	private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_IN = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

	/**
	 * Interface for callback in case animation is needed upon rendering.
	 */
	public interface AnimationEndedCallback {
		/**
		 * To be executed when animation ends.
		 */
		public void onAnimationEnded();
	}
	
	/**
	 * Perform animation between two views if requested. A callback method is called at the animation is finished.
	 * 
	 * @param viewIn
	 *            View to be shown.
	 * @param viewOut
	 *            View to be hidden.
	 * @param animationType
	 *            Type of animation to perform.
	 * @param animationEndedCallback
	 *            Callback in case of finished animation.
	 */
	public void animate(View viewIn, View viewOut,
			AdAnimation animationType,
			AnimationEndedCallback animationEndedCallback) {

		Animation viewInAnimation;
		Animation viewOutAnimation;
			
		// A null animationType throws NullPointerException here. Values without a case do nothing:
		// neither view changes and the callback is never called.
		switch (animationType) {
		case LEFT_TO_RIGHT:
			viewInAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_IN;
			viewOutAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback,
					viewInAnimation, viewOutAnimation);
			break;
		case RIGHT_TO_LEFT:
			viewInAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_IN;
			viewOutAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback,
					viewInAnimation, viewOutAnimation);			
			break;
		case TOP_TO_BOTTOM:
			viewInAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_IN;
			viewOutAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback,
					viewInAnimation, viewOutAnimation);
			break;
		case FLIP_FROM_RIGHT:
			// The sign of the stop angle sets which way the outgoing view turns. Flipping from the
			// left uses +90.
			startFlip(viewIn, viewOut, 0, -90, animationEndedCallback);
			break;
		case FLIP_FROM_LEFT:
			startFlip(viewIn, viewOut, 0, 90, animationEndedCallback);
			break;
		default:
		}
	}
	
	/**
	 * Two-phase flip. viewOut turns from startAngle to stopAngle, then viewIn turns from
	 * -stopAngle to -startAngle. For example, 0→-90 is followed by 90→0, so viewIn ends facing
	 * front. Both halves pivot on viewOut's centre.
	 */
	private void startFlip(final View viewIn, final View viewOut, final int startAngle,
			final int stopAngle, final AnimationEndedCallback animationEndedCallback) {
		// Find the center of viewOut as the point to flip around.
		final float centerX = viewOut.getWidth() / 2.0f;
		final float centerY = viewOut.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation.
		Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, stopAngle,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(350);
		// The first half accelerates into the edge-on angle and the second half decelerates out of
		// it, so the joint between them has no pause.
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				// Set views to initial state
				viewIn.setVisibility(View.INVISIBLE);
				// viewIn stays hidden through the first half, so only the outgoing view is seen
				// turning.
				viewOut.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Hide the outgoing view.
				viewOut.setVisibility(View.INVISIBLE);

				// Create and run the reverse animation.
				Rotate3dAnimation rotation = new Rotate3dAnimation(
						stopAngle * -1, startAngle * -1, centerX, centerY,
						310.0f, false);
				rotation.setDuration(350);
				rotation.setInterpolator(new DecelerateInterpolator());
				rotation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
						viewIn.setVisibility(View.VISIBLE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// The callback fires only after the second half has finished, never after
						// the first.
						notifyAnimationEnd(animationEndedCallback);
					}
				});

				// Start the second part of this flipping animation
				viewIn.startAnimation(rotation);
			}
		});

		// Start the first part of this flipping animation
		viewOut.startAnimation(rotation);
	}

	private void startTranslation(final View viewIn, final View viewOut,
			final AnimationEndedCallback animationEndedCallback, Animation viewInAnimation,
			Animation viewOutAnimation) {
		viewInAnimation.setDuration(ANIMATION_DURATION);
		viewOutAnimation.setDuration(ANIMATION_DURATION);

		// Only the outgoing animation gets a listener. Both animations start together with equal
		// durations, so its end marks the end of both. Setting the listener replaces any listener
		// left from an earlier call on the shared object.
		viewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				viewIn.setVisibility(View.VISIBLE);
				viewOut.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				viewOut.setVisibility(View.INVISIBLE);
				notifyAnimationEnd(animationEndedCallback);
			}
		});
		viewIn.startAnimation(viewInAnimation);
		viewOut.startAnimation(viewOutAnimation);
	}

	private void notifyAnimationEnd(AnimationEndedCallback animationEndedCallback) {

		if (null != animationEndedCallback) {
			animationEndedCallback.onAnimationEnded();
		}
	}

}
