package com.garvevo.mobilesdk.persistence.sql;

import android.database.Cursor;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.model.internal.Resource;

/**
 * Maps the cursor's current row to a model object. The caller owns the cursor, its position and
 * closing it.
 */
public class ObjectMapper {
	private static final LogUtil LOGGER = LogUtil.getInstance(ObjectMapper.class);

	/**
	 * Returns the {@link Ad} read from a {@link Cursor}. Do not close the relevant Cursor as it can be reused for other mappings.
	 */
	public static Ad mapAd(Cursor cursor) {
		Ad ad = new Ad();
		ad.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		
		String adStatus = cursor.getString(cursor.getColumnIndex("status"));
		if (adStatus != null) {
			try {
				AdStatus enumAdStatus = AdStatus.valueOf(adStatus);
				ad.setAdStatus(enumAdStatus);
			} catch (Exception e) {
				// We expect a valid enum value, do not let this fail for the whole object.
				LOGGER.w("Invalid ad status: " + adStatus);
			}
		}

		String adType = cursor.getString(cursor.getColumnIndex("type"));
		if (adType != null) {
			try {
				AdType enumAdType = AdType.valueOf(adType);
				ad.setAdType(enumAdType);
			} catch (Exception e) {
				// We expect a valid enum value, do not let this fail for the whole object.
				LOGGER.w("Invalid ad type: " + adType);
			}
		}

		// An unknown partner name is logged and left unset, like status and type.
		String mediationPartner = cursor.getString(cursor.getColumnIndex("mediation_partner"));
		if (mediationPartner != null) {
			try {
				MediationPartnerId mediationPartnerId = MediationPartnerId.valueOf(mediationPartner);
				ad.setMediationPartnerId(mediationPartnerId);
			} catch (Exception e) {
				LOGGER.w("Invalid ad type: " + mediationPartner);
			}
		}

		String mediationAction = cursor.getString(cursor.getColumnIndex("mediation_action"));
		if (mediationAction != null) {
			try {
				MediationAction enumMediationAction = MediationAction.valueOf(mediationAction);
				ad.setMediationAction(enumMediationAction);
			} catch (Exception e) {
				// We expect a valid enum value, do not let this fail for the whole object.
				LOGGER.w("Invalid mediation action: " + mediationAction);
			}
		}

		String animationText = cursor.getString(cursor.getColumnIndex("animation"));
		// Unlike the enums above, an unknown animation name throws IllegalArgumentException out of
		// mapAd and fails the whole ad.
		ad.setAnimation(animationText == null ? null : AdAnimation.valueOf(animationText));

		ad.setCacheId(cursor.getInt(cursor.getColumnIndex("cache_id")));
		// Every ad read back from the database is marked cacheable.
		ad.setCacheable(true);
		ad.setHtml5Content(cursor.getString(cursor.getColumnIndex("html_content")));
		int refreshInterval = cursor.getInt(cursor.getColumnIndex("refresh_interval"));
		// SqlAdDAO stores -1 for "no refresh interval", so -1 maps back to null.
		ad.setRefreshInterval(refreshInterval == -1 ? null : refreshInterval);
		ad.setResourcesPath(cursor.getString(cursor.getColumnIndex("resources_path")));
		ad.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		ad.setExpirationDate(cursor.getLong(cursor.getColumnIndex("expiration_date")));

		int allowOfflineDisplay = cursor.getInt(cursor.getColumnIndex("allow_offline_display"));
		// Stored as 1 or 0; any nonzero value reads as true.
		ad.setAllowOfflineDisplay(allowOfflineDisplay != 0);

		ad.setHmlURI(cursor.getString(cursor.getColumnIndex("html_uri")));

		ad.setViewEvent(cursor.getString(cursor.getColumnIndex("ad_count_url")));

		ad.setDeliveryID(cursor.getString(cursor.getColumnIndex("delivery_id")));

		ad.setCacheSize(cursor.getInt(cursor.getColumnIndex("cache_size")));

		ad.setManifestUrl(cursor.getString(cursor.getColumnIndex("manifest_url")));

		// The provider list is read and stored as a single text value.
		ad.setFailedMediationProvidersCSV(cursor.getString(cursor.getColumnIndex("failed_mediation_providers")));

		return ad;
	}

	/**
	 * Returns the {@link Resource} read from a {@link Cursor}. Do not close the relevant Cursor as it can be reused for other mappings.
	 */
	public static Resource mapResource(Cursor cursor) {
		// The row's _id is not read into the Resource.
		Resource resource = new Resource(cursor.getInt(cursor.getColumnIndex("adid")), cursor.getString(cursor.getColumnIndex("orginal_url")), cursor.getString(cursor.getColumnIndex("local_file")));
		return resource;
	}

	/**
	 * Returns the {@link Cache} read from a {@link Cursor}. Do not close the relevant Cursor as it can be reused for other mappings.
	 */
	public static Cache mapCache(Cursor cursor) {
		Cache cache = new Cache();
		cache.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		cache.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
		cache.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		cache.setNetworkId(cursor.getInt(cursor.getColumnIndex("network_id")));
		cache.setSubNetworkId(cursor.getInt(cursor.getColumnIndex("subnetwork_id")));

		return cache;
	}

	/**
	 * Returns the {@link OfflineEvent} read from a {@link Cursor}. Do not close the relevant Cursor as it can be reused for other mappings.
	 */
	public static OfflineEvent mapOfflineEvent(Cursor cursor) {
		OfflineEvent offlineEvent = new OfflineEvent();
		offlineEvent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		// The type is required here. A null type makes valueOf throw NullPointerException, and an
		// unknown name makes it throw IllegalArgumentException, failing the whole event.
		offlineEvent.setOfflineEventType(OfflineEventType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
		offlineEvent.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		offlineEvent.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		return offlineEvent;
	}
}
