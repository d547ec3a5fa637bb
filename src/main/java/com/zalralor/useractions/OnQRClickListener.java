/*
 * Opens the QR launch screen when the action runs, starting it from the activity held by the base
 * listener.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.qrcodes.QRLaunch;
import com.zalralor.helpers.App;

public class OnQRClickListener extends MoroActionListener {

	public OnQRClickListener(Activity activity) {
		super(activity);
	}
	
	public void execute(){
		Intent intent = new Intent(App.get(), QRLaunch.class);
		activity.startActivity(intent);
	}

}
