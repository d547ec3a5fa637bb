/*
 * Shows a VAST non-linear overlay ad over a video as a sized, positioned child view, then runs its
 * display clock and reports tracking events. The constructor sizes and places the overlay from the
 * first non-linear creative and starts loading content. GIF creatives are wrapped in a local HTML
 * file shown in a WebView, and other static images are downloaded on a worker thread and shown in
 * an ImageView. Once either view is attached, the clock starts, creativeView and start are
 * reported, and the optional close button is added. Clock ticks report quartiles, and the clock's
 * finish, the close button, a click-through or stop() each end in close(), which notifies the
 * callback.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mraid.HtmlFileRepository;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;

public class NonLinearOverlay extends RelativeLayout {

    private static final LogUtil LOGGER = LogUtil.getInstance(NonLinearOverlay.class);

    /**
     * MessageFormat template for a GIF without a click-through; {0} is the HTML-encoded image URI,
     * centred on a transparent page with no margins.
     */
    private static final String GIF_AD_HTML = "<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" " +
            "height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><img src=\"{0}\"/></center></body></html>";

    /**
     * {0} is the image URI and {1} the click-through URL; tapping the image navigates the WebView,
     * and shouldOverrideUrlLoading turns that navigation into a click-through.
     */
    private static final String GIF_AD_WITH_CLICKTHROUGH_HTML = "<html><body leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" " +
            "height=\"100%\" width=\"100%\" style=\"background-color: transparent;\"><center><a href=\"{1}\"><img src=\"{0}\"/></a></center></body></html>";

    private static final int DEFAULT_DURATION_TIME = 10;

    private static final int DEFAULT_START_TIME = 0;

    private DisplayMetrics metrics;

    private WindowManager windowManager;

    private MRAIDController.Dimensions videoViewDimensions;

    /**
     * Overlay size in physical pixels, from the creative's size times display density; it is also
     * the size the downloaded bitmap is scaled to.
     */
    private int width;

    private int height;

    private Ad ad;

    private NonLinearAds nonLinearAds;

    private NonLinearOverlayCallback nonLinearOverlayCallback;

    private RelativeLayout.LayoutParams layoutInParent;

    /**
     * The running display clock, or null when none is running; startTimer only creates one while
     * this is null.
     */
    private NonLinearOverlayClock closeTimer;

    /**
     * Stays null when secondsUntilDismissible is -1, and until the content has loaded.
     */
    private NonLinearCloseButton nonLinearCloseButton;

    /**
     * Content loading starts here, but its results arrive later through posts to the UI thread or
     * through WebView callbacks, all of which use the callback, so set it with
     * setNonLinearOverlayCallback right after construction.
     */
    public NonLinearOverlay(Context context, Ad ad, MRAIDController.Dimensions videoViewDimensions) {
        super(context);

        this.videoViewDimensions = videoViewDimensions;

        this.metrics = new DisplayMetrics();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(this.metrics);

        this.ad = ad;
        // Only the first creative is used, and it must be a NonLinearAds or the cast throws
        // ClassCastException.
        nonLinearAds = (NonLinearAds)ad.getInLine().getCreatives().get(0);

        initOverlay();
    }

    public void setNonLinearOverlayCallback(NonLinearOverlayCallback nonLinearOverlayCallback) {
        this.nonLinearOverlayCallback = nonLinearOverlayCallback;
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * We start the timer for quartile events.
     */
    private void startTimer() {
        //In milliseconds.
        final long duration = nonLinearAds.getNonLinearConfig().getDuration() * 1000;

        // A quarter of the duration separates the quartiles; e.g. a 10 s config gives 10000 ms and
        // a 2500 ms unit, so firstQuartile, midpoint and thirdQuartile fall at 2500, 5000 and 7500
        // ms elapsed.
        final long durationUnit = duration / 4;

        // Quartiles not yet reported; reportEvent removes each one as it is sent, so none is sent
        // twice.
        final Set<TrackingEventType> events = new HashSet<TrackingEventType>();
        events.add(TrackingEventType.thirdQuartile);
        events.add(TrackingEventType.midpoint);
        events.add(TrackingEventType.firstQuartile);

        if (closeTimer == null) {
            closeTimer = new NonLinearOverlayClock(duration) {

                @Override
                public void onTick(long millisUntilFinished) {
                    long elapsedTime = duration - millisUntilFinished;

                    LOGGER.d("onTick: " + millisUntilFinished + "; elapsed: " + elapsedTime);

                    // One tick can pass more than one threshold, so the latest threshold is
                    // checked first and any earlier pending quartiles are reported before it,
                    // keeping their order. E.g. with a 2500 ms unit, a tick at 5200 ms elapsed
                    // with firstQuartile still pending reports firstQuartile and then midpoint.
                    if (elapsedTime >= (durationUnit * 3) && events.contains(TrackingEventType.thirdQuartile)) {
                        if (events.contains(TrackingEventType.firstQuartile)) {
                            reportEvent(TrackingEventType.firstQuartile);
                        }
                        if (events.contains(TrackingEventType.midpoint)) {
                            reportEvent(TrackingEventType.midpoint);
                        }
                        reportEvent(TrackingEventType.thirdQuartile);
                    } else if (elapsedTime >= (2 * durationUnit) && events.contains(TrackingEventType.midpoint)) {
                        if (events.contains(TrackingEventType.firstQuartile)) {
                            reportEvent(TrackingEventType.firstQuartile);
                        }
                        reportEvent(TrackingEventType.midpoint);
                    } else if (elapsedTime >= durationUnit && events.contains(TrackingEventType.firstQuartile)) {
                        reportEvent(TrackingEventType.firstQuartile);
                    }
                }

                private void reportEvent(TrackingEventType event) {
                    events.remove(event);
                    LOGGER.d("Reached: " + event);
                    nonLinearOverlayCallback.onTrackingEvent(event, NonLinearOverlay.this);
                }

                @Override
                public void onFinish() {
                    //Make sure we have passed through all the events.
                    if (events.contains(TrackingEventType.firstQuartile)) {
                        reportEvent(TrackingEventType.firstQuartile);
                    }
                    if (events.contains(TrackingEventType.midpoint)) {
                        reportEvent(TrackingEventType.midpoint);
                    }
                    if (events.contains(TrackingEventType.thirdQuartile)) {
                        reportEvent(TrackingEventType.thirdQuartile);
                    }

                    // complete is sent only after every quartile has been flushed above; the
                    // overlay then closes itself.
                    LOGGER.d("Reached: " + TrackingEventType.complete);
                    nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.complete, NonLinearOverlay.this);

                    // Cleared before close() so that close does not stop the clock that has just
                    // finished; close still stops the button and calls onClose.
                    closeTimer = null;
                    close();
                }
            };

            closeTimer.start();

        }
    }

    /**
     * Ends the overlay by stopping the clock and the close button, then calling onClose. Nothing
     * guards against repeats, so a second call, e.g. stop() after the clock has finished, calls
     * onClose again.
     */
    private void close() {
        if (closeTimer != null) {
            closeTimer.stop();
            closeTimer = null;
        }

        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.stop();
        }

        nonLinearOverlayCallback.onClose(this);
    }

    /**
     * Stops the overlay and notifies the callback that it was closed.
     */
    public void stop() {
        LOGGER.d("stop called");
        close();
    }

    /**
     * Freezes the clock so that resume() continues from the time remaining instead of starting
     * over.
     */
    public void pause() {
        LOGGER.d("pause called");
        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.pause();
        }

        if (closeTimer != null) {
            closeTimer.pause();
        }
    }

    public void resume() {
        LOGGER.d("resume called");
        if (nonLinearCloseButton != null) {
            nonLinearCloseButton.resume();
        }

        // start() on a paused clock resumes from the milliseconds left at its last tick; on a
        // clock that was never paused it counts the full duration again.
        if (closeTimer != null) {
            closeTimer.start();
        }
    }

    private void initOverlay() {
        // Only the first non-linear is shown. Its pixel size is its size times density, e.g. a
        // 300x50 creative at density 2.0 becomes 600x100, truncated by the int cast.
        NonLinear nonLinear = nonLinearAds.getNonLinears().get(0);
        width = (int) (metrics.density * nonLinear.getWidth());
        height = (int) (metrics.density * nonLinear.getHeight());

        layoutInParent = new RelativeLayout.LayoutParams(width, height);

        // Placement pins the overlay to one edge and centres it along that edge. A non-zero
        // percentOfMargin offsets it from that edge by that percent of the video view's matching
        // dimension, in integer maths; e.g. 10 percent of a 720 px video height gives a 72 px
        // bottom margin. The offset is skipped while that dimension is zero or less.
        switch (nonLinearAds.getNonLinearConfig().getPlacement()) {
            case BOTTOM:
                layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutInParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.height > 0) {
                    layoutInParent.bottomMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.height / 100;
                }
                break;
            case LEFT:
                layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutInParent.addRule(RelativeLayout.CENTER_VERTICAL);
                if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.width > 0) {
                    layoutInParent.leftMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.width / 100;
                }
                break;
            case RIGHT:
                layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutInParent.addRule(RelativeLayout.CENTER_VERTICAL);
                if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.width > 0) {
                    layoutInParent.rightMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.width / 100;
                }
                break;
            case TOP:
                layoutInParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutInParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (nonLinearAds.getNonLinearConfig().getPercentOfMargin() != 0 && videoViewDimensions.height > 0) {
                    layoutInParent.topMargin = nonLinearAds.getNonLinearConfig().getPercentOfMargin() * videoViewDimensions.height / 100;
                }
                break;
        }

        // The params are set on the overlay itself, so they apply in whichever RelativeLayout the
        // overlay is added to.
        setLayoutParams(layoutInParent);

        initStaticContent(nonLinear);
    }

    /**
     * Called only after the content view has been added, so the button is the last child and draws
     * above the content, in the overlay's top-right corner.
     */
    private void initCloseButton() {
        //If -1, we do not display any close button.
        if (nonLinearAds.getNonLinearConfig().getSecondsUntilDismissible() != -1) {

            nonLinearCloseButton = new NonLinearCloseButton(getContext(), nonLinearAds.getNonLinearConfig());

            RelativeLayout.LayoutParams closeBtnLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // A tap ends the overlay first and then reports the close tracking event, so the
            // callback receives onClose before close.
            nonLinearCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGGER.d("Close button pressed");
                    close();
                    nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.close, NonLinearOverlay.this);
                }
            });

            addView(nonLinearCloseButton, closeBtnLayout);
        }
    }

    /**
     * Any creative type containing "gif" is shown as HTML in a WebView. Every other type is
     * decoded into a bitmap on a worker thread.
     */
    private void initStaticContent(NonLinear nonLinear) {
        StaticResource staticResource = (StaticResource)nonLinear.getResource();

        if (staticResource.getCreativeType().contains("gif")) {
            try {
                LOGGER.d("Loading gif into html.");

                String html;
                // The click-through is used only when it is non-null and non-empty; both values
                // are HTML-encoded before they go into the template's attributes.
                if (nonLinear.getNonLinearClickThrough() != null && nonLinear.getNonLinearClickThrough().length() > 0) {
                    html = MessageFormat.format(GIF_AD_WITH_CLICKTHROUGH_HTML, TextUtils.htmlEncode(String.valueOf(staticResource.getUri())),
                            TextUtils.htmlEncode(String.valueOf(nonLinear.getNonLinearClickThrough())));
                } else {
                    html = MessageFormat.format(GIF_AD_HTML, TextUtils.htmlEncode(String.valueOf(staticResource.getUri())));
                }

                HtmlFileRepository fileRepo = new HtmlFileRepository(getContext());
                // The file is requested from HtmlFileRepository, keyed by this view's hashCode.
                File adFile = fileRepo.createFile(hashCode());

                FileWriter fw = new FileWriter(adFile);
                fw.write(html);
                fw.close();

                LOGGER.d("Saved ad locally as: " + adFile.getPath());
                // The WebView reads the page from disk, which is why file access is enabled below.
                final String url = "file://" + adFile.getPath();
                // The WebView is not added to the overlay here; onPageFinished adds it once the
                // page has loaded.
                final WebView webView = new WebView(getContext());
                webView.setScrollContainer(true);
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(webViewClient);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setBlockNetworkImage(false);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setAppCacheMaxSize(0);

                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        webView.loadUrl(url);
                    }
                });

            } catch (Exception e) {
                // A failure while building, writing or setting up the page reports onFailed
                // through a post, so the report runs after the constructor has returned.
                post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
                    }
                });
                LOGGER.e("Failed to load html ad.", e);
            }

        } else {
            //The image is downloaded off the UI thread.
            new Thread(new ImageViewLoader(nonLinear)).start();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        // Any page load error fails the whole overlay through onFailed.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LOGGER.e("Error loading: " + failingUrl + ", description: " + description);
            nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
        }

        // A navigation, such as a tap on the GIF link, reports onExternalBrowserLaunched and
        // closes the overlay; returning false still lets the WebView load the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LOGGER.d("Open url: " + url);

            launchNonLinearClickThrough();
            return false;
        }

        // The parent check makes this run once: later page loads, e.g. after a link navigation, do
        // not add the view again or repeat the clock start, impression and close button.
        @Override
        public void onPageFinished(WebView view, String url) {
            LOGGER.d("onPageFinished: " + url);
            if (view.getParent() == null) {
                LayoutParams webViewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                NonLinearOverlay.this.addView(view, webViewLayout);

                startTimer();
                triggerImpression();
                initCloseButton();
                LOGGER.d("Added webview.");
            }
        }
    };

    /**
     * Sends the page's console output to the debug log.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            LOGGER.d("console: " + message);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    };

    /**
     * Runs on a worker thread. It downloads the static image, scales it to the overlay's pixel
     * size and posts it to the UI thread for loadImageView; any failure posts onFailed instead.
     */
    private class ImageViewLoader extends SafeRunnable {

        NonLinear nonLinear;

        public ImageViewLoader(NonLinear nonLinear) {
            this.nonLinear = nonLinear;
        }

        @Override
        public void safeRun() {
            try {
                LOGGER.d("Downloading image.");

                StaticResource staticResource = (StaticResource)nonLinear.getResource();

                HttpRequester requester = new HttpRequester();
                HttpResponse response = requester.performHttpGet(staticResource.getUri(), null);

                int statusCode = response.getStatusLine().getStatusCode();
                // Only 2xx responses are decoded; other statuses throw into the catch below and
                // are reported like any other failure.
                if (statusCode >= 200 && statusCode < 300) {
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and
                    // createScaledBitmap then throws, which also lands in the catch.
                    Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(response.getEntity().getContent()), width, height, true);

                    LOGGER.d("Downloaded bitmap: " + bmp.getWidth() + "x" + bmp.getHeight());
                    final BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);

                    // Views may only be changed on the UI thread, so the drawable is handed over
                    // with post.
                    NonLinearOverlay.this.post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            LOGGER.d("Loading imageview.");
                            loadImageView(nonLinear, bmpDrawable);
                        }
                    });

                } else {
                    throw new Exception("Failed to download image: http response " + statusCode + ".");
                }

            } catch (Exception e) {
                NonLinearOverlay.this.post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        nonLinearOverlayCallback.onFailed(NonLinearOverlay.this);
                    }
                });
                LOGGER.e("Failed to load image ad.", e);
            }
        }
    }

    /**
     * Adds the image to fill the overlay and makes it clickable only when a click-through is set.
     * It then starts the clock, brings the image in front of earlier children, reports the
     * impression and adds the close button last so the button stays on top.
     */
    private void loadImageView(NonLinear nonLinear, Drawable image) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(image);

        LayoutParams imageViewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        if (nonLinear.getNonLinearClickThrough() != null && nonLinear.getNonLinearClickThrough().length() > 0) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchNonLinearClickThrough();
                }
            });
        }

        NonLinearOverlay.this.addView(imageView, imageViewLayout);

        startTimer();
        imageView.bringToFront();
        triggerImpression();
        LOGGER.d("Imageview added to parent.");

        initCloseButton();
    }

    /**
     * Hands the click-through to the callback, which receives only the overlay, and then ends the
     * overlay.
     */
    private void launchNonLinearClickThrough() {
        nonLinearOverlayCallback.onExternalBrowserLaunched(NonLinearOverlay.this);
        close();
    }

    /**
     * The impression is the pair creativeView then start, sent once content is on screen.
     */
    private void triggerImpression() {
        nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.creativeView, NonLinearOverlay.this);
        nonLinearOverlayCallback.onTrackingEvent(TrackingEventType.start, NonLinearOverlay.this);
    }
}
