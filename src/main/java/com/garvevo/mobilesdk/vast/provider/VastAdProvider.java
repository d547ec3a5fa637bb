package com.garvevo.mobilesdk.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.request.AdSpotType;
import com.garvevo.mobilesdk.vast.request.VastRequester;
import com.garvevo.mobilesdk.vast.request.VastURLBuilder;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches the VAST ads of a video: one linear ad for each configured break (pre-, mid-, post-roll) and one overlay
 * ad for each configured non-linear slot, keyed by the time (ms into the content) at which it is to show.
 */
public class VastAdProvider {

	private static final LogUtil LOGGER = LogUtil.getInstance(VastAdProvider.class);

	private final Map<AdType, Ad> linearAds = new EnumMap<AdType, Ad>(AdType.class);
	private final Map<Long, List<Ad>> nonLinearAds = new TreeMap<Long, List<Ad>>();

	/**
	 * Fetches the ads in the background; the callback is called on the main thread once all requests are done,
	 * with {@link VastAdProviderCallback#onError} only if none of them gave an ad.
	 */
	public void loadAds(final Context context, final GarvevoVideoConfiguration configuration,
			final VastAdProviderCallback callback) {
		new SafeAsyncTask<Void, Void>() {
			private Exception lastError;
			private boolean anyAd;

			@Override
			protected Void doInBackground(Void... params) {
				DeviceInformationProvider device = new DeviceInformationProvider();
				String deviceId = device.getDeviceId(context);
				String carrier = device.getCarrier(context);
				VastRequester requester = new VastRequester();

				for (AdType type : configuration.getLinearAdTypes()) {
					Ad ad = fetch(requester, configuration, AdSpotType.valueOf(type.name().toLowerCase(Locale.US)), deviceId,
							carrier);
					if (ad != null) {
						synchronized (linearAds) {
							linearAds.put(type, ad);
						}
					}
				}
				for (NonLinearConfiguration nonLinearConfig : configuration.getNonLinearConfigs()) {
					Ad ad = fetch(requester, configuration, AdSpotType.overlay, deviceId, carrier);
					if (ad != null && !ad.getInLine().getCreatives().isEmpty()) {
						Creative creative = ad.getInLine().getCreatives().get(0);
						if (creative instanceof NonLinearAds) {
							((NonLinearAds) creative).setNonLinearConfig(nonLinearConfig);
							long time = nonLinearConfig.getStartTime() * 1000L;
							synchronized (nonLinearAds) {
								List<Ad> ads = nonLinearAds.get(time);
								if (ads == null) {
									ads = new ArrayList<Ad>();
									nonLinearAds.put(time, ads);
								}
								ads.add(ad);
							}
						}
					}
				}
				return null;
			}

			private Ad fetch(VastRequester requester, GarvevoVideoConfiguration configuration, AdSpotType spotType,
					String deviceId, String carrier) {
				try {
					VastURLBuilder builder = new VastURLBuilder(configuration).setAdSpotType(spotType)
							.setAppName(configuration.getAppName()).setAlias(configuration.getAlias())
							.setDeviceId(deviceId).setCarrier(carrier);
					if (configuration.getVideoWidth() > 0 && configuration.getVideoHeight() > 0) {
						builder.setDimension(configuration.getVideoWidth(), configuration.getVideoHeight());
					}
					if (configuration.getVideoLength() > 0) {
						builder.setLength(configuration.getVideoLength());
					}
					if (configuration.getVideoBitrate() > 0) {
						builder.setBitrate(configuration.getVideoBitrate());
					}
					Ad ad = requester.getVastResponse(builder.build()).getAds().get(0);
					anyAd = true;
					return ad;
				} catch (Exception e) {
					LOGGER.e("Could not get the " + spotType + " ad.", e);
					lastError = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				if (anyAd || lastError == null) {
					callback.onAdsFetched();
				} else {
					callback.onError(lastError);
				}
			}
		}.execute();
	}

	public boolean hasLinearAd(AdType type) {
		synchronized (linearAds) {
			return linearAds.containsKey(type);
		}
	}

	/** The linear ad of the break, left in place. */
	public Ad getLinearAd(AdType type) {
		synchronized (linearAds) {
			return linearAds.get(type);
		}
	}

	/** The linear ad of the break, taken out: each break plays once. */
	public Ad provideLinearAd(AdType type) {
		synchronized (linearAds) {
			return linearAds.remove(type);
		}
	}

	/** The overlay ads by the time in ms at which they show, in time order. */
	public Map<Long, List<Ad>> getNonLinearAds() {
		return nonLinearAds;
	}

	/**
	 * Told when {@link VastAdProvider#loadAds} is done.
	 */
	public interface VastAdProviderCallback {
		void onError(Exception e);

		void onAdsFetched();
	}
}
