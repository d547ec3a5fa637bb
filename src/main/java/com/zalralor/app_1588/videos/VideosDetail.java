/*
 * Shows the detail screen for one video. onCreate binds the header views and calls getDetail,
 * which fetches the record. onDataReady then hands the first row to detailsReady on the handler,
 * and detailsReady fills in the title, the counts, the tabs and the tap action of the media image.
 * For one configured app id, onStart also sets up a pre-roll ad view, and a tap then starts
 * waitForAd, which polls the adInitComplete and adInitError flags that the ad listeners set, while
 * onAdStopped itself plays the video. For locked items, a tap on the image opens the QR unlock
 * screen instead.
 */
package com.zalralor.app_1588.videos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.qrcodes.QRLaunch;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

import java.util.HashMap;

public class VideosDetail extends AbstractDetailActivity {

	public static final String TAG = VideosDetail.class.getName();
	
	private EnhancedMediaViewHolder vh = new EnhancedMediaViewHolder();
	private String description;
	private String buyUrl;
	
	private RelativeLayout windowContainer;
	private RelativeLayout adProgress;
	private AdView adView;
	
	private DataRow item;
	private VideosHelper helper;
	private Thread waitForAdThread;
	
	/**
	 * The ad listeners set both flags and waitForAd polls them from a background thread;
	 * adInitComplete stays true once the ad has stopped, so onStart does not build a second ad.
	 */
	private boolean adInitComplete = false;
	private boolean adInitError = false;
	
	/**
	 * Sets the base class's comment type and controller name before any lifecycle method runs.
	 */
	public VideosDetail() {
		super();
		commentType = "video";
		controller = "VideoDetailViewController";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videos_detail);
		
		configActionBar(getString(R.string.video));
		
		windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		adProgress = (RelativeLayout) findViewById(R.id.ad_progress);
		ViewBuilder.windowBackground(windowContainer);
		
