/*
 * GCM callback service for the library's registration and message events. Registration changes
 * pass the token to ServerUtilities, which reports it to the backend. Each message turns into one
 * status-bar notification that opens NotificationServicePopup with the message's extras. Errors
 * are logged, and non-recoverable ones are also shown as a toast through the handler.
 */
package com.zalralor.app_1588.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalralor.app_1588.NotificationServicePopup;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Versions;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG_ = GCMIntentService.class.getName();
	
	/**
	 * Created together with the service, so runnables posted here run on the looper of the thread
	 * that built the service.
	 */
	private Handler handler = new Handler();

	public GCMIntentService() {
		super(Config.SENDER_ID);
	}


	/**
	 * Method called on device registered
	 **/
	@Override
	public void onRegistered(Context context, String registerId) {
		ServerUtilities.register(context, registerId);
	}

	@Override
	public void onUnregistered(Context context, String registerId) {
		ServerUtilities.unregister(context, registerId);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onMessage(Context context, Intent intent) {
		try{
			// If the intent has no extras, getExtras() returns null and the NullPointerException
			// lands in the catch below; an absent key just gives a null string.
			String message = intent.getExtras().getString(Config.C2DM_MESSAGE_EXTRA);
			String title =  intent.getExtras().getString(Config.C2DM_TITLE_EXTRA);
			String action = intent.getExtras().getString(Config.C2DM_ACTION_EXTRA);
			String queueId = intent.getExtras().getString(Config.C2DM_QUEUE_ID);			
			
			String appName = getString(R.string.app_name);
			
		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		    mBuilder.setContentTitle(context.getString(R.string.content_download));
		    mBuilder.setWhen(System.currentTimeMillis());
		    mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		    mBuilder.setAutoCancel(true);
		    // Set Icon
		    mBuilder.setSmallIcon(R.drawable.notification_icon);
		    
		    // The large icon is set only on Honeycomb or later and while App.get() is non-null;
		    // the platform's large-icon width serves as the target size.
		    if (Versions.minHoneycomb() && App.get() != null) {
		        Resources res = context.getResources();
		        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
		        
		        Bitmap largeIcon = GraphicsHelper.getScaledBitmap(R.drawable.icon, height);
		        mBuilder.setLargeIcon(largeIcon);
		    }
		    
		    CharSequence notificationText = String.format(getString(R.string.push_notification_from), appName);
		    mBuilder.setTicker(notificationText);
		    mBuilder.setContentTitle(notificationText);
		    mBuilder.setContentText(message);

			Intent noteIntent = null;

				noteIntent = new Intent(context, NotificationServicePopup.class);
				noteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				noteIntent.putExtra(IntentExtras.get("message"), message );
				noteIntent.putExtra(IntentExtras.get("title"), title );
				noteIntent.putExtra(IntentExtras.get("action"), action );
				noteIntent.putExtra(IntentExtras.get("queueId"), queueId );
				// Carries the same TAG_.hashCode() value that is used as the notification id
				// below.
				noteIntent.putExtra(IntentExtras.get("id"), TAG_.hashCode());

			PendingIntent contentIntent;
			// Request code 0 and the same target mean every message reuses one PendingIntent slot.
			// Before KitKat its extras are updated in place; from KitKat on, the old one is
			// cancelled and a new one is created.
			if (Versions.preKitKat())
				contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			else
				contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			mBuilder.setContentIntent(contentIntent);

			NotificationManager notificationMan = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is fixed, so each new message replaces the previous notification instead of
			// adding another.
			notificationMan.notify(TAG_.hashCode(), mBuilder.build());
		}catch(Exception e){
			// Any failure while building or posting is only logged, and no notification appears.
			Log.e(TAG_, "", e);
		}
	}
	
	@Override
	public void onError(Context context, final String errorId) {
		// The toast is posted to the handler rather than shown directly from the callback thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG_, "Received error: " + errorId);
				MoroToast.makeText( Strings.build(new String[]{ getString(R.string.push_error) , "\n\n" , errorId} ),  Toast.LENGTH_LONG);
			}
		});
		
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG_, "Received recoverable error: " + errorId);
		// Logs only, then leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}
}
