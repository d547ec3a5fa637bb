/*
 * Turns an ad into the view that shows it. The Garvevo method wraps the ad in an MRAID view for
 * the given size. Each partner method first checks that the partner's own sub-configuration
 * exists. It then picks the interstitial class when the placement type is INTERSTITIAL, and the
 * banner class otherwise. Partner views require the stored context to be an Activity, and any
 * unmet requirement is thrown as AdViewFactoryException rather than returning null.
 */
package com.garvevo.mobilesdk.adprovider;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobInterstitialView;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobView;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeBannerView;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeInterstitialView;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialAdView;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialInterstitialView;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaBannerAd;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaInterstitialAd;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

/**
 * Builds the view that shows an ad: the SDK's own MRAID web view for Garvevo ads, the partner's banner or
 * interstitial view (as the placement type asks) for mediation ads. Views are built on the main thread.
 */
public class AdViewFactory {

	/**
	 * This context is used by every view built here. For partner views it must be an Activity.
	 */
	private Context context;

	public AdViewFactory(Context context) {
		this.context = context;
	}

	public AdView createGarvevoAdView(Ad ad, MRAIDController.Dimensions dimensions, AdConfiguration adConfiguration,
			Monitors monitors) {
		// The ad is given after construction, through setAd, not through the constructor.
		MRAIDView view = new MRAIDView(context, dimensions, adConfiguration, monitors);
		view.setAd(ad);
		return view;
	}

	public AdView createAdmobAdView(AdConfiguration adConfiguration, Ad ad, NetworkMonitor networkMonitor)
			throws AdViewFactoryException {
		// The configuration check runs before activity() is reached. So a missing partner
		// configuration is reported first, even when the context is not an Activity either.
		checkPartnerConfiguration(adConfiguration.getAdmobConfiguration(), "AdMob");
		return isInterstitial(adConfiguration)
				? new AdmobInterstitialView(activity(), adConfiguration, ad, networkMonitor)
				: new AdmobView(activity(), adConfiguration, ad, networkMonitor);
	}

	public AdView createGreystripeAdView(AdConfiguration adConfiguration, Ad ad, NetworkMonitor networkMonitor)
			throws AdViewFactoryException {
		checkPartnerConfiguration(adConfiguration.getGreystripeConfiguration(), "Greystripe");
		// The same order holds here: configuration check, then placement type, then the Activity
		// cast.
		return isInterstitial(adConfiguration)
				? new GreystripeInterstitialView(activity(), adConfiguration, ad, networkMonitor)
				: new GreystripeBannerView(activity(), adConfiguration, ad, networkMonitor);
	}

	public AdView createMillenialAdView(AdConfiguration adConfiguration, Ad ad, NetworkMonitor networkMonitor)
			throws AdViewFactoryException {
		checkPartnerConfiguration(adConfiguration.getMillennialConfiguration(), "Millennial");
		// The method name is spelled "Millenial", while the check and the classes say
		// "Millennial"; callers must use the name as it is.
		return isInterstitial(adConfiguration)
				? new MillennialInterstitialView(activity(), adConfiguration, ad, networkMonitor)
				: new MillennialAdView(activity(), adConfiguration, ad, networkMonitor);
	}

	public AdView createVdopiaAdView(AdConfiguration adConfiguration, Ad ad, NetworkMonitor networkMonitor)
			throws AdViewFactoryException {
		checkPartnerConfiguration(adConfiguration.getVdopiaConfiguration(), "Vdopia");
		// Vdopia follows the same choice between interstitial and banner by placement type.
		return isInterstitial(adConfiguration)
				? new VdopiaInterstitialAd(activity(), adConfiguration, ad, networkMonitor)
				: new VdopiaBannerAd(activity(), adConfiguration, ad, networkMonitor);
	}

	private static boolean isInterstitial(AdConfiguration adConfiguration) {
		// equals is called on the constant, so a null placement type gives false and produces a
		// banner view, not an exception.
		return PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType());
	}

	private static void checkPartnerConfiguration(Object partnerConfiguration, String partner)
			throws AdViewFactoryException {
		if (partnerConfiguration == null) {
			// The message names the partner, for example "AdMob is not configured.".
			throw new AdViewFactoryException(partner + " is not configured.");
		}
	}

	private Activity activity() throws AdViewFactoryException {
		// instanceof is false for null, so a null context also throws here instead of failing
		// later in a view constructor.
		if (!(context instanceof Activity)) {
			throw new AdViewFactoryException("Mediation partners need an Activity context.");
		}
		return (Activity) context;
	}
}
