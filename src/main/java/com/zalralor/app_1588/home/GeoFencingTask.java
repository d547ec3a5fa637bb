/*
 * Fetches the geofence list from the configured URL, hands it to a location-monitoring helper, and
 * alerts the user when a fence fires. The alert is a dialog and, if the app is in the background,
 * also a notification. The constructor registers the task as an app-state observer, so every
 * return to the foreground runs execute again. Message 3 is sent to the target after each fetch,
 * on success or error. Tracking events are fire-and-forget GET requests on their own threads.
 */
package com.zalralor.app_1588.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.geofencing.GeoFence;
import com.zalralor.app_1588.geofencing.GeoFenceListener;
import com.zalralor.app_1588.geofencing.GeoFencingHelper;
import com.zalralor.app_1588.geofencing.GeoFencingModel;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.IAppStateObserver;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import java.util.ArrayList;

//----------------------------------------------------------------------------------
class GeoFencingTask extends HomeTaskAbstract implements IAppStateObserver {
//----------------------------------------------------------------------------------
	
	final static String TAG = GeoFencingTask.class.getName();
	
	private GeoFencingHelper helper;
	private NotificationManager notificationMan;
	
//	================================================================================
	GeoFencingTask(AbstractActivityII activity, Handler target) {
//	================================================================================
		
		super(activity, target);
			
		notificationMan = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Registered at construction, so foreground transitions call handleApplicationsStateChange
		// from then on.
		App.registerApplicationStateObserver(this);
	}
	
//	================================================================================
	@Override
	public void execute() {
//	================================================================================
		
		Log.i(TAG, "Retrieving GeoFencing data...");
		
		// The refresh is tracked before the fetch starts.
		track("refresh-fences");
		
		String url = confMan.getGeoFencingUrl(); 
		
		DataAccess dataAccess = DataAccess.newInstance();
		dataAccess.getFreshData(url, "GeoFencing", new OnGeoFencingDataReadyListener());
	}
	
//	================================================================================
	@Override
	public void destroy() {
//	================================================================================
		
		if (helper != null) {
			// The helper is created only on the first non-empty fetch, so it may still be null
			// here.
			helper.destroy();
		}
	}
	
//	================================================================================
	private void completeTask() {
//	================================================================================
		
		Message msg = Message.obtain(target, 3);
		msg.sendToTarget();
	}
	
//	================================================================================
	@SuppressLint("InlinedApi")
	private void showGeoFenceNotification(GeoFence geoFence) {
		
		try {
			// The fence id must parse as an int. It serves as both the notification id and the
			// PendingIntent request code, so each fence gets its own entry. A non-numeric id
			// throws NumberFormatException, which is caught below, and no notification is shown.
			int geoFenceId = Integer.parseInt(geoFence.getId());
			String message = geoFence.getMessage();
			
			NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(activity);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			
			// The large icon is set only on Honeycomb or later, scaled to the platform's
			// large-icon width.
			if(Versions.minHoneycomb()) {

				final Resources res = activity.getResources();
				final int notificationIconWidth = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
				Bitmap b = GraphicsHelper.getScaledBitmap(R.drawable.icon, notificationIconWidth);
				mBuilder.setLargeIcon(b);
			}
			
			mBuilder.setTicker(message);
			mBuilder.setContentTitle(activity.getResources().getString(R.string.location));
			mBuilder.setContentText(message);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			mBuilder.setAutoCancel(true);
			
			Intent notificationIntent = new Intent(activity, Home.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing Home instance at the top instead
			// of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// set intent so it does not start a new activity
			PendingIntent contentIntent = PendingIntent.getActivity(activity, geoFenceId, notificationIntent, 0);
			mBuilder.setContentIntent(contentIntent);
			
			// Add as notification
			notificationMan.notify(geoFenceId, mBuilder.build());
		}
		catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
	}
	
	//	================================================================================
	private Dialog createGeoFenceDialog(final GeoFence geoFence) {
	//================================================================================
		
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.location)
			.setMessage(geoFence.getMessage())
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface clickedDialog, int which) {

					String geoFenceUrl = geoFence.getUrl();
					// A fence with no URL just closes on OK.
					if(!Utils.isEmpty(geoFenceUrl)) {
						
						new LaunchActionHelper(activity, geoFenceUrl, "RecentActivity").run();
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface clickedDialog, int which) {

						// Cancelling also dismisses the dialog, so the dismiss listener below runs
						// for OK and Cancel alike.
						clickedDialog.cancel();
					}
				})
			.create();
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override public void onDismiss(DialogInterface dismissedDialog) {
						
				// Closing the dialog removes the matching notification, which uses the same
				// numeric id.
				notificationMan.cancel(Integer.parseInt(geoFence.getId()));
			}});
		
		return dialog;
	}
	
