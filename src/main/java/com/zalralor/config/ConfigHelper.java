/*
 * Works out this install's app id, a hashed device id and a remote config URL, and keeps them in a
 * lazily built singleton that re-fetches the remote configuration whenever the app comes to the
 * foreground. The constructor runs initConfig first and then registers with App as a state
 * observer, so handleApplicationsStateChange can rely on configUrl. initConfigModel fetches on the
 * calling thread and stores the result under "dynamic_config". The observer path fetches in the
 * background, compares the result with the stored copy, and when it differs in the foreground it
 * saves it and offers to restart the app.
 */
package com.zalralor.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.exceptions.AppInitException;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.IAppStateObserver;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ConfigHelper implements IAppStateObserver {
    
    public final static String TAG = ConfigHelper.class.getName();
    /**
     * These three stay empty strings until initConfig fills them during construction.
     */
    private String deviceId = "";
    private String appId = "";
    private String configUrl = "";
    
    /**
     * Null until the first successful get(), and again after nullify().
     */
    private static ConfigHelper configHelper;
    private static final String DS = "/";
    
    /**
     * initConfig must run before registration, because the observer callback reads configUrl.
     */
    private ConfigHelper() throws AppInitException {
        initConfig();
        App.registerApplicationStateObserver(this);
    }
    
    /**
     * If the constructor throws, the error is logged and null is returned, and the next call tries
     * again.
     */
    public static ConfigHelper get() {
        if (configHelper == null)
            try {
                configHelper = new ConfigHelper();
            } catch (AppInitException e) {
                Log.e(TAG, "Application Config Initialization Exception", e);
            }
        
        return configHelper;
        
    }
    
    /**
     * The next get() builds a fresh instance and reruns initConfig.
     */
    public static void nullify() {
        configHelper = null;
    }

    
    private void initConfig() {
        final PreferenceManager prefMan = PreferenceManager.get();
        appId = App.get().getString(R.string.app_id);
        // For these two app ids, the resource value is replaced by the one stored under the
        // "moro_connect_appId" preference.
        if (appId.equals("1219") || appId.equals("10404")) {
        	appId = prefMan.getString("moro_connect_appId");
        }

        TelephonyManager tm = (TelephonyManager) App.get().getSystemService(
                Context.TELEPHONY_SERVICE);
        
        //The device id is derived from the imei, falling back to the android id.
        String legacyDeviceId = tm.getDeviceId();
        if(!Utils.isEmpty(legacyDeviceId))
        	deviceId = Strings.md5(legacyDeviceId, "ZalraLorApp");
        
        else{
	        //If we couldnt get imei, we generate the id with android id.
	        String id = Settings.Secure.getString(App.get().getContentResolver(),
	                Settings.Secure.ANDROID_ID);
	        // The android id is joined as id + "_" + appId before hashing, so one device gets a
	        // different id for each app id.
	        deviceId = Strings.md5(Strings.build(id, "_", appId), "ZalraLorApp");
        }
        
        // Debug override: a random 130-bit number written in base 32, which is at most 26
        // characters (130 / 5).
        if (Debug.RANDOM_DEVICE_ID)
            deviceId = new BigInteger(130, new SecureRandom()).toString(32);
        
        // The URL is base plus config path, then appId, raw device id and hashed id as
        // "/"-separated segments, e.g. ".../7/<raw>/<hash>" for appId "7".
        configUrl = Strings.build(R.string.base_url, R.string.dynamic_config_url, 
                DS, appId, DS, legacyDeviceId, DS, deviceId);
    }
    
    public String getDeviceId() {
        return deviceId;
    }
    
    public String getAppId() {
        return appId;
    }
    
    /**
     * Blocks the caller while fetching; on failure it only logs, so any stored config is left as
     * it was.
     */
    public void initConfigModel() {
        
        try {
            ConfigModel configModel = new ConfigModel(configUrl);
            FileSystemAccessor.get().putObjectToFile("dynamic_config", configModel);
        } catch (AppInitException e) {
            Log.e(TAG, "error fetching fresh tabs data");
        }
        
    }

    @Override
    public void handleApplicationsStateChange(boolean appInBackground) {
        

        
        Log.i(TAG, "handleApplicationsStateChange() refresh config data when coming back from background: " + appInBackground);
        //If App gets launched or comes from background
        if(!appInBackground){
        	
        	try{
        		
        		//Get the application context.
    			final Context context = App.get();
    			
    			
    			if( context != null ){        				
    				
    				Log.i(TAG, "retreive fresh configModel data");

	    			// The fetch runs off the main thread, with configUrl passed in as params[0].
	    			new AsyncTask <String,ConfigModel,ConfigModel> (){
	    				
	    				//Retrieves the new ConfigModel object and sets it on model.
	    				@Override
	    				protected ConfigModel doInBackground(String... params) {
	    					
	    					ConfigModel model;
	    					try {
	    						model = new ConfigModel(params[0]);
	    					} catch (AppInitException e) {
	    						Log.e(TAG, "", e);
	    						// Null tells onPostExecute that the fetch failed, so it does
	    						// nothing.
	    						model = null;
	    					}
	    					
	    					return model;
	    				}
	    				
	    				@Override
	    				protected void onPostExecute(ConfigModel configModel){
	    					if(configModel != null){
	    						
	    						// Runs on the main thread and writes only when a stored copy
	    						// already exists and differs; the first write comes from
	    						// initConfigModel.
	    						Object currentConfigObject = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
	    						if(currentConfigObject != null){
			    					ConfigModel currentConfigModel = (ConfigModel)currentConfigObject;
			    					if(!configModel.equals(currentConfigModel)){
			    						// Checked again because the app may have gone to the
			    						// background while the fetch ran.
			    						if(!App.isApplicationInBackground()){
			    							
			    							//Keep the new config in storage.
			    							FileSystemAccessor.get().putObjectToFile("dynamic_config", configModel);
			    							
							        		new AlertDialog.Builder(App.getForegroundActivity())
							                .setIcon(R.drawable.icon)
							                .setTitle(
							                        context.getString(R.string.reload_content_title))
							                .setMessage(
							                        context.getString(R.string.reload_content_message))
							                .setPositiveButton(R.string.yes,
							                        new DialogInterface.OnClickListener() {
							                            public void onClick(
							                                    DialogInterface dialog,
							                                    int whichButton) {
							                               
							                            	// Restart app.
							                    			Intent intent = context.getPackageManager()
							                    				.getLaunchIntentForPackage(context.getPackageName());
							                    			// NEW_TASK lets startActivity run from this context,
							                    			// and CLEAR_TOP drops the activities above the
							                    			// launch activity so the app restarts.
							                    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							                    			context.startActivity(intent);
							                            }
							                })
							                .setNegativeButton(R.string.no_thanks,
							                		new DialogInterface.OnClickListener() {
							                            // Declining only closes the dialog; the new config
							                            // is already saved.
							                            public void onClick(DialogInterface dialog, int whichButton) {
								                               dialog.dismiss();
							                            }
						                    })
						                .create().show();
			    						}
			    					}
	    						}
	    						
	    					}
	            		}
	    				
	    			}.execute(this.configUrl);
    				
    			}
    			
        		
        	}catch (Exception e) {
				// Catches only failures while setting up the task; exceptions inside the task's
				// callbacks are raised later, outside this block.
				Log.e(TAG, "Exception retrieving configuration remotely", e);
			}
        }
    }

}
