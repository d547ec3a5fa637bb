/*
 * Moves a web page's HTML5 video between the page and a full-screen container. onShowCustomView
 * puts the video view into the container, hides the page and sets the window to full screen, and
 * onHideCustomView undoes each of those steps. A non-null customView marks full screen, and
 * onBackPressed uses it to decide whether back leaves the video.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

/**
 * Shows a web page's video full screen: the video view replaces the page (nonVideoView) in the
 * video container until the video ends or back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private final View nonVideoView;
	private final ViewGroup videoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;
	private final Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView,
			VideoEnabledWebView webView, Activity activity) {
		this.nonVideoView = nonVideoView;
		this.videoView = videoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second request while a video is already full screen is refused: its callback is told
		// at once that the view is hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		// INVISIBLE rather than GONE keeps the page laid out at its size while the video is shown.
		nonVideoView.setVisibility(View.INVISIBLE);
		videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVisibility(View.VISIBLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		videoView.setVisibility(View.GONE);
		videoView.removeView(customView);
		customView = null;
		nonVideoView.setVisibility(View.VISIBLE);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The stored callback is told once and then dropped.
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
			customViewCallback = null;
		}
		// Focus returns to the web view so that key events reach the page again.
		webView.requestFocus();
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Without a loading view of its own, the platform's default progress view is used.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}

	/** Leaves full screen if a video is shown. @return whether back was used so */
	public boolean onBackPressed() {
		if (customView != null) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