//	================================================================================
	private void track(final String val) {
//	================================================================================

		ThreadFactory.newThread(new Runnable() { @Override public void run() {

			// The URL is built from the category "Geofence" and the event string, for example
			// "refresh-fences".
			final String url = confMan.getTrackingLoggerUrl("Geofence", val);
			
			HttpClient httpClient = HttpClient.get();
			httpClient.makeHttpGetRequestGetString(url);
			
		}}, Strings.build(TAG, "->", "trackPush()")).start();
	}
	
//	================================================================================
	/**
	 * @param appInBackground
	 *            Whether or not the application has transitioned into the background.
	 *            False indicates that the application has transitioned into
	 *            the foreground, in which case the geo fencing data is refreshed.
	 */
	// ================================================================================
	@Override
	public void handleApplicationsStateChange(boolean appInBackground) {
		// ================================================================================

		Log.i(TAG, "handleApplicationsStateChange() refresh geo data when coming back from background: " + appInBackground);

		// A move to the background does nothing. Only a return to the foreground refetches.
		if(!appInBackground) {
			// refresh geo as app is now in foreground
			execute();
		}
	}

//	================================================================================
	private class OnGeoFencingDataReadyListener extends OnDataReadyAdapter {
	//================================================================================
	
		@Override
		public void onDataReady(Object data) {
		//================================================================================
		
			GeoFencingModel dataModel = (GeoFencingModel) data;
			
			ArrayList<GeoFence> geoFences = dataModel.getGeoFences();
			
			// A null or empty list leaves the helper untouched, and the task still completes.
			if (geoFences != null && geoFences.size() > 0) {
				
				// The helper is created and updated on the handler's thread. completeTask below
				// runs before this posted runnable.
				handler.post(new Runnable() { @Override public void run() {

					GeoFenceListener listener = new GeoFenceListener() {

						@Override
						public void showDialog(GeoFence geoFence) {
							
							// Only show dialog if geo fencing is enabled
							final boolean geoFencingEnabled = GeoFencingTask.this.prefMan.getBoolean("geofencing_enabled", true);
							
							// Defaults to true. When it is disabled, neither the dialog nor the
							// notification appears.
							if(geoFencingEnabled) {
								
								// The dialog and the notification are decided separately, so a
								// backgrounded app can get both, or only the notification if the
								// activity is finishing.
								if(!activity.isFinishing()) {
									createGeoFenceDialog(geoFence).show();
									track(String.format("alert-fired-%s", geoFence.getId()));
								}
							
								if(App.isApplicationInBackground()) {
									
									showGeoFenceNotification(geoFence);
								}
							}
						}
						
						@Override
						public void enterFence(GeoFence geoFence) {
							
							// Entering a fence only sends a tracking event, named with the fence
							// id.
							track(String.format("didStartMonitoringForRegion-%s", geoFence.getId()));
						}
						
						@Override
						public void exitFence(GeoFence geoFence) {
							Log.d(TAG, "exitFence: " + geoFence.getId());
						}
					};
					
					// The helper is reused across refreshes and keeps the listener from its first
					// creation. Listeners built on later refreshes are not passed to it.
					if (helper == null) {
						helper = new GeoFencingHelper(activity, listener);
					}

					// Each refresh replaces the fence list and calls startLocationUpdates again.
					helper.setGeoFences(geoFences);
					helper.startLocationUpdates();
		
				}});
			}
			
			completeTask();
		}
		
		@Override
		public void onDataError(Exception e) {
		//================================================================================
		
			Log.e(TAG, "Error retreiving GEO fence data", e);
			// The error path also sends message 3, so the target hears back either way.
			completeTask();
		}
	}
}
