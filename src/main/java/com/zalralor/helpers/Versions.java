package com.zalralor.helpers;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * Allows you to check if the device OS is greater than a given version
 * 
 */
public class Versions {	
	public static final String TAG = Versions.class.getName();
	
	/**
	 * Check if the current version is lower than the latest version available.
	 * 
	 * @return true if the current version is lower than the latest version, otherwise false.
	 */
	public static boolean compareVersion(String currentVersion, String latestVersion) {
		// Each part is left-padded to 4 characters and compared as text: "1.9" gives "   1   9",
		// which sorts below "   1  10". Parts longer than 4 digits are not trimmed. "1.0" sorts
		// below "1.0.0", because the shorter string is a prefix.
		int offset = 4;
		String s1 = normalisedVersion(currentVersion, ".", offset);
		String s2 = normalisedVersion(latestVersion, ".", offset);
		int cmp = s1.compareTo(s2);
		
		return ( cmp < 0 );
	}
	
	/**
	 * Normalises a version string so that it can be compared as text.
	 * 
	 * @param 	version 	the version number to normalise
	 * @param 	sep 		version delimiter ("." or "-" etc)
	 * @param 	maxWidth 	the width each version part is padded to
	 * 
	 * @return	the version string to compare
	 */
	public static String normalisedVersion(String version, String sep, int maxWidth) {
		// LITERAL keeps "." from meaning "any character". Trailing empty parts are dropped by
		// split.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	    StringBuilder sb = new StringBuilder();
	    for (String s : split) {
	        sb.append(String.format("%" + maxWidth + 's', s));
	    }
	    
	    return sb.toString();
	}
	
	public static int get() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean minFroyo() {
		return (get() >= Build.VERSION_CODES.FROYO);
	}
	
	public static boolean minGingerbread() {
		return (get() >= Build.VERSION_CODES.GINGERBREAD);
	}
	
	public static boolean minHoneycomb() {
		return (get() >= Build.VERSION_CODES.HONEYCOMB);
	}
	
	public static boolean preHoneycomb() {
		// Raw API levels: 11 is Honeycomb, 14 is ICS, 16–18 are Jelly Bean and 19 is KitKat.
		return (get() < 11);
	}
	
	public static boolean preICS() {
		return (get() < 14);
	}

	public static boolean isICS() {
		return (get() == 14 || get() == 15);
	}
	
	public static boolean preJellyBean() {
		return (get() < 16);
	}
	
	public static boolean isJellyBean() {
		return (get() >= 16 && get() <= 18);
	}
	
	public static boolean preKitKat() {
		return (get() < 19);
	}
	
	public static boolean isKitKat() {
		return (get() == 19);
	}
}
