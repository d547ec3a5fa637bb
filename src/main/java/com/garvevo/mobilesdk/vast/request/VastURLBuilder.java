package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.adprovider.net.URLValidator;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;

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

/**
 * This class is used to generate the URL of the Ad server with the specified parameters.
 * 
 */
public class VastURLBuilder {
	/** The builder used to concatenate the arguments. */
	private StringBuilder builder;
	/** The logger used to log debug statements. */
	private static final LogUtil LOGGER = LogUtil.getInstance(VastURLBuilder.class);
	/** The URL validator. */
	private URLValidator urlValidator;

	// Default parameter names.
	private static final String GARVEVO = "GARVEVO";
	/**
	 * Fixed path segments that build() writes after the mask as /0/0/-1/GARVEVO.
	 */
	private static final String PAGE_ID = "0";
	private static final String PLACEMENT_ID = "0";
	private static final String SIZE_ID = "-1";
	private static final String TAG = "video";

	// Keys of regular parameters.
	private static final String APP_NAME_VERSION_PARAM = "appn";
	private static final String VPARAM_BITRATE = "vidBR";
	private static final String VPARAM_LENGTH = "vidLEN";
	private static final String VPARAM_DIMENSION = "vidDIM";
	private static final String VPARAM_RESPONSE = "vidRT";
	private static final String VPARAM_RESPONSE_VERSION = "vidRTV";
	private static final String VPARAM_VIDEO_TYPE = "vidVT";
	private static final String VPARAM_SPOT_TYPE = "vidAS";
	private static final String TAG_TYPE = "tagType";
	private static final String ALIAS_PARAM = "alias";
	private static final String RANDOM_PARAM = "random";
	private static final String DEVICE_ID_PARAM = "appguid";
	private static final String CARRIER_PARAM = "msdkcarrier";
	private static final String SDK_VERSION_NAME_PARAM = "mversion";

	/** The separator character that must be used between key-value pairs. */
	private static final String SEMICOLON = ";";
	/** The separator character that must be used between the multiple values of one key. */
	private static final String VALUE_SEPARATOR = ":";
	/** The separator character that must be used after the domain, network number and subnetwork number. */
	private static final String SEPARATOR = "/";
	/** The equals character that must be used for formatting parameters. */
	private static final String EQUALS = "=";
	/** The URL mask from which we build the final URL. */
	private static final String URL_MASK = "http://{0}/adsdk/3.0/{1}.{2}";
	/**
	 * Prepended to every extra key and to the carrier and version keys. For example, msdkcarrier
	 * is sent as kvmsdkcarrier.
	 */
	private static final String KEY_VALUE_PARAM_PREFIX = "kv";
	private static final String DEFAULT_RESPONSE_TYPE = "VAST";
	private static final String DEFAULT_RESPONSE_TYPE_VERSION = "2.0.1";
	private static final String DEFAULT_ENCODING = "UTF-8";
	/** The number of default keys counted against the maximum number of keys. */
	private int defaultKeysCounter;

	// Variables.
	private static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");

	/**
	 * Insertion order is kept, so extra keys appear in the URL in the order they were first added.
	 * Each key's values are sorted and deduplicated by TreeSet.
	 */
	private HashMap<String, TreeSet<String>> extraKeyValueParams = new LinkedHashMap<String, TreeSet<String>>();

	private String carrier;

	private String deviceId;

	private String appName;

	private String alias;

	private AdSpotType adSpotType;

	private Integer length;

	private Integer bitrate;

	private String dimension;

	private String videoType;

