/*
 * Collects stateless static helpers for device and account lookups, network and storage checks,
 * screen size and density conversions, string and collection tests, file copying and login-state
 * checks. Most methods reach platform services through the context returned by App.get(), so that
 * context must be ready before they are called. The screen helpers build on each other:
 * getDeviceHeight subtracts a density-based status bar estimate, and getPreviewAvatarHeight and
 * deviceSizeConversion scale from those sizes. Every field is static final, so no call leaves
 * state behind and each call queries the system afresh.
 */
package com.zalralor.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Vals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Log tag holding the fully qualified class name, used for the errors logged by copyFile,
	 * ensureFileExists and readStream and for the verbose trace in dips.
	 */
	public static final String TAG =  Utils.class.getName();
	
	/**
	 * Approximate status bar heights in pixels, chosen by getStatusBarHeight from the display
	 * density; any density other than low, medium, high or xhigh gets STATUS_BAR_HEIGHT_DEFAULT.
	 */
	private static final int STATUS_BAR_HEIGHT_DEFAULT = 33,
								STATUS_BAR_HEIGHT_LDPI = 19,
								STATUS_BAR_HEIGHT_MDPI = 25,
								STATUS_BAR_HEIGHT_HDPI = 38,
								STATUS_BAR_HEIGHT_XHDPI = 50,
								STATUS_BAR_HEIGHT_XXHDPI = 33,
								STATUS_BAR_HEIGHT_TV = 33;
		
	/**
	 * Gets the primary email associated with this device
	 * 
	 * @return email or empty string if no email found
	 */
	public static String getPrimaryEmail() {
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(App.get()).getAccounts();
		// Accounts of every type are scanned in the order AccountManager returns them, and the
		// first name that fully matches the email pattern wins.
		for(Account account : accounts) {
			if(emailPattern.matcher(account.name).matches()){
				return account.name;
			}
		}
		return "";
	}

	/**
	 * Check if a particular intent is available
	 */
	public static boolean isIntentAvailable(String action, Uri uri) {
		PackageManager packageManager = App.get().getPackageManager();
		Intent intent = new Intent(action, uri);
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones an implicit startActivity can resolve to.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		
		// Only packages that expose a launcher activity are seen, so a package installed without
		// one reports false; the name comparison ignores case.
		Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = App.get().getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : pkgAppsList) {
			if(info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		
		return installed;
	}

	/**
	 * True only when every bit of styleToCheck is set. Bits 0b0110 checked against 0b0010 give
	 * 0b0010, so true; checked against 0b0011 the mask still gives 0b0010, so false. A check of 0
	 * is always true.
	 */
	public static boolean isStyleOn(int styleBits, int styleToCheck) {
		return styleToCheck == (styleBits & styleToCheck);
	}
	
	public static void sleep(int milliseconds){
		try {			
			// The sleep may end early if the thread is interrupted, and the caller is not told.
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		// don't care if interrupted
		}
	}
	
	public static boolean hasExtraValue(Bundle extras, String extrasToken, String value) {		
		// The short token is expanded to the real extras key through IntentExtras.get. Null extras
		// or a missing key give false, and the match is exact and case sensitive.
		String fullKey = IntentExtras.get(extrasToken);
		return ( extras != null
				&& extras.getString(fullKey) != null
				&& extras.getString(fullKey).equals(value) );
	}
		
	public static boolean isCameraAvailable(){
		return App.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
				App.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
	
	public static boolean isNetworkUp() {
	    ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // True when any active network is connected; false when no network is active at all.
	    return ( netInfo != null && netInfo.isConnected() );
	}
	
	public static boolean isWifi() {
	    ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // This asks for the Wi-Fi network only, so it is false on a connected mobile network even
	    // while isNetworkUp is true.
	    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return ( netInfo != null && netInfo.isConnected() );
	}
	
	public static boolean isAvailableOffline(String section) {
		boolean available = false;
		
		// Matching is by substring, so any section name that contains one of these words, such as
		// UserProfileEdit, is blocked. The toast appears each time false is returned.
		if (section.contains("WebActivity") || section.contains("UserAccount")
				|| section.contains("UserProfile") || section.contains("Livestream")
				|| section.contains("Store") || section.contains("Links") 
				|| section.contains("Videos") || section.contains("Ustream")
				|| section.contains("Playlist") || section.contains("SportsSchedule")
				|| section.contains("SportsStandings") || section.contains("Roster")
				|| section.contains("TopUsers")) {
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
		}
		else {
			available = true;
		}	
		
		return available;
	}
	
	/**
	 * Constructs the class name (right now, just the subpackage name) to be used when launching via Intent
	 * 
	 * @param cls
	 * @return
	 */
	public static String prependSubPkgName(String cls) {
		// Strings.removeSpaces runs before matching, and the first matching branch wins, so the
		// order matters. NewsVideos hits contains("News") and becomes news.NewsVideos, not
		// videos.NewsVideos. Some branches need an exact name, so AttendeesList gets no prefix.
		// Names that match nothing come back without a prefix.
		cls = Strings.removeSpaces(cls);
		StringBuilder sb = new StringBuilder(cls);
		if( cls.equals("Attendees") ) {
			sb.insert(0, "attendees.");
		} 
		else if( cls.contains("Badges") ) {
			sb.insert(0, "badges.");
		} 
		else if( cls.equals("FanWall") 
				|| cls.contains("Comments") ) {
			sb.insert(0, "fanwall.");
		} 
		else if( cls.contains("Features") ) {
			sb.insert(0, "features.");
		} 
		else if( cls.equals("Categories") ) {
			sb.insert(0, "categories.");
		} 
		else if( cls.equals("Home") ) {
			sb.insert(0, "home.");
		} 
		else if( cls.equals("InteractiveMapPreload") ) {
			sb.insert(0, "interactivemap.");
		} 
		else if( cls.contains("Directory") 
				|| cls.contains("Items")
				|| cls.contains("Speakers")
				|| cls.contains("Extras") ) {
			sb.insert(0, "items.");
		} 
		else if( cls.contains("Locations") 
				|| cls.contains("Venues") ) {
			sb.insert(0, "locations.");
		} 
		else if( cls.equals("MailingList") ) {
			sb.insert(0, "mailinglist.");
		} 
		else if( cls.contains("Menus") ) {
			sb.insert(0, "menus.");
		} 
		else if( cls.contains("Music") 
				|| cls.contains("Discography") ) {
			sb.insert(0, "music.");
		} 
		else if( cls.contains("News") 
				|| cls.contains("Twitter") ) {
			sb.insert(0, "news.");
		} 
		else if( cls.contains("Photos") 
				|| cls.contains("Photocards") ) {
			sb.insert(0, "photos.");
		} 
		else if( cls.contains("Polls") ) {
			sb.insert(0, "polls.");
		} 
		else if( cls.contains("QR") ) {
			sb.insert(0, "qrcodes.");
		} 
		else if( cls.equals("RecentActivity") ) {
			sb.insert(0, "recentactivity.");
		} 
		else if( cls.equals("Roster") 
				|| cls.contains("Sports") ) {
			sb.insert(0, "sports.");
		} 
		else if( cls.equals("TopUsers") ) {
			sb.insert(0, "topusers.");
		} 
		else if( cls.contains("Tour") 
				|| cls.contains("Sessions") ) {
			sb.insert(0, "tour.");
		} 
		else if( cls.equals("UserAccount") 
				|| cls.equals("UserProfile") 
				|| cls.contains("Message") 
				|| cls.contains("Friends") ) {
			sb.insert(0, "user.");
		} 
		else if( cls.contains("Videos") 
				|| cls.equals("Ustream")
				|| cls.equals("Playlist")
				|| cls.equals("Livestream") ) {
			sb.insert(0, "videos.");
		}

		return sb.toString();
	}
	
	/**
	 * 
	 * @return either Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT
	 */
	public static int getScreenOrientation(){
		Resources rez = App.get().getResources();
		int orientation = rez.getConfiguration().orientation;
		
		// when the configuration reports Configuration.ORIENTATION_UNDEFINED,
		// fall back to comparing the display dimensions
		if(orientation <= Configuration.ORIENTATION_UNDEFINED) {
		    DisplayMetrics dm = rez.getDisplayMetrics();		    
		    // Width must strictly exceed height for landscape, so a square display falls back to
		    // portrait.
		    if(dm.widthPixels > dm.heightPixels){
		        orientation = Configuration.ORIENTATION_LANDSCAPE;
		    }
		    else {
		    	orientation = Configuration.ORIENTATION_PORTRAIT;
		    }
		}
		return orientation;
	}
	
	/**
	 * When Accelerometer rotation is OFF and requesting Auto Rotation, keep it off and revert to Portrait mode
	 * @param activity
	 */
	public static void accelerometerCheck(Activity activity){
	    // If Auto rotate is OFF then keep it off and switch to Portrait mode
	    int accelerometerRotationON = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); // 0 for off and 1 for on
	    if(accelerometerRotationON == 0){
	        // Portrait is requested only when it isn't already the requested orientation.
	        if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	    }
	    else // Re-enable Auto Rotate
	    {
	        // UNSPECIFIED returns the choice of orientation to the system, which undoes an earlier
	        // forced portrait.
	        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    }
	}

	public static int getPreviewAvatarHeight(float heightPercentage){
		int deviceHeight = Utils.getDeviceHeight();
		// The height after the status bar is scaled by the fraction, truncated and capped at 400
		// px. 800 px with 0.25 gives 200; 1920 px with 0.25 gives 480, which is capped to 400.
		return Math.min((int) (deviceHeight * heightPercentage), 400);
	}
	
    public static int getRotation() {
        WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        // Returns one of the Surface.ROTATION_* constants for the default display.
        return display.getRotation();
    }
    
	public static int getDeviceHeight(){
		WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		// The reported height minus the status bar estimate: 800 px at DENSITY_HIGH gives 800 - 38
		// = 762.
		int deviceHeight = dm.heightPixels - Utils.getStatusBarHeight(dm.densityDpi);
		return deviceHeight;
	}
	
	/**
	 * Approximate status bar height in pixels for the given screen density.
	 */
	private static int getStatusBarHeight(int densityDpi){
		int statusBarHeight = STATUS_BAR_HEIGHT_DEFAULT;
		switch(densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				statusBarHeight = STATUS_BAR_HEIGHT_LDPI;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				statusBarHeight = STATUS_BAR_HEIGHT_MDPI;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				statusBarHeight = STATUS_BAR_HEIGHT_HDPI;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				statusBarHeight = STATUS_BAR_HEIGHT_XHDPI;
				break;
		}
		
		return statusBarHeight;
	}
	
	public static int getDeviceWidth(){
		WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Full width in pixels; unlike getDeviceHeight, nothing is subtracted.
		return dm.widthPixels;
	}
	
	public static boolean isLandscapeMode(){
		return getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

    /**
     * Check if the string value is numeric.
     * 
     * @param val the input test string
     * @return true if the input string is a numeric value otherwise false
     */
    public static boolean isNumeric(final String val) {
    	boolean numeric = false;
    	
    	try {
    		// Accepts only whole numbers in long range, with an optional sign. "42" and "-7" pass,
    		// while "1.5", " 42", "", null and a 20-digit value all make parseLong throw and give
    		// false.
    		Long.parseLong(val);
    		numeric = true;
    	}
    	catch(Exception e) {}
    	
        return numeric;
    }

    public static boolean isEmpty(final String val) {
        // Strings made only of whitespace count as empty, so "  " is empty.
        return ( val == null || val.trim().length() <= 0 );
    }

    public static boolean isEmpty(final List<?> list) {
        return ( list == null || list.isEmpty() );
    }

    public static boolean isEmpty(final Hashtable<?,?> table) {
        return ( table == null || table.isEmpty() );
    }
    
    public static boolean isEmpty(final HashMap<?,?> map) {
        return ( map == null || map.isEmpty() );
    }
    
    /**
     * 
     * @param orig - file to copy
     * @param copy - new copy will be at this location
     * @return true if copied successfully, otherwise false if the missing or error copying.
     */
	public static boolean copyFile(String orig, String copy) {
		boolean copied = false;
		try {
			// The source is decoded into a bitmap and re-encoded as PNG, so the copy holds PNG
			// data rather than the original bytes. If decoding fails, decodeFile returns null, and
			// the exception that follows is caught and gives false.
			Bitmap bitmap = BitmapFactory.decodeFile(orig);
			OutputStream outstream = new FileOutputStream(copy);			
			final boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			outstream.close();
			if (success) {
				copied = true;
			}
		} 
		catch (Exception e) {
			Log.e(TAG, "", e);
		}

		return copied;
	}
	
	
	public static boolean ensureFileExists(String path) {
		// A file that already exists returns true with no other check.
		boolean created = true;
		
		File file = new File(path);
		if (!file.exists()){			
			// The first path segment must already exist. For "/sdcard/app/a.png" the search from
			// index 1 finds the slash at 7, so "/sdcard" is checked. "a.png" or "/a.png" has no
			// second slash and gives false.
			int secondSlash = path.indexOf("/", 1);
			if(secondSlash < 1) {
				created = false;
			}
			else {
				String directoryPath = path.substring(0, secondSlash);
				File directory = new File(directoryPath);
				if(!directory.exists()) {
					created = false;
				}
				else {
					// Missing intermediate directories are created before the file. The result of
					// mkdirs is not checked, so a failure there shows up as an IOException or as
					// false from createNewFile.
					file.getParentFile().mkdirs();
					try {
						created = file.createNewFile();
					} 
					catch (IOException e) {
						Log.e(TAG, "", e);
						created = false;
					}
				}
			}
		}
		
		return created;
	}
	
	public static boolean isTrue(final String val) {
		// Only "1" and "true" in any case count as true. isFalse covers null, blank, "0" and
		// "false", so a value such as "yes" is neither true nor false.
		return (!isEmpty(val) && (val.equals("1") || val.equalsIgnoreCase("true")));
	}
	
	public static boolean isFalse(final String val) {
		return (isEmpty(val) || val.equals("0") || val.equalsIgnoreCase("false"));
	}
	
	/**
	 * Valid if both string are not null and they are the same. Case sensitive.
	 * 
	 * @param a any string
	 * @param b the other string
	 * 
	 * @return true if both string are not null and they are the same. Case sensitive.
	 */
	public static boolean isEqual(String a, String b) {
		return ((a != null) && (b != null) && a.equals(b));
	}
	
	/**
	 * Generate a unique media filename based on the current date and time, which provides no conflict of the media filename.
	 * 
	 * @return the generated media filename
	 * */
	public static String generateMediaFileName() {
		Date date = new Date();
		// The timestamp is precise to the second and uses the default time zone. The path is the
		// external storage root, then the app name from ConfigManager, then the timestamp with
		// .png. No directory is created here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		String filepath = Strings.build(Environment.getExternalStorageDirectory().toString(), "/", ConfigManager.get().getAppName(),"/"); 
		String filename = Strings.build(sdf.format(date), ".png");	
		String fullfilepath = Strings.build(filepath, filename);
		
		return fullfilepath;
	}
	
	// Checks if external storage is available for reading
	public static boolean isStorageMounted() {
	    String state = Environment.getExternalStorageState();
	    // Read-only media also counts as mounted, so true does not mean the storage is writable.
	    return ( Environment.MEDIA_MOUNTED.equals(state) 
	    			|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) );
	}
	
	
	public static String readStream(InputStream is) {
		String text = "";
		
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			
			// Reads one byte at a time until end of stream, and toString decodes the bytes with
			// the platform default charset. On IOException everything read so far is dropped and
			// an empty string is returned.
			int i = is.read();
			while(i != -1) {
				bo.write(i);
				i = is.read();
			}
			
			text = bo.toString();
		}
		catch (IOException e) {
			Log.e(TAG, "", e);
		}
		
		return text;
	}
	
	public static int dips(int pix){
		float density = App.get().getResources().getDisplayMetrics().density;
		// Divides by the density scale and truncates: 301 px at density 2.0 gives 150.5, returned
		// as 150.
		float dips = pix / density;
		
		Log.v(TAG, Strings.build("pix to dips conversion: ", String.valueOf(pix), " to ", String.valueOf(dips)));
		
		return (int) dips;
	}
	
	public static int pix(int dips){
		float density = App.get().getResources().getDisplayMetrics().density;
		// Multiplies by the density and truncates: 10 dips at 1.5 gives 15, and 3 dips at 1.5
		// gives 4.5, returned as 4.
		float pix = dips * density;

		return (int) pix;
	}

	public static Point deviceSizeConversion(Point p){
		return deviceSizeConversion(p, true);
	}
    
    /**
     * 
     * @param p navigationIcon point to be converted to device's screen size
     * @param inDips 
     * @return
     */
    public static Point deviceSizeConversion(Point p, boolean inDips){
		float percVar;
		
		// The scale factor is the smaller of getDeviceHeight and getDeviceWidth (height on a tie),
		// in dips when inDips is set, divided by Vals.DESIGN_DIMS.x. Both coordinates share the
		// factor and are rounded, so factor 1.5 maps (10, 21) to (15, 32).
		if(getDeviceHeight() > getDeviceWidth()){
        	percVar = (float) (inDips ? dips(getDeviceWidth()) : getDeviceWidth()) / Vals.DESIGN_DIMS.x;
        }
        else {
        	percVar = (float) (inDips ? dips(getDeviceHeight()) : getDeviceHeight()) / Vals.DESIGN_DIMS.x;
        }
		
		int newX = Math.round(p.x * percVar);
		int newY = Math.round(p.y * percVar);
		    	
    	return new Point(newX, newY);
    }
    
	public static void shortVibrate(){
		Context context =  App.get();
		// Does nothing when App.get() returns null; otherwise vibrates for 50 ms.
		if( context != null ){
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
		}
	}
	
	/**
	 * 
	 * @param triggerResId - preference key of the service token
	 * @param expTimeResId - preference key of the token's expiry timestamp
	 * @return true if the token is set and has not expired
	 */
	public static boolean isLoggedIn(final String triggerResId, final String expTimeResId) {
		boolean loggedIn = false;
		try {
			PreferenceManager prefMan = PreferenceManager.get();
			// A missing or non-numeric expiry makes parseLong throw, and the catch then gives
			// false. So a token counts only when its expiry is stored, parses and has not passed.
			Long expTimestamp = Long.parseLong(prefMan.getString(expTimeResId));
			String token = prefMan.getString(triggerResId);
			if(!Utils.isEmpty(token) && !DateUtil.hasExpired(expTimestamp)) {
				loggedIn = true;
			}
		}
		catch (Exception e) {
			// if something breaks (e.g. parsing), just return false
		}
		return loggedIn;
	}
	
	public static boolean isLoggedIn() {
		PreferenceManager prefMan = PreferenceManager.get();
		// True if either stored boolean flag is set or either token and expiry pair is still
		// valid. The single | between the two groups evaluates both sides, so the token checks run
		// even when a flag is already true.
		return (prefMan.getBoolean("isLoggedInTwitter")
				|| prefMan.getBoolean("isLoggedInFacebook"))
				| (isLoggedIn("renren_token", "renren_exp")
				|| isLoggedIn("weibo_token", "weibo_exp"));
	}
}
