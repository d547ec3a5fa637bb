package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Scans a QR code with the Barcode Scanner app (its SCAN intent); when the app is missing its store
 * page is opened. The result comes back to onActivityResult with REQUEST_CODE.
 */
public final class IntentIntegrator {
	public static final String TAG = IntentIntegrator.class.getName();

	public static final int REQUEST_CODE = 0x0000c0de;

	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

	private IntentIntegrator() {
	}

	public static void initiateQRCodeScan(Context context, Activity activity) {
		Intent intent = new Intent(SCANNER_PACKAGE + ".SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
			} catch (ActivityNotFoundException noStore) {
				Log.w(TAG, "No barcode scanner and no store to get one");
			}
		}
	}

	/** @return the scan's result for a REQUEST_CODE result (empty when cancelled), else null */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
		}
		return new IntentResult(null);
	}
}
