/*
 * Builds a web-page screen in onCreate. It reads the url and id extras and adds a hidden full-size
 * container over the content for full-screen video. It creates the web view and its two clients
 * through overridable factories, places the view in webview_wrapper and loads the page. The
 * page-finished callback posts webViewReady to hide the progress view, and onDestroy destroys the
 * web view.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.Utils;
import com.zalralor.views.ProgressView;

/**
 * A screen showing a web page (layout full_web_view): the URL of extra "url" unless a screen loads
 * its own; webViewReady hides the progress view once the page is finished.
 */
public abstract class AbstractWebContainer extends AbstractActivityII {

	protected WebView webView;
	protected WebChromeClient chromeClient;
	protected ViewGroup customViewContainer;
	protected View webviewWrapper;
	protected String id;
	protected ProgressView progress;

	protected Runnable webViewReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		configActionBar();
		// When there are no extras, serviceUrl and id are not read here, and loadWebView loads
		// nothing unless serviceUrl was set elsewhere.
		if (extras != null) {
			serviceUrl = extras.getString(IntentExtras.get("url"));
			id = extras.getString(IntentExtras.get("id"));
		}
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		webviewWrapper = findViewById(R.id.webview_wrapper);

		// full-screen video is shown over the page
		customViewContainer = new FrameLayout(this);
		customViewContainer.setVisibility(View.GONE);
		((ViewGroup) findViewById(android.R.id.content)).addView(customViewContainer,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Both clients are attached before the view is added and loaded, so the first page's
		// events reach them. Subclasses change this behaviour by overriding the three factory
		// methods.
		webView = getInitialWebView();
		webView.setWebViewClient(createWebViewClient());
		chromeClient = getWebChromeClient();
		webView.setWebChromeClient(chromeClient);
		((ViewGroup) webviewWrapper).addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		loadWebView();
	}

	public WebView getInitialWebView() {
		return new WebView(this);
	}

	protected WebChromeClient getWebChromeClient() {
		return new WebChromeClient();
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The hide is posted through handler rather than run in the callback, so it runs
				// on the handler's thread.
				handler.post(webViewReady);
			}
		};
	}

	protected void loadWebView() {
		// A null or empty URL loads nothing, which leaves a subclass free to load its own content.
		if (!Utils.isEmpty(serviceUrl)) {
			webView.loadUrl(serviceUrl);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
