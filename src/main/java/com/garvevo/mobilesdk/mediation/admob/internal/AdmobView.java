/*
 * Adapts an AdMob banner to the SDK's AdView interface for mediation. The banner size and ad unit
 * ID come from the AdMob configuration at construction. loadContent attaches the listener and
 * requests the ad on the UI thread with the request held in that same configuration. The listener
 * reports an impression for every received ad, but it resolves the load only for the first one,
 * guarded by isLoaded. It also maps failure, full-screen presentation and dismissal onto the
 * callback. setAdViewCallback must be called before loadContent because the listener dereferences
 * the callback.
 */
package com.garvevo.mobilesdk.mediation.admob.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Implements an AdView which supports mediation with AdMob.
 * 
 */
public class AdmobView extends AdView implements com.garvevo.mobilesdk.view.internal.AdView {

	private static final LogUtil LOGGER = LogUtil.getInstance(AdmobView.class);
	private com.garvevo.mobilesdk.model.internal.Ad mediationConfig;
	private MediationReporter reporter;
	private AdViewCallback adViewCallback;
	private Activity activity;
	/**
	 * Helper variable used to track whether the ad has been loaded.
	 */
	private boolean isLoaded = false;
	private AdConfiguration adConfiguration;

	/**
	 * Every callback here passes this banner itself to adViewCallback.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onDismissScreen(Ad ad) {
			LOGGER.d("onDismissScreen");
			adViewCallback.adViewDidClose(AdmobView.this);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			LOGGER.d("onFailedToReceiveAd");
			reporter.reportError(getContext(), adConfiguration, mediationConfig
					.getDeliveryID());
			adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception(
					"Failed to load AdMob ad, error code: " + errorCode));
			stopLoading();
		}

		@Override
		public void onLeaveApplication(Ad ad) {
			LOGGER.d("onLeaveApplication");
		}

		@Override
		public void onPresentScreen(Ad ad) {
			LOGGER.d("onPresentScreen");
			// A full-screen presentation from the banner is reported as an expansion, and its
			// dismissal in onDismissScreen as a close.
			adViewCallback.adViewDidExpand(AdmobView.this);
		}

		@Override
		public void onReceiveAd(Ad ad) {
			LOGGER.d("onReceivedAd");
			reporter.reportImpression(getContext(), adConfiguration,
					mediationConfig.getDeliveryID());

			// isLoaded makes only the first received ad resolve the load. For example, three
			// onReceiveAd calls give three impression reports but only one adViewDidLoad and one
			// view report.
			if (!isLoaded) {
				isLoaded = true;
				// The fail-load flag is checked only here, after AdMob has delivered an ad. The
				// load then counts as failed, and since isLoaded is already true, later receipts
				// do not call the callback again.
				if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
					adViewCallback.adViewDidFailLoading(AdmobView.this,
							new Exception("Failed to load AdMob ad."));
				} else {
					adViewCallback.adViewDidLoad(AdmobView.this);
					reporter.reportView(getContext(), adConfiguration,
							mediationConfig.getDeliveryID());
				}
			}
		}
	};

	/**
	 * Constructs an AdmobView.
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
	public AdmobView(Activity activity, AdConfiguration adConfiguration,
			com.garvevo.mobilesdk.model.internal.Ad mediationConfig, NetworkMonitor networkMonitor) {
		// Both the size and the ad unit ID must be set in the AdMob configuration before
		// construction, because the AdMob view takes them here.
		super(activity, adConfiguration.getAdmobConfiguration().getAdSize(),
				adConfiguration.getAdmobConfiguration().getAdUnitId());
		this.reporter = new MediationReporter(networkMonitor,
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
		// This is always SUCCESS. The real load outcome reaches the caller through adViewCallback
		// instead.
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
		
		// runOnUiThread runs loadAd directly when already on the UI thread and posts it otherwise,
		// so loadContent may be called from a background thread.
		activity.runOnUiThread(new SafeRunnable() {
			@Override
			public void safeRun() {
				loadAd(adConfiguration.getAdmobConfiguration()
						.getAdRequest());
			}
		});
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

	@Override
	protected void onDetachedFromWindow() {
		// Stops any pending AdMob load when the banner leaves the window.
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
