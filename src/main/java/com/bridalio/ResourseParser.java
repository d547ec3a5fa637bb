package com.bridalio;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Finds the library's resources by name in the app that bundles it. ChannelLauncher sets it up; every screen of
 * the library uses parcelHelper.
 */
public class ResourseParser {

	static ResourseParser parcelHelper;

	private final Resources resources;
	private final String packageName;

	private ResourseParser(Activity activity) {
		resources = activity.getResources();
		packageName = activity.getPackageName();
	}

	public static void createParcelHelper(Activity activity) {
		parcelHelper = new ResourseParser(activity);
	}

	public int getLayoutId(String name) {
		return resources.getIdentifier(name, "layout", packageName);
	}

	public int getItemId(String name) {
		return resources.getIdentifier(name, "id", packageName);
	}

	public int getAnimationId(String name) {
		return resources.getIdentifier(name, "anim", packageName);
	}
}
