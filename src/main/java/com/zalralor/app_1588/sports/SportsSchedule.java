/*
 * Shows the schedule page in the web view and turns taps on game links into a new SportsGameDetail
 * screen; no followed link is loaded in the page itself.
 */
package com.zalralor.app_1588.sports;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractWebContainer;

public class SportsSchedule extends AbstractWebContainer {

	public static final String TAG = SportsSchedule.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Game Detail
				if (url.contains("game-")) {
					String searchTerm = "game-";
					// Takes everything after the last "game-" as the id, e.g. ".../game-42" gives
					// "42"; it is stored in the inherited id field before the intent is built.
					int start = url.lastIndexOf(searchTerm) + searchTerm.length();
					int end = url.length();
					id = url.substring(start, end);
					
					Intent i = new Intent(context, SportsGameDetail.class);
					if (id != null) {
						i.putExtra(IntentExtras.get("id"), id);
					}
					// The schedule's own title is passed on as the detail screen's title.
					i.putExtra(IntentExtras.get("title"), title);
					startActivity(i);
				}
				
				// links are never loaded in the web view itself
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsScheduleUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}

}
