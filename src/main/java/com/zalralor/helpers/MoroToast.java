/*
 * Shows toasts built on the application context, resolving the string resource first when an id is
 * given.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MoroToast {

	/**
	 * Marker value that makeText checks for. Passing it centres the toast and shifts it down by a
	 * third of the device height instead of using it as a Gravity flag.
	 */
	public static final int BOTTOM = 215132;
	
	public static void makeText(int resId, int length, int gravity) {
		makeText(App.get().getString(resId), length, gravity);
	}
	
	public static void makeText(String text, int length, int gravity) {
		Context context = App.get();
		Toast toast = Toast.makeText(context, text, length);
		if(gravity == BOTTOM) {
			toast.setGravity(Gravity.CENTER,
					0, Utils.getDeviceHeight()/3);
		}
		else {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
	
	/**
	 * The two-argument forms always centre the toast vertically and return it after show().
	 */
	public static Toast makeText(int resId, int length) {
		Context context = App.get();
		Toast toast = Toast.makeText(context,
				context.getString(resId), length);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
		return toast;
	}
	
	public static Toast makeText(String text, int length) {
		Context context = App.get();
		Toast toast = Toast.makeText(context, text, length);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
		return toast;
	}
}
