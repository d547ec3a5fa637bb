/*
 * Signs the user in to Foursquare inside a web view. The pages from getLoginUrl load until one
 * arrives whose URL carries an access_token, which is saved as the "token" preference. login then
 * checks that token with a GET on its own thread and posts the answer to handleLoginResult. That
 * either finishes the screen with FOURSQUARE_LOGIN_SUCCESS or shows the web view again.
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
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

public class FoursquareLogin extends AbstractWebLogin {

    public static final String TAG = FoursquareLogin.class.getName();

    @Override
    protected String getLoginUrl() {
        return confMan.getFoursquareLoginUrl();
    }

    /**
     * Verifies the Foursquare token stored by the login pages with the backend.
     */
    @Override
    protected void login() {
        progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // The request runs off the calling thread. loginResult is read only in the Runnable posted
        // after it is assigned, so handleLoginResult sees the value this thread stored.
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                String url = confMan.getFoursquareVerifyUrl(prefMan.getString("token"));
                loginResult = HttpClient.get().makeHttpGetRequestGetString(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult();
                    }
                });
            }
        }, Strings.build(TAG, "->", "loginFoursquare()")).start();
    }

    @Override
    protected void handleLoginResult() {
        progress.setVisibility(View.GONE);
        // Any non-empty answer counts as success. An empty one brings the login pages back so the
        // user can try again.
        if (!Utils.isEmpty(loginResult)) {
            prefMan.setBoolean("isLoggedInFoursquare", true);
            MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
            setResult(ResultCodes.FOURSQUARE_LOGIN_SUCCESS, getIntent());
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A started page that carries a token is neither passed to super nor given the
            // progress bar, because login takes over the screen.
            if (didLogin(url)) {
                try {
                    // A failure to clear cookies is only logged, and the login goes on.
                    CookieManager.getInstance().removeAllCookie();
                }
                catch (Exception e) {
                    Log.e(TAG, "Unable to remove Foursquare webView cookies", e);
                }
                login();
            }
            else {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
            // Any SSL error stops the load instead of proceeding.
            sslErrorHandler.cancel();
        }

        private boolean didLogin(String url) {
            // The token comes in the URL fragment, so "#" becomes "?" to let Uri read it as a
            // query: "cb#access_token=abc" gives "abc". A URL without a token returns false and
            // stores nothing.
            String token = Uri.parse(url.replace("#", "?")).getQueryParameter("access_token");
            if (Utils.isEmpty(token)) {
                return false;
            }
            prefMan.setString("token", token);
            return true;
        }
    }
}
