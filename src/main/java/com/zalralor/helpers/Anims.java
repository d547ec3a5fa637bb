package com.zalralor.helpers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalralor.app_1588.R;

/**
 *  	Animation helper class
 *
 */
public final class Anims {

	/**
	 * Get ready made fade-in animation 
	 * 
	 * @return The animation 
	 */
	public static Animation newFadeIn() {
		// Relies on the context App stores in onCreate, so it only works once the Application has
		// been created. Each call returns a newly loaded Animation.
		Context context = App.get();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		return anim;
	}
	
	/**
	 * Get ready made slow fade-in animation 
	 * 
	 * @return The animation 
	 */
	public static Animation newFadeInSlow() {
		Context context = App.get();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in_slow);
		return anim;
	}
	
	/**
	 * Get ready made fade-out animation 
	 * 
	 * @return The animation 
	 */
	public static Animation newFadeOut() {
		Context context = App.get();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		return anim;
	}

}
