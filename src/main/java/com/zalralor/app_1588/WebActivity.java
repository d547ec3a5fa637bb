/*
 * Web screen built on AbstractWebContainer. It loads serviceUrl in a video-capable WebView and
 * adds back, forward, refresh and open-in-browser actions unless the launching intent sets
 * hideControls. The base class supplies the shared fields (extras, webView, chromeClient,
 * serviceUrl, handler), and the overrides here supply its WebView, chrome client and web view
 * client. Map and Play Store links leave the activity for an external app. The back key goes to
 * the chrome client first, then to the page history, before the activity closes.
 */
package com.zalralor.app_1588;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.VideoEnabledWebChromeClient;
import com.zalralor.helpers.VideoEnabledWebView;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

public class WebActivity
			extends AbstractWebContainer {
	
	public static final String TAG = WebActivity.class.getName();
	
	/**
	 * Set from the hideControls extra; when true, onCreateOptionsMenu adds none of the four
	 * navigation items.
	 */
	private boolean hideControls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (extras != null) {
			// Read after super.onCreate, which provides extras; a missing extra reads as false.
			hideControls = extras.getBoolean(IntentExtras.get("hideControls"));
		}
	}
	
	@Override
	public WebView getInitialWebView() {
		return new VideoEnabledWebView(this);
	}
	
	@Override
	protected WebChromeClient getWebChromeClient() {
		// The cast assumes webView is the VideoEnabledWebView returned by getInitialWebView.
		return new VideoEnabledWebChromeClient(webviewWrapper, 
				customViewContainer, null, (VideoEnabledWebView)webView, this);
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri uri = Uri.parse(url);
				boolean handled = false;

				// Map and Play Store links open through ACTION_VIEW in whichever app handles them,
				// and this activity finishes. Returning true stops the WebView from loading them,
				// while any other URL returns false and loads in place.
				if (UrlUtils.isMapUrl(url) || UrlUtils.isPlayStoreUrl(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					finish();
					handled = true;
				}
				
				return handled;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs webViewReady through the handler each time a page finishes loading.
				handler.post(webViewReady);
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// The chrome client gets the back press first. Only if it returns false does back step
		// through the page history, and only with no history left does the activity handle it
		// normally.
		if (!((VideoEnabledWebChromeClient)chromeClient).onBackPressed()){
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
	}

	@Override
	protected void loadWebView() {
		// Does nothing without a URL or before the WebView exists.
		if ( !Utils.isEmpty(serviceUrl) && webView != null )
			webView.loadUrl(serviceUrl);
	}
	
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (!hideControls) {
			MoroMenuItem backItem = new MoroMenuItem(getString(R.string.back), 
					MenuHelper.getResId("back_icon"), new OnWebBackClickListener());
			menuHelper.addMenuOption(menu, backItem);
			
			MoroMenuItem forwardItem = new MoroMenuItem(getString(R.string.forward), 
					MenuHelper.getResId("forward_icon"), new OnWebForwardClickListener());
			menuHelper.addMenuOption(menu, forwardItem);
			
			MoroMenuItem refreshItem = new MoroMenuItem(getString(R.string.refresh), 
					MenuHelper.getResId("ab_refresh_icon"), new OnWebRefreshClickListener());
			menuHelper.addMenuOption(menu, refreshItem);
			
			MoroMenuItem browserItem = new MoroMenuItem(getString(R.string.browser), 
					MenuHelper.getResId("browser_icon"), new OnWebClickListener());
			menuHelper.addMenuOption(menu, browserItem);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	private class OnWebRefreshClickListener 
				extends MoroActionListener {

		public OnWebRefreshClickListener() {
			super(WebActivity.this);
		}
		
		@Override
		public void execute() {
			webView.reload();
		}
	}
	
	private class OnWebForwardClickListener 
				extends MoroActionListener {

		public OnWebForwardClickListener() {
			super(WebActivity.this);
		}
		
		@Override
		public void execute() {
			webView.goForward();
		}
	}
	
	private class OnWebBackClickListener 
				extends MoroActionListener {

		public OnWebBackClickListener() {
			super(WebActivity.this);
		}
		
		@Override
		public void execute() {
			webView.goBack();
		}
	}

	private class OnWebClickListener
				extends MoroActionListener {

		public OnWebClickListener() {
			super(WebActivity.this);
		}

		@Override
		public void execute() {
			// Opens serviceUrl, the address loadWebView loads, not the page currently shown.
			if (!Utils.isEmpty(serviceUrl) ) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
				startActivity(intent);
			}
		}
	}
	
}
