/*
 * Teardown-only task. destroy clears the livestream image cache, shuts down the session tracker if
 * the preference enables it, and nullifies the config manager. Any exception is logged and
 * swallowed, and the steps after it are skipped.
 */
package com.zalralor.app_1588.home;

import android.util.Log;

import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.session.SessionTracker;

//----------------------------------------------------------------------------------
class CleanupTask extends HomeTaskAbstract {
//----------------------------------------------------------------------------------
	
	final static String TAG = CleanupTask.class.getName();

//	================================================================================
	CleanupTask (AbstractActivityII activity) {
//	================================================================================
		
		super(activity);
	}
	
//	================================================================================
	@Override
	public void destroy() {
//	================================================================================
		
		try {
			
			ImageAccess.clearLivestreamCache();

			PreferenceManager prefMan = PreferenceManager.get();
			
			// Defaults to false, so the tracker is left alone unless the preference was set.
			final boolean sessionTrackingEnabled = prefMan.getBoolean("sessionTrackingEnabled", false);
			
			if(sessionTrackingEnabled) {
				
				final SessionTracker s = SessionTracker.get();
			
				s.shutdown();
			}

			// Runs last. An exception in the cache or tracker step skips it.
			ConfigManager.nullify();
		}
		catch (Exception e) {
			
			Log.e(TAG, "Error occured in CleanupTask", e);
		}
	}
}