		super.initBackground();
		super.initTabHost();
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		vh.titleWrapper = (RelativeLayout) findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaTitleBackground());
		// Stays hidden until detailsReady has a title to put in it.
		vh.titleWrapper.setVisibility(View.GONE);
		
		vh.title = (TextView) findViewById(R.id.title);
		vh.mediaImage = (ThreadedImageView) findViewById(R.id.media_image);
		
		// Here initAvatar runs with whatever imageUrl the base class already holds; detailsReady
		// runs it again once K_FULLSIZE is known.
		initAvatar();
		
		vh.statsContainer = (RelativeLayout) findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_background));
		
		vh.playImage = (ImageView) findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(GraphicsHelper.tintDrawableResource(R.drawable.ab_play_icon_light, Color.GRAY));
		vh.playCountTxt = (TextView) findViewById(R.id.play_count_text);
		
		vh.likeImage = (ImageView) findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(GraphicsHelper.tintDrawableResource(R.drawable.ab_like_icon_light, Color.GRAY));
		vh.likeCountTxt = (TextView) findViewById(R.id.like_count_text);
		
		vh.commentsImage = (ImageView) findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(GraphicsHelper.tintDrawableResource(R.drawable.ab_comment_icon_light, Color.GRAY));
		vh.commentCountTxt = (TextView) findViewById(R.id.comments_count_text);
		
		// With social features off, the comment count is hidden, and createTabs likewise skips the
		// comments tab.
		if (!Debug.SOCIAL_ENABLED) {
			vh.commentsImage.setVisibility(View.GONE);;
			vh.commentCountTxt.setVisibility(View.GONE);;
		}
		
		helper = new VideosHelper(this);
		
		// Called last, after every view is bound, because detailsReady writes to all of them.
		getDetail();
	}

	@Override
	protected void getDetail() {
		// The spinner stays up until detailsReady hides it; DataAccess returns its result to this
		// activity through onDataReady.
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getVideosDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, "VideosDetail", this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This app plays a pre-roll ad before the video
		if (confMan.getAppId().equals("4412") && adView == null && !adInitComplete) {
			initAdView();
		}
	}
	
	private void initAdView() {
		
		// The ad view fills the window container and covers the detail layout while it is shown.
		adView = new AdView(this);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		windowContainer.addView(adView, adViewLayoutParams);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("LR_PUBLISHER_ID", "2443");
		parameters.put("LR_PARTNERS", "710658");
		parameters.put("LR_TAGS", "html5");
		parameters.put("LR_ADMAP", "in::0");
		parameters.put("LR_SCHEMA", "vast2");
		parameters.put("LR_FORMAT", "video/mp4");

		// The listeners are registered before initAd so that load, stop and error events are all
		// caught.
		adView.addEventListener("AdLoaded", onAdLoaded);
		adView.addEventListener("AdStopped", onAdStopped);
		adView.addEventListener("AdError", onAdError);
		
		adView.initAd(parameters);
	}
	
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		
		@Override
		public void onEvent(VPAIDEvent event) {
			// Starts the ad as soon as it has loaded, without waiting for a tap on the media
			// image.
			adView.startAd();
		}
	};
	
	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		
		@Override
		public void onEvent(VPAIDEvent event) {
			// The video starts here when the ad ends, and adInitComplete then tells waitForAd not
			// to start it a second time; the ad view is removed 150 ms later on the handler.
			helper.playVideo(item);
			adInitComplete = true;
			handler.postDelayed(new Runnable() {
				public void run() {
					windowContainer.removeView(adView);
					adView = null;
				}
			}, 150);
		}
	};
	
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			// Only the flag is set; waitForAd sees it and plays the video without an ad.
			adInitError = true;
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the screen interrupts a pending wait thread and stops any ad still showing.
		if (waitForAdThread != null) {
			waitForAdThread.interrupt();
		}
		if (adView != null) {
			adView.stopAd();
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_VIDEOS_BG);
	}

	private void initAvatar() {
		
		// The play overlay is 50 by 50 in Utils.pix units, and the image height is 150 in portrait
		// or 90 in landscape; the image URL is only loaded when it is not empty, so the first call
		// from onCreate may show just the overlay.
		int p50 = Utils.pix(50);
		vh.mediaImage.removeAllViews();
		vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vh.mediaImage.setChildImageSize(p50, p50);
		vh.mediaImage.setChildImage(R.drawable.ab_play_icon_light);
		int height = Utils.pix(150);
		if (Utils.isLandscapeMode()) {
			height = Utils.pix(90);
		}
		vh.mediaImage.initFillHorizontal(null, null, height);
		if (!Utils.isEmpty(imageUrl)) {
			vh.mediaImage.setImageUrl(imageUrl);
		}
	}

	@Override
	public void onDataReady(Object data) {
		
		// The cast assumes the request returns a VideosModel, and only its first row is used; a
		// null row posts error instead of detailsReady.
		VideosModel dataModel = (VideosModel)data;
		item = dataModel.getFirst();
		
		// Both outcomes are posted to the handler, so the view updates run on the handler's thread
		// rather than on the caller's.
		if (item != null) 
			handler.post(detailsReady);
		else 
			handler.post(error);
	}
	
	private Runnable detailsReady = new Runnable() {

		@Override
		public void run() {
			
			// Unlocking is attempted before the isLocked check below.
			checkForUnlock();
			
			if (helper.isLocked(item)) {
				
				// For a locked item, the lock icon replaces the play icon and a tap opens the QR
				// screen.
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.mediaImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						launchQR();
					}
				});
			}
			else {
				vh.mediaImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For this app id a tap does not play directly: any earlier wait thread is
						// interrupted, the ad spinner is shown, and a new waitForAd thread decides
						// what to play.
						if (confMan.getAppId().equals("4412")) {
							if (waitForAdThread != null) {
								waitForAdThread.interrupt();
							}
							adProgress.setVisibility(View.VISIBLE);
							waitForAdThread = ThreadFactory.newThread(waitForAd, "waitForAdThread");
							waitForAdThread.start();
						}
						else {
							helper.playVideo(item);
						}
					}
				});
			}
			
			description = item.getValue(R.string.K_DESCRIPTION);
			buyUrl = item.getValue(R.string.K_BUY_URL);
			// iTunes buy links are not offered
			if (!Utils.isEmpty(buyUrl) && buyUrl.indexOf("itunes") > -1) buyUrl = "";
			// Runs after description and buyUrl are set, because createTabs reads both fields.
			createTabs();
			
			String videoTitle = item.getValue(R.string.K_TITLE);
			// imageUrl is updated before initAvatar runs, so the full-size image is the one
			// loaded.
			imageUrl = item.getValue(R.string.K_FULLSIZE);
			String playCnt = Strings.formatCount(item.getValue(R.string.K_PLAYS));
			String likeCnt = Strings.formatCount(item.getValue(R.string.K_LIKES));
			String commentCnt = Strings.formatCount(item.getValue(R.string.K_TOTAL_COMMENTS));
			
			initAvatar();
			
			vh.title.setText(videoTitle);
			vh.titleWrapper.setVisibility(View.VISIBLE);
			vh.playCountTxt.setText(playCnt);
			vh.likeCountTxt.setText(likeCnt);
			vh.commentCountTxt.setText(commentCnt);
			
			shareClickListener.setShareTitle(videoTitle);
			
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable waitForAd = new Runnable() {
		public void run() {
			// Records whether the ad had already finished before this tap, so the choice below can
			// tell "finished earlier" apart from "finished during the wait".
			final boolean adWasComplete = adInitComplete;
			// Polls every 100 ms until the ad either stops or fails.
			while(!adInitComplete && !adInitError) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			}
			handler.post(new Runnable() {
				public void run() {
					if (!adInitError && adView != null && !adInitComplete) { // after the ad has played, the video
						adView.startAd();
					}
					else if (adWasComplete || !adInitComplete) {
						helper.playVideo(item);
					}
					// The ad spinner is hidden in every case.
					adProgress.setVisibility(View.GONE);
				}
			});			
		}
	};

	private void createTabs() {
		
		TabWidget tabw = mTabHost.getTabWidget();
		ViewBuilder.tabView(tabw);
		
		// Clearing first means that calling createTabs again does not add duplicate tabs.
		mTabsAdapter.clearTabs();
		
		// Stays 0 when there is no description tab and becomes 1 when one is added, so the
		// comments tab always comes after it.
		int commentTabIdx = 0;
		
		// A buy URL alone is enough to add the tab; it then shows only the buy row.
		if (!Utils.isEmpty(description) || !Utils.isEmpty(buyUrl)) {
			TabView tabView = new TabView(this);
			
			String caption = getString(R.string.description);
			tabView.init(caption);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
			
			Bundle args = new Bundle();
			args.putString(IntentExtras.get("description"), description);
			args.putString(IntentExtras.get("buyUrl"), buyUrl);
			mTabsAdapter.addTab(tabSpec, VideosDetailDescription.class, args);
			++commentTabIdx;
		}
		
		if (Debug.SOCIAL_ENABLED) createCommentsTab(commentTabIdx);

		mTabHost.setCurrentTab(0);
	}
	
	private void launchQR() {
		Intent intent = new Intent(context, QRLaunch.class);
		// Passes the item's GUID as a long under the "id" extra.
		intent.putExtra(IntentExtras.get("id"), item.getLong(R.string.K_GUID));
		startActivity(intent);
	}

	@Override
	protected void handleConfigurationChange() {
		// Rebuilds the image so its height matches the new orientation.
		initAvatar();
	}
	
	private void checkForUnlock() {
		
		// All three conditions must hold: the screen was opened by an unlock, an item id is
		// present, and the item is hidden. The launching intent is returned with ITEM_UNLOCKED.
		if ("unlock".equals(initiator) && !Utils.isEmpty(itemId) && 
			item.getValue(R.string.K_HIDDEN).equals("1")) {
			
			helper.unlockItem(item);
			
			setResult(ResultCodes.ITEM_UNLOCKED, getIntent());
		}
	}

	@Override
	protected String getShareType() {
		return "video";
	}
	
}
