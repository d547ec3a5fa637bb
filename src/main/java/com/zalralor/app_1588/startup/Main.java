/*
 * Runs the app's launch screen. It clears any cached configuration, then takes one of three paths:
 * a Moro Connect login backed by a web view, a splash screen that loads the configuration in the
 * background, or a no-connection screen that retries when tapped. Once the configuration loads,
 * setupClientTasks runs DisclaimerTask, AppUpdateTask, OnBoardingTask and HomeActivityTask one at
 * a time. A main-looper Handler, held in the static startupHandler, drives that chain. Tasks reach
 * it through getStartupHandler and send message 3 to move on, 4 to retry or 2 to quit, and
 * onActivityResult also sends 3.
 */
package com.zalralor.app_1588.startup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.facebook.FacebookSdk;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.moroconnect.MoroConnectBuilder;
import com.zalralor.app_1588.moroconnect.MoroConnectCMS;
import com.zalralor.app_1588.moroconnect.MoroConnectGallery;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.sellelor.lib.WhamController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends AbstractActivityII {

    public static final String TAG = Main.class.getName();

    /**
     * Stays null until setupClientTasks runs and is set back to null in onDestroy, so
     * getStartupHandler returns null outside that window.
     */
    private static Handler startupHandler;

    private TextView poweredByText;
    private RelativeLayout poweredByWrapper;
    private ProgressBar progress;
    /**
     * A background thread writes this field when a splash URL is given, and the runnable posted to
     * the UI thread reads it.
     */
    private Bitmap splashBitmap;
    private ImageView splashImageView;

    // Moro Connect Items //
    private boolean showMoroConnectLogin;
    private WebView webView;
    private RelativeLayout moroConnectLoginWrapper;
    private RelativeLayout moroConnectProgress;
    private MoroButton loginBtn;
    /**
     * Counts visits to the login page after a submit. It starts at 1, so the first return to the
     * login page raises it to 2 and shows the error. After shouldOverrideUrlLoading resets it to
     * 0, the first return only reaches 1, and a second return is needed to reach 2 and show the
     * error.
     */
    private int loginLoad = 1;
    /**
     * Gates both the login-error count and the hand-off of CMS URLs to MoroConnectCMS; while
     * false, neither check has any effect.
     */
    private boolean connectLoginSubmitted;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //***** WHAMS CITY LIGHTS *******
        WhamController.getInstance(this).checkForLightshowUpdates();
        //********************************

        // Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Forces the status bar to stay visible while the launch screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.main);
        hideActionBar();

        // Clears the config singletons and the inherited confMan. RetrieveConfigurationTask later
        // treats a null confMan as a failed retrieval, so a leftover value from an earlier launch
        // would hide a failure.
        ConfigHelper.nullify();
        ConfigManager.nullify();
        confMan = null;

        // get appId
        determineAppId();

        // When canStartup is false, the no-connection screen is shown, and tapping it calls
        // startup again later.
        if (canStartup()) {
            startup();
        } else {
            // No Connection with no config data
            noConnection();
        }
    }

    /**
     * Only the two listed app ids turn on Moro Connect mode. If the intent also carries an appId
     * extra, that id is saved and the login is skipped. Otherwise, including when there are no
     * extras at all, the login screen is shown. All other ids leave showMoroConnectLogin false.
     */
    private void determineAppId() {
        final String appId = Main.this.getString(R.string.app_id);
        if ("1219".equals(appId) || "10404".equals(appId)) {
            prefMan.setBoolean("is_moro_connect", true);
            String toAppId = Main.this.extras == null ? "" : Main.this.extras.getString(IntentExtras.get("appId"));
            if (Utils.isEmpty(toAppId)) {
                showMoroConnectLogin = true;
            } else {
                prefMan.setString("moro_connect_appId", toAppId);
            }
        }
    }

    /**
     * Called from onCreate and from the retry tap on the no-connection screen, so it must cope
     * with the main layout already being set.
     */
    private void startup() {
        if (showMoroConnectLogin) {
            showMoroConnect();
        } else {
            Log.i(TAG, "********************** BEGINNING INIT **********************");
            showSplashAndStart();
        }
    }

    /**
     * Returns true whenever the network is up. When offline, the login path always fails because
     * it needs the web view, and the splash path can go ahead only if a "dynamic_config" file was
     * cached earlier.
     */
    private boolean canStartup() {
        boolean can = true;

        if (!Utils.isNetworkUp()) {
            if (showMoroConnectLogin) {
                can = false;
            } else {
                Object dynamicConfig = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
                if (dynamicConfig == null) {
                    can = false;
                }
            }
        }

        return can;
    }

    private void initMainLayout() {
        splashImageView = (ImageView) findViewById(R.id.splash_image);
        splashImageView.setScaleType(ScaleType.FIT_CENTER);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Hides the no-connection texts, which may still be showing after a retry. It then sets the
     * splash image, either from the bundled drawable or from a background download when a
     * "splash_url" extra is present. Configuration retrieval starts right away and does not wait
     * for the image.
     */
    private void showSplashAndStart() {
        initMainLayout();
        findViewById(R.id.no_init_title).setVisibility(View.GONE);
        findViewById(R.id.no_init_body).setVisibility(View.GONE);

        final Runnable splashImageReady = new Runnable() {
            @Override
            public void run() {
                splashImageView.setImageBitmap(splashBitmap);
            }
        };

        String splashUrl = Main.this.extras == null ? "" : Main.this.extras.getString(IntentExtras.get("splash_url"));
        if (Utils.isEmpty(splashUrl)) {
            splashBitmap = BitmapFactory.decodeResource(Main.this.getResources(), R.drawable.splash);
            splashImageView.setImageBitmap(splashBitmap);
        } else {
            final String s = splashUrl;
            ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    splashBitmap = ImageAccess.get().getImage(s);
                    // The download runs off the UI thread, so the bitmap is handed to the image
                    // view through a post to the main handler.
                    handler.post(splashImageReady);
                }
            }, Strings.build(TAG, "->splash image")).start();
        }

        initPoweredByGraphic();

        new RetrieveConfigurationTask().execute();
    }

    /**
     * Replaces the layout with the login screen. The form stays hidden, a progress view is shown
     * and the button stays disabled until the web view's client sees the login page load.
     */
    private void showMoroConnect() {
        Main.this.setContentView(R.layout.moro_connect);

        // For one of the two Moro Connect app ids the logo is hidden.
        if ("10404".equals(getString(R.string.app_id))) {
            Main.this.findViewById(R.id.logo).setVisibility(View.GONE);
        }

        // Username //
        EditText username = (EditText) findViewById(R.id.username);
        MoroConnectBuilder.editText(username);
        username.setOnFocusChangeListener(new OnHintFocusChangeListener(getString(R.string.username)));
        username.setText(prefMan.getString("moro_connect_username"));

        // Password //
        EditText password = (EditText) findViewById(R.id.password);
        MoroConnectBuilder.editText(password);
        password.setOnFocusChangeListener(new OnHintFocusChangeListener(getString(R.string.password)));

        // Login Button //
        loginBtn = (MoroButton) findViewById(R.id.login_button);
        ViewBuilder.button(loginBtn, getString(R.string.login_btn), moroConnectLogin);
        loginBtn.setTint(0xFF008FFF);
        loginBtn.setEnabled(false);

        moroConnectLoginWrapper = (RelativeLayout) findViewById(R.id.login_form);
        moroConnectLoginWrapper.setVisibility(View.GONE);

        moroConnectProgress = (RelativeLayout) findViewById(R.id.progress_wrapper);
        moroConnectProgress.setVisibility(View.VISIBLE);

        //***** CMS ********
        createWebView();
    }

    /**
     * setLayerType needs API 11, and the call is guarded by Versions.minHoneycomb.
     */
    @TargetApi(11)
    private void createWebView() {
        RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        webView = new WebView(this);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(createWebViewClient());
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (Versions.minHoneycomb()) {
            // Both the web view and its wrapper are switched to software rendering.
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webviewWrapper.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The first page loaded is the CMS logout page. onPageFinished then steers the web view
        // from the site root to the login page, which reveals the form.
        webView.loadUrl("https://cms-host.example/logout");
    }

    private void loginError() {
        MoroToast.makeText(R.string.error_msg_incorrect_username_pass, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
    }

    private WebViewClient createWebViewClient() {

        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "MORO CMS onPageFinished " + url + " loginLoad " + Integer.toString(loginLoad));
                // URLs are matched as exact strings, so the same page reached with a different
                // scheme or a trailing slash falls through both branches.
                if (url.equals("https://cms-host.example/login")) {
                    if (connectLoginSubmitted) {
                        loginLoad++;
                        if (loginLoad > 1) {
                            loginError();
                        }
                    }

                    // Each time the login page finishes loading, the form is revealed and the
                    // button is enabled, whether or not an error was shown.
                    loginBtn.setEnabled(true);
                    moroConnectProgress.setVisibility(View.GONE);
                    moroConnectLoginWrapper.setVisibility(View.VISIBLE);
                } else if (url.equals("http://cms-host.example/")) {
                    webView.loadUrl("https://cms-host.example/login");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "MORO CMS onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "MORO CMS onReceivedError " + Integer.toString(errorCode) + " description " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = false;
                Log.i(TAG, "MORO CMS shouldOverrideUrlLoading" + url);
                try {
                    Log.i(TAG, "MORO CMS URL: " + url);
                    // Only URLs containing "cms" that load after a submit are opened in
                    // MoroConnectCMS. Returning true stops the web view from loading them itself.
                    // Any exception is logged and leaves the result false, so the web view loads
                    // the URL as usual.
                    if (url.contains("cms") && connectLoginSubmitted) {
                        // Resetting the counter means the next return to the login page is not
                        // counted as a failed login.
                        loginLoad = 0;
                        Intent cms = new Intent(Main.this, MoroConnectCMS.class);
                        cms.putExtra(IntentExtras.get("url"), url);
                        startActivity(cms);
                        b = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                return b;
            }
        };
    }

    /*************************************************
     *        Login Click Runnable for Click         *
     -------------------------------------------------*/
    @SuppressLint("NewApi")
    private Runnable moroConnectLogin = new Runnable() {
        @Override
        public void run() {
            String username = ((EditText) Main.this.findViewById(R.id.username)).getText().toString().trim();
            String password = ((EditText) Main.this.findViewById(R.id.password)).getText().toString().trim();
            if (!Utils.isEmpty(username) && !Utils.isEmpty(password)) {
                Intent intent = new Intent(context, MoroConnectGallery.class);
                intent.putExtra(IntentExtras.get("username"), username);
                intent.putExtra(IntentExtras.get("password"), password);
                startActivity(intent);
            } else {
                loginError();
            }
        }
    };

    /**
     * Builds the configuration model off the UI thread, then calls initConfigManager on the UI
     * thread. A null confMan after that counts as failure: a toast is shown and the app quits five
     * seconds later. Otherwise the startup task chain begins.
     */
    private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Retrieving fresh tabs data.");

            ConfigHelper.get().initConfigModel();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initConfigManager();

            if (confMan == null) {
                Log.e(TAG, "Retrieving configuration failed. Aborting.");
                MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
                // The 5000 ms delay leaves the long toast on screen before the process exits.
                handler.postDelayed(forceQuit, 5000);
            } else {
                Log.i(TAG, Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));

                setupClientTasks();
            }
        }
    }

    /**
     * When a field gains focus, text equal to the hint (ignoring case) is cleared, and an empty
     * field gets the hint. Losing focus changes nothing.
     */
    private class OnHintFocusChangeListener implements OnFocusChangeListener {
        private String defaultText;

        public OnHintFocusChangeListener(String hint) {
            defaultText = hint;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                EditText textBox = (EditText) view;
                String inputText = textBox.getText().toString().trim();

                if (inputText.equalsIgnoreCase(defaultText)) {
                    textBox.setText("");
                } else if (Utils.isEmpty(inputText)) {
                    textBox.setHint(defaultText);
                }
            }
        }
    }

    /**
     * Reuses the main layout as a warning screen. A tap shows progress and checks the network 3
     * seconds later. If the network is up, startup runs; if not, the progress bar is hidden again
     * and another tap is needed.
     */
    private void noConnection() {
        initMainLayout();
        progress.setVisibility(View.GONE);
        splashImageView.setScaleType(ScaleType.CENTER_CROP);
        splashImageView.setImageResource(R.drawable.warning_bg);

        TextView txtTitle = (TextView) findViewById(R.id.no_init_title);
        txtTitle.setText(Main.this.getString(R.string.unable_connect));
        ViewBuilder.addTextShadow(txtTitle);
        txtTitle.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        // Puts the title just below the vertical middle of the screen: half the device height plus
        // Utils.pix(20).
        lp.topMargin = Utils.getDeviceHeight() / 2 + Utils.pix(20);

        txtTitle.setVisibility(View.VISIBLE);

        TextView body = (TextView) findViewById(R.id.no_init_body);
        body.setText(Strings.build(Main.this.getString(R.string.check_network), "\n\n", Main.this.getString(R.string.tap_refresh)));
        body.setTextColor(Color.WHITE);
        body.setTextSize(12f);
        ViewBuilder.addTextShadow(body);
        body.setVisibility(View.VISIBLE);

        splashImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progress.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNetworkUp()) {
                            startup();
                        } else {
                            progress.setVisibility(View.GONE);
                        }
                    }
                }, 3000L);
            }
        });
    }

    /**
     * Uses the saved certType, or the cert_type string resource when that is empty. Only
     * "external", in any case, shows the powered-by strip and lifts the progress bar by
     * Utils.pix(15) so the two do not overlap.
     */
    private void initPoweredByGraphic() {
        String certType = prefMan.getString("certType");
        if ("external".equalsIgnoreCase((Utils.isEmpty(certType)) ? getString(R.string.cert_type) : certType)) {
            poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
            poweredByWrapper.setVisibility(View.VISIBLE);

            poweredByText = (TextView) findViewById(R.id.powered_by_text);
            poweredByText.setText(this.getString(R.string.app_powered_by).toUpperCase(Locale.getDefault()));
            poweredByText.setTextColor(Color.GRAY);
            poweredByText.setTextSize(9f);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            lp.bottomMargin = Utils.pix(15);
        }
    }

    /**
     * The Facebook app id from the config, if there is one, is set before sdkInitialize so the SDK
     * starts with it. The task list is then built and only its first task is started here; each
     * later task runs only when a message reaches startupHandler.
     */
    private void setupClientTasks() {
        // record that the user logged in.
        new RecordLoginTask(startupHandler).execute();

        DataRow facebookData = ConfigManager.get().getData(R.string.K_FACEBOOK);

        if (facebookData != null) {
            String appId = facebookData.getValue(R.string.K_FACEBOOK_APP_ID);

            if (!Utils.isEmpty(appId)) {
                FacebookSdk.setApplicationId(appId);
            }
        }

        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // Declared final so the handler below can read it. It is filled after the handler is
        // created and before the first task runs.
        final List<IStartupTask> tasks = new ArrayList<>();

        // 3: run next task, 4: retry current task, 2: force quit
        startupHandler = new Handler(Looper.getMainLooper()) {
            // Starts at 0, which matches the first task executed directly below. Each message 3
            // moves it forward: 1 runs AppUpdateTask, 2 runs OnBoardingTask and 3 runs
            // HomeActivityTask. A fourth message 3 makes it 4, which is not below the list size,
            // so nothing runs.
            int startupTaskIdx;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    startupTaskIdx++;
                    if (startupTaskIdx < tasks.size()) {
                        tasks.get(startupTaskIdx).execute();
                    }
                } else if (msg.what == 4) {
                    // Message 4 runs the task at the current index again without moving forward.
                    tasks.get(startupTaskIdx).execute();
                } else if (msg.what == 2) {
                    forceQuit.run();
                }
            }
        };

        tasks.add(new DataDisclaimerTask(this, startupHandler));
        tasks.add(new AppUpdateTask(this, startupHandler));
        tasks.add(new OnBoardingTask(this, startupHandler));
        tasks.add(new HomeActivityTask(this, startupHandler));

        tasks.get(0).execute();
    }

    public static Handler getStartupHandler() {
        return startupHandler;
    }

    /**
     * Finishes the activity, then ends the whole process with System.exit(0), so no other activity
     * in the app survives it.
     */
    private Runnable forceQuit = new Runnable() {
        @Override
        public void run() {
            Main.this.finish();
            System.exit(0);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the search key here.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the splash bitmap and the static handler, and destroys the web view so it stops
        // loading.
        splashBitmap = null;
        startupHandler = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back quits the whole app instead of just closing this activity.
        forceQuit.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 402 advances the startup chain to the next task, the same as a
        // task sending message 3.
        if (requestCode == 402) {
            Message msg = Message.obtain(startupHandler, 3);
            msg.sendToTarget();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The 9 key runs the login action just like the button, and the key press is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            handler.post(moroConnectLogin);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
