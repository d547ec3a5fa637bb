/*
 * Starts view animations loaded by resource name through ResourseParser.parcelHelper, so
 * ResourseParser.createParcelHelper must have run first.
 */
package com.bridalio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TextView;

public class LSAnimation {
	
	
	/**
	 * Codes accepted by runLabelAnimation to choose the fadein or fadeout resource.
	 */
	public static final int LABEL_FADEIN =1;
	public static final int LABEL_FADEOUT =2;
	
	public void runFadeOutAnimation(Activity activity, View animationObject, int duration)
	{
		Animation anim = AnimationUtils.loadAnimation(activity, ResourseParser.parcelHelper.getAnimationId("fadeout") );
		// Overrides the duration defined in the resource. The value is in milliseconds;
		// LSFullscreenVideo passes 1000 for a one-second fade.
		anim.setDuration(duration);
		animationObject.startAnimation(anim);
	}
	
	public void runFadeInAnimation(Activity activity, View animationObject, int duration)
	{
		Animation anim = AnimationUtils.loadAnimation(activity, ResourseParser.parcelHelper.getAnimationId("fadein") );
		anim.setDuration(duration);
		animationObject.startAnimation(anim);
	}
	
	public void runFromTop(Activity activity, TableLayout animationObject)
	{
        // Nothing overrides the duration here, so the resource's own timing applies.
        Animation anim = AnimationUtils.loadAnimation(activity, ResourseParser.parcelHelper.getAnimationId("from_top") );
        animationObject.startAnimation(anim);
	}
	
	public void runLabelAnimation(Activity activity, int animationCode, TextView label)
	{
		
        Animation anim = null;
		
		switch (animationCode) {
		
		case LABEL_FADEIN:
			anim = AnimationUtils.loadAnimation(activity,
										ResourseParser.parcelHelper.getAnimationId("fadein"));
		
			break;
			
		case LABEL_FADEOUT:
			anim = AnimationUtils.loadAnimation(activity,
					ResourseParser.parcelHelper.getAnimationId("fadeout"));
			break;

		}
		
		// Labels fade over 1000 ms whichever code is chosen.
		anim.setDuration(1000);
		label.startAnimation(anim);
	}

}
