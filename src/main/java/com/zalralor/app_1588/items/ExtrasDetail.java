/*
 * Shows one extra as a header image above a web view. onCreate reads the title, body, URL and
 * header image URL from the intent extras and builds a WebView in code. It loads the HTML body, or
 * the URL when the body is empty. setHeaderImage sizes and shows the header, and it runs again on
 * each configuration change. Back presses walk the web view's history before leaving, and
 * onDestroy releases the web view.
 */
package com.zalralor.app_1588.items;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.ThreadedImageView;

public class ExtrasDetail extends AbstractActivityII {
    public static final String TAG = ExtrasDetail.class.getName();

    private ThreadedImageView headerImageView;
    private WebView webView;

    private String headerImageUrl;

    @Override
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extras_detail);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        String titleKey = IntentExtras.get(getString((R.string.K_TITLE)));
        configActionBar(extras.getString(titleKey));

        RelativeLayout webViewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);

        // the web view is created in code and added to the wrapper
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        // Returning false lets the WebView load every link the page follows. Navigation stays
        // inside this screen and builds the history that onBackPressed walks.
        webView.setWebViewClient(new MoroWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        //On Honeycomb and later, render the web view and its wrapper in software.
        if (Versions.minHoneycomb()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webViewWrapper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
            
        // Both dimensions match the parent, so the web view fills the whole wrapper.
        RelativeLayout.LayoutParams wvlpm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);

        webViewWrapper.addView(webView, wvlpm);

        String bodyKey = IntentExtras.get(getString((R.string.K_BODY)));
        String urlKey = IntentExtras.get(getString((R.string.K_URL)));
        String scriptBody = extras.getString(bodyKey);
        
        // An empty body means the extra is a link, so the URL extra is loaded as given.
        if (Utils.isEmpty(scriptBody)) {
            String lUrl = extras.getString(urlKey);

            webView.loadUrl(lUrl);

        } else {
            // Rewrites fixed widths in the HTML body so it fits the screen. A 320px width becomes
            // 100%, a 260px width rule is dropped, and a viewport width of 320 becomes
            // device-width.
            scriptBody = scriptBody.replaceAll("320px", "100%");
            scriptBody = scriptBody.replaceAll("width: 260px;", "");
            scriptBody = scriptBody.replaceAll("width=320", "width=device-width");
            
            WebHelper.loadWebPage(webView, scriptBody);
        }

        String headerImgKey = IntentExtras.get(getString(R.string.K_HEADER_IMG));
        headerImageUrl = extras.getString(headerImgKey);
        
        headerImageView = (ThreadedImageView) findViewById(R.id.header_image);
        headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        setHeaderImage();
    }

    @Override
    protected void handleConfigurationChange() {
        setHeaderImage();
    }

    @Override
    public void onBackPressed() {
        // The null check covers presses that arrive after onDestroy has cleared the field.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();

        } else {
            super.onBackPressed();
        }
    }

    private void setHeaderImage() {
        // Earlier children are cleared first, since this method runs again on every configuration
        // change.
        headerImageView.removeAllViews();

        int deviceHeight = Utils.getDeviceHeight();
        
        boolean portrait = !Utils.isLandscapeMode();
        boolean show = !Utils.isEmpty(headerImageUrl);

        // Portrait shows the header stretched with FIT_XY. Landscape shows it center-cropped only
        // when the device height exceeds 600, so a landscape device 480 tall hides it. In every
        // case an empty URL hides it.
        if (portrait) {
            headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            
        } else if (!portrait && deviceHeight > 600) {
            headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
        } else {
            show = false;
        }

        if (show) {
            headerImageView.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28f));
            headerImageView.setImageUrl(headerImageUrl);
            headerImageView.setVisibility(View.VISIBLE);
            
        } else {
            headerImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the base class handles the change, the screen is pinned back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy, and the field is nulled so
        // onBackPressed can tell it is gone.
        webView.destroy();
        webView = null;
        
        super.onDestroy();
    }
}
