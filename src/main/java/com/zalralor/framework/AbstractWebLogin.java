/*
 * Shows a service's sign-in page in a web view the screen builds itself. JavaScript is on,
 * password saving is off and the background follows the theme. The subclass supplies the login URL
 * and the web client that watches the pages and calls login and handleLoginResult.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.views.ProgressView;

/**
 * A sign-in screen showing a service's login page (layout full_web_view); the screen's web client
 * follows the pages and hands the outcome to login() / handleLoginResult().
 */
public abstract class AbstractWebLogin extends AbstractActivityII {

	protected String loginResult;
	protected ProgressView progress;
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		configActionBar();
		progress = (ProgressView) findViewById(R.id.progress_component_large);

		webView = new WebView(this);
		webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		// The login page needs JavaScript to run; password saving is turned off so the web view
		// does not store credentials.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		// The client is set before loadUrl, so the first page load already goes through it.
		webView.setWebViewClient(getWebClient());
		webView.loadUrl(getLoginUrl());
		webView.requestFocus();
		RelativeLayout webContainer = (RelativeLayout) findViewById(R.id.webview_wrapper);
		int fill = RelativeLayout.LayoutParams.MATCH_PARENT;
		webContainer.addView(webView, new RelativeLayout.LayoutParams(fill, fill));
	}

	@Override
	protected void onDestroy() {
		// Releases the web view's resources when the screen goes; webView was set in onCreate.
		webView.destroy();
		super.onDestroy();
	}

	protected abstract String getLoginUrl();

	protected abstract void login();

	protected abstract void handleLoginResult();

	protected abstract WebViewClient getWebClient();
}
