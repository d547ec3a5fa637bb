/*
 * Lists what the update check needs from the platform: fetching or streaming URL data, writing
 * files, package, device and OS details, named byte-array user properties and an update alert.
 */
package com.sellelor.lib;

import java.net.MalformedURLException;

public interface UpdateCheckBridge {
	byte[] loadDataFromUrl(String url);
	void streamDataFromUrl(String url, byte[] postdata, long id) throws MalformedURLException;

	boolean storeFile(final String filename, final byte[] updateData);

	String getBundleString();
	String getBundleVersion();

	String getDeviceType();
	String getOSVersion();

	byte[] getUserProperty(String propName) ;
	void setUserProperty(String propName, byte[] value);

	void showAppUpdateAlert(String updateVersion);
}
