/*
 * Gets the system NotificationManager when the task runs and cancels all of this app's shown
 * notifications when the task is destroyed.
 */
package com.zalralor.app_1588.home;

import android.app.NotificationManager;
import android.content.Context;

import com.zalralor.framework.AbstractActivityII;

class NotificationManagerTask extends HomeTaskAbstract {

	static final String TAG = NotificationManagerTask.class.getName();

	private NotificationManager noteMan;

	NotificationManagerTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		noteMan = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void destroy() {
		// noteMan is set only in execute, so destroy depends on execute having run first.
		noteMan.cancelAll();		
	} 
}
