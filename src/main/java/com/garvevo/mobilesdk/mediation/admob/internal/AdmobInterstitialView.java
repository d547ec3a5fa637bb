/*
 * Adapts an AdMob interstitial to the SDK's AdView interface so the mediation layer can load it
 * like its own views. loadContent attaches the listener and, unless the AdMob configuration's
 * fail-load flag is set, requests the ad on the UI thread using the request held in that
 * configuration. The listener then drives the rest: on receipt it reports an impression and shows
 * the interstitial, on presentation it reports a view and signals a successful load, and on
 * failure or dismissal it informs the callback. setAdViewCallback must be called before
 * loadContent, since every listener path and the fail-load branch use the callback.
 */
package com.garvevo.mobilesdk.mediation.admob.internal;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * Implements an AdView which supports mediation with AdMob.
 *
 */
public class AdmobInterstitialView extends InterstitialAd implements AdView {

	private static final LogUtil LOGGER = LogUtil.getInstance(AdmobInterstitialView.class);
	/**
	 * Supplies the animation, the refresh interval and the delivery ID sent with each report, and
	 * is replaced by refresh.
	 */
	private com.garvevo.mobilesdk.model.internal.Ad mediationConfig;
	private MediationReporter reporter;
	private AdViewCallback adViewCallback;
	private Context context;
	private AdConfiguration adConfiguration;
	private Activity activity;

	/**
	 * This listener is registered in loadContent. Callbacks that take a view get null, except
	 * onPresentScreen, which passes this interstitial.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onDismissScreen(Ad ad) {
			LOGGER.d("onDismissScreen");
			adViewCallback.onInterstitialDismiss(null);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			LOGGER.d("onFailedToReceiveAd");
			reporter.reportError(context, adConfiguration, mediationConfig
					.getDeliveryID());
			adViewCallback.adViewDidFailLoading(null, new Exception(
					"Failed to load AdMob ad, error code: " + errorCode));
		}

		@Override
		public void onLeaveApplication(Ad ad) {
			LOGGER.d("onLeaveApplication");
		}

		@Override
		public void onPresentScreen(Ad ad) {
			LOGGER.d("onPresentScreen");
			reporter.reportView(context, adConfiguration, mediationConfig
					.getDeliveryID());
			// Success is signalled only once the interstitial is on screen, not when the ad data
			// arrives in onReceiveAd.
			adViewCallback.adViewDidLoad(AdmobInterstitialView.this);
		}

		@Override
		public void onReceiveAd(Ad ad) {
			LOGGER.d("onReceivedAd");
			reporter.reportImpression(context, adConfiguration, mediationConfig
					.getDeliveryID());
			
			// The interstitial is shown as soon as it arrives, and its presentation leads to
			// onPresentScreen, which completes the load.
			show();
		}

	};
	

	/**
	 * Constructs an AdmobInterstitialView.
	 * 
	 * @param activity
	 *            the current activity
	 * @param adConfiguration
	 *            the ad configuration
	 * @param mediationConfig
	 *            the configuration to be used when loading
	 * @param networkMonitor
	 *            reporting will be reported to this object
	 */
	public AdmobInterstitialView(Activity activity, AdConfiguration adConfiguration,
			com.garvevo.mobilesdk.model.internal.Ad mediationConfig, NetworkMonitor networkMonitor) {
		// This needs a non-null AdMob configuration on adConfiguration. Only its ad unit ID is
		// used here; the request is read later in loadContent.
		super(activity, adConfiguration.getAdmobConfiguration().getAdUnitId());
		context = activity;
		reporter = new MediationReporter(networkMonitor,
				MediationPartnerId.ADMOB.name());
		this.activity = activity;
		this.adConfiguration = adConfiguration;
		this.mediationConfig = mediationConfig;
	}

	@Override
	public AdAnimation getAdAnimation() {
		return mediationConfig.getAnimation();
	}

	@Override
	public AdStatus getAdStatus() {
		return AdStatus.SUCCESS;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return adViewCallback;
	}

	@Override
	public Integer getRefreshInterval() {
		return mediationConfig.getRefreshInterval();
	}

	@Override
	public boolean isViewable() {
		
		return true;
	}

	@Override
	public void loadContent(int containerHashcode) {
		setAdListener(adListener);
		
		// With the fail-load flag set, failure is reported at once and no AdMob request is made.
		if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
			adViewCallback.adViewDidFailLoading(null, new Exception());
		} else {
			// runOnUiThread runs loadAd directly when already on the UI thread and posts it
			// otherwise, so loadContent may be called from a background thread.
			activity.runOnUiThread(new SafeRunnable() {
				@Override
				public void safeRun() {
					loadAd(adConfiguration.getAdmobConfiguration()
							.getAdRequest());
				}
			});
		}
	}



	@Override
	public void onAddedToParent(ViewGroup parent) {
		// Empty implementation, not applicable
		
	}

	@Override
	public void setAdViewCallback(AdViewCallback adViewCallback) {
		this.adViewCallback = adViewCallback;
	}

	@Override
	public void setViewable(boolean viewable) {
		// Empty implementation, not applicable
		
	}

	protected void onDetachedFromWindow() {
		stopLoading();
	}

	@Override
	public void setExpandingEnabled(boolean expandingEnabled) {
		// Empty implementation, not applicable		
	}

	@Override
	public void setClickingEnabled(boolean enabled) {
		// Empty implementation, not applicable
	}

	@Override
	public void refresh(
			com.garvevo.mobilesdk.model.internal.Ad mediationConfig) {
		// This only swaps the configuration and requests no new ad, but later reports and getters
		// use the new delivery ID, animation and interval.
		this.mediationConfig = mediationConfig;		
	}

	@Override
	public void onRemovedFromAdContainer() {
		// Empty implementation, not applicable
	}

	@Override
	public com.garvevo.mobilesdk.model.internal.Ad getMediationConfig() {
		return mediationConfig;
	}

	@Override
	public boolean canStop() {
		return true;
	}

	
}
