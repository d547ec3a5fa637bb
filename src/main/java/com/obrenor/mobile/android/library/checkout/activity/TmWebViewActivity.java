package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obrenor.mobile.android.library.R;

/**
 * Shows a web page (terms of use, privacy policy, reset password, ...) under the title bar.
 * Extras: BUNDLE_KEY_URL, the page; BUNDLE_KEY_PAGE_TITLE, the title.
 */
public class TmWebViewActivity extends TmAbstractTitleBarActivity {

	private WebView webView;

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.tm_activity_webview);
		setLeftImageButtonVisibility(View.INVISIBLE);
		setRightImageButtonVisibility(View.INVISIBLE);
		setHeaderText(getIntent().getStringExtra("BUNDLE_KEY_PAGE_TITLE"));
		webView = loadPage(this, getIntent().getStringExtra("BUNDLE_KEY_URL"));
	}

	/** Loads the url into the screen's web view, telling the user when the page can't be loaded. */
	static WebView loadPage(final android.app.Activity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, R.string.tm_sorry_cant_load_url, Toast.LENGTH_LONG).show();
			}
		});
		webView.loadUrl(url);
		return webView;
	}

	@Override
	protected void cancelRequest() {
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	protected void onUpdateCustomUI() {
	}
}
