/*
 * Checks at startup whether a newer build of the app is published and, if one is, asks the user
 * whether to fetch it. execute decides whether to check at all. DetermineCurrentVersionTask then
 * fetches a "<download url>,<latest version>" line on a worker thread, stores both parts in the
 * shared fields, and compares the latest version with the installed versionName on the UI thread.
 * A yes in AppUpdatePrompt runs GetNewVersionTask, which either downloads an .apk and opens the
 * installer or opens the URL in a viewer. The other endings, including errors, post message 3 to
 * the startup handler.
 */
package com.zalralor.app_1588.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes a remote call to verify that the locally
 * installed version of the application is the most
 * up-to-date, prompting the end-user if another
 * is available.
 */
class AppUpdateTask extends StartupTaskAbstract {
    static final String TAG = AppUpdateTask.class.getName();
    
    private ConfigManager confMan = ConfigManager.get();
    /**
     * Bound to the main looper so code running on AsyncTask worker threads can post toasts and
     * activity starts to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FragmentActivity activity;
    
    /**
     * Both are filled from the version response by the background task and read afterwards by
     * onPostExecute and GetNewVersionTask; they stay null until a response with at least two
     * comma-separated parts arrives.
     */
    private String latestVersion;
    private String downloadUrl;
    
    
    AppUpdateTask(FragmentActivity activity, Handler target) {
    	super(target);
		this.activity = activity;
    }
    
    public void execute() {
        boolean updateCheck = confMan.getValue(R.string.K_ANDROID_UPDATE_CHECK).equals("1");
        boolean versionCheck = Utils.isTrue(App.get().getString(R.string.check_version));
        // Either switch alone turns the check on: a config value of exactly "1", or a
        // check_version resource that Utils.isTrue accepts.
        if (updateCheck | versionCheck) {
        	(new DetermineCurrentVersionTask()).execute();
        } else {
        	Log.i(TAG, "No update check used");
            
    		// There is nothing to check, so startup moves on at once with the same message 3 that
    		// the other finishing branches send.
    		Message msg = Message.obtain(Main.getStartupHandler(), 3);
    		msg.sendToTarget();
        }
    }
    
