/*
 * Turns one JSON object text into an Ad. parseAd creates a fresh Ad, then checks each known key on
 * its own and copies its value across, so a missing key leaves the Ad's own default in place.
 * Status, type, animation, mediation partner, mediation action and the 0/1 flags are converted
 * through lookups or getBooleanValueOf, and a value that fails conversion is only logged and
 * skipped. Malformed JSON, and conversion failures in the get calls outside the try blocks,
 * propagate as JSONException. The Random field is the only state kept between calls, and it is
 * used only to pick one animation from a list.
 */
package com.garvevo.mobilesdk.adprovider.json;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON text representing the A/d response.
 */
public class AdResponseParser {
    
    private static final String ANIMATION_TYPE_KEY = "animationType";

    private static final String TYPE_KEY = "type";

    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";

    private static final String EXPIRATION_TIMESTAMP_KEY = "expirationTimestamp";

    private static final String DELIVERY_STATUS_KEY = "deliveryStatus";

    private static final String CACHEABLE_KEY = "cacheable";

    private static final String OFFLINE_ENABLED_KEY = "offlineEnabled";

    private static final String AD_SNIPPET_KEY = "adSnippet";

    private static final String AD_MANIFEST_URL_KEY = "adManifestUrl";

    private static final String MEDIATION_PARTNER_ID_KEY = "mediationPartnerId";

    private static final String CACHE_SIZE_KEY = "cacheSize";

    private static final String DELIVERY_ID = "deliveryID";

    private static final String MEDIATION_ACTION_KEY = "mediationAction";

    private static final LogUtil LOGGER = LogUtil.getInstance(AdResponseParser.class);
    
    /**
     * Shared across parseAd calls and used only to choose among comma-separated animation names.
     */
    private Random random;

    public AdResponseParser() {
        random = new Random();
    }

    /**
     * Parses a JSON string representing the A/d response.
     * 
     * @param jsonString
     *            The string containing the JSON representation of the response.
     * @return The {@link Ad} object containing all the parsed information.
     * @throws JSONException
     *             If the string is not valid JSON or a value has the wrong type.
     */
    public Ad parseAd(String jsonString) throws JSONException {
        // Fields of the new Ad that are not set below keep whatever defaults Ad gives them.
        Ad result = new Ad();
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has(DELIVERY_STATUS_KEY)) {

            // Set the ad status
            String adStatus = jsonObject.getString(DELIVERY_STATUS_KEY);
            // A null from the lookup means the string is not a known status, so it is logged and
            // the status is left unset rather than failing the whole parse.
            AdStatus status = AdStatus.getStatusForResponseString(adStatus);

            if (status == null) {
                LOGGER.w("Invalid response status: " + adStatus);
            } else {
                result.setAdStatus(status);
            }
        }

        if (jsonObject.has(TYPE_KEY)) {
            // Set the ad type
            String adType = jsonObject.getString(TYPE_KEY);
            // Same rule as the status: an unknown type string leaves the type unset and only logs
            // a warning.
            AdType type = AdType.getTypeForResponseString(adType);

            if (type == null) {
                LOGGER.w("Invalid ad type: " + adType);
            } else {
                result.setAdType(type);
            }
        }

        if (jsonObject.has(REFRESH_INTERVAL_KEY)) {
            // Set the refresh interval
            result.setRefreshInterval(jsonObject.getInt(REFRESH_INTERVAL_KEY));
        }

        // Set the timestamp
        result.setTimeStamp(System.currentTimeMillis());

        // The parse time set just above must come first because the default expiry is computed
        // from it. A server value is in seconds and is scaled to milliseconds, e.g. 90 becomes
        // 90000. Without that value the expiry is the parse time plus 604,800,000 ms (7 × 24 × 60
        // × 60 × 1000), a product that still fits in int arithmetic.
        if (jsonObject.has(EXPIRATION_TIMESTAMP_KEY)) {
            // Set the expiration date
            result.setExpirationDate(jsonObject.getLong(EXPIRATION_TIMESTAMP_KEY) * 1000);
        } else {
            // If there's no expiration date, use the default (7 days)
            result.setExpirationDate(result.getTimeStamp() + 60 * 60 * 24 * 7 * 1000);
        }

