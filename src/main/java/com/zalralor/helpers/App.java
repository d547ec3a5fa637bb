package com.zalralor.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  	Application class that is called on application lifecycle events
 *
 */
public class App extends Application  {
	
	/** class name */
	public static final String TAG = App.class.getName();
	
	private static Context context;
	private static boolean appInBackground = false;
	private static WeakReference<Activity> foregroundActivity = new WeakReference<Activity>(null);
	
	//thread safe list
	private static List<IAppStateObserver> applicationStateObservers = new CopyOnWriteArrayList<IAppStateObserver>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	/**
	 * @return The application context
	 */
	public static Context get(){
		return context;
	}
	
	/**
	 * Register an application state observer. Use applicationToBackgroundCheck() and 
	 * applicationToForegroundCheck() to notify background / foreground state.  
	 * <p>
	 * <i>Anyone</i> wishing to be notified of an app entering in background or coming back to foreground 
	 * must call this method first.
	 * </p>
	 * 
	 * @param observer
	 */
	public static void registerApplicationStateObserver(IAppStateObserver observer) {
		if (!applicationStateObservers.contains(observer)) {
			applicationStateObservers.add(observer);
		}
	}
	
	/**
	 * De-register the observer  
	 * 
	 * @param observer
	 */
	public static void unRegisterApplicationStateObserver(IAppStateObserver observer) {
		if (applicationStateObservers.contains(observer)) {
			applicationStateObservers.remove(observer);
		}
	}
	
	/**
	 * Determine if application is in background or not, by checking whether the top
	 * running task belongs to another package.
	 * 
	 */
	public static void applicationToBackgroundCheck() {
		Context context = App.get();
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    if (!taskInfo.isEmpty()) {
	        ComponentName topActivity = taskInfo.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	        	appInBackground = true;
	        	notifyApplicationStateObservers();
	        	Log.i(TAG, "app going into background"); 
	        }
	    }
	}
	
	/**
	 * Notify observers of app not being in background anymore.
	 * 
	 * @param activity The activity coming to the foreground
	 */
	public static void applicationToForegroundCheck(Activity activity) {
		foregroundActivity = new WeakReference<Activity>(activity);
		if (appInBackground) {
			appInBackground = false;
			Log.i(TAG, "app come back to foreground");
			notifyApplicationStateObservers();
		}
	}

	/**
	 * @return The activity that came to the foreground last, for windows such as dialogs
	 */
	public static Activity getForegroundActivity() {
		return foregroundActivity.get();
	}

	/** 
	 * Return if application is running in the background.
	 * 
	 */
	public static boolean isApplicationInBackground() {
		return appInBackground;
	}
	
	/**
	 * Notify registered observers of app going in background or coming back to foreground
	 * 
	 */
	private static void notifyApplicationStateObservers() {
		for (IAppStateObserver observer : applicationStateObservers) {
			if (observer != null) {
				observer.handleApplicationsStateChange(appInBackground);
			}
		}
	}
	
}
