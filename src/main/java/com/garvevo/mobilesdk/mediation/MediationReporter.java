package com.garvevo.mobilesdk.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;

import java.text.MessageFormat;

/**
 * Report mediation events to the ad server.
 */
public class MediationReporter {
	
	private static final String EVENT_IMPRESSION = "impression";
	private static final String EVENT_VIEW = "view";
	private static final String EVENT_LINK = "link";
	private static final String EVENT_ERROR = "error";
	/**
	 * Placeholders are {0} domain, {1}.{2} network and subnetwork ids, {3} alias, {4} delivery id,
	 * {5} event name and {6} partner id. MessageFormat writes a null argument as "null". It
	 * applies locale grouping to a Number argument, e.g. 12345 becomes "12,345".
	 */
	private static final String URL_PATTERN = "http://{0}/adevent?network={1}.{2}&alias={3}&deliveryID={4}&event={5}&mediationPartnerId={6}";
	
	private static final LogUtil LOGGER = LogUtil.getInstance(MediationReporter.class);

	private OfflineTrackingService offlineTrackingService;
	private String mediationPartnerId;
	
	/**
	 * Create new MediationReporter.
	 * 
	 * @param networkMonitor Network monitor used by the tracking service.
	 * @param mediationPartnerId Mediation ID.
	 */
	public MediationReporter(NetworkMonitor networkMonitor, String mediationPartnerId) {
		// Each reporter owns its own tracking service, created from the given network monitor.
		offlineTrackingService = new OfflineTrackingService(networkMonitor);
		this.mediationPartnerId = mediationPartnerId;
	}
	
	/**
	 * Report impression mediation ad.
	 * 
	 * @param ctx Application context.
	 * @param adConfiguration Ad configuration from repository.
	 * @param deliveryId Delivery ID, or null if it was not returned.
	 */
	public void reportImpression(Context ctx, AdConfiguration adConfiguration, String deliveryId) {
		// Failures are logged and swallowed, so reporting never throws to the caller. The debug
		// line reads the AdMob configuration's unit id whatever the partner; if that throws, no
		// event is sent.
		try {
			LOGGER.d(mediationPartnerId + " mediation impression for " + adConfiguration.getAdmobConfiguration().getAdUnitId());
	
			String eventUrl = MessageFormat.format(URL_PATTERN, adConfiguration.getDomain(), adConfiguration.getNetworkId(),
					adConfiguration.getSubnetworkId(), adConfiguration.getAlias(), deliveryId, EVENT_IMPRESSION, mediationPartnerId);
	
			offlineTrackingService.trackOrReportURL(ctx, eventUrl);
		} catch (Exception e) {
			LOGGER.e("Failed to report impression.", e);
		}
	}

	/**
	 * Report view for mediation ad.
	 * 
	 * @param ctx Application context.
	 * @param adConfiguration Ad configuration from repository.
	 * @param deliveryId Delivery ID, or null if it was not returned.
	 */
	public void reportView(Context ctx, AdConfiguration adConfiguration, String deliveryId) {
		try {
			LOGGER.d(mediationPartnerId + " mediation view for " + adConfiguration.getAdmobConfiguration().getAdUnitId());
	
			String eventUrl = MessageFormat.format(URL_PATTERN, adConfiguration.getDomain(), adConfiguration.getNetworkId(),
					adConfiguration.getSubnetworkId(), adConfiguration.getAlias(), deliveryId, EVENT_VIEW, mediationPartnerId);
		
			offlineTrackingService.trackOrReportURL(ctx, eventUrl);
		} catch (Exception e) {
			LOGGER.e("Failed to report view.", e);
		}
	}
	
	/**
	 * Report error for mediation ad.
	 * 
	 * @param ctx Application context.
	 * @param adConfiguration Ad configuration from repository.
	 * @param deliveryId Delivery ID, or null if it was not returned.
	 */
	public void reportError(final Context ctx, final AdConfiguration adConfiguration, final String deliveryId) {
		try {
			LOGGER.d(mediationPartnerId + " mediation error for " + adConfiguration.getAdmobConfiguration().getAdUnitId());
	
			String eventUrl = MessageFormat.format(URL_PATTERN, adConfiguration.getDomain(), adConfiguration.getNetworkId(),
					adConfiguration.getSubnetworkId(), adConfiguration.getAlias(), deliveryId, EVENT_ERROR, mediationPartnerId);
	
			offlineTrackingService.trackOrReportURL(ctx, eventUrl);
		} catch (Exception e) {
			LOGGER.e("Failed to report error.", e);
		}
	}
	
}
