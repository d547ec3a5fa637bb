/*
 * Shows the standings page in the web view with JavaScript enabled; links the user follows are not
 * loaded, and handler gets webViewReady after each page finishes.
 */
package com.zalralor.app_1588.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsStandings extends AbstractWebContainer {

	public static final String TAG = SportsStandings.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// links are never loaded in the web view itself
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Posted through handler so the inherited ready step runs on the handler's thread.
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsStandingsUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}

}
