package com.zalralor.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

public class ViewHelper {
	public final static String TAG =  ViewHelper.class.getName();
	
	public static void clearCompoundButton(final ViewGroup parent) {
		clearCompoundButton(parent, null);
	}
	
	/**
	 * Traverses the view tree and clears all instances of CompoundButton. 
	 * Excludes the CompoundButton that has a view.tag equal to exceptionTag.
	 * 
	 * @param parent - parent view of the tree you want to traverse
	 * @param exceptionTag - ignore CompoundButtons that have a view.tag equal to this
	 */
	public static void clearCompoundButton(final ViewGroup parent, Object exceptionTag){
		// Recurses into child ViewGroups depth-first. With a null exceptionTag, every
		// CompoundButton is unchecked, because a non-null tag never equals null.
		int childCount = parent.getChildCount();
		for(int i=0; i < childCount; i++){
			View child = parent.getChildAt(i);
			
			if(child instanceof ViewGroup )
				clearCompoundButton((ViewGroup) child, exceptionTag); 
			else if(child instanceof CompoundButton) {
				if(child.getTag() == null || !child.getTag().equals(exceptionTag))
					((CompoundButton) child).setChecked(false);
			}
		}
	}
}
