/*
 * Assembles a slash- and semicolon-delimited ad request URL from an AdConfiguration plus
 * per-device values. The constructor builds the fixed part once into urlStringBuilder. For each
 * required value that is missing or rejected it sets validURL to false, and it counts how many
 * keys it wrote. toString then merges the configuration's extra key/value parameters into
 * extraKeyValueParams, under the key and value limits from URLValidator, and appends as many as
 * fit within the maximum URL length. Because the fixed part, including its random token, is built
 * once, repeated toString calls reuse it; toString returns a URL whether or not isValidURL is
 * true.
 */
package com.garvevo.mobilesdk.adprovider.net;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class URLBuilder {

    private static final String PAGE_ID = "0";

    private static final String ALIAS_PARAM = "alias";

    private static final String SIZE_ID = "-1";

    private static final String APP_NAME_VERSION_PARAM = "appn";

    private static final String DEFAULT_ENCODING = "UTF-8";

    private static final String GROUP_PARAM = "grp";

    private static final String VALUE_SEPARATOR = ":";

    private static final String RANDOM_PARAM = "random";

    private static final String KEY_VALUE_PARAM_PREFIX = "kv";

    private static final String TAG_VERSION = "3.0";

    private static final String GARVEVO = "GARVEVO";

    private static final String SEPARATOR = "/";

    private static final String SEMICOLON = ";";

    private static final String TAG = "banner";

    private static final String EQUALS = "=";

    private static final String SDK_VERSION_NAME_PARAM = "mversion";

    private static final String DEVICE_ID_PARAM = "appguid";

    private static final String CARRIER_PARAM = "msdkcarrier";

    private static final String TAG_TYPE = "tagType";

    private static final String DYNAMIC_PLACEMENT_SELECTION = "0";

    private static final String FLASH_PARAM = "mflash";

    private static final String BASE_URL_TEMPLATE = "http://{0}/adsdk/";

    private static final String NETWORK_SUBNETWORK_TEMPLATE = "{0}.{1}";

    private static final LogUtil LOGGER = LogUtil.getInstance(URLBuilder.class);

    /**
     * The pattern "#0" prints whole numbers with no grouping separators, e.g. 12345 as "12345".
     * MessageFormat would otherwise format a raw Integer with locale grouping such as "12,345".
     */
    private static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");

    private static final String DELIVERY_ID = "deliveryID";

    /**
     * Holds the fixed part built by the constructor. toString reads it but never appends to it, so
     * each call starts from the same text.
     */
    private StringBuilder urlStringBuilder;

    /**
     * Number of keys already written to the fixed part, between 6 and 10. addExtraKeyValueParam
     * adds it to the extra key count to enforce the per-URL key limit.
     */
    private int defaultKeysCounter;

    /**
     * Keyed by the prefixed name, e.g. "kvcolor". The LinkedHashMap keeps keys in first-seen
     * order, while each TreeSet sorts its values and drops duplicates.
     */
    private HashMap<String, TreeSet<String>> extraKeyValueParams;

    private URLValidator urlValidator;

    /**
     * Starts true and is only ever cleared, by buildAdUrl, when the domain, the network/subnetwork
     * pair, the application name or the alias is missing or rejected.
     */
    private boolean validURL;

    private AdConfiguration adConfiguration;

    /**
     * Creates a new URL builder object.
     * 
     * @param adConfiguration
     *            The ad configuration object used to build the URL.
     * @param deviceId
     *            The ID of the device.
     * @param carrier
     *            The optional carrier parameter.
     * @param flashEnabled
     *            True if flash is supported on the device, false otherwise.
     * @param deliveryId
     *            The delivery ID retrieved in the last A/d response.
     */
    public URLBuilder(AdConfiguration adConfiguration, String deviceId, String carrier,
            Boolean flashEnabled, String deliveryId) {
        this.urlValidator = new URLValidator();
        this.urlStringBuilder = new StringBuilder();
        this.extraKeyValueParams = new LinkedHashMap<String, TreeSet<String>>();
        this.defaultKeysCounter = 0;
        this.validURL = true;
        this.adConfiguration = adConfiguration;

        // All fields must be set before this call, because buildAdUrl writes into urlStringBuilder
        // and defaultKeysCounter and uses urlValidator.
        buildAdUrl(adConfiguration.getDomain(), adConfiguration.getNetworkId(),
                adConfiguration.getSubnetworkId(), adConfiguration.getAppName(), deviceId,
                adConfiguration.getAlias(), adConfiguration.getGroupId(), carrier, flashEnabled,
                deliveryId);
    }

    /**
     * Builds the A/d URL for fetching ads.
     * 
     * @param domainURL
     *            The ad server URL used as a base for the ad URL.
     * @param networkId
     *            The ID of the network that identifies the publisher.
     * @param subnetworkId
     *            The ID of the subnetwork that identifies the publisher.
     * @param appName
     *            The application name parameter.
     * @param deviceId
     *            The device ID parameter, sent as an MD5 hash.
     * @param alias
     *            The alias of the ad to be fetched.
     * @param groupId
     *            The group ID of the fetched ad.
     * @param carrier
     *            The carrier parameter.
     * @param flashEnabled
     *            True if flash is supported on the device, false otherwise.
     * @param deliveryId
     *            The value of the delivery id as provided in other responses.
     */
    private void buildAdUrl(String domainURL, Integer networkId, Integer subnetworkId,
            String appName, String deviceId, String alias, Integer groupId, String carrier,
            Boolean flashEnabled, String deliveryId) {
        // Base URL
        if (domainURL != null) {
            // With no domain, the rest of the path is still appended, so the result starts at the
            // tag version segment and only validURL marks it as bad.
            urlStringBuilder.append(MessageFormat.format(BASE_URL_TEMPLATE, domainURL));
        } else {
            LOGGER.w("The provided domain URL is null. Please provide a valid one.");
            validURL = false;
        }
        // Tag Version
        urlStringBuilder.append(TAG_VERSION).append(SEPARATOR);
        // Network Id / Subnetwork Id
        if (networkId != null && subnetworkId != null) {
            // Example: network 12 and subnetwork 3 give the segment "12.3/".
            urlStringBuilder
                    .append(MessageFormat.format(NETWORK_SUBNETWORK_TEMPLATE,
                            SIMPLE_NUMBER_FORMATER.format(networkId),
                            SIMPLE_NUMBER_FORMATER.format(subnetworkId))).append(SEPARATOR);
        } else {
            LOGGER.w("The provided network id / subnetwork id are not valid. Network id:" + networkId
                    + ". Subnetwork id: " + subnetworkId + ".");
            validURL = false;
        }
        // Page Id
        urlStringBuilder.append(PAGE_ID).append(SEPARATOR);
        // Dynamic Placement Selection
        urlStringBuilder.append(DYNAMIC_PLACEMENT_SELECTION).append(SEPARATOR);
        // Size Id
        urlStringBuilder.append(SIZE_ID).append(SEPARATOR);
        // Garvevo Tag
        urlStringBuilder.append(GARVEVO).append(SEMICOLON);
        // Application Name and version
        if (appName != null) {
            urlStringBuilder.append(buildKeyValueParam(APP_NAME_VERSION_PARAM, appName)).append(
                    SEMICOLON);
        } else {
            LOGGER.w("The provided application name is null. Please provide a valid value.");
            validURL = false;
        }
        // Device id
        urlStringBuilder.append(buildRegularParam(DEVICE_ID_PARAM, hashUsingMD5(deviceId)))
                .append(SEMICOLON);
        // Alias
        if (alias != null && urlValidator.isValidAlias(alias)) {
            // isValidAlias rejects null and "", so only a non-empty alias is written. Otherwise
            // the alias segment is omitted and the URL is marked invalid.
            urlStringBuilder.append(buildRegularParam(ALIAS_PARAM, alias)).append(SEMICOLON);
        } else {
            LOGGER.w("The provided ad alias is not valid: " + alias + ".");
            validURL = false;
        }
        // Random
        urlStringBuilder.append(buildRegularParam(RANDOM_PARAM, generateRandomString())).append(
                SEMICOLON);
        // SDK version name
        urlStringBuilder.append(buildKeyValueParam(SDK_VERSION_NAME_PARAM, "4"))
                .append(SEMICOLON);
        // Set to 5 for appn, appguid, alias, random and mversion. appn and alias are counted even
        // if they were skipped above.
        defaultKeysCounter = 5;
        // Group Id
        if (groupId != null) {
            urlStringBuilder.append(buildRegularParam(GROUP_PARAM,
                    SIMPLE_NUMBER_FORMATER.format(groupId))).append(SEMICOLON);
            defaultKeysCounter++;
        }
        // Carrier
        if (carrier != null) {
            urlStringBuilder.append(buildKeyValueParam(CARRIER_PARAM, carrier)).append(SEMICOLON);
            defaultKeysCounter++;
        }
        // Flash
        if (flashEnabled != null) {
            // String.valueOf turns the Boolean into "true" or "false".
            urlStringBuilder.append(buildKeyValueParam(FLASH_PARAM, String.valueOf(flashEnabled)))
                    .append(SEMICOLON);
            defaultKeysCounter++;
        }
        // Delivery ID
        if (deliveryId != null) {
            // The delivery id is sent without the kv prefix, unlike carrier and flash.
            urlStringBuilder.append(buildRegularParam(DELIVERY_ID, deliveryId)).append(SEMICOLON);
            defaultKeysCounter++;
        }
        // TagType
        urlStringBuilder.append(buildRegularParam(TAG_TYPE, TAG)).append(SEMICOLON);
        // tagType is always written, and always last, so the counter ends between 6 (no optional
        // keys) and 10, and the fixed part always ends with a semicolon.
        defaultKeysCounter++;
    }

    /**
     * Expands each key's list into single key/value additions in the map's iteration order. A null
     * map or a null value list throws here.
     */
    private void addExtraKeyValueParams(Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                addExtraKeyValueParam(entry.getKey(), value);
            }
        }
    }

    /**
     * Validation uses the raw key, but storage and the key count use the kv-prefixed name. A pair
     * failing either check is skipped whole.
     */
    private void addExtraKeyValueParam(String key, String value) {
        String actualKey = KEY_VALUE_PARAM_PREFIX + key;
        if (urlValidator.isValidKey(key) && urlValidator.isValidValue(value)) {

            TreeSet<String> paramsList = this.extraKeyValueParams.get(actualKey);

            if (paramsList == null) {
                paramsList = new TreeSet<String>();
                // The limit is checked only when a key is new. With 6 default keys, a key is
                // accepted while 6 plus the existing extra count is at most 32, so the 27th extra
                // key is stored and the 28th is refused.
                if (defaultKeysCounter + this.extraKeyValueParams.keySet().size() > URLValidator.MAX_KEYS_PER_TAG) {
                    LOGGER.w("The maximum number of keys has been reached for this URL. Skipping key: "
                            + key + " and all its values.");
                    // Returning before the put means later values for this key also find no set
                    // and are refused by the same check.
                    return;
                }
                this.extraKeyValueParams.put(actualKey, paramsList);
            }

            // The size is checked before add, so once a key holds 128 values every further value
            // is dropped and logged, even one already stored.
            if (paramsList.size() < URLValidator.MAX_VALUES_PER_KEY) {
                paramsList.add(value);
            } else {
                LOGGER.w("The maximum number of values has been reached for key: " + key
                        + ". Skipping value: " + value);
            }
        } else {
            LOGGER
                    .w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. Key: "
                            + key + " Value: " + value);
        }
    }

    /**
     * Prefixes the key with "kv", e.g. "appn" becomes "kvappn=...".
     */
    private String buildKeyValueParam(String customKey, String value) {
        return buildRegularParam(KEY_VALUE_PARAM_PREFIX + customKey, value);
    }

    /**
     * Name and value are form-encoded as UTF-8, so a space becomes "+" and ";" or "/" become
     * percent escapes and cannot break the URL's separators. If encoding fails, the partly built
     * text is returned. A null value throws from URLEncoder.encode.
     */
    private String buildRegularParam(String param, String value) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, DEFAULT_ENCODING));
            sb.append(EQUALS);
            sb.append(URLEncoder.encode(value, DEFAULT_ENCODING));
        } catch (UnsupportedEncodingException e) {
            LOGGER.w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    /**
     * Joins the encoded values with ":" in the set's sorted order, e.g. kvcolor with
     * {"red","blue"} gives "kvcolor=blue:red".
     */
    private String buildMultipleValueParam(String param, Set<String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, DEFAULT_ENCODING));
            sb.append(EQUALS);
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                sb.append(URLEncoder.encode(iterator.next(), DEFAULT_ENCODING));
                if (iterator.hasNext()) {
                    sb.append(VALUE_SEPARATOR);
                }
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 digest as lowercase hex via BigInteger, which drops leading zeros, so the
     * result can be shorter than 32 characters. If MD5 or UTF-8 is unavailable, the input is
     * returned unhashed. A null deviceId throws NullPointerException at getBytes, out of the
     * constructor.
     */
    private String hashUsingMD5(String s) {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] input = s.getBytes("UTF-8");
            byte[] output = messageDigest.digest(input);
            s = new BigInteger(1, output).toString(16);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.w("MD5 not supported. Returning original String.");
        } catch (UnsupportedEncodingException e) {
            LOGGER.w("UTF-8 not supported. Returning original String.");
        }

        return s;
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters. Only buildAdUrl calls this,
     * so it runs once per builder.
     */
    private String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String toString() {
        // Runs on every toString call. Keys already stored skip the key limit and the TreeSet
        // ignores repeated values, so repeated calls give the same URL but may log the limit
        // warnings again.
        addExtraKeyValueParams(this.adConfiguration.getExtraKeyValueParams());
        StringBuilder kvStringBuilder = new StringBuilder();
        for (Map.Entry<String, TreeSet<String>> entry : extraKeyValueParams.entrySet()) {
            String keyValueParam = buildMultipleValueParam(entry.getKey(), entry.getValue());
            // The check counts the fixed part and the parameters already accepted, but not the
            // semicolon after this one. A parameter that does not fit is skipped, and shorter
            // later ones may still be added.
            if (urlStringBuilder.length() + kvStringBuilder.length() + keyValueParam.length() <= URLValidator.MAX_LENGTH_URL) {
                kvStringBuilder.append(keyValueParam).append(SEMICOLON);
            } else {
                LOGGER.w("URL maximum size has been reached. Ignoring parameter: " + keyValueParam);
            }
        }
        String url = urlStringBuilder.toString().concat(kvStringBuilder.toString());
        // The fixed part always ends with "tagType=banner;", so a trailing semicolon is always
        // present here and is removed.
        if (url.endsWith(SEMICOLON)) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    public boolean isValidURL() {
        return this.validURL;
    }
}
