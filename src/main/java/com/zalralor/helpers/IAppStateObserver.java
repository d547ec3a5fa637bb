package com.zalralor.helpers;

/**
 * Callback for application state changes. isOffline is true when the app is now offline.
 */
public interface IAppStateObserver {

	void handleApplicationsStateChange(boolean isOffline);
	
}// #end of class
