/*
 * Turns a TextView into the countdown close button of a non-linear overlay ad. The constructor
 * reads the display metrics, picks a bitmap size tier from the screen dimensions, builds a
 * state-based background from three bitmaps, and leaves the button disabled showing "0". When the
 * view is first attached, it derives a dismiss delay from the configuration and runs a
 * NonLinearOverlayClock: each tick rewrites the digits and the finish enables the button. pause,
 * resume and stop forward to that clock, and stop also discards it.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.utils.AssetsUtils;
import com.garvevo.mobilesdk.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.view.internal.ScreenSize;

import java.io.IOException;
import java.text.MessageFormat;

public class NonLinearCloseButton extends TextView {

    private static final LogUtil LOGGER = LogUtil.getInstance(NonLinearCloseButton.class);
    /**
     * Display size tiers; initButton compares the current display against XLARGE and LARGE to
     * choose the bitmap size.
     */
    private static final ScreenSize XLARGE = new ScreenSize(960, 720);
    private static final ScreenSize LARGE = new ScreenSize(640, 480);
    private static final ScreenSize NORMAL = new ScreenSize(470, 320);
    private static final ScreenSize SMALL = new ScreenSize(426, 320);

    private AssetsUtils assetsUtils;
    private NonLinearConfiguration nonLinearConfig;
    private NonLinearOverlayClock timerClock;

    private Drawable btnActive;
    private Drawable btnNormal;
    private Drawable btnEmpty;
    
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    
    public NonLinearCloseButton(Context context, NonLinearConfiguration nonLinearConfiguration) {
        super(context);
        // Must run before initButton, because getDrawableResource scales every bitmap by
        // metrics.density.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        assetsUtils = new AssetsUtils(context);
        nonLinearConfig = nonLinearConfiguration;
        initButton();
    }

    private void initButton() {
        try {
            ScreenSize ss = getCurrentScreenSize();
            BackgroundResource res;
            // Tiers are tried from largest down: a display at or above XLARGE gets 50-unit
            // bitmaps, at or above LARGE gets 33, and anything else gets 25.
            if (ss.compareTo(XLARGE) >= 0) {
                res = BackgroundResource.SIZE_50;
            } else if (ss.compareTo(LARGE) >= 0) {
                res = BackgroundResource.SIZE_33;
            } else {
                res = BackgroundResource.SIZE_25;
            }
            LOGGER.d("Button size: " + res.size);

            // Each bitmap is scaled to size times density; SIZE_33 at density 1.5 gives 49.5,
            // truncated to 49 pixels square.
            btnNormal = getDrawableResource(res.getNormalAlias(), res.getNormalSource(), res.size);
            btnActive = getDrawableResource(res.getActiveAlias(), res.getActiveSource(), res.size);
            btnEmpty = getDrawableResource(res.getEmptyAlias(), res.getEmptySource(), res.size);

            // The first matching state wins, so pressed-enabled must come before plain enabled,
            // which would otherwise also match a press; a disabled button shows the empty bitmap.
            StateListDrawable closeBtnSelector = new StateListDrawable();
            closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET, btnActive);
            closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, btnNormal);
            closeBtnSelector.addState(new int[] {-android.R.attr.state_enabled}, btnEmpty);
            setBackgroundDrawable(closeBtnSelector);
            setEnabled(false);
            setText("0");
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
        } catch (Exception e) {
            LOGGER.e("Failed to load close btn.", e);
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only one clock per button; stop() clears it, so a later attach starts a fresh countdown.
        if (timerClock == null) {
            int configuredSkipOffsetSec = nonLinearConfig.getSecondsUntilDismissible();
            int totalDuration = nonLinearConfig.getDuration();
            // Offsets not shorter than the ad, or below -1, fall back to half the ad duration
            int intervalSec = ((configuredSkipOffsetSec >= totalDuration) ? -10 : configuredSkipOffsetSec);
            if (intervalSec == -10) {
                intervalSec = totalDuration / 2;
            } else if (intervalSec < -1) {
                intervalSec = totalDuration / 2;
            }
            // Example: offset 5 with duration 20 counts down 5 seconds; offset 30 with duration 20
            // falls back to 10; offset 1 with duration 1 gives 1/2 = 0, which enables at once.
            // Offset -1 starts no clock and leaves the button disabled showing "0".
            if (intervalSec > 0) {
                setText("" + intervalSec);
                timerClock = new NonLinearOverlayClock(intervalSec * 1000){
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // post hands the text update to the view's UI thread, whichever thread
                        // calls onTick.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division truncates, so 4999 ms remaining shows "4".
                                setText("" + (int) (millisUntilFinished / 1000));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                enableButton();
                            }
                        });
                    }
                };
                timerClock.start();
            } else if (intervalSec == 0) {
                enableButton();
            }
        }
    }

    /**
     * Clears the digits so that only the enabled bitmap shows.
     */
    private void enableButton() {
        setText("");
        setEnabled(true);
    }

    public void pause() {
        if (timerClock != null) {
            timerClock.pause();
        }
    }

    /**
     * Calls start on the existing clock; does nothing once stop has cleared it.
     */
    public void resume() {
        if (timerClock != null) {
            timerClock.start();
        }
    }

    /**
     * Discards the clock, so the next attach builds a new one from the configuration.
     */
    public void stop() {
        if (timerClock != null) {
            timerClock.stop();
            timerClock = null;
        }
    }

    private Drawable getDrawableResource(String alias, String source, int size) throws IOException {
        // The bitmap is copied out of the jar to a file and decoded from that path; an IOException
        // reaches the catch in initButton.
        String path = assetsUtils.copyTextFromJarIntoAssetDir(alias, source);
        final Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), (int) (size * metrics.density), (int) (size * metrics.density), true);
        final BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
        Log.d("CLOSE", "bmp: " + bmp.getWidth() + "x" + bmp.getHeight());
        return bmpDrawable;
    }

    /**
     * Passes height first and width second when building the ScreenSize that initButton compares
     * against the tiers.
     */
    private ScreenSize getCurrentScreenSize() {
        int height = windowManager.getDefaultDisplay().getHeight();
        int width = windowManager.getDefaultDisplay().getWidth();
        LOGGER.d(height + "x" + width + ", dpi: "+ metrics.densityDpi);
        return new ScreenSize(height, width);
    }

    /**
     * Size tiers; size feeds both the bitmap file names and the scaling in getDrawableResource.
     */
    private enum BackgroundResource {
        SIZE_25(25),
        SIZE_50(50),
        SIZE_33(33),

        ;
        /**
         * Aliases carry a leading slash and sources do not; both placeholders take the size, so
         * SIZE_33 yields "nonlinear_close_33x33_active.png" for the active bitmap.
         */
        private static final String NON_LINEAR_NORMAL_ALIAS = "/bitmaps/nonlinear_close_{0}x{1}.png";
        private static final String NON_LINEAR_ACTIVE_ALIAS = "/bitmaps/nonlinear_close_{0}x{1}_active.png";
        private static final String NON_LINEAR_EMPTY_ALIAS  = "/bitmaps/nonlinear_close_{0}x{1}_empty.png";

        private static final String NON_LINEAR_NORMAL_SOURCE = "bitmaps/nonlinear_close_{0}x{1}.png";
        private static final String NON_LINEAR_ACTIVE_SOURCE = "bitmaps/nonlinear_close_{0}x{1}_active.png";
        private static final String NON_LINEAR_EMPTY_SOURCE  = "bitmaps/nonlinear_close_{0}x{1}_empty.png";

        private int size;

        private BackgroundResource(int size) {
            this.size = size;
        }

        public String getActiveSource() {
            return MessageFormat.format(NON_LINEAR_ACTIVE_SOURCE, size, size);
        }

        public String getNormalSource() {
            return MessageFormat.format(NON_LINEAR_NORMAL_SOURCE, size, size);
        }

        public String getEmptySource() {
            return MessageFormat.format(NON_LINEAR_EMPTY_SOURCE, size, size);
        }

        public String getActiveAlias() {
            return MessageFormat.format(NON_LINEAR_ACTIVE_ALIAS, size, size);
        }

        public String getNormalAlias() {
            return MessageFormat.format(NON_LINEAR_NORMAL_ALIAS, size, size);
        }

        public String getEmptyAlias() {
            return MessageFormat.format(NON_LINEAR_EMPTY_ALIAS, size, size);
        }
    }
}
