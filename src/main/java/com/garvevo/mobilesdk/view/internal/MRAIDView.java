/*
 * A WebView that renders one MRAID/ORMMA ad and keeps a view state (LOADING, DEFAULT, RESIZED,
 * EXPANDED, HIDDEN), which it reports to the page by injecting "javascript:" URLs. Page script
 * calls back through MRAIDUtilityController, which is bound to the JavaScript bridge and forwards
 * into mraidViewCallback. That callback resizes, expands, hides, closes, opens links and plays
 * video, and reports each change to the host through adViewCallback. Expanding moves the view out
 * of its parent into a full-screen background frame inside the activity content view, leaving a
 * placeholder behind; closing puts it back at the recorded index. The WebViewClient runs a load
 * timeout, reports load results, serves cached ad files and sends outgoing links to external apps.
 */
package com.garvevo.mobilesdk.view.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.cache.CachedResourceResolver;
import com.garvevo.mobilesdk.cache.ChainedResolver;
import com.garvevo.mobilesdk.cache.MimeTypeResolver;
import com.garvevo.mobilesdk.cache.URLResolver;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.OrientationChangeMonitor;
import com.garvevo.mobilesdk.mraid.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.mraid.HtmlFileRepository;
import com.garvevo.mobilesdk.mraid.MRAIDAssetControllerException;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.mraid.MRAIDUtilityController;
import com.garvevo.mobilesdk.mraid.OnImageSizeCallback;
import com.garvevo.mobilesdk.mraid.js.MRAIDJavaScriptLibrary;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MRAID compliant WebView.
 */
public class MRAIDView extends WebView implements AdView {

    /**
     * Placeholder id. For replacing view with empty <code>FrameLayout</code>.
     */
    protected static final int PLACEHOLDER_ID = 100;
    /**
     * Id given to the full-screen frame that wraps the view while it is expanded; resetContents
     * finds that frame by this id to take it down again.
     */
    protected static final int BACKGROUND_ID = 101;

    /**
     * Milliseconds (60 seconds) that a page may take between onPageStarted and onPageFinished
     * before the timeout task reports a load failure.
     */
    private static final int LOAD_AD_TIMEOUT = 60000;

    private static final LogUtil LOGGER = LogUtil.getInstance(MRAIDView.class);
    private static final int DEFAULT_EXPANDED_BG_COLOR = 0xffffff;
    private static final double DEFAULT_EXPANDED_BG_OPACITY = 1.0;

    private AdConfiguration adConfiguration;
    private Monitors monitors;
    protected AdViewCallback adViewCallback;

    /**
     * Once set to false by the host, expand requests from the page are logged and ignored, with no
     * error event sent back to the page.
     */
    private boolean expandingEnabled = true;
    /**
     * When false, the touch listener consumes every touch, so the page never receives it.
     */
    private boolean clickEnabled = true;

    private OfflineTrackingService offlineTrackingService;

    /**
     * Position of this view among its parent's children before expanding. resetContents re-inserts
     * the view at this index so sibling order is kept.
     */
    private int indexOfView; // stores view position in expanded state.

    /**
     * Initial Web View height
     */
    private int initialWebViewHeight;

    /**
     * Initial Web View width
     */
    private int initialWebViewWidth;

    private InputMethodManager inputMethodManager;

    private SizeFormatter sizeFormatter;

    private MRAIDUtilityController utilityController;
    /**
     * Starts as LOADING. onPageFinished moves it to DEFAULT, and the MRAID callbacks move it
     * between DEFAULT, RESIZED, EXPANDED and HIDDEN.
     */
    private ViewState viewState = ViewState.LOADING;
    private Context context;
    private Ad ad;

    /**
     * Last value pushed to the page as the "viewable" change event; setVisibility updates it on
     * every visibility change.
     */
    private boolean viewable = true;

    /**
     * The device's screen density.
     */
    private float density;
    /**
     * Records whether the current expansion began from RESIZED, so close returns to RESIZED with
     * the resized size instead of to DEFAULT.
     */
    private boolean wasResized = false;
    /**
     * Makes sure only the first load error is reported and that a failed page does not go on to
     * report a successful load. Only loadContent resets it.
     */
    private boolean failedToLoad = false;

    /**
     * {@link MRAIDController.Dimensions} object that defines ad view size.
     */
    private MRAIDController.Dimensions containerDimensions;

    /**
     * Width and height the view had just before expandWebView moved it; closeExpanded reports
     * these to the page as the default size.
     */
    private ViewGroup.LayoutParams beforeExpandingParams;

    /**
     * Copy of the layout size applied by resize. getSize reports it while RESIZED, and
     * closeExpandedResized restores it.
     */
    private ViewGroup.LayoutParams afterResizingParams;

    /**
     * Measured size before resize ran; closeResized restores and reports it.
     */
    private ViewGroup.LayoutParams beforeResizingParams;

    /**
     * Size and offsets of the current expansion. The orientation listener reuses it to re-place
     * the view, and getSize reports it while EXPANDED.
     */
    private MRAIDController.Dimensions expandedDimensions;

