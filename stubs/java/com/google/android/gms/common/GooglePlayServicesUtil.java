/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves: the services
 * here are the stand-ins in stubs/java (Google Maps), so they are always available. Only the members
 * the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services error " + errorCode)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
