/*
 * Logs the user in to Weibo in a web view, treating a page whose URL carries an access token as a
 * successful sign-in. didLogin stores the token and its expiry time; login then hides the web
 * view, sends a verify request on a background thread, and posts handleLoginResult, which either
 * finishes with a success result or shows the web view again. The progress, webView, handler,
 * prefMan, confMan and loginResult members it uses are inherited from AbstractWebLogin.
 */
package com.zalralor.app_1588.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.app_1588.R;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.Date;

public class WeiboLogin extends AbstractWebLogin {

    public static final String TAG = WeiboLogin.class.getName();

    @Override
    protected String getLoginUrl() {
        return confMan.getWeiboLoginUrl();
    }

    @Override
    protected void login() {
        progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Names the worker thread after this class and method so it can be told apart in thread
        // dumps.
        String tn = Strings.build(TAG, "->", "loginWeibo()");
        Thread thread = ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = HttpClient.get();
                String weiboTok = prefMan.getString("weibo_token");
                String url = confMan.getWeiboVerifyUrl(weiboTok);
                // loginResult is written on the worker thread and read only by handleLoginResult
                // after the post below.
                loginResult = httpClient.makeHttpGetRequestGetString(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult();
                    }
                });
            }
        }, tn);
        thread.start();
    }

    @Override
    protected void handleLoginResult() {
        progress.setVisibility(View.GONE);
        // Any non-empty response counts as success; its content is not parsed.
        if (!Utils.isEmpty(loginResult)) {
            MoroToast.makeText(R.string.logged_in_msg, 0, MoroToast.BOTTOM);
            setResult(ResultCodes.WEIBO_LOGIN_SUCCESS, getIntent());
            finish();
        }
        else {
            webView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }

    private final class WebViewClientImpl extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading pages on the app's own host unless
            // they match the Weibo login URL; every other address loads normally.
            if (!url.contains(getString(R.string.weibo_login_url)) && url.contains("http://app-maker.example")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String pageUrl = url;
            if (url.contains(getString(R.string.weibo_login_url))) {
                progress.setVisibility(View.VISIBLE);
            }
            // Every page start is checked for a token, so the redirect that carries it is caught
            // before that page is shown.
            if (didLogin(url)) {
                // Clear the web session cookies
                try {
                    // Clearing cookies after a successful token capture means the next login page
                    // does not reuse this web session.
                    CookieManager.getInstance().removeAllCookie();
                    CookieManager.getInstance().removeSessionCookie();
                }
                catch (Exception e) {
                    Log.e(TAG, "Unable to remove WEIBO webView cookies", e);
                }

                login();
            }
            else {
                super.onPageStarted(view, pageUrl, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
            // Cancelling aborts the page load on any certificate error instead of continuing.
            sslErrorHandler.cancel();
        }

        public boolean didLogin(String url) {
            try {
                // Turning the fragment into a query lets getQueryParameter read it:
                // "cb#access_token=abc&expires_in=3600" becomes
                // "cb?access_token=abc&expires_in=3600".
                Uri uri = Uri.parse(url.replace("#", "?"));
                String token = uri.getQueryParameter("access_token");
                String exp = uri.getQueryParameter("expires_in");
                if (!Utils.isEmpty(token)) {
                    prefMan.setString("weibo_token", token);
                    // A missing expiry is saved as "0" and the login still counts as successful.
                    if (Utils.isEmpty(exp)) {
                        prefMan.setString("weibo_exp", "0");
                    }
                    else {
                        Date now = new Date();
                        // expires_in is in seconds and Date.getTime is in milliseconds, so 3600
                        // gives now plus 3,600,000; text that is not a number throws here, and
                        // didLogin returns false even though the token was already saved.
                        Long expTimestamp = now.getTime() + Long.parseLong(exp) * 1000;
                        prefMan.setString("weibo_exp", Long.toString(expTimestamp));
                    }
                    return true;
                }
            }
            catch (Exception e) {
                Log.e(TAG, "", e);
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner after every page finishes, including the pages that onPageStarted
            // showed it for.
            progress.setVisibility(View.GONE);
        }
    }

}