    /**
     * Set after the first image-size resize has been reported, so that re-attaching the view does
     * not query the image size again.
     */
    private boolean alreadyResizedContainer = false;
    /**
     * Registered with the orientation monitor in the constructor and removed in
     * destroyServicesAndListeners. It only acts while the ad is expanded.
     */
    private OrientationChangeMonitor.OrientationChangedListener orientationChangedListener =
            new OrientationChangeMonitor.OrientationChangedListener() {

        @Override
        public void onOrientationChanged(int orientation) {
            LOGGER.d("ORIENTATION CHANGED: " + orientation);
            // Outside EXPANDED the view sits in the host's own layout, so there is nothing to
            // re-place here.
            if (viewState.equals(ViewState.EXPANDED) && expandedDimensions != null) {
                // Posted to the view's message queue so the new layout params are applied on the
                // UI thread after the orientation change is handled.
                post(new SafeRunnable() {

                    @Override
                    public void safeRun() {
                        FrameLayout contentView =
                                (FrameLayout) getRootView().findViewById(android.R.id.content);
                        LOGGER.d("contentView: " + contentView.getWidth() + "x"
                                + contentView.getHeight() + ", ad dim: "
                                + expandedDimensions.width + "x" + expandedDimensions.height);

                        WindowManager mWindowManager =
                                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        mWindowManager.getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;

                        // Gravity is chosen the same way expandWebView chooses it. For example, an
                        // 800x600 ad in a 1080x1920 content view is centred on both axes. An ad
                        // 1200 wide but narrower than neither the content view nor the display
                        // falls through to the vertical test.
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                                    expandedDimensions.width, expandedDimensions.height);
                        // The first test compares against the content view; the horizontal and
                        // vertical fallbacks compare against the full display size read above.
                        if (expandedDimensions.width < contentView.getWidth()
                                && expandedDimensions.height < contentView.getHeight()) { // center Ad
                            fl.gravity = Gravity.CENTER;
                        } else if (expandedDimensions.width < width) { // center Ad horizontaly
                            fl.gravity = Gravity.CENTER_HORIZONTAL;
                        } else if (expandedDimensions.height < height) { // center Ad verticaly
                            fl.gravity = Gravity.CENTER_VERTICAL;
                        } else {
                            fl.topMargin = expandedDimensions.x;
                            fl.leftMargin = expandedDimensions.y;
                        }

                        setLayoutParams(fl);
                        LOGGER.d("ad pos: gravity=" + fl.gravity + ", left:" + fl.leftMargin
                                + ", right:" + fl.rightMargin);
                        // Re-enables scrolling so an expanded ad larger than the rotated screen
                        // can still be scrolled.
                        setScrollbarsEnabled(true);
                    }
                });
            }
        }
    };

    /**
     * MRAID callbacks.
     */
    private MRAIDViewCallback mraidViewCallback = new MRAIDViewCallback() {

        @Override
        public void onError(String error) {
            LOGGER.e(error);
        }

        // The page-side controller registers its Java objects through this, and they become
        // visible to page script under interfaceName.
        @Override
        public void addJavascriptInterface(Object object, String interfaceName) {
            LOGGER.d("addJavascriptInterface called with interfaceName: " + interfaceName);
            MRAIDView.this.addJavascriptInterface(object, interfaceName);
        }

        @Override
        public void injectJavaScript(String javaScript) {
            LOGGER.d("injectJavaScript called; js: " + javaScript);
            injectJavaScriptIntoWebView(javaScript);
        }

        // Returns the state name in lower case, as the MRAID state strings expect; for example
        // EXPANDED becomes "expanded".
        @Override
        public String getViewState() {
            LOGGER.d("getViewState called");
            return MRAIDView.this.getViewState().toString().toLowerCase(Locale.ROOT);
        }

        @Override
        public boolean isMRAIDViewVisible() {
            LOGGER.d("isMRAIDViewVisible called");
            return MRAIDView.this.getVisibility() == VISIBLE;
        }

        @Override
        public View getView() {
            return MRAIDView.this;
        }

        // Resizing is only accepted from DEFAULT. From any other state the page gets an MRAID
        // error event naming the current state and the "resize" action.
        @Override
        public void resize(final int width, final int height) {
            LOGGER.d("resize called; w: " + width + ", h: " + height);

            if (viewState == ViewState.DEFAULT) {
                post(new SafeRunnable() {
                    public void safeRun() {
                        setScrollbarsEnabled(true);
                        // The state is set inside the posted runnable, not before posting, so it
                        // changes only when the resize actually runs on the UI thread.
                        viewState = ViewState.RESIZED;

                        // Captures the size actually measured before the new layout params are
                        // applied, so closeResized can return to it.
                        beforeResizingParams = new ViewGroup.LayoutParams(getWidth(),
                                getHeight());

                        // Reuses and mutates the existing layout params object, so the parent's
                        // own params type is kept. This needs a parent, because getLayoutParams is
                        // null until the view is added to one.
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        lp.height = height;
                        lp.width = width;
                        MRAIDView.this.setLayoutParams(lp);

                        afterResizingParams = new ViewGroup.LayoutParams(lp);

                        // The page is told the new size after converting it through sizeFormatter,
                        // which was built from the screen density, instead of in raw device
                        // pixels.
                        String injection =
                                "window.ormmaview.fireChangeEvent({ state: 'resized', size: { "
                                        + "width: "
                                        + sizeFormatter.getOriginalSize(lp.width)
                                        + ", height: " + sizeFormatter.getOriginalSize(lp.height)
                                        + "}});";
                        injectJavaScriptIntoWebView(injection);

                        MRAIDView.this.requestLayout();
                        if (adViewCallback != null) {
                            adViewCallback.adViewDidResize(MRAIDView.this, width, height);
                        }
                    }

                    // If any step of the resize throws, closeResized restores the pre-resize
                    // layout and state.
                    @Override
                    public void onException(Exception exception) {
                        LOGGER.e("Failed to resize.", exception);
                        closeResized();
                    }
                });
            } else {
                injectJavaScriptIntoWebView(MRAIDJavaScriptLibrary
                        .getFireErrorEventJS("Can't call resize from "
                                + viewState.name() + " state.", "resize"));
            }
        }

        @Override
        public void show() {
            LOGGER.d("show called");
            // Only a hidden ad can be shown. The state flips to DEFAULT at once, so a second show
            // call before the runnable runs is rejected.
            if (viewState.equals(ViewState.HIDDEN)) {
                viewState = ViewState.DEFAULT;

                post(new SafeRunnable() {

                    @Override
                    public void safeRun() {
                        MRAIDView.this.setVisibility(View.VISIBLE);
                        injectJavaScript("window.ormmaview.fireChangeEvent({ state: 'default' });");

                        if (MRAIDView.this.adViewCallback != null) {
                            MRAIDView.this.adViewCallback.adViewDidShow(MRAIDView.this);
                        }
                    }
                });
            } else {
                injectJavaScriptIntoWebView(MRAIDJavaScriptLibrary
                        .getFireErrorEventJS("Can't call show from "
                                + viewState.name() + " state.", "show"));
            }
        }

        // Accepted from DEFAULT or RESIZED. The state becomes EXPANDED synchronously, and the view
        // is moved and the page notified later on the UI thread.
        @Override
        public void expand(
                final MRAIDController.Dimensions dimensions,
                final String URL,
                final ExpandProperties properties
                ) {
            if (expandingEnabled) {
                LOGGER.d("expand called; dim: " + dimensions.toString() + ", url: " + URL);
                if (ViewState.DEFAULT.equals(viewState) || ViewState.RESIZED.equals(viewState)) {
                    if (ViewState.RESIZED.equals(viewState)) {
                        wasResized = true;
                    } else {
                        wasResized = false;
                    }
                    viewState = ViewState.EXPANDED;
                    post(new SafeRunnable() {

                        public void safeRun() {
                            if (adViewCallback != null) {
                                adViewCallback.adViewDidExpand(MRAIDView.this);
                            }

                            // A valid URL is loaded into this same view. Because the state is
                            // already EXPANDED, onPageFinished returns early for that page and
                            // does not reset the state to DEFAULT.
                            if (URLUtil.isValidUrl(URL)) {
                                threadSafeLoadUrl(URL);
                            }

                            // The expand properties are read inside expandWebView to decide the
                            // close button and background colour.
                            expandWebView(dimensions, properties);
                            String injection = "window.ormmaview.fireChangeEvent({ state: 'expanded', size: "
                                    + "{ width: "
                                    + sizeFormatter.getOriginalSize(dimensions.width)
                                    + ", height: "
                                    + sizeFormatter.getOriginalSize(dimensions.height)
                                    + "} });";
                            LOGGER.d("expanding: injection: " + injection);
                            injectJavaScript(injection);
                        }
                    });
                } else {
                    injectJavaScriptIntoWebView(MRAIDJavaScriptLibrary
                            .getFireErrorEventJS("Can't call expand from "
                                    + viewState.name() + " state.", "expand"));
                }
            } else {
                LOGGER.d("Expand called too late. Ignoring.");
            }
        }

        // The URL is handed to offline tracking before the network check, so it is tracked even
        // when the no-network dialog stops the launch.
        @Override
        public void open(final String url) {
            LOGGER.d("open called; url: " + url);
            
            offlineTrackingService.trackURL(url);
            
            if (showNoNetworkDialog()) {
                return;
            }

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not
            // an Activity.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MRAIDView.this.getContext().startActivity(intent);

            // Tells the host that the user is leaving the app for the external viewer.
            MRAIDView.this.adViewCallback.onLeave();
        }

        // Each state unwinds differently. DEFAULT hides the ad and returns before adViewDidClose,
        // so the host gets only adViewDidHide. LOADING and HIDDEN do nothing and notify no one.
        @Override
        public void close() {
            LOGGER.d("close called");
            post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    switch (viewState) {
                    case DEFAULT:
                        hide();
                        return;
                    case RESIZED:
                        closeResized();
                        break;
                    case EXPANDED:
                        // An expansion started from RESIZED goes back to the resized layout rather
                        // than to the default one.
                        if (wasResized) {
                            closeExpandedResized();
                        } else {
                            closeExpanded();
                        }
                        break;
                    // do nothing in case of LOADING and HIDDEN state
                    case LOADING:
                    case HIDDEN:
                        return;
                    default:
                        break;
                    }
                    if (adViewCallback != null) {
                        adViewCallback.adViewDidClose(MRAIDView.this);
                    }
                }
            });
        }

        @Override
        public void hide() {
            LOGGER.d("hide called");
            // Only DEFAULT can be hidden. The view becomes INVISIBLE, which keeps its layout
            // space, and the override of setVisibility also sends a viewable=false event.
            if (viewState.equals(ViewState.DEFAULT)) {
                viewState = ViewState.HIDDEN;
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        setVisibility(View.INVISIBLE);
                        String injection = "window.ormmaview.fireChangeEvent({ state: 'hidden' });";
                        injectJavaScriptIntoWebView(injection);
                        if (adViewCallback != null) {
                            adViewCallback.adViewDidHide(MRAIDView.this);
                        }
                    }
                });
            } else {
                injectJavaScriptIntoWebView(MRAIDJavaScriptLibrary
                        .getFireErrorEventJS("Can't call hide from "
                                + viewState.name() + " state.", "hide"));
            }
        }

        // Plays the URL in an MRAIDVideoPlayer attached to this view's parent. The banner callback
        // is given no CustomViewCallback, so it only reports start and finish to the host.
        @Override
        public void playVideo(
                final String url,
                final MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {

            post(new SafeRunnable() {

                @Override
                public void safeRun() {
                    MRAIDVideoPlayer video =
                            new MRAIDVideoPlayer((ViewGroup) getParent(), url, utilityController);
                    video.setVideoPlaybackProperties(videoPlaybackProperties);
                    video.startVideo(new BannerVideoPlayerCallback(null));
                }
            });
        }

        // The reported size follows the state: the expanded dimensions while EXPANDED, the applied
        // resize params while RESIZED, and otherwise the container dimensions given to the
        // constructor.
        @Override
        public String getSize() {
            return (viewState == ViewState.EXPANDED) ? "{ width: "
                    + sizeFormatter.getOriginalSize(expandedDimensions.width)
                    + ", height: " + sizeFormatter.getOriginalSize(expandedDimensions.height)
                    + "}"
                : (viewState == ViewState.RESIZED) ? "{ width: "
                    + sizeFormatter.getOriginalSize(afterResizingParams.width)
                    + ", height: " + sizeFormatter.getOriginalSize(afterResizingParams.height)
                    + "}"
                : "{ width: "
                    + sizeFormatter.getOriginalSize(containerDimensions.width)
                    + ", height: " + sizeFormatter.getOriginalSize(containerDimensions.height)
                    + "}";
        }
        
        @Override
        public void onUseCustomCloseFired(boolean useCustomClose) {
            LOGGER.d("onUseCustomCloseFired: " + useCustomClose);

            // Only the false case adds anything. When custom close is in use, the page draws its
            // own close control and nothing is added here.
            if (!useCustomClose) {
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // The button is added as the last child of the parent. Clicking it removes
                        // the button, hides the ad and reports an interstitial dismissal.
                        buildDefaultCloseButton((ViewGroup) getParent(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ViewGroup parent = (ViewGroup) getParent();
                                    parent.removeView(v);
                                    hide();
                                    adViewCallback.onInterstitialDismiss(MRAIDView.this);
                                } catch (Exception ex) {
                                    LOGGER.e("Failed to remove close button.", ex);
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * WebViewClient. Notify controller on loading status.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        // One timer per page load. A cancelled java.util.Timer cannot be scheduled again, so
        // onPageStarted always replaces it with a new one.
        private Timer timer = new Timer("WebViewTomeout-Timer");

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // failedToLoad both limits reporting to the first error and stops the timeout from
            // firing afterwards.
            if(!failedToLoad) {
                LOGGER.d("Loading error: " + description + " for url: " + failingUrl);
                failedToLoad = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
                timer.cancel();
                if (adViewCallback != null) {
                    adViewCallback.adViewDidFailLoading(view, new Exception(description + " ErrorCode:" + errorCode));
                }
            }
        }

        // Each new page, including javascript: loads and URLs loaded on expand, restarts the
        // 60-second timeout.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LOGGER.d("timer started");
            timer.cancel();
            timer = new Timer("WebViewTomeout-Timer");
            timer.schedule(new WebViewTimeoutTask(view, url), LOAD_AD_TIMEOUT);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page that already failed neither reports a load nor resets the state.
            if(!failedToLoad) {
                LOGGER.d("onPageFinished");
                timer.cancel();
                // Temporary HTML files for this view are deleted once the page has loaded, even
                // when the early return for EXPANDED follows.
                cleanHtmlRepository();
                if (viewState == ViewState.EXPANDED) {
                    return;
                }
                // The first completed load moves the ad from LOADING to DEFAULT and initialises
                // the utility controller with the density and container size.
                viewState = ViewState.DEFAULT;
                utilityController.init(density, containerDimensions);

                // notify javascript library of the placement type
                injectJavaScriptIntoWebView("mraid.setPlacementType('"
                        + adConfiguration.getPlacementType().getJsValue() + "')");

                // Counts the view by sending the ad's view-event URL, when it has one, through
                // offline tracking.
                reportAdCount();
        
                if (adViewCallback != null) {
                    adViewCallback.adViewDidLoad(MRAIDView.this);
                }
            }
        }

        private void reportAdCount() {
            String adCountUrl = ad.getViewEvent();
            if(adCountUrl != null) {
                offlineTrackingService.trackOrReportURL(getContext(), adCountUrl);
            }
        }

        // For cacheable ads, each request is first resolved to a local file. Localhost URLs are
        // tried first and then the ad's cached resources.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                if(ad.isCacheable()) {
                    LOGGER.d("shouldInterceptRequest: " + url);
                    URLResolver resolver;
                    if (ad != null && ad.isCacheable()) {
                        resolver = new ChainedResolver(
                                URLResolver.LOCALHOST_RESOLVER, new CachedResourceResolver(ad));
                    } else {
                        resolver = new ChainedResolver(URLResolver.LOCALHOST_RESOLVER);
                    }

                    String path = resolver.resolveURL(url);

                    // A resolved path is served straight from disk with a MIME type guessed from
                    // the path. A missing file falls through to return null, so the WebView
                    // fetches the URL itself.
                    if (path != null) {
                        File f = new File(path);
                        LOGGER.d("resolved url to " + path + ", file exists: " + f.exists());
                        
                        try {
                            FileInputStream fis = new FileInputStream(f);
                            String mime = MimeTypeResolver.resolveMimeType(path);
                            return new WebResourceResponse(mime, "UTF-8", fis);
                        } catch (FileNotFoundException ex) {
                            LOGGER.e("could not resolve url: " + url, ex);
                        }
                    } else {
                        // Requests with no local copy are passed to offline tracking. Returning
                        // null lets the WebView load them normally.
                        offlineTrackingService.trackOrReportURL(context, url);
                    }
                }
            } catch (Exception ex) {
                LOGGER.e("Failed to load cached resource.", ex);
            }

            // Non-cacheable ads, and every failure, end here. Null means the WebView handles the
            // request as usual.
            return null;
        }

        // Every URL the page navigates to is tracked and then opened outside this view. Returning
        // true stops the WebView from loading it.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            
            offlineTrackingService.trackURL(url);
            try {
                try {
                    // tel: opens the dialer and mailto: opens a mail app. webcal: is swallowed,
                    // and because the method still returns true the WebView does not load it
                    // either.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else if (url.startsWith("webcal:")) {
                        // webcal links are not handled
                    } else if(!showNoNetworkDialog()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                } catch(Exception ex) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                LOGGER.w("Failed to handle url: " + url, e);
                return false;
            }
        }
        // Every sub-resource the page loads (images, scripts and so on) is also passed to offline
        // tracking.
        @Override
        public void onLoadResource(WebView view, String url) 
        {
            LOGGER.d("load resource:" + url + "   Cache Server isRunning:" + CacheServer.getInstance().isServerRunning());
            offlineTrackingService.trackURL(url);
        }
        
        // Scheduled by onPageStarted and cancelled by onPageFinished or onReceivedError. run
        // executes on the Timer's own thread, not on the UI thread.
        class WebViewTimeoutTask extends TimerTask {

            private WebView webView;
            private String url;

            private WebViewTimeoutTask(WebView webView, String url) {
                this.webView = webView;
                this.url = url;
            }

            @Override
            public void run() {
                LOGGER.d("timer - timeout - notifying controller.");
                adViewCallback.adViewDidFailLoading(webView,
                        new Exception("Failed to load ad with url: " + url));
            }
        }
    };

    /**
     * Callbacks into view host application.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        private AlertDialog geolocationPermissionPromt;

        // Routes page console output into the SDK log, at error level for JavaScript errors.
        // Returning true marks the message as handled.
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = "js_console: " + consoleMessage.message()
                    + ", line: " + consoleMessage.lineNumber()
                    + ", source: " + consoleMessage.sourceId();

            if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
                LOGGER.e(message);
            } else {
                LOGGER.d(message);
            }

            return true;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            LOGGER.d("js_console: " + message + ", line: " + lineNumber + ", source: " + sourceID);
        }

        // When the page goes full screen for a video, the focused child is taken out of the
        // WebView's frame and handed to an MRAIDVideoPlayer placed in this view's parent.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            if (view instanceof FrameLayout) {
                MRAIDVideoPlayer player = null;
                FrameLayout frame = (FrameLayout) view;

                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();
                    frame.removeView(video);

                    player = new MRAIDVideoPlayer(
                                (ViewGroup) getParent(), video, utilityController);

                    // While expanded, the callback only ends the custom view. Otherwise the host
                    // is also told when playback starts and finishes.
                    player.startVideo(ViewState.EXPANDED != viewState
                            ? new BannerVideoPlayerCallback(callback)
                            : new ExpandedVideoPlayerCallback(callback));
                } else {
                    View child = frame.getFocusedChild();
                    frame.removeView(child);
                    player = new MRAIDVideoPlayer(
                            (ViewGroup) getParent(), child, utilityController);

                    player.startVideo(ViewState.EXPANDED != viewState
                            ? new BannerVideoPlayerCallback(callback)
                            : new ExpandedVideoPlayerCallback(callback));
                }
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (geolocationPermissionPromt != null) {
                geolocationPermissionPromt.dismiss();
            }
        }

        // Asks the user with a localized dialog. The answer is passed to the callback with
        // retain=false, so it is not remembered for later requests from that origin.
        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LocalizedTextsProvider localizedTextsProvider = LocalizedTextsProvider.getInstance();
            builder.setMessage(
                    localizedTextsProvider.getText(LocalizedTextsProvider.TextResources.TXT_LOCATION_PERMISSION_PROMPT))
                    .setPositiveButton(localizedTextsProvider
                            .getText(LocalizedTextsProvider.TextResources.TXT_CONFIRM),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(localizedTextsProvider
                            .getText(LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            });
            geolocationPermissionPromt = builder.create();
            geolocationPermissionPromt.show();
        }

        // Returning false leaves the alert to the WebView's default handling; only the message is
        // logged here.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOGGER.d("JSAlert: " + message);
            return false;
        }

        // Returning true here and in onJsPrompt tells the WebView the dialog is handled by the
        // client, so the WebView shows no dialog of its own.
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            LOGGER.d("JsBeforeUnload: " + message);
            return true;
        }

        @Override
        public boolean onJsPrompt(
                WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LOGGER.d("JsPrompt: " + message);
            return true;
        }

        @Override
        public boolean onJsTimeout() {
            LOGGER.d("onJsTimeout ");
            return super.onJsTimeout();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
    };

    /**
     * The configuration and monitors must be assigned before initialize, because it reads both,
     * and the constructor keeps that order.
     */
    public MRAIDView(Context context,
                     MRAIDController.Dimensions dimensions,
                     AdConfiguration adConfiguration,
                     Monitors monitors) {

        super(context);

        this.context = context;
        initTouchListener();
        containerDimensions = dimensions;
        this.adConfiguration = adConfiguration;
        this.monitors = monitors;

        // The listener stays registered until destroy removes it.
        monitors.getOrientationChangeMonitor().registerListener(orientationChangedListener);
        initialize();
    }

    /**
     * WebView methods must run on the UI thread, so on Honeycomb and later the load is posted
     * through the Activity. This requires the constructor's context to be an Activity, or the cast
     * throws ClassCastException.
     */
    public void threadSafeLoadUrl(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((Activity) context).runOnUiThread(new SafeRunnable() {

                @Override
                public void safeRun() {
                    loadUrl(url);
                }
            });
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When clicks are enabled, a touch requests focus for the WebView and returns false, so the
     * page still gets the event. When clicks are disabled, returning true consumes it.
     */
    private void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!clickEnabled) {
                    LOGGER.w("Click disabled on this view. Ignoring.");
                } else {
                    try {
                        requestFocus();

                    } catch (Exception ex) {
                        LOGGER.w("Could not gain webview focus.");
                    }
                }
                return !clickEnabled;
            }
        });
    }

    @Override
    public void setClickingEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    @Override
    public final void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    /**
     * Stores the flag and pushes a viewable change event to the page at once, whatever the current
     * state.
     */
    @Override
    public void setViewable(boolean viewable) {
        this.viewable = viewable;
        injectJavaScriptIntoWebView(
                MRAIDJavaScriptLibrary.getFireChangeEventJS("{ viewable: " + viewable + "}"));
    }

    /**
     * Overridden so that every visibility change, including the ones made by hide, show and the
     * close methods, also updates MRAID viewability.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setViewable(visibility == VISIBLE);
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    @Override
    public boolean isViewable() {
        return viewable;
    }
    
    public Ad getAd() {
        return ad;
    }
    
    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Software layering on Honeycomb and later, together with a transparent background, lets the
     * ad's transparent areas show the host layout behind it.
     */
    private void initialize() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setBackgroundColor(Color.TRANSPARENT);

        inputMethodManager = (InputMethodManager) getContext()
                                          .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Offline tracking watches the network monitor, so tracked URLs can be handled according
        // to connectivity.
        offlineTrackingService = new OfflineTrackingService(monitors.getNetworkMonitor());

        //obtain device's screen density.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The screen density scales values for sizeFormatter and converts image sizes to device
        // pixels in onAttachedToWindow.
        density = metrics.density;
        sizeFormatter = new SizeFormatter(density);

        getSettings().setJavaScriptEnabled(true);
        // Setup Web View.
        getSettings().setPluginsEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // HTTP and application caching are turned off; cached ad content is served only through
        // shouldInterceptRequest.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);

        getSettings().setAppCacheMaxSize(0);
        setScrollContainer(true);

        // The bridge is set up before the clients are attached, so it exists before any page is
        // loaded.
        setUpMRAIDBridge();

        setWebChromeClient(mWebChromeClient);
        setWebViewClient(mWebViewClient);
    }

    /**
     * Enables/disables scrollbars and ability to scroll
     * @param enabled
     */
    private void  setScrollbarsEnabled(boolean enabled) {
        setHorizontalScrollBarEnabled(enabled);
        setVerticalScrollBarEnabled(enabled);
        setScrollContainer(enabled);
    }

    /**
     * Setup incoming FROM javascript communication.
     */
    private void setUpMRAIDBridge() {
        // The utility controller receives mraidViewCallback, and that is how page calls reach the
        // resize, expand and close logic in this class.
        utilityController = new MRAIDUtilityController(mraidViewCallback, getContext(), monitors);
        addJavascriptInterface(utilityController, "ORMMAUtilityControllerBridge");

        //setup MaxSize from AdProperties
        if (adConfiguration != null && adConfiguration.getMaxSize() != null) {
            utilityController.setMaxSize(adConfiguration.getMaxSize().width,
                                         adConfiguration.getMaxSize().height);
        }
    }

    /**
     * Services and listeners are released first. Exceptions there are swallowed, so super.destroy
     * always runs.
     */
    @Override
    public void destroy() {
        destroyServicesAndListeners();
        super.destroy();
    }

    /**
     * Removes registered listeners and releases services.
     */
    private void destroyServicesAndListeners() {
        try {
            offlineTrackingService.destroy();
            utilityController.stopAllListeners();

            if (monitors != null) {
                monitors.getOrientationChangeMonitor().removeListener(orientationChangedListener);
            }
        } catch (Exception ex) { }
    }

    /**
     * Remove resources from HTML repository
     */
    private void cleanHtmlRepository() {
        // The view's tag is used as an Integer key for this view's HTML files. With no tag,
        // nothing is deleted.
        HtmlFileRepository htmlFileRepository = new HtmlFileRepository(getContext());

        Object tag = getTag();
        if (tag != null) {
            htmlFileRepository.deleteFilesForAdView((Integer) tag, null);
        }
    }

    /**
     *
     * Load the contents of the ad. The object assumes, that ad is already
     * prepared for loading.
     *
     * @param containerHashcode
     *            value for cache and file system.
     */
    @Override
    public void loadContent(int containerHashcode) {
        // setAd must have been called first, since the ad is read without a null check. The error
        // flag is cleared so a reload can report its own result.
        failedToLoad = false;

        // The cache proxy is registered only for ads that are both cacheable and allowed to
        // display offline; every other ad deregisters it.
        if (ad.isCacheable() && ad.isAllowOfflineDisplay()) {
            CacheServer.getInstance().registerProxy();
        } else {
            CacheServer.getInstance().deregisterProxy();
        }

        if (ad.isCacheable() && ad.getResourcesPath() != null) {
            CacheServer.getInstance().setCurrentAd(ad);
            LOGGER.d(MessageFormat.format("Loading cached ad from resource path: {0}",
                    ad.getResourcesPath()));
        }

        GarvevoHtmlBuilder builder = new GarvevoHtmlBuilder(utilityController);

        try {
            String htmlURI = null;
            // Cacheable ads already carry an HTML URI. Otherwise the builder writes an HTML page
            // for this container hash and returns its URI.
            if (ad.isCacheable()) {
                htmlURI = ad.getHtmlURI();
            } else {
                htmlURI = builder.buildMraidHtml(getContext(), ad, containerHashcode);
            }
            LOGGER.d("Load ad from: " + htmlURI);
            LOGGER.d("Cache Server isRunning:" + CacheServer.getInstance().isServerRunning());
    
            threadSafeLoadUrl(htmlURI);
        } catch (IOException ex) {
            LOGGER.e("Failed to load ad.", ex);
        } catch (MRAIDAssetControllerException ex) {
            LOGGER.e("Failed to load ad.", ex);
        }
    }

    /**
     * Returns the state held by this view, unlike the callback's getViewState, which returns the
     * lower-case string sent to the page.
     */
    public ViewState getViewState() {
        return viewState;
    }

     /**
     *
     * Injects javascript into the current view.
     *
     * @param javaScript
     *            to be injected
     */
    public void injectJavaScriptIntoWebView(String javaScript) {
        // Each injection is loaded as a "javascript:" URL. Null input is ignored.
        if (javaScript != null) {

            // check if keyboard is visible.
            boolean keyboardVisible = utilityController.getMraidKeyboardController()
                                                       .isKeyboardVisible();

            LOGGER.d("Injecting javascript: " + javaScript);
            threadSafeLoadUrl("javascript: " + javaScript);

            if (keyboardVisible) {
                inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Reports the current measured size through sizeFormatter, whatever the state.
     */
    public String getSize() {
        return "{ width: " + sizeFormatter.getOriginalSize(getWidth()) + ", height: "
                + sizeFormatter.getOriginalSize(getHeight())
                + "}";
    }

    /**
     * Moves the view out of the host layout and into a full-screen frame over the activity's
     * content. A same-sized placeholder keeps the host layout from shifting. resetContents undoes
     * this using PLACEHOLDER_ID, BACKGROUND_ID and indexOfView.
     */
    private void expandWebView(MRAIDController.Dimensions newDimensions, ExpandProperties properties) {
        beforeExpandingParams = new ViewGroup.LayoutParams(getWidth(), getHeight());

        setScrollbarsEnabled(true);

        FrameLayout contentView =
                (FrameLayout) getRootView().findViewById(android.R.id.content);
        LOGGER.d("contentView: " + contentView.getWidth() + "x"
                + contentView.getHeight() + ", ad dim: "
                + newDimensions.width + "x" + newDimensions.height);

        ViewGroup parent = (ViewGroup) getParent();

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    newDimensions.width, newDimensions.height);

        // Example: with a 1080x1920 content view, a 320x480 expansion is centred. A 1080x480 one
        // fails the first two width tests and is only centred vertically. A 1080x1920 one gets
        // explicit margins instead of gravity.
        if (newDimensions.width < contentView.getWidth()
                && newDimensions.height < contentView.getHeight()) { // center Ad
            fl.gravity = Gravity.CENTER;
        } else if (newDimensions.width < contentView.getWidth()) { // center Ad horizontaly
            fl.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (newDimensions.height < contentView.getHeight()) { // center Ad verticaly
            fl.gravity = Gravity.CENTER_VERTICAL;
        } else {
            fl.topMargin = newDimensions.x;
            fl.leftMargin = newDimensions.y;
        }

        // If this view is not found, i ends equal to the child count, so the placeholder is
        // appended at the end.
        int i;
        int count = parent.getChildCount();
        // find this view position in childs list
        for (i = 0; i < count; i++) {
            if (parent.getChildAt(i) == this) {
                break;
            }
        }

        indexOfView = i;


        FrameLayout placeHolder = new FrameLayout(getContext());
        placeHolder.setId(PLACEHOLDER_ID);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWidth(), getHeight());

        // The placeholder goes in before this view is removed, so it takes the index this view
        // held.
        parent.addView(placeHolder, i, lp);

        parent.removeView(this);

        FrameLayout backGround = new FrameLayout(getContext());

        // The background consumes every touch, so content under the expanded ad cannot be clicked.
        backGround.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOGGER.d("background touch called");
                return true;
            }
        });

        FrameLayout.LayoutParams bgfl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        backGround.setId(BACKGROUND_ID);
        // The expansion's x and y become the background's left and top padding.
        backGround.setPadding(newDimensions.x, newDimensions.y, 0, 0);
        backGround.addView(this, fl);
        contentView.addView(backGround, bgfl);

        // At this point getParent() is the background frame, so the default close button's
        // full-size container sits over the expanded ad. Clicking it runs the regular close path.
        if (!properties.useCustomClose()) {
            RelativeLayout closeBtnContainer = new RelativeLayout(getContext());

            buildDefaultCloseButton(closeBtnContainer, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mraidViewCallback.close();
                }
            });

            ViewGroup.LayoutParams closeBtnContainerLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            ((ViewGroup) getParent()).addView(closeBtnContainer, closeBtnContainerLP);
        }

        // If any of the three background properties is missing, a nearly opaque white is used,
        // with alpha 0xF0 (240 of 255).
        if (!properties.useBackground()
                || !properties.isBackgorundColorSet()
                || !properties.isBackgroundOpacitySet()) {
            int color = 0xF0ffffff;
            backGround.setBackgroundColor(color);
        } else { // apply specific bg color and opacity
            // The alpha comes from the opacity and the RGB from the colour. For example, colour
            // 0xFF0000 with opacity 0.5 gives (int)127.5 = 127, so alpha 0x7F and result
            // 0x7FFF0000; opacity 1.0 gives alpha 0xFF.
            int color = (properties.getBackgroundColor() & 0x00FFFFFF)
                            | (((int) (properties.getBackgroundOpacity() * 255) << 24));
            backGround.setBackgroundColor(color);
        }

        // Saved only after the move succeeds; orientation changes and getSize read it while
        // expanded.
        expandedDimensions = newDimensions;
    }

    /**
     * Builds default close button.
     * @param parent parent which will contain button.
     * @param onClickListener listener for button
     */
    private void buildDefaultCloseButton(ViewGroup parent, OnClickListener onClickListener) {
        DefaultCloseButton closeBtn = new DefaultCloseButton(getContext());
        closeBtn.setOnClickListener(onClickListener);
        parent.addView(closeBtn); // add child at end of childs list
    }

    /**
     * The size at attach time is saved and restored by resetLayout after a resize or expansion is
     * closed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initialWebViewHeight = getHeight();
        initialWebViewWidth = getWidth();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        LOGGER.d("Ad type: " + ad.getAdType());

        // For simple image ads with image resizing enabled, the container is resized once to the
        // image size in device pixels. Example: a 320x50 image at density 2.0 gives 640x100.
        if (adConfiguration.isImageBannerResizeEnabled()
                && ad.getAdType() == AdType.GARVEVO_SIMPLE
                && !alreadyResizedContainer) {

            utilityController.getImageSize(new OnImageSizeCallback() {
                @Override
                public void onImageSize(final int width, final int height) {
                    final int widthOnDevice = (int) (width * density);
                    final int heightOnDevice = (int) (height * density);
                    LOGGER.d("Container: " + MRAIDView.this.hashCode());
                    LOGGER.d("onImageSize: " + width + "x" + height + "; image size on device:"
                            + widthOnDevice + "x" + heightOnDevice + "; container: "
                            + containerDimensions.width + "x" + containerDimensions.height);

                    post(new SafeRunnable() {

                        @Override
                        public void safeRun() {
                            if (adViewCallback != null) {
                                adViewCallback.adViewDidResize(MRAIDView.this,
                                        widthOnDevice, heightOnDevice);
                                // The flag is set only when a host callback received the size, so
                                // without a host callback the next attach queries the image size
                                // again.
                                alreadyResizedContainer = true;
                            }
                        }
                    });
                }
            });
        } else {
            // In every other case the host is told a 0x0 size.
            post(new SafeRunnable() {

                @Override
                public void safeRun() {
                    if (adViewCallback != null) {
                        adViewCallback.adViewDidResize(MRAIDView.this, 0, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Restores the size saved in onAttachedToWindow and makes the view visible, which also sends
     * viewable=true to the page.
     */
    private void resetLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = initialWebViewHeight;
        lp.width = initialWebViewWidth;

        this.setLayoutParams(lp);
        this.setVisibility(View.VISIBLE);
        this.requestLayout();
    }

    /**
     * Reverses expandWebView. The view leaves the background frame, the frame leaves the content
     * view, and the view returns to the placeholder's parent at its old index before the
     * placeholder is removed. Without a prior expansion the id lookups find nothing and this
     * throws.
     */
    public void resetContents() {
        FrameLayout contentView = (FrameLayout) getRootView().findViewById(android.R.id.content);
        FrameLayout placeHolder = (FrameLayout) getRootView().findViewById(PLACEHOLDER_ID);
        FrameLayout background = (FrameLayout) getRootView().findViewById(BACKGROUND_ID);

        ViewGroup parent = (ViewGroup) placeHolder.getParent();
        background.removeView(this);
        contentView.removeView(background);

        resetLayout();

        parent.addView(this, indexOfView);
        parent.removeView(placeHolder);
        parent.invalidate();
    }

    /**
     * Returns from EXPANDED to DEFAULT and reports the size recorded before expanding.
     */
    private void closeExpanded() {
        setScrollbarsEnabled(false);
        resetContents();
        String injection = "window.ormmaview.fireChangeEvent({ state: 'default', size: "
                + "{ width: " + sizeFormatter.getOriginalSize(beforeExpandingParams.width)
                + ", height: " + sizeFormatter.getOriginalSize(beforeExpandingParams.height)
                + "}});";
        LOGGER.d("closeExpanded: injection: " + injection);
        injectJavaScriptIntoWebView(injection);
        viewState = ViewState.DEFAULT;
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns from RESIZED to DEFAULT. It resets to the attach-time size, then writes the
     * pre-resize size into the layout params and reports that size to the host.
     */
    private void closeResized() {
        setScrollbarsEnabled(false); //reset scrolling on ad


        resetLayout();
        String injection = "window.ormmaview.fireChangeEvent({ state: 'default', size: "
                + "{ width: " + sizeFormatter.getOriginalSize(beforeResizingParams.width)
                + ", height: " + sizeFormatter.getOriginalSize(beforeResizingParams.height)
                + "}});";
        LOGGER.d("closeResized: injection: " + injection);
        injectJavaScriptIntoWebView(injection);
        viewState = ViewState.DEFAULT;
        setVisibility(View.VISIBLE);

        getLayoutParams().height = beforeResizingParams.height;
        getLayoutParams().width = beforeResizingParams.width;

        if (adViewCallback != null) {
            adViewCallback.adViewDidResize(this, beforeResizingParams.width,
                    beforeResizingParams.height);
        }
    }

    /**
     * Closes expanded state after resize was called.
     */
    private void closeExpandedResized() {
        // Returns from an expansion that started in RESIZED. It puts the view back and restores
        // the resized size and state. Unlike closeResized, it sends no resize callback to the
        // host.
        setScrollbarsEnabled(false); //reset scrolling on ad

        resetContents();
        String injection = "window.ormmaview.fireChangeEvent({ state: 'resized', size: "
                + "{ width: " + sizeFormatter.getOriginalSize(afterResizingParams.width)
                + ", height: " + sizeFormatter.getOriginalSize(afterResizingParams.height)
                + "}});";
        LOGGER.d("closeExpandedResized: injection: " + injection);
        injectJavaScriptIntoWebView(injection);
        viewState = ViewState.RESIZED;
        setVisibility(View.VISIBLE);

        getLayoutParams().height = afterResizingParams.height;
        getLayoutParams().width = afterResizingParams.width;
    }

    /**
     * Checks if device is connected to network. Displays alert dialog if it is not.
     * @return true if device has no connection to network and the dialog was shown. Otherwise returns false.
     */
    private boolean showNoNetworkDialog() {
        try {
            // True only when the device is offline and the dialog was shown. If the check or the
            // dialog throws, false is returned and callers go on to launch the link.
            if (!monitors.getNetworkMonitor().isDeviceConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(LocalizedTextsProvider.getInstance()
                        .getText(LocalizedTextsProvider.TextResources.TXT_NO_NETWORK))
                        .setPositiveButton(LocalizedTextsProvider.getInstance()
                                .getText(LocalizedTextsProvider.TextResources.TXT_CONFIRM),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
                return true;
            }

        } catch (Exception ex) {
            LOGGER.e("Failed to launch network notification alert.", ex);
        }

        return false;
    }

    @Override
    public AdAnimation getAdAnimation() {
        return getAd() != null ? getAd().getAnimation() : null;
    }

    @Override
    public Integer getRefreshInterval() {
        return getAd() != null ? getAd().getRefreshInterval() : null;
    }

    @Override
    public AdStatus getAdStatus() {
        return getAd() != null ? getAd().getAdStatus() : null;
    }

    /**
     * Only interstitials get close handling here. Simple image ads get a native close button added
     * to the parent. Other ads instead have a fireUseCustomClose call injected into the page.
     */
    @Override
    public void onAddedToParent(ViewGroup parent) {
        if (adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
            if(ad.getAdType().equals(AdType.GARVEVO_SIMPLE)) {
                buildDefaultCloseButton((ViewGroup) getParent(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ViewGroup parent = (ViewGroup) getParent();
                            parent.removeView(v);
                            mraidViewCallback.hide();
                            adViewCallback.onInterstitialDismiss(MRAIDView.this);
                        } catch(Exception ex) {
                            LOGGER.e("Failed to remove close button.", ex);
                        }
                    }
                });
            } else {
                injectJavaScriptIntoWebView("ormmaview.fireUseCustomClose()");
            }
        }
    }

    /**
     * Reports playback start and finish to the host. Errors are treated like a normal finish, and
     * the custom view is dismissed when there is one.
     */
    private class BannerVideoPlayerCallback implements MRAIDVideoPlayer.MRAIDVideoPlayerCallback {

        private WebChromeClient.CustomViewCallback callback;
        public BannerVideoPlayerCallback(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClose() {
            LOGGER.d("video finished");
            if (callback != null) {
                callback.onCustomViewHidden();
            }

            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }

        @Override
        public void onError() {
            LOGGER.e("failed to play video");
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }

        @Override
        public void onStart() {
            LOGGER.d("video playing");
            adViewCallback.adViewStartedVideoPlayback(MRAIDView.this);
        }
    }

    /**
     * Used while expanded. It only dismisses the WebView's custom view and does not notify the
     * host. It needs a non-null CustomViewCallback.
     */
    private class ExpandedVideoPlayerCallback implements MRAIDVideoPlayer.MRAIDVideoPlayerCallback {

        private WebChromeClient.CustomViewCallback callback;
        public ExpandedVideoPlayerCallback(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClose() {
            callback.onCustomViewHidden();
        }

        @Override
        public void onError() {
            callback.onCustomViewHidden();
        }

        @Override
        public void onStart() { }
    }

    @Override
    public void setExpandingEnabled(boolean enabled) {
        this.expandingEnabled = enabled;
    }

    @Override
    public void refresh(Ad mediationConfig) {}

    @Override
    public void onRemovedFromAdContainer() {}

    @Override
    public Ad getMediationConfig() {
        return getAd();
    }

    /**
     * An expanded ad must be closed before the host may stop this view.
     */
    @Override
    public boolean canStop() {
        return viewState != ViewState.EXPANDED;
    }
}
