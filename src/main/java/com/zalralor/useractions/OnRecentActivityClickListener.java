/*
 * Opens the recent activity screen when the action runs, starting it from the activity held by the
 * base listener.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.recentactivity.RecentActivity;
import com.zalralor.helpers.App;

public class OnRecentActivityClickListener extends MoroActionListener {

	public OnRecentActivityClickListener(Activity activity) {
		super(activity);
	}
	
	public void execute(){
		Intent intent = new Intent(App.get(), RecentActivity.class);
		activity.startActivity(intent);
	}
	
}
