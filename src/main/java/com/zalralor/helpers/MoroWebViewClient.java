/*
 * Routes every link a WebView tries to open through LaunchActionHelper for the hosting activity.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoroWebViewClient extends WebViewClient {
	public static final String TAG = MoroWebViewClient.class.getName();
	
	private Activity activity;
	
	public MoroWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True tells the WebView the link was handled; if LaunchActionHelper throws, false lets
		// the WebView load the URL itself.
		boolean handlingUrl = true;
		try {
			(new LaunchActionHelper(activity, url, "")).run();
		}
		catch(Exception e) {
			Log.e(TAG, "", e);
			handlingUrl = false;
		}
		return handlingUrl;
	}
}
