/*
 * A process-wide singleton that initializes the VDO SDK once and fans out its single listener to
 * any number of ad views. init creates the instance only if none exists, calling VDO.initialize
 * with the configuration's key and installing proxy as VDO's listener. Each proxy method logs and
 * forwards its event to every registered listener. getInstance throws until init has run, so
 * callers check isInitialized where that is unsure. destroy clears the listeners and drops the
 * instance; a later init builds a new one and initializes VDO again.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A bridge for {@link VdopiaBannerAd} and {@link VdopiaInterstitialAd}
 * helper class to perform initialization/destroy operations
 * for VDO.
 * <p/>
 * It is also used for intercepting and broadcasting VDO
 * {@link com.vdopia.client.android.VDO.AdEventListener}
 * events.
 */
public class VdopiaKernel {

    private final static LogUtil LOGGER = LogUtil.getInstance(VdopiaKernel.class);
    /**
     * Set by init and cleared by destroy; the ad views in this package call init from runnables
     * run on the UI thread.
     */
    private static VdopiaKernel INSTANCE;
    /**
     * A CopyOnWriteArraySet ignores duplicates and iterates over a snapshot, so a listener that
     * removes itself during dispatch, as the interstitial does on dismissal, does not break the
     * loop.
     */
    private Set<VDO.AdEventListener> listeners;
    /**
     * The one listener VDO calls; each method forwards its event unchanged to all registered
     * listeners, which filter by identity themselves.
     */
    private VDO.AdEventListener proxy = new VDO.AdEventListener() {

        @Override
        public void bannerTapEnded(VDOBannerView bannerView) {
            LOGGER.d("bannerTapEnded");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.bannerTapEnded(bannerView);
                }
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView bannerView) {
            LOGGER.d("bannerTapStarted");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.bannerTapStarted(bannerView);
                }
            }
        }

        @Override
        public void displayedBanner(VDOBannerView bannerView) {
            // Logs the listener count, which helps tell a missing registration from a missing
            // event.
            LOGGER.d("displayedBanner; listeners: " + listeners.size());
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.displayedBanner(bannerView);
                }
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {
            LOGGER.d("interstitialWillShow");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.interstitialWillShow(adObject);
                }
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {
            LOGGER.d("interstitialDidDismiss");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.interstitialDidDismiss(adObject);
                }
            }
        }

        @Override
        public void noBanner(VDOBannerView bannerView) {
            LOGGER.d("noBanner; listeners: " + listeners.size());
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.noBanner(bannerView);
                }
            }
        }

        @Override
        public void noInApp(VDOAdObject adObject) {
            LOGGER.d("noInApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.noInApp(adObject);
                }
            }
        }

        @Override
        public void noPreApp(VDOAdObject adObject) {
            LOGGER.d("noPreApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.noPreApp(adObject);
                }
            }
        }

        @Override
        public void playedInApp(VDOAdObject adObject) {
            LOGGER.d("playedInApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.playedInApp(adObject);
                }
            }
        }

        @Override
        public void playedPreApp(VDOAdObject adObject) {
            LOGGER.d("playedPreApp");
            if (!listeners.isEmpty()) {
                for (VDO.AdEventListener listener : listeners) {
                    listener.playedPreApp(adObject);
                }
            }
        }
    };

    /**
     * Private, so init is the only way to build an instance.
     */
    private VdopiaKernel(Context context, VdopiaConfiguration configuration) {
        // Initialize VDO SDK.
        VDO.initialize(configuration.getVdopiaKey(), context);
        VDO.setListener(proxy);

        listeners = new CopyOnWriteArraySet<VDO.AdEventListener>();

    }

    public static void init(Context context, VdopiaConfiguration configuration) {
        // Calls after the first ignore their arguments, including a different key.
        if (INSTANCE == null) {
            INSTANCE = new VdopiaKernel(context, configuration);
        }
    }

    public static void destroy() {
        // Requires a prior init; with no instance, INSTANCE is null and this line throws
        // NullPointerException.
        INSTANCE.listeners.clear();
        INSTANCE = null;
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    public static VdopiaKernel getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("VdopiaKernel has not been initialized.");
        }
        return INSTANCE;
    }

    public void registerAdEventListener(VDO.AdEventListener adEventListener) {
        LOGGER.d("registerAdEventListener");
        // Registering the same listener twice leaves one entry.
        listeners.add(adEventListener);
    }

    public void removeAdEventListener(VDO.AdEventListener adEventListener) {
        LOGGER.d("removeAdEventListener");
        // Removing a listener that is not registered does nothing.
        listeners.remove(adEventListener);
    }

}
