package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the activity when its error dialog is confirmed or cancelled. */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
