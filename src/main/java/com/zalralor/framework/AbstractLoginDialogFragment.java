/*
 * Base dialog for a web-page login: it shows a full-window WebView with no title bar that loads
 * the page named by the subclass. Page events go through the subclass's WebViewClient. The
 * subclass supplies the URL and client and implements login and handleLoginResult, storing any
 * result in loginResult. Callers set the listener and the confirmation flag before showing the
 * dialog. The WebView is created in onCreateView and destroyed in onDestroyView, so it exists only
 * while the view does.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.ILoginDialogListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.ProgressView;

public abstract class AbstractLoginDialogFragment extends DialogFragment {

    public static final String TAG_ABS_LOGIN = AbstractLoginDialogFragment.class.getName();

    protected ProgressView progress;
    protected WebView webView;
    /**
     * Filled by subclasses; nothing in this class reads or writes it.
     */
    protected String loginResult;
    protected ConfigManager confMan = ConfigManager.get();
    protected PreferenceManager prefMan = PreferenceManager.get();
    /**
     * Bound to the main looper, so subclasses can post UI work to it from any thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ILoginDialogListener listener;
    /**
     * Defaults to true; only setShowsConfirmation changes it, and subclasses read it.
     */
    protected boolean showLoginConfirmation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // STYLE_NO_TITLE removes the dialog's title bar, and theme 0 lets DialogFragment pick the
        // theme that goes with that style. It must run before the dialog is created, which happens
        // after onCreate.
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.full_web_view, container);
        progress = (ProgressView) rl.findViewById(R.id.progress_component_large);
        // The WebView is built in code rather than taken from the layout, and is then added to the
        // webview_wrapper container further down.
        webView = new WebView(App.get());

        webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The client is set before loadUrl, so even the first page load passes through the
        // subclass's client.
        webView.setWebViewClient(getWebClient());
        webView.loadUrl(getLoginUrl());
        webView.requestFocus();
        RelativeLayout webContainer = (RelativeLayout) rl.findViewById(R.id.webview_wrapper);
        // FILL_PARENT in both dimensions makes the WebView cover the whole wrapper.
        int fill = RelativeLayout.LayoutParams.FILL_PARENT;
        webContainer.addView(webView, new RelativeLayout.LayoutParams(fill, fill));
        webContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));

        return rl;
    }

    @Override
    public void onDestroyView() {
        // Frees the WebView's resources when the view goes away. After this, webView is null until
        // onCreateView runs again, so subclass code must not touch it then.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    protected abstract String getLoginUrl();

    protected abstract WebViewClient getWebClient();

    protected abstract void handleLoginResult();

    protected abstract void login();

    public void setLoginDialogListener(ILoginDialogListener listener) {
        this.listener = listener;
    }

    public void setShowsConfirmation(boolean showLoginConfirmation) {
        this.showLoginConfirmation = showLoginConfirmation;
    }
}
