/*
 * Shows a Greystripe interstitial through the shared GSSDK instance instead of a view of its own.
 * Unless the failLoad flag is set, loadContent starts a background task that polls isAdReady up to
 * three times, 2000 ms apart. It then either sends an error report and the failure callback, or
 * reports an impression, displays the ad, signals the load and reports a view. After display it
 * watches for the partner's ad activity to finish and forwards that as an interstitial dismiss.
 * The failure and dismiss callbacks pass null as the view.
 */
package com.garvevo.mobilesdk.mediation.greystripe.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.ActivityFinishReporter;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;
import com.greystripe.android.sdk.GSSDK;

public class GreystripeInterstitialView implements AdView{
	private static final LogUtil LOGGER = LogUtil.getInstance(GreystripeInterstitialView.class);
	/**
	 * Class name of the partner activity that displays the interstitial; ActivityFinishReporter
	 * watches for an activity with this name to finish.
	 */
	private static final String GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME = "com.greystripe.android.sdk.AdView";
	private static final long TIME_BETWEEN_RETRIES = 2000;
	private static final int RETRY_COUNT = 3;
	private AdViewCallback adViewCallback;
	private Activity context;
	private MediationReporter reporter;
	private Ad mediationConfig;
	private AdConfiguration adConfiguration;
	/**
	 * Built from the hosting activity and used only after a successful display.
	 */
	private ActivityFinishReporter activityFinishReporter;

	public GreystripeInterstitialView(Activity activity, AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) {
		this.context = activity;
		reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.name());
		this.context = activity;
		this.adConfiguration = adConfiguration;
		this.mediationConfig = mediationConfig;
		this.activityFinishReporter = new ActivityFinishReporter(activity);
	}
	
	@Override
	public void setAdViewCallback(AdViewCallback adViewCallback) {
		this.adViewCallback = adViewCallback;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return adViewCallback;
	}

	@Override
	public void loadContent(int containerHashcode) {
		// Every callback below runs on the task's background thread, and adViewCallback must be
		// set before loadContent because it is used without a null check.
		SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				GSSDK greystripeSDK = GSSDK.getSharedInstance();
				// The failLoad flag skips the readiness check and reports failure without calling
				// the reporter.
				if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
					adViewCallback.adViewDidFailLoading(null, new Exception());
				} else {
					loadInterstitial(greystripeSDK);
				}
				return null;
			}

			private void loadInterstitial(GSSDK greystripeSDK) {
				int numRetries = 0;
				try {
					// The check comes before each sleep, so an ad that is already ready shows with
					// no delay; otherwise up to three 2000 ms sleeps, about 6000 ms, pass before
					// the final check below.
					while (numRetries < RETRY_COUNT && !greystripeSDK.isAdReady()) {
						numRetries++;
						LOGGER.d("Retry for interstitial: " + numRetries);
						Thread.sleep(TIME_BETWEEN_RETRIES);
					}
					if (!greystripeSDK.isAdReady()) {
						LOGGER.d("Greystripe interstitial not ready. Notifying failure.");
						adViewCallback.adViewDidFailLoading(null, new Exception("Failed to receive Greystripe interstitial view."));
						reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
					} else {
						LOGGER.d("Greystripe interstitial ready, displaying.");
						// Order: impression report, display, load callback, dismiss monitoring,
						// then view report; monitoring begins only after displayAd has been
						// called.
						reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
						greystripeSDK.displayAd(context);
						adViewCallback.adViewDidLoad(GreystripeInterstitialView.this);
						startMonitoringInterstitialState();
						reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
					}
				} catch (InterruptedException e) {
					LOGGER.e("Sleep interrupted. ", e);
				}
			}
		};
		retryTask.execute();
	}

	/**
	 * Dismissal reaches the callback only through this listener, which runs when the named partner
	 * activity finishes.
	 */
	private void startMonitoringInterstitialState() {
		activityFinishReporter.listenForFinish(GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME,
				new ActivityFinishReporter.OnActivityFinishedListener() {
					@Override
					public void finished() {
						LOGGER.d("Notifying interstitial dismiss.");
						adViewCallback.onInterstitialDismiss(null);
					}
				});
	}

	@Override
	public AdAnimation getAdAnimation() {
		return mediationConfig.getAnimation();
	}

	@Override
	public Integer getRefreshInterval() {
		return mediationConfig.getRefreshInterval();
	}

	/**
	 * Status and viewability are constant, and clicking, expanding, parent and container changes
	 * are ignored.
	 */
	@Override
	public AdStatus getAdStatus() {
		return AdStatus.SUCCESS;
	}

	@Override
	public void setViewable(boolean viewable) {
		// IGNORE.
	}

	@Override
	public boolean isViewable() {
		return true;
	}

	@Override
	public void onAddedToParent(ViewGroup parent) {
		// IGNORE.
	}

	@Override
	public void setClickingEnabled(boolean enable) {
		// IGNORE.
	}

	@Override
	public void setExpandingEnabled(boolean enable) {
		// IGNORE.
	}

	/**
	 * Unlike the ignored setters, this replaces the stored config, so later animation, refresh
	 * interval and delivery id lookups use the new one.
	 */
	@Override
	public void refresh(Ad mediationConfig) {
		this.mediationConfig = mediationConfig;
	}

	@Override
	public void onRemovedFromAdContainer() {
		// IGNORE.
	}

	@Override
	public Ad getMediationConfig() {
		return mediationConfig;
	}

	@Override
	public boolean canStop() {
		return true;
	}
}
