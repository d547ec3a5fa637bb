/*
 * Shows a commerce web page inside the web view inherited from AbstractWebContainer, with
 * JavaScript and cookies turned on. It also adds a store entry to the options menu that loads the
 * cart page. The base class drives loading through loadWebView and createWebViewClient. After each
 * page finishes, this class signals readiness by posting webViewReady to the shared handler.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

public class Commerce extends AbstractWebContainer {
	public static final String TAG = Commerce.class.getName();
	private OnCartClickListener cartListener;
	/**
	 * Final, so it can only be set once; the instance initializer below assigns it before any
	 * constructor body runs.
	 */
	private final String cartUrl;
	
	{
		cartUrl = "http://commerce.example/mobile/commerce/cart/11458/inc/";
	}
	
	
	private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {};
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate, so the listener already exists whenever onCreateOptionsMenu
		// hands it to the menu item.
		cartListener = new OnCartClickListener(this);
		super.onCreate(savedInstanceState);
		webView.setWebChromeClient(createWebChromeClient());
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Fires for every finished page, including cart pages loaded from the menu, so
				// webViewReady can run more than once.
				handler.post(webViewReady);
			}
		};
	}
	

	@Override
	protected void loadWebView() {
		// An already assigned serviceUrl is kept; the configured commerce URL is only the fallback
		// when none was set.
		if (serviceUrl == null) {
			serviceUrl = confMan.getCommerceUrl();
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first means each rebuild leaves one store item instead of stacking duplicates
		// before the base class adds its own.
		menu.clear();
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.store), MenuHelper.getResId("buy_icon"), cartListener);
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Non-static inner class, so execute reaches the outer activity's webView and cartUrl
	 * directly.
	 */
	public class OnCartClickListener extends MoroActionListener {

		public OnCartClickListener(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			Commerce.this.webView.loadUrl(cartUrl);
		}
		
		private  void addToCart() {
			// Reads the stored count and writes it back plus one, e.g. 2 becomes 3.
			prefMan.setInt("commerce_cart", prefMan.getInt("commerce_cart") + 1);
		}
		
		private  void clearCart() {
			prefMan.setInt("commerce_cart", 0);
		}
	}

}
