/*
 * Ad network that reads integer siteID and zone values from the "parameters" child of the ad data
 * and makes the container visible. Any exception while reading is logged, and the object is still
 * built. requestAd and destroy only defer to the base behaviour.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

class MOcean extends AdNetworkAbstract {
	static final String TAG = MOcean.class.getName();
	
	private int adSite;
	private int adZone;
	
	MOcean(Activity activity, DataRow adData) {
		super(activity);
		
		try {
			DataRow params = adData.getChild("parameters");
			adSite = params.getInt("siteID");
			adZone = params.getInt("zone");
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int width = Utils.getDeviceWidth();
			adContainer.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void requestAd() {
		super.requestAd();
	}
}