	public VastURLBuilder(GarvevoVideoConfiguration adConfiguration) {
		urlValidator = new URLValidator();
		defaultKeysCounter = 0;
		builder = new StringBuilder();
		// Network 1234 and subnetwork 5 give the path adsdk/3.0/1234.5. The #0 format writes no
		// grouping separators and no decimals.
		builder.append(MessageFormat.format(URL_MASK, adConfiguration.getDomain(), SIMPLE_NUMBER_FORMATER.format(adConfiguration.getNetworkId()),
				SIMPLE_NUMBER_FORMATER.format(adConfiguration.getSubnetworkId())));

		// Add extra values.
		addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());
	}

	public VastURLBuilder setVideoType(String videoType) {
		this.videoType = videoType;
		return this;
	}

	public VastURLBuilder setBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public VastURLBuilder setLength(int length) {
		this.length = length;
		return this;
	}

	public VastURLBuilder setDimension(int width, int height) {
		this.dimension = width + "x" + height;
		return this;
	}

	public VastURLBuilder setAdSpotType(AdSpotType adSpotType) {
		this.adSpotType = adSpotType;
		return this;
	}

	public VastURLBuilder setAlias(String alias) {
		this.alias = alias;
		return this;
	}

	public VastURLBuilder setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public VastURLBuilder setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public VastURLBuilder setCarrier(String carrier) {
		this.carrier = carrier;
		return this;
	}

	/**
	 * Appends to the shared builder, so call it only once per instance; a second call appends the
	 * path and every param again. Required values are the ad spot type, app name, alias and device
	 * id. When one is null it throws after earlier params have already been appended.
	 */
	public String build() throws InvalidVastURLException {
		// /pageid/placementid/sizeid/GARVEVO;
		builder.append(SEPARATOR + PAGE_ID);
		builder.append(SEPARATOR + PLACEMENT_ID);
		builder.append(SEPARATOR + SIZE_ID);
		builder.append(SEPARATOR + GARVEVO);

		// Start building regular params.
		if (adSpotType != null) {
			builder.append(SEMICOLON + buildRegularParam(VPARAM_SPOT_TYPE, adSpotType.name()));
		} else {
			throw new InvalidVastURLException("The provided adSpot type is null. Please provide a valid value.");
		}

		if (appName != null) {
			builder.append(SEMICOLON + buildRegularParam(APP_NAME_VERSION_PARAM, appName));
		} else {
			throw new InvalidVastURLException("The provided application name is null. Please provide a valid value.");
		}

		if (dimension != null) {
			builder.append(SEMICOLON + buildRegularParam(VPARAM_DIMENSION, dimension));
		}
		if (length != null) {
			// The Integer is written as decimal text, for example 30 gives vidLEN=30.
			builder.append(SEMICOLON + buildRegularParam(VPARAM_LENGTH, length + ""));
		}

		if (bitrate != null) {
			builder.append(SEMICOLON + buildRegularParam(VPARAM_BITRATE, bitrate + ""));
		}

		builder.append(SEMICOLON + buildRegularParam(VPARAM_RESPONSE, DEFAULT_RESPONSE_TYPE));
		builder.append(SEMICOLON + buildRegularParam(VPARAM_RESPONSE_VERSION, DEFAULT_RESPONSE_TYPE_VERSION));

		if (videoType != null) {
			builder.append(SEMICOLON + buildRegularParam(VPARAM_VIDEO_TYPE, videoType));
		}

		builder.append(SEMICOLON + buildRegularParam(TAG_TYPE, TAG));

		if (alias != null) {
			builder.append(SEMICOLON + buildRegularParam(ALIAS_PARAM, alias));
		} else {
			throw new InvalidVastURLException("The provided alias is null. Please provide a valid value.");
		}

		// 32 hex characters: a random UUID with its dashes removed.
		builder.append(SEMICOLON + buildRegularParam(RANDOM_PARAM, generateRandomString()));

		if (deviceId != null) {
			// Sent as the MD5 hex digest of the device id.
			builder.append(SEMICOLON + buildRegularParam(DEVICE_ID_PARAM, hashUsingMD5(deviceId)));
		} else {
			throw new InvalidVastURLException("The provided device id is null. Please provide a valid value.");
		}

		// Start building the extra key value parameters.
		if (carrier != null) {
			builder.append(SEMICOLON + buildKeyValueParam(CARRIER_PARAM, carrier));
		}
		// The version value is fixed and sent as kvmversion=4.
		builder.append(SEMICOLON + buildKeyValueParam(SDK_VERSION_NAME_PARAM, "4"));
		// This trailing semicolon is stripped at the end when no extra pair follows.
		builder.append(SEMICOLON);

		StringBuilder kvStringBuilder = new StringBuilder();
		// Build the extra key-value pairs.
		Set<Map.Entry<String, TreeSet<String>>> entrySet = extraKeyValueParams.entrySet();
		for (Iterator<Map.Entry<String, TreeSet<String>>> it = entrySet.iterator(); it.hasNext();) {
			Map.Entry<String, TreeSet<String>> entry = it.next();
			String keyValueStr = buildMultipleValueParam(entry.getKey(), entry.getValue());

			// A pair that does not fit is skipped, but later, shorter pairs are still tried. Once
			// any pair is accepted the final URL is at most 4096 characters, because the unchecked
			// semicolon after the last pair is stripped. The base part itself is never limited.
			if (builder.length() + kvStringBuilder.length() + keyValueStr.length() <= 4096) {
				// If the URL does not exceed the maximum size then append the keyValueStr to the kvStringBuilder.
				kvStringBuilder.append(keyValueStr).append(SEMICOLON);
			} else {
				// Max URL size has been reached => cannot add any more keys and values.
				LOGGER.w("URL maximum size has been reached. Ignoring parameter: " + keyValueStr);
			}
		}

		// Join the constant part of the URL with the part containing key value parameters.
		String url = builder.toString().concat(kvStringBuilder.toString());
		// If there is a separator at the end, remove it.
		if (url.endsWith(SEMICOLON)) {
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	private String buildKeyValueParam(String keyWithoutPrefix, String value) {
		return buildRegularParam(KEY_VALUE_PARAM_PREFIX + keyWithoutPrefix, value);
	}

	private String buildRegularParam(String key, String value) {
		StringBuilder sb = new StringBuilder();
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run.
			sb.append(URLEncoder.encode(key, DEFAULT_ENCODING));
			sb.append(EQUALS);
			// URLEncoder uses form encoding: a space becomes +, and ;, : and = are
			// percent-escaped, so they cannot be read as separators.
			sb.append(URLEncoder.encode(value, DEFAULT_ENCODING));
		} catch (UnsupportedEncodingException e) {
			LOGGER.w("UTF-8 not supported on this platform. ");
		}
		return sb.toString();
	}

	private void addExtraKeyValueParams(Map<String, List<String>> keyValueParams) {
		// Add all the custom tag params to the builder.
		Set<Map.Entry<String, List<String>>> keyValuePairs = keyValueParams.entrySet();
		for (Iterator<Map.Entry<String, List<String>>> it = keyValuePairs.iterator(); it.hasNext();) {
			Map.Entry<String, List<String>> entry = it.next();

			for (String value : entry.getValue()) {
				addExtraKeyValueParam(entry.getKey(), value);
			}
		}
	}

	/**
	 * Adds one value under kv plus the key. Character checks run on the unprefixed key. Every
	 * rejected key or value is logged and dropped, never thrown.
	 */
	private void addExtraKeyValueParam(String key, String value) {
		// The prefix is added otherwise two keys with different prefixes might end up being
		// considered identical. (e.g. "myKey" and "kvmyKey")
		String prefixedKey = KEY_VALUE_PARAM_PREFIX + key;

		// Verify if the provided characters are valid.
		if (urlValidator.isValidKey(key) && urlValidator.isValidValue(value)) {
			// Get the values list corresponding to the key.
			TreeSet<String> valuesList = extraKeyValueParams.get(prefixedKey);

			if (valuesList == null) {
				// If there is no values already added for this key.
				valuesList = new TreeSet<String>();
				// The check runs before insertion, so sizes 0 through 32 all pass and up to 33
				// distinct keys are stored.
				if (defaultKeysCounter + extraKeyValueParams.keySet().size() <= 32) {
					extraKeyValueParams.put(prefixedKey, valuesList);
				} else {
					// We cannot add another key because we have reached the limit.
					LOGGER.w("The maximum number of keys has been reached for this URL. Skipping key: " + key + " and all its values.");
					return;
				}
			}

			// If the number of values for the given key doesn't exceed the limit then we add this value.
			if (valuesList.size() < 128) {
				// Holds up to 128 distinct values per key. TreeSet ignores a duplicate value, but
				// once 128 values are held even a duplicate is logged as skipped.
				valuesList.add(value);
			} else {
				// The maximum number of values for this key has been reached so we skip this new value.
				LOGGER.w("The maximum number of values has been reached for key: " + key + ". Skipping value: " + value);
			}
		} else {
			// Invalid params were provided. This params will be ignored.
			LOGGER.w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. Key: " + key + " Value: " + value);
		}
	}

	/**
	 * Values come out in sorted order joined by colons: kvcolor with red and blue gives
	 * kvcolor=blue:red. The sets are never empty, since a key is stored together with its first
	 * value.
	 */
	private String buildMultipleValueParam(String key, Set<String> values) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(URLEncoder.encode(key, DEFAULT_ENCODING));
			sb.append(EQUALS);
			for (Iterator<String> it = values.iterator(); it.hasNext();) {
				String value = it.next();
				sb.append(URLEncoder.encode(value, DEFAULT_ENCODING));
				if (it.hasNext()) {
					sb.append(VALUE_SEPARATOR);
				}
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.w("UTF-8 not supported on this platform. ");
		}

		return sb.toString();
	}

	private String generateRandomString() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * This method hashes the string subject using the MD5 algorithm.
	 * 
	 * @param subject the input string that needs to be hashed
	 * @return the MD5 hash representation of the input string as a hex string.
	 */
	private String hashUsingMD5(String subject) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] b = subject.getBytes(DEFAULT_ENCODING);
			byte[] digest = md5.digest(b);
			// Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
			// starting with byte 0x0f gives 31 characters instead of 32.
			BigInteger bigInt = new BigInteger(1, digest);
			subject = bigInt.toString(16);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.w("MD5 not supported. Returning original String.");
		} catch (UnsupportedEncodingException e) {
			LOGGER.w(DEFAULT_ENCODING + " not supported. Returning original String.");
		}

		return subject;
	}

}
