/*
 * Runs a Renren login inside a WebView dialog and then confirms the result with the app's server.
 * The WebView opens the configured login page, and every navigation passes through
 * shouldOverrideUrlLoading. There, didLogin looks for an access_token in the URL and, when it
 * finds one, saves the token and its expiry to preferences. The fragment then clears WebView
 * cookies and calls login(), which posts the stored token to the verify URL on a worker thread.
 * The response is kept in loginResult and handled back on the UI thread, which dismisses the
 * dialog and notifies the listener.
 */
package com.zalralor.app_1588.user;

import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.events.LoginEvent;
import com.zalralor.framework.AbstractLoginDialogFragment;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenrenLoginFragment extends AbstractLoginDialogFragment {

    public static final String TAG = RenrenLoginFragment.class.getName();


    /**
     * Constructs the initial WebView URL.
     * @return The initial WEB View URL.
     */
    @Override
    protected String getLoginUrl() {
        return confMan.getRenrenLoginUrl();
    }


    /**
     * Sends the stored Renren token to the verify URL on a background thread
     * and handles the server response on the UI thread.
     */
    @Override
    protected void login() {
        Thread t = ThreadFactory.newThread(new Runnable() {
            public void run() {
                HttpClient http = HttpClient.get();
                String url = confMan.getRenrenVerifyUrl();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));

                // loginResult is written here on the worker thread and read later by
                // handleLoginResult, so it must be set before the post below.
                loginResult = http.postRequest(url, params);
                
                // The result handling touches views and the dialog, so it is posted back to the UI
                // thread rather than run here.
                handler.post(new Runnable() {
                    public void run() {
                        handleLoginResult();
                    }
                });
            }
        }, Strings.build(TAG, "->", "loginRenren()"));

        t.start();
    }

    
    @Override
    protected void handleLoginResult() {
    	progress.setVisibility(View.GONE);
    	// An empty response returns early, leaving the dialog open, hiding the spinner and sending
    	// no event to the listener.
    	if (Utils.isEmpty(loginResult)) {
    		return;
    	}
    	if (showLoginConfirmation) {
    		MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, MoroToast.BOTTOM);	
    	}
    	// The dialog is dismissed before the listener is told, so the listener runs with the
    	// dialog already closed.
    	dismiss();
    	if (listener != null) {
    		LoginEvent event = new LoginEvent();
            event.state = 114;
            event.arg1 = "renren";
            listener.loginDialogFinished(event);
        }
    }

    
    
    
    @Override
    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }


    private final class WebViewClientImpl extends WebViewClient {
        
    	/* (non-Javadoc)
    	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
    	 */
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideUrl = false;
            
            // The spinner is shown for every navigation and is hidden again only by onPageFinished
            // or handleLoginResult.
            progress.setVisibility(View.VISIBLE);

            if (didLogin(url)) {
                try {
                    // Cookies are cleared so the WebView does not reuse this Renren session next
                    // time. A failure here is only logged, and login still goes ahead.
                    CookieManager.getInstance().removeAllCookie();
                    CookieManager.getInstance().removeSessionCookie();
                } catch (Exception e) {
                    Log.e(TAG, "Unable to remove RENREN webView cookies", e);
                }
                login();
                
                // Returning true stops the WebView from loading the callback URL. Any other URL
                // returns false and loads normally.
                overrideUrl = true;
            }

            return overrideUrl;
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, description);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the login page never shows over a failing
            // TLS connection.
            handler.cancel();
        }

        /**
         * Verify if user performed a login/signup
         * @param url to be inspected
         * @return true on login/signup event
         */
        public boolean didLogin(String url) {
            boolean didLogin = false;

            // The token arrives in the URL fragment, which getQueryParameter cannot read. For
            // example, "cb#access_token=abc&expires_in=3600" becomes
            // "cb?access_token=abc&expires_in=3600", which it can parse.
            url = url.replace("#", "?");
            Uri callbackUrl = Uri.parse(url);

            String token = callbackUrl.getQueryParameter("access_token");
            String tokenExpiresIn = callbackUrl.getQueryParameter("expires_in");
            if (!Utils.isEmpty(token)) {
                prefMan.setString("renren_token", token);
                // A token without expires_in is stored with expiry "0".
                if (Utils.isEmpty(tokenExpiresIn)) {
                	prefMan.setString("renren_exp", "0");
                } else {
                    Date now = new Date();
                    // expires_in is in seconds and the stored expiry is in epoch milliseconds. For
                    // example, "3600" gives now + 3,600,000.
                    Long exp = now.getTime() + ((Long.parseLong(tokenExpiresIn)) * 1000);
                    prefMan.setString("renren_exp", Long.toString(exp));
                }

                didLogin = true;
            }

            return didLogin;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a finished URL containing "redirect" hides the spinner, so other pages keep it
            // visible.
            if (url.contains("redirect")) {
            	progress.setVisibility(View.GONE);
            }
        }
    }
}
