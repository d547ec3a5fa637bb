/*
 * Shows a series of ads in a frame. Each ad the provider delivers is first added invisibly and
 * loaded, then swapped in for the shown ad once it has loaded, sometimes with an animation, and
 * the next refresh is then scheduled on a main-thread handler. The shown view, the loading view,
 * the status passed with the next request and the stopped flag are shared by every callback, and
 * the identity checks on the two views make late events from replaced ads harmless. Provider and
 * ad view callbacks may arrive on any thread and are moved onto the main thread before they touch
 * this state. Refreshing pauses while the shown ad is expanded, playing video or cannot stop.
 */
package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.adprovider.AdProviderException;
import com.garvevo.mobilesdk.adprovider.QueuedGarvevoProvider;
import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.controller.animation.AdAnimator;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.mraid.HtmlFileRepository;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.offlinetracking.OfflineEventsReporter;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

/**
 * The banner the application places in its layout. {@link #load()} fetches an ad for the placement set in
 * {@link #getAdConfiguration()} and shows it once it has loaded, then fetches the next one after the refresh
 * interval; {@link #stop()} ends this. The application hears of it through a {@link GarvevoBannerViewCallback}.
 * The banner must be made with an Activity.
 */
public class GarvevoBannerView extends FrameLayout {

	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoBannerView.class);
	/**
	 * Height used before the banner has been laid out: 50 dip, so at density 2.0 the request asks
	 * for 100 px.
	 */
	private static final int DEFAULT_HEIGHT_DIP = 50;

	/** The application context the SDK's services run with, and its monitors. */
	private static Context sdkContext;
	/**
	 * Replaced only when initSdk sees a new application context; each banner's provider is built
	 * with the instance current at its construction.
	 */
	private static Monitors monitors;

	private final AdConfiguration adConfiguration;
	private final AdProvider adProvider;
	/**
	 * Bound to the main looper, so the refresh runnable and every posted callback run on the UI
	 * thread, whichever thread made the banner.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdAnimator adAnimator = new AdAnimator();
	private GarvevoBannerViewCallback viewCallback;
	/**
	 * The ad on screen; loadingAdView below is the one loading hidden behind it. There is at most
	 * one of each, because a newer loading ad removes the older one.
	 */
	private AdView currentAdView;
	private AdView loadingAdView;
	/**
	 * Sent with the next request: DISPLAY_SUCCESS after a show, DOWNLOAD_ERROR after a provider
	 * error and DISPLAY_ERROR after a failed load.
	 */
	private PreviousAdDisplayStatus previousStatus = PreviousAdDisplayStatus.DISPLAY_FIRST_AD;
	private boolean stopped;

	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// While the shown ad refuses to stop, the fetch is put off by another full interval
			// instead of being dropped.
			if (currentAdView != null && !currentAdView.canStop()) {
				scheduleRefresh(currentAdView);
			} else {
				requestNextAd();
			}
		}
	};

	public GarvevoBannerView(Context context) {
		super(context);
		// Must run before the provider is made, because it sets the static monitors the provider
		// receives.
		initSdk(context);
		adConfiguration = new AdConfiguration(applicationName(context));
		adConfiguration.setPlacementType(PlacementType.INLINE);
		adProvider = new QueuedGarvevoProvider(monitors);
	}

	/**
	 * Synchronized so that banners made at the same time do not set the services up twice. The
	 * cache server is started on every call, while the block below runs only for a new application
	 * context, such as on the first banner.
	 */
	private static synchronized void initSdk(Context context) {
		Context application = context.getApplicationContext();
		UserAgentProvider.init(context);
		LocalizedTextsProvider.init(application);
		PersistenceClient.connect(application);
		if (CacheServer.getInstance() == null) {
			CacheServer.init(application);
		}
		CacheServer.getInstance().start();
		// Compared by identity, so calls with the same application context skip the cleanup and
		// the monitor creation.
		if (sdkContext != application) {
			sdkContext = application;
			monitors = new Monitors(application);
			OfflineEventsReporter.init(application, monitors);
			new HtmlFileRepository(application).cleanOldFiles();
			CacheCleaner.initCleaner();
			CacheCleaner.clean(application);
		}
	}

	private static String applicationName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		// The label shown to users is used as the application name of the configuration.
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	/** The placement's settings; the application sets the alias, domain, network and subnetwork ids. */
	public AdConfiguration getAdConfiguration() {
		return adConfiguration;
	}

	public void setViewCallback(GarvevoBannerViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	/** Fetches and shows an ad, and keeps refreshing it. */
	public void load() {
		// Clearing the flag lets callbacks act again, and requestNextAd drops any pending refresh,
		// so a repeated call fetches at once.
		stopped = false;
		requestNextAd();
	}

	/** Stops fetching ads and removes the ones shown. */
	public void stop() {
		stopped = true;
		// The refresh is cancelled first so none fires during teardown. Nulling both fields below
		// makes later events from these views fail the identity checks.
		handler.removeCallbacks(refreshRunnable);
		adProvider.destroy();
		removeAdView(loadingAdView);
		removeAdView(currentAdView);
		loadingAdView = null;
		currentAdView = null;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Once stopped, becoming visible must not resume the provider.
		if (stopped) {
			return;
		}
		if (visibility == VISIBLE) {
			adProvider.resume();
		} else {
			adProvider.pause();
		}
	}

	private void requestNextAd() {
		handler.removeCallbacks(refreshRunnable);
		// Measured again on every request, since the banner may have been laid out or moved since
		// the last one.
		adProvider.setAdSize(containerDimensions());
		adProvider.getNextAd(adConfiguration, getContext(), onAdCallback, previousStatus);
	}

	private MRAIDController.Dimensions containerDimensions() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		MRAIDController.Dimensions dimensions = new MRAIDController.Dimensions();
		int[] location = new int[2];
		getLocationOnScreen(location);
		dimensions.x = location[0];
		dimensions.y = location[1];
		// Before layout the width is 0, so the screen width and the default height are used
		// instead.
		dimensions.width = getWidth() > 0 ? getWidth() : metrics.widthPixels;
		dimensions.height = getHeight() > 0 ? getHeight() : (int) (DEFAULT_HEIGHT_DIP * metrics.density);
		return dimensions;
	}

	private void scheduleRefresh(AdView shown) {
		handler.removeCallbacks(refreshRunnable);
		if (stopped) {
			return;
		}
		// The shown ad's own interval wins over the configured one. Values are in seconds, so 30
		// posts the refresh after 30000 ms, and null or 0 schedules nothing.
		Integer interval = shown != null && shown.getRefreshInterval() != null ? shown.getRefreshInterval()
				: adConfiguration.getRefreshInterval();
		if (interval != null && interval > 0) {
			handler.postDelayed(refreshRunnable, interval * 1000L);
		}
	}

	private void onMainThread(Runnable runnable) {
		// Runs inline when already on the main thread, so there the effect is immediate; otherwise
		// it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	private final AdProvider.OnAdCallback onAdCallback = new AdProvider.OnAdCallback() {
		@Override
		public void onAd(final AdView adView) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					// An ad that arrives after stop() is discarded and not shown.
					if (stopped) {
						removeAdView(adView);
						return;
					}
					removeAdView(loadingAdView);
					loadingAdView = adView;
					adView.setAdViewCallback(new BannerAdViewCallback(adView));
					if (adView instanceof View) {
						// the view loads in place, unseen until it is shown
						((View) adView).setTag(GarvevoBannerView.this.hashCode());
						addHidden((View) adView);
					}
					adView.loadContent(GarvevoBannerView.this.hashCode());
				}
			});
		}

		@Override
		public void onKeep(final Ad mediationConfig) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					if (currentAdView != null) {
						currentAdView.refresh(mediationConfig);
					}
					scheduleRefresh(currentAdView);
				}
			});
		}

		@Override
		public void onError(final AdProviderException cause) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					LOGGER.w("No ad: " + cause.getMessage());
					previousStatus = PreviousAdDisplayStatus.DOWNLOAD_ERROR;
					if (viewCallback != null) {
						viewCallback.onAdFailure();
					}
					// Null makes the retry use the configured interval.
					scheduleRefresh(null);
				}
			});
		}
	};

	/**
	 * Makes the loaded ad current, clears loadingAdView and retires the old ad.
	 */
	private void show(AdView adView) {
		final AdView old = currentAdView;
		currentAdView = adView;
		loadingAdView = null;
		previousStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;

		if (adView instanceof View) {
			View view = (View) adView;
			// Does nothing if onAd already attached the view; it only becomes visible here.
			addHidden(view);
			view.setVisibility(VISIBLE);
			adView.onAddedToParent(this);

			AdAnimation animation = adView.getAdAnimation() != null ? adView.getAdAnimation() : adConfiguration.getAdAnimation();
			// Animates only from a distinct old view with a real animation, and removes the old ad
			// when the animation ends; otherwise the old ad goes at once. Both branches skip
			// removal when the same ad is shown again.
			if (old instanceof View && old != adView && animation != null && animation != AdAnimation.NONE) {
				adAnimator.animate(view, (View) old, animation, new AdAnimator.AnimationEndedCallback() {
					@Override
					public void onAnimationEnded() {
						removeAdView(old);
					}
				});
			} else if (old != adView) {
				removeAdView(old);
			}
		} else if (old != adView) {
			removeAdView(old);
		}

		if (viewCallback != null) {
			// An ad with DEFAULT status is reported as a default ad, not as a success.
			if (AdStatus.DEFAULT.equals(adView.getAdStatus())) {
				viewCallback.onAdDefault();
			} else {
				viewCallback.onAdSuccess();
			}
		}
		scheduleRefresh(adView);
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the view in layout so it can load at full width. Views that
	 * already have a parent are left where they are.
	 */
	private void addHidden(View view) {
		if (view.getParent() == null) {
			view.setVisibility(INVISIBLE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Null-safe. It detaches the view from whatever parent holds it, tells the ad it was removed,
	 * and destroys MRAID views.
	 */
	private void removeAdView(AdView adView) {
		if (adView == null) {
			return;
		}
		if (adView instanceof View) {
			View view = (View) adView;
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		adView.onRemovedFromAdContainer();
		if (adView instanceof MRAIDView) {
			((MRAIDView) adView).destroy();
		}
	}

	/**
	 * Hears what happens to one ad view, and passes it on to the application.
	 */
	private class BannerAdViewCallback implements AdViewCallback {
		/**
		 * The view this callback belongs to, compared with loadingAdView and currentAdView to
		 * ignore events from replaced ads.
		 */
		private final AdView adView;

		BannerAdViewCallback(AdView adView) {
			this.adView = adView;
		}

		@Override
		public void adViewDidLoad(AdView loaded) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					// A load event from an ad that has since been replaced is ignored.
					if (adView == loadingAdView) {
						show(adView);
					}
				}
			});
		}

		@Override
		public void adViewDidFailLoading(View view, final Exception e) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					if (adView != loadingAdView) {
						return;
					}
					LOGGER.w("The ad failed to load: " + e);
					loadingAdView = null;
					removeAdView(adView);
					previousStatus = PreviousAdDisplayStatus.DISPLAY_ERROR;
					Ad ad = adView.getMediationConfig();
					// A failed mediation partner triggers an immediate request, which carries
					// DISPLAY_ERROR; other failures are reported and retried after the interval.
					if (ad != null && AdType.MEDIATION.equals(ad.getAdType()) && !stopped) {
						// the mediation waterfall goes on with the next partner or the default ad
						requestNextAd();
					} else {
						if (viewCallback != null) {
							viewCallback.onAdFailure();
						}
						scheduleRefresh(null);
					}
				}
			});
		}

		@Override
		public void onLeave() {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					if (viewCallback != null) {
						viewCallback.onAdLeave();
					}
				}
			});
		}

		@Override
		public void adViewDidShow(View view) {
		}

		@Override
		public void adViewDidHide(View view) {
		}

		@Override
		public void adViewDidClose(View view) {
			resumed();
		}

		@Override
		public void onInterstitialDismiss(View view) {
			resumed();
		}

		@Override
		public void adViewDidResize(View view, final int width, final int height) {
			// Non-positive sizes are ignored and the layout is kept.
			if (width <= 0 || height <= 0) {
				return;
			}
			onMainThread(new Runnable() {
				@Override
				public void run() {
					// Null when the banner has no layout params; the application is still told,
					// with null.
					ViewGroup.LayoutParams params = getLayoutParams();
					if (params != null) {
						params.width = width;
						params.height = height;
						setLayoutParams(params);
					}
					if (viewCallback != null) {
						viewCallback.onAdResize(params);
					}
				}
			});
		}

		@Override
		public void adViewDidExpand(View view) {
			// Expanding suspends refresh until the ad is closed.
			suspended();
		}

		@Override
		public void addViewToDummyLayout(final View view) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					addHidden(view);
				}
			});
		}

		@Override
		public void removeViewFromDummyLayout(final View view) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					// Removed only while still this banner's child and not visible, so a shown ad
					// is never taken out this way.
					if (view.getParent() == GarvevoBannerView.this && view.getVisibility() != VISIBLE) {
						removeView(view);
					}
				}
			});
		}

		@Override
		public void adViewStartedVideoPlayback(View view) {
			suspended();
		}

		@Override
		public void adViewFinishedVideoPlayback(View view) {
			resumed();
		}

		/**
		 * Cancels the pending refresh; nothing reschedules it until resumed() runs for the shown
		 * ad.
		 */
		private void suspended() {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(refreshRunnable);
					if (viewCallback != null) {
						viewCallback.onAdSuspend();
					}
				}
			});
		}

		private void resumed() {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					if (viewCallback != null) {
						viewCallback.onAdResume();
					}
					// Only the shown ad restarts the timer, so a resume from a replaced ad cannot
					// schedule a refresh.
					if (adView == currentAdView) {
						scheduleRefresh(adView);
					}
				}
			});
		}
	}
}
