/*
 * Holds the class-name tag constant for the sliding menu package.
 */
package com.zalralor.slidingmenu;

public class SlidingMenuHelper {
	public static final String TAG = SlidingMenuHelper.class.getName();
}
