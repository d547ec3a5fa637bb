package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which optional features the device has: the one there is, whether the Flash player is installed.
 */
public class DeviceCompatibilities {

	public enum Features {
		IS_ADOBE_FLASHPLAYER_READY
	}

	private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";

	public static boolean hasFeature(Context context, Features feature) {
		try {
			context.getPackageManager().getPackageInfo(FLASH_PLAYER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
