/*
 * Startup step that initialises LocationHelper and then starts the Home activity, finishing the
 * activity that hosts startup.
 */
package com.zalralor.app_1588.startup;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalralor.app_1588.home.Home;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;

class HomeActivityTask extends StartupTaskAbstract {
	static final String TAG = HomeActivityTask.class.getName();
	
	private FragmentActivity activity;
	
	
	HomeActivityTask(FragmentActivity activity, Handler target) {
		super(target);
		this.activity = activity;
	}
	
	public void execute() {
		Log.i(TAG, "Starting home activity");
		
		preHomeSetup();
		
	    Intent homeIntent = new Intent(App.get(), Home.class);
	    activity.startActivity(homeIntent);
	    // Finishing removes the startup activity from the back stack, so pressing Back in Home
	    // does not return to it.
	    activity.finish();
	}
	
	private void preHomeSetup() {
		LocationHelper.init();
	}
}
