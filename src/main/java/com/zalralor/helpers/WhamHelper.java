/*
 * Starts WhamActivity from the given activity with an explicit intent; the activity must not be
 * null.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellelor.lib.activity.WhamActivity;

public class WhamHelper {
	public static final String TAG = WhamHelper.class.getName();
	
	public static void launchWham(Activity activity) {
		// launch wham with Intent
		Context ct = activity;
		ct.startActivity(new Intent(activity, WhamActivity.class));
	}
}
