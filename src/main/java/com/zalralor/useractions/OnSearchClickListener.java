/*
 * Starts the activity's search when the network is up, and otherwise shows a short offline toast
 * at the bottom. When a controller was given, it is passed in the app-data bundle under the
 * controller extra key.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class OnSearchClickListener extends MoroActionListener {

	private String controller; // optional controller to filter the search on

	public OnSearchClickListener(Activity activity) {
		super(activity);
	}
	
	public OnSearchClickListener(Activity activity, String controller) {
		super(activity);
		this.controller = controller;
	}

	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		} else {
			// Stays null without a controller, so the search is launched with no app data.
			Bundle appData = null;
			
			if (!Utils.isEmpty(controller)) {
				appData = new Bundle();
				appData.putString(IntentExtras.get("controller"), controller);
			}
			
			activity.startSearch(null, false, appData, false);
		}		
	}
}
