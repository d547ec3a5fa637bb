package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obrenor.mobile.android.library.R;

/**
 * Shows a web page while a cart is held (delivery information); the cart timer keeps running and its
 * expiry closes the page. Extras: BUNDLE_KEY_URL, BUNDLE_KEY_PAGE_TITLE.
 */
public class TmCartWebViewActivity extends TmAbstractCartActivity {

	private WebView webView;

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		super.onCreated(savedInstanceState);
		setContentView(R.layout.tm_activity_webview);
		setLeftImageButtonVisibility(View.INVISIBLE);
		setRightImageButtonVisibility(View.INVISIBLE);
		setHeaderText(getIntent().getStringExtra("BUNDLE_KEY_PAGE_TITLE"));
		webView = TmWebViewActivity.loadPage(this, getIntent().getStringExtra("BUNDLE_KEY_URL"));
	}

	@Override
	public void onTick(String time) {
	}

	@Override
	public void onExpired() {
		showExpiredTimerDialog();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void cancelRequest() {
		super.cancelRequest();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	protected void onUpdateCustomUI() {
	}
}
