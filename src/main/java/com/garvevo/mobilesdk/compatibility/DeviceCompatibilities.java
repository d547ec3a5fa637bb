package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tells which optional features the device has; the answers are looked up once.
 */
public class DeviceCompatibilities {

	public enum Features {
		IS_ADOBE_FLASHPLAYER_READY
	}

	private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";
	private static final Map<Features, Boolean> FEATURES = new EnumMap<Features, Boolean>(Features.class);

	public static synchronized boolean hasFeature(Context context, Features feature) {
		Boolean result = FEATURES.get(feature);
		if (result == null) {
			switch (feature) {
			case IS_ADOBE_FLASHPLAYER_READY:
				result = isInstalled(context, FLASH_PLAYER_PACKAGE);
				break;
			default:
				result = false;
			}
			FEATURES.put(feature, result);
		}
		return result;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
