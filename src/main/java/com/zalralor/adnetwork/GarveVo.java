/*
 * Wraps a Garvevo banner. The constructor reads networkID, subNetworkID, alias and domain from the
 * "parameters" child of the ad data and configures the banner view with them. It then adds the
 * view to the container and registers a callback that maps success and default ads to adReceived
 * and failure to adFailed. requestAd calls load on the banner, and destroy stops it before the
 * base class clears the container.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.zalralor.models.DataRow;

class GarveVo extends AdNetworkAbstract {
	static final String TAG = GarveVo.class.getName();
	
	private GarvevoBannerView garveVoView;
	private Integer networkId; 
	private Integer subNetworkID;
	private String alias;
	private String domain;
	
	GarveVo(Activity activity, DataRow adData) {
		super(activity);
		
		DataRow params = adData.getChild("parameters");
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value; nothing
		// here catches it, so it propagates out of the constructor and out of
		// AdNetworkHelper.getAdNetwork.
		networkId = Integer.parseInt(params.getValue("networkID"));
		subNetworkID = Integer.parseInt(params.getValue("subNetworkID"));
		alias = params.getValue("alias");
		domain = params.getValue("domain");
		
		// init ad banner
		Context context = activity;
		garveVoView = new GarvevoBannerView(context);
		// set layout params
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);

		garveVoView.setLayoutParams(new AbsListView.LayoutParams(lp));

		AdConfiguration config = garveVoView.getAdConfiguration();
		config.setAlias(alias);
		config.setDomain(domain);

		config.setNetworkId(networkId);
		config.setSubnetworkId(subNetworkID);
		
		config.setAdAnimation(AdAnimation.TOP_TO_BOTTOM);
		config.setRefreshInterval(30);
		// show ad
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
		        ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// addView with clp installs these params on the banner, so the container lays it out
		// wrap-content in both directions.
		adContainer.addView(garveVoView, clp);
		// Field initialisers run right after super() and before this body, so callback is already
		// non-null here.
		garveVoView.setViewCallback(callback);
	}

	private GarvevoBannerViewCallback callback = new GarvevoBannerViewCallback() {
		@Override
		public void onAdSuccess() {
			Log.i(TAG, "GarveVo onAdSuccess");
			adReceived();
		}
		@Override
		// notified when a default ad is loaded (e.g. PSA, transparent default, etc.)
		public void onAdDefault() {
			Log.i(TAG, "GarveVo onAdDefault");
		    // A default ad still counts as received, so the container is shown and no retry
		    // happens.
		    adReceived();
		}
		@Override
		public void onAdResize(ViewGroup.LayoutParams resizeParams) {
			Log.i(TAG, "GarveVo onAdDefault");
			//Do nothing
		}
		@Override
		public void onAdLeave() {
			Log.i(TAG, "GarveVo onAdLeave");
			//user has clicked off the app while ad is being displayed
		}
		@Override
		public void onAdResume() {
			Log.i(TAG, "GarveVo onAdResume");
		}
		@Override
		public void onAdSuspend() {
			Log.i(TAG, "GarveVo onAdSuspend");
			//user has pressed back button with app in focus
		}

	    @Override
	    public void onAdFailure() {
	    	Log.i(TAG, "GarveVo onAdFailure");
	    	// Feeds the base retry logic, which may call requestAd and so call load on the banner
	    	// again.
	    	adFailed();
	    }
	};
	
	//-------------------------------------------
	// PUBLIC METHODS
	//-------------------------------------------

	@Override
	public void requestAd() {
		super.requestAd();
		if (garveVoView != null) {
			garveVoView.load();
		}
	}
	
	@Override
	public void destroy() {
		garveVoView.stop();
		garveVoView = null;
		super.destroy();	
	}
}
