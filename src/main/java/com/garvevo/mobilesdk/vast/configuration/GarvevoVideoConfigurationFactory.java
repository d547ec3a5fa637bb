package com.garvevo.mobilesdk.vast.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvevo.mobilesdk.log.LogLevel;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;

/**
 * Before setting up the SDK you should provide the application parameters in the app's Android manifest file.
 * 
 * <pre>
 * {@code
 * 
 *       <meta-data android:name="garvevo-logging" android:value="{LogLevel}" />
 *       <meta-data android:name="garvevo-domain" android:value="{domain}" />
 *       <meta-data android:name="garvevo-network-id" android:value="{network-id}" />
 *       <meta-data android:name="garvevo-subnetwork-id" android:value="{subnetwork-id}" />
 * 
 * }
 * </pre>
 * 
 * The <b>garvevo-logging</b> parameter sets the level of logging. A missing or unknown value turns logging off.
 * 
 * <p>
 * <b>garvevo-domain</b> is the domain of the ad server.
 * <p>
 * <b>garvevo-network-id</b> is the ID of the Network in Garvevo.
 * <p>
 * <b>garvevo-subnetwork-id</b> is the ID of the Subnetwork in Garvevo.
 * <p>
 * There is also an optional parameter in the manifest file
 * <p>
 * <b>garvevo-appname</b> is the application name that Garvevo will recognize. When missing, the label of the
 * application is used.
 * 
 */
public class GarvevoVideoConfigurationFactory {

	private static final String GARVEVO_LOGGING = "garvevo-logging";
	private static final String GARVEVO_DOMAIN = "garvevo-domain";
	private static final String GARVEVO_APPNAME = "garvevo-appname";
	private static final String GARVEVO_NETWORK_ID = "garvevo-network-id";
	private static final String GARVEVO_SUBNETWORK_ID = "garvevo-subnetwork-id";
	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoVideoConfigurationFactory.class);

	/**
	 * Builds the configuration from the manifest meta-data. Missing or invalid entries are logged
	 * and left unset instead of failing; only an unreadable application info throws.
	 */
	public static GarvevoVideoConfiguration createConfiguration(Context context) {

		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// Reading this app's own package should not fail, so this is treated as a broken
			// environment, not a configuration problem.
			throw new IllegalStateException("Cannot read the application metadata from the Android Manifest file.");
		}

		Bundle metaData = info.metaData;
		// metaData is null when the manifest declares no meta-data at all; the app name then falls
		// back to the label, and no other value is read.
		String appName = metaData != null ? metaData.getString(GARVEVO_APPNAME) : null;
		if (appName == null) {
			appName = context.getPackageManager().getApplicationLabel(info).toString();
			if (appName != null) {
				LOGGER.w("Using the label of the application for the " + GARVEVO_APPNAME + ". To override "
						+ "this, please provide a value in the Android Manifest file.");
			}
		}
		// The configuration always carries an app name; the remaining values are applied as
		// optional setters afterwards.
		GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration(appName);

		if (metaData != null) {
			String logLevelString = metaData.getString(GARVEVO_LOGGING);

			if (logLevelString == null) {
				LOGGER.w("No Log Level was defined in the Android Manifest file. Logs will be turned off.");
			} else {
				try {
					// Locale.ROOT makes "debug" map to DEBUG on every device; a locale such as
					// Turkish would otherwise change how the letter i is upper-cased.
					LogLevel level = LogLevel.valueOf(logLevelString.toUpperCase(java.util.Locale.ROOT));
					LogUtil.setLogLevel(level);
				} catch (Exception e) {
					LOGGER.w("Incorrect Log Level (" + logLevelString
							+ ") was defined in the Android Manifest file. Logging will be turned off. ");
					LogUtil.setLogLevel(LogLevel.OFF);
				}
			}

			String domain = metaData.getString(GARVEVO_DOMAIN);

			if (domain == null) {
				LOGGER.w("Please provide a value for " + GARVEVO_DOMAIN + " in the Android Manifest file.");
			} else {
				configuration.setDomain(domain);
			}

			// -1 stands for "absent". Bundle.getInt also returns it when the value was stored as
			// text, so a non-numeric ID is reported as missing, and an ID of -1 can never be set.
			int networkId = metaData.getInt(GARVEVO_NETWORK_ID, -1);

			if (networkId == -1) {
				LOGGER.w("Please provide a value for " + GARVEVO_NETWORK_ID + " in the Android Manifest file.");
			} else {
				configuration.setNetworkId(networkId);
			}

			int subnetworkId = metaData.getInt(GARVEVO_SUBNETWORK_ID, -1);

			if (subnetworkId == -1) {
				LOGGER.w("Please provide a value for " + GARVEVO_SUBNETWORK_ID + " in the Android Manifest file.");
			} else {
				configuration.setSubnetworkId(subnetworkId);
			}
		}
		return configuration;
	}

}
