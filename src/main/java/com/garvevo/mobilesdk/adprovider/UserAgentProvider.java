/*
 * Reads the WebView user-agent string and caches it in static state. init must get an Activity
 * context. It creates a WebView on the UI thread, tries a first read there, and releases a latch.
 * getUserAgent waits on that latch and reads again, on the UI thread from API 11 and directly on
 * the calling thread below that, then destroys the WebView. A failed read on the UI thread uses up
 * one retry and creates a fresh WebView.
 */
package com.garvevo.mobilesdk.adprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.garvevo.mobilesdk.log.LogUtil;

import java.util.concurrent.CountDownLatch;

public class UserAgentProvider {
    private static UserAgentProvider INSTANCE;

    private static LogUtil LOGGER = LogUtil.getInstance(UserAgentProvider.class);
    private static WebView settingsWebView;
    private static String userAgent;
    private static Context staticContext;
    /**
     * A new latch with a count of one is created on every createWebView, so each wait is for the
     * most recent WebView.
     */
    private static CountDownLatch createLatch;
    private static int retries = 3;

    public static void init(Context context) {
        staticContext = context;
        createWebView();
    }

    private static void createWebView() {
        createLatch = new CountDownLatch(1);
        // The context is cast to Activity, so a context of any other kind throws
        // ClassCastException.
        final Activity activity = (Activity) staticContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsWebView = new WebView(staticContext);

                try {
                    userAgent = settingsWebView.getSettings().getUserAgentString();
                    LOGGER.d("useragent - 1: " + userAgent);
                } catch (Exception e) {
                }
                createLatch.countDown();
            }
        });
    }

    public static UserAgentProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserAgentProvider();
        }
        return INSTANCE;
    }

    public String getUserAgent() {
        // The retry counter is reset on every call, so each call allows up to three WebView
        // re-creations.
        retries = 3;
        // The loop ends once userAgent is set or the retries run out; when it is already set, the
        // method returns at once without waiting.
        while (userAgent == null && retries > 0) {
            try {
                createLatch.await();
            } catch (InterruptedException e) {
                LOGGER.e("Wait interrupted.", e);
            }

            if (Build.VERSION.SDK_INT >= 11) {
                // Read the user agent on the UI thread; on failure a new WebView is created for another attempt.
                final Activity activity = (Activity) staticContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            userAgent = settingsWebView.getSettings().getUserAgentString();
                            LOGGER.d("useragent - 2: " + userAgent);
                            settingsWebView.destroy();
                        } catch (Exception e) {
                            LOGGER.e("Webview initialization failed. Can't fetch user-agent. Retry.");
                            retries--;
                            createWebView();
                        }
                    }
                });
            } else {
                // Below API 11 the read and the destroy run on the calling thread, and an
                // exception here is not caught.
                userAgent = settingsWebView.getSettings().getUserAgentString();
                LOGGER.d("useragent - 3: " + userAgent);
                settingsWebView.destroy();
            }
        }
        return userAgent;
    }

    public static Context getStaticContext() {
        return staticContext;
    }

}
