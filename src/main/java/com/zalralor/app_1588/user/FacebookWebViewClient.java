/*
 * Watches a WebView's Facebook login for the backend's session URL. When a page or redirect
 * reaches that URL, the fbuid and session are read from it, stored in preferences and reported to
 * the host. If either value is missing, the host is told to dismiss the login instead. Every other
 * page loads normally, with the host's progress shown until it finishes or fails.
 */
package com.zalralor.app_1588.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.constants.Providers;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

/**
 * Follows the Facebook login pages. The backend ends a login on its Facebook session page, whose query
 * carries the user's fbuid and session (or an error when the user declined).
 */
public class FacebookWebViewClient extends WebViewClient {
	public static final String TAG = FacebookWebViewClient.class.getName();

	private FacebookWebViewHost host;

	public FacebookWebViewClient(FacebookWebViewHost host) {
		this.host = host;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the WebView from loading the session URL.
		return handleSession(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Catches the session URL when it is loaded without going through
		// shouldOverrideUrlLoading, such as by a direct loadUrl, and stops that load.
		if (handleSession(url)) {
			view.stopLoading();
		} else {
			super.onPageStarted(view, url, favicon);
			host.showProgress();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		host.hideProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e(TAG, description);
		host.hideProgress();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load.
		handler.cancel();
	}

	/**
	 * @return true when the url ends the login, which is then handled
	 */
	private boolean handleSession(String url) {
		if (url == null || !url.contains(Providers.FB_SESSION_URL)) {
			return false;
		}
		// The values may come in the fragment, so "#" is turned into "?" to let getQueryParameter
		// read them; for example, "...#fbuid=1&session=abc" becomes "...?fbuid=1&session=abc".
		Uri uri = Uri.parse(url.replace("#", "?"));
		String fbuid = uri.getQueryParameter("fbuid");
		String session = uri.getQueryParameter("session");

		try {
			// Cookies are cleared at every end of login, whether it succeeded or not, and a
			// failure to clear them is only logged.
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {
			Log.e(TAG, "Unable to remove Facebook webView cookies", e);
		}

		// A missing or empty fbuid or session counts as a declined login.
		if (Utils.isEmpty(fbuid) || Utils.isEmpty(session)) {
			host.dissmissLogin();
		} else {
			PreferenceManager prefMan = PreferenceManager.get();
			prefMan.setString("fbuid", fbuid);
			prefMan.setString("fbsession", session);
			prefMan.setBoolean("isLoggedInFacebook", true);
			host.handleLogin();
		}
		return true;
	}
}