    /**
     * Can be called from worker threads: the toast is posted to the main looper, while the message
     * is sent directly because a Handler accepts messages from any thread.
     */
    private void error(Exception e) {
        Log.e(TAG, "Unexpected error with version update", e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MoroToast.makeText(R.string.error_try_again, 1);
            }
        });
        
		Message msg = Message.obtain(Main.getStartupHandler(), 3);
		msg.sendToTarget();
    }
    
    private class DetermineCurrentVersionTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.i(TAG, "Performing version check....");
	                
				// The request URL is built from the launcher info URL and the app id.
				String url = Strings.build(new String[]{
	                App.get().getString(R.string.launcher_info_url),
	                App.get().getString(R.string.app_id)
	            });
	                
	            HttpClient httpClient = HttpClient.get();
	            String input = httpClient.makeHttpGetRequestGetString(url);
	                
	            // Response format: "<download url>,<latest version>"
	            String[] tokens = input.split(",");
	                
	            // For a body "x/app.apk,2.1", tokens[0] is "x/app.apk" and tokens[1] is "2.1";
	            // with fewer than two parts the fields keep their earlier values, so onPostExecute
	            // reports an error if no download URL was ever set.
	            if (tokens != null && tokens.length > 1) {
	                AppUpdateTask.this.downloadUrl = tokens[0];
	                AppUpdateTask.this.latestVersion = tokens[1];
	            }
			} catch (Exception e) {
				// Failures are only logged here; the still-empty downloadUrl then sends
				// onPostExecute down the error path.
				Log.e(TAG, "An unexpected error has occurred while checking the client's current version", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground; an empty download URL is checked before
			// any version comparison is made.
			if (Utils.isEmpty(AppUpdateTask.this.downloadUrl)) {
				error(new Exception("downloadUrl variable unexpectedly empty. Aborting."));
            } else if (needsUpdate() ) {
                Log.w(TAG, "Version check complete. Application needs update!");
                // Startup waits here; the prompt's buttons or its cancel decide which message is
                // sent next.
                new AppUpdatePrompt().show(activity.getSupportFragmentManager(), "app_update");
			} else {
				Log.i(TAG, "Version check complete. Application is up-to-date.");
	                
	    		Message msg = Message.obtain(Main.getStartupHandler(), 3);
	    		msg.sendToTarget();
			}
		}
	    
	    /**
	     * Compares the installed versionName with latestVersion through Versions.compareVersion,
	     * and takes its true result to mean an update is due; if the package lookup fails, the
	     * answer stays false and startup continues as if up-to-date.
	     */
	    private boolean needsUpdate() {
	        boolean updateNeeded = false;
	        
	        //Evaluate current version against the latest returned...
	        try {
	            Context ctx = App.get();
	            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	            String currentVersion = packageInfo.versionName;
	            
	            updateNeeded = Versions.compareVersion(currentVersion, latestVersion);
	        } catch (PackageManager.NameNotFoundException e) {
	            Log.e(TAG, "", e);
	        }
	        
	        return updateNeeded;
	    }
	}
    
    /**
     * Yes starts the download task; no and cancel (back key or a tap outside) both post message 3,
     * so a refusal just lets startup continue.
     */
    private class AppUpdatePrompt extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AlertDialog.Builder mParentDialog = new AlertDialog.Builder(activity);
			
			mParentDialog.setIcon(R.drawable.icon)
		    .setMessage(activity.getString(R.string.application_download_text))
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface pDialog, int whichButton) {
		            (new GetNewVersionTask()).execute();
		        }
		    }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface pDialog, int whichButton) {
		        	pDialog.dismiss();
		        	Log.w(TAG, "User rejected version update");
		    		Message msg = Message.obtain(Main.getStartupHandler(), 3);
		    		msg.sendToTarget();
		        }
		    });
			
			return mParentDialog.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			Message msg = Message.obtain(Main.getStartupHandler(), 3);
			msg.sendToTarget();
		}
    }
    
    private class GetNewVersionTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			final Intent resultIntent;
			try {
				Log.i(TAG, Strings.build(new String[]{"Application download url: ", downloadUrl}));
	             
	            // Any URL containing ".apk" anywhere is downloaded; any other URL is handed to
	            // whatever app views that URI.
	            if (downloadUrl.indexOf(".apk") > -1) {
	            	Log.i(TAG, "Downloading new .apk file...");
	            	URL url = new URL(downloadUrl);
	            	HttpURLConnection con = (HttpURLConnection) url.openConnection();
	            	con.setRequestMethod("GET");
	            	con.setDoInput(true);
	            	con.connect();
	            	
	            	// Takes the name after the last slash, so "x/y/app.apk" gives "app.apk"; with
	            	// no slash, lastIndexOf returns -1 and the whole URL becomes the name.
	            	String newApk = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
	            	String PATH = Environment.getExternalStorageDirectory() + "/download/";
	            	File file = new File(PATH);
	            	file.mkdirs();
	            	
	            	File outputFile = new File(file, newApk);
	            	FileOutputStream fos = new FileOutputStream(outputFile);
	            	InputStream is = con.getInputStream();
	            	
	            	// Copies the body 1024 bytes at a time until read returns -1 at the end of the
	            	// stream.
	            	byte[] buffer = new byte[1024];
	            	int len = 0;
	            	while ((len = is.read(buffer)) != -1) {
	            		fos.write(buffer, 0, len);
	            	}
	            	
	            	fos.close();
	            	is.close();
	            	con.disconnect();
	            	
	            	resultIntent = new Intent(Intent.ACTION_VIEW);
	            	// Points the installer at the file just written, using the package-archive
	            	// MIME type.
	            	resultIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + newApk)), "application/vnd.android.package-archive");
	            	Log.i(TAG, "Downloading complete. startActivityForResult() executing");
	            } else {
	            	Log.i(TAG, "Navigating to plain url for update (non-APK)...");
	            	resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
	            }
	            
	            // Activities are started on the main thread, so the intent is posted there; if it
	            // cannot start, a save-failed toast is shown and no startup message is sent.
	            handler.post(new Runnable() {
					@Override
					public void run() {
						try {
	        	            activity.startActivityForResult(resultIntent, 402);
						} catch (Exception e) {
	                        MoroToast.makeText(R.string.error_save_failed, 1);
	                        Log.e(TAG, "Unexpected error with version update. " + e.toString());
	            		}
					}
	            });
	        } catch (Exception e) {
	        	// Any download or intent-building failure goes through error, which shows a toast
	        	// and posts message 3.
	        	error(e);
	        }
			
			return null;
		}
    }
}
