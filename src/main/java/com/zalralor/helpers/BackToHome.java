package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.home.Home;
import com.zalralor.config.ConfigManager;

import java.util.concurrent.Callable;

/**
 * Send user back to home
 * This class must be called using .call() as there are other checks that need to be verified before its called.
 * 
 *
 */
public class BackToHome implements Callable<Boolean> {
	
	private Activity activity;
	
	public BackToHome(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Boolean call() {
		ConfigManager confMan = ConfigManager.get();
		boolean alreadyHome = activity.getClass().equals(Home.class);
		// Navigates only when the activity is not Home itself and a ConfigManager exists.
		// CLEAR_TOP with SINGLE_TOP reuses an existing Home and finishes the activities above it.
		// Returns whether navigation happened.
		if (!alreadyHome && null != confMan) {
			Intent intent = new Intent(App.get(), Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
	
}
