package com.garvevo.mobilesdk.mediation;

import android.app.ActivityManager;
import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.lang.ref.WeakReference;

/**
 * ActivityFinishReporter periodically checks the top visible activity and notifies if the given one is not visible anymore.
 */
public class ActivityFinishReporter {
	
	/** Activity finished listener interface. */
	public interface OnActivityFinishedListener {
		
		/** Notify that the activity has finished. */
		void finished();
	}
	
	private static final LogUtil LOGGER = LogUtil.getInstance(ActivityFinishReporter.class);
	/**
	 * Weak reference, so the polling loop does not keep the context alive. Once the context is
	 * collected, the loop ends without notifying the listener.
	 */
	private WeakReference<Context> weakContext;
	
	/**
	 * Create new ActivityFinishReporter.
	 * 
	 * @param context Application execution context that is used to get running activities.
	 */
	public ActivityFinishReporter(Context context) {
		weakContext = new WeakReference<Context>(context);
	}
	
	/**
	 * Starts listening for an activity to finish.
	 * 
	 * @param activityName The name of the activity to monitor.
	 * @param listener The callback to be notified when the activity has finished.
	 */
	public void listenForFinish(final String activityName, final OnActivityFinishedListener listener) {
		SafeAsyncTask<Void, Void> task = new SafeAsyncTask<Void, Void>() {
			
			/** {@inheritDoc} */
			protected Void doInBackground(final Void... params) {
				LOGGER.d("Starting monitoring the activity state.");
				
				ActivityManager.RunningTaskInfo currnetTask;
				String currentActivity = null;
				String lastActivity;
				
				// Polls every 500 ms. The loop exits only when the previous sample was
				// activityName and the current top activity differs, i.e. the activity was seen on
				// top and then left. If it never reaches the top, polling goes on.
				do {
					lastActivity = currentActivity;
					
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged and polling continues.
						LOGGER.e("Sleep interrupted.", e);
					}

					Context context = weakContext.get();
					if (context == null) {
						return null;
					}
					
					ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					currnetTask = manager.getRunningTasks(1).get(0);
					currentActivity = currnetTask.topActivity.getClassName();
				} while (!activityName.equals(lastActivity) || lastActivity.equals(currentActivity));
				
				LOGGER.d("Notifying activity dismiss.");
				// Called from doInBackground, not from the thread that called listenForFinish.
				listener.finished();
				return null;
			}
			
		};
		task.execute();
	}

}
