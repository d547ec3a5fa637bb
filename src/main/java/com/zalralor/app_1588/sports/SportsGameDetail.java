/*
 * Shows one game's detail page, built from the inherited id, in the web view with JavaScript on;
 * links are not intercepted, so the WebView follows them itself.
 */
package com.zalralor.app_1588.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsGameDetail extends AbstractWebContainer {
	
	public static final String TAG = SportsGameDetail.class.getName();
	
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(webViewReady);
			}
		};
	}
	
	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsGameDetailUrl(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}
	
}