        if (jsonObject.has(ANIMATION_TYPE_KEY)) {
            // Set the transition animation
            String animationTypes = jsonObject.getString(ANIMATION_TYPE_KEY);
            // The value may list several names separated by commas, e.g. "A,B,C". One is chosen
            // uniformly at random on each parse, so two parses of the same text can give different
            // animations.
            try {
                String[] animations = animationTypes.split(",");
                int index = random.nextInt(animations.length);
                // Any name valueOf rejects, including an empty list entry, throws and is caught
                // below, leaving the animation unset.
                AdAnimation adAnimation = AdAnimation.valueOf(animations[index]);
                result.setAnimation(adAnimation);
            } catch (Exception e) {
                LOGGER.e("The animation type could not be read. (Received animation: " + animationTypes
                        + ")");
            }
        }

        // getInt yields an int that is boxed here. Only 0 or 1 are accepted; any other number maps
        // to null and is logged, leaving the flag at its default.
        if (jsonObject.has(CACHEABLE_KEY)) {
            // Set the cacheable flag
            Integer cacheable = jsonObject.getInt(CACHEABLE_KEY);
            Boolean isCacheable = getBooleanValueOf(cacheable);
            if (isCacheable != null) {
                result.setCacheable(isCacheable);
            } else {
                LOGGER.w("Invalid cacheable value: " + cacheable);
            }
        }

        // Uses the same 0/1 rule as the cacheable flag, with the same logging for other numbers.
        if (jsonObject.has(OFFLINE_ENABLED_KEY)) {
            // Set the flag for enabling offline display only in the offline
            // mode
            Integer offlineEnabled = jsonObject.getInt(OFFLINE_ENABLED_KEY);
            Boolean isOfflineEnabled = getBooleanValueOf(offlineEnabled);
            if (isOfflineEnabled != null) {
                result.setAllowOfflineDisplay(isOfflineEnabled);
            } else {
                LOGGER.w("Invalid offline enabled value: " + offlineEnabled);
            }
        }

        if (jsonObject.has(CACHE_SIZE_KEY)) {
            // Set the cache size
            result.setCacheSize(jsonObject.getInt(CACHE_SIZE_KEY));
        }

        if (jsonObject.has(AD_SNIPPET_KEY)) {
            // Set the ad snippet
            String html5 = jsonObject.getString(AD_SNIPPET_KEY);
            result.setHtml5Content(html5);
        }

        if (jsonObject.has(AD_MANIFEST_URL_KEY)) {
            // Set the manifest URL
            result.setManifestUrl(jsonObject.getString(AD_MANIFEST_URL_KEY));
        }

        // The variable is declared outside the try so the log line can show the raw value; it is
        // still null in the log if getString itself fails.
        if (jsonObject.has(MEDIATION_PARTNER_ID_KEY)) {
            // Set the mediation partner id
            String mediationPartnerId = null;
            try {
                mediationPartnerId = jsonObject.getString(MEDIATION_PARTNER_ID_KEY);
                result.setMediationPartnerId(MediationPartnerId.valueOf(mediationPartnerId));
            } catch (Exception e) {
                LOGGER.w("Invalid mediation partner id: " + mediationPartnerId);
            }
        }

        if (jsonObject.has(DELIVERY_ID)) {
            // Set the delivery id
            result.setDeliveryID(jsonObject.getString(DELIVERY_ID));
        }

        // An unknown action is logged only at debug level, unlike the other invalid values, and
        // leaves the action unset.
        if (jsonObject.has(MEDIATION_ACTION_KEY)) {
            // Set the mediation action
            String mediationAction = jsonObject.getString(MEDIATION_ACTION_KEY);
            try {
                result.setMediationAction(MediationAction.valueOf(mediationAction));

            } catch (Exception e) {
                LOGGER.d("Invalid mediation action: " + mediationAction);
            }
        }

        return result;
    }

    /**
     * Maps 1 to true and 0 to false. Any other number, e.g. 2 or -1, gives null so callers can
     * tell "invalid" from "false". The Integer is unboxed for both comparisons.
     */
    private Boolean getBooleanValueOf(Integer value) {
        return value == 1 ? Boolean.TRUE : value == 0 ? Boolean.FALSE : null;
    }
}
