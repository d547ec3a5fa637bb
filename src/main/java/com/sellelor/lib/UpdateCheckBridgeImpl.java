/*
 * Android implementation of UpdateCheckBridge backed by a Context. URL loads block on a
 * SimpleDataStreamer, while streaming starts a DataStreamer and returns at once. Files are written
 * to a temp file beside the target and renamed into place. The device type is sanitized from Build
 * fields, and bundled score assets can be copied into a score folder.
 */
package com.sellelor.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Arrays;

public class UpdateCheckBridgeImpl implements UpdateCheckBridge {
	private Context context;

	public UpdateCheckBridgeImpl(Context context) {
		this.context = context;
	}

	@Override
	public byte[] loadDataFromUrl(String url) {
		try {
			SimpleDataStreamer sds = new SimpleDataStreamer(url, null);
			sds.start();
			return sds.getResult();
		} catch (Exception e) {
			Log.e("UpdateCheckBridgeImpl", "Malformed URL", e);
			return new byte[0];
		}
	}

	@Override
	public void streamDataFromUrl(String url, byte[] postdata, long id) throws MalformedURLException {
		// Returns as soon as the streamer thread is started; the data and the id go to
		// DataStreamer, not back to the caller.
		DataStreamer ds = new DataStreamer(url, postdata, id);
		ds.start();
	}

	@Override
	public boolean storeFile(final String filename, final byte[] updateData) {
		boolean updateResult;
		Log.w("UpdateCheckBridgeImpl", "storeFile(" + filename + ")");
		try {
			String finalFilename = filename;
			File f = new File(finalFilename);
			// The filename needs a parent directory: getParentFile() is null otherwise, and the
			// resulting NullPointerException is not caught here.
			f.getParentFile().mkdirs();
			File tempFile = File.createTempFile("WCL_", f.getName(), f.getParentFile());

			Log.i("UpdateCheckBridgeImpl", "Writing to temp file " + tempFile);
			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.write(updateData);
			fos.close();

			// A failed write throws before this point, leaving any old file intact; if the rename
			// below fails after this delete, the target is gone and false is returned.
			if (f.exists()) {
				boolean delSuccess = f.delete();
				if (!delSuccess) {
					Log.e("UpdateCheckBridgeImpl", "Could not delete " + f);
				}
			}

			boolean success = tempFile.renameTo(f);
			if (!success) {
				Log.e("UpdateCheckBridgeImpl", "Could not rename " + tempFile + " to " + finalFilename);
			}
			updateResult = success;
		} catch (IOException e) {
			Log.e("UpdateCheckBridgeImpl", "Error writing " + filename, e);
			updateResult = false;
		}
		return updateResult;
	}

	@Override
	public String getBundleString() {
		return DDUtil.getPackageName(context);
	}

	@Override
	public String getBundleVersion() {
		return DDUtil.getPackageVersion(context);
	}

	/**
	 * Returns an empty string for null or empty input, otherwise upper-cases only the first
	 * character, e.g. "maker" becomes "Maker".
	 */
	private String capitalize(String name) {
		if (name != null && name.length() != 0) {
			char first = name.charAt(0);
			if ( ! Character.isUpperCase(first)) {
				return Character.toUpperCase(first) + name.substring(1);
			}
		} else {
			return "";
		}

		return name;
	}

	private String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String brand = Build.BRAND;
		String product = Build.PRODUCT;

		// Avoids repeating the maker: manufacturer "maker" with model "maker Tab" gives "Maker
		// Tab", and with model "Tab 7" gives "Maker Tab 7".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	@Override
	public String getDeviceType() {
		try {
			String deviceType = getDeviceName();
			// Every character other than letters, digits, underscore and hyphen becomes an
			// underscore, so "Maker Tab 7" becomes "Maker_Tab_7".
			return deviceType.replaceAll("[^0-9a-zA-Z_-]", "_");
		} catch (Exception e) {
			Log.e("UpdateCheckBridge", "Error getting device type", e);
			return "unknown";
		}
	}

	@Override
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public byte[] getUserProperty(String property) {
		SharedPreferences prefs = context.getSharedPreferences(
				"updateCheckPrefs", Context.MODE_PRIVATE);
		byte[] value = null;
		try {
			// A missing key returns null; a stored string comes back as its US-ASCII bytes.
			String encoded = prefs.getString(property, null);
			if (encoded != null) {
				byte[] bytes = encoded.getBytes("US-ASCII");
				value = bytes;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("UpdateCheckBridgeImpl", property, e);
		}
		return value;
	}

	@Override
	public void setUserProperty(String property, byte[] value) {
		DDUtil.setUserPropertyStatic(context, property, value);
	}

	@Override
	public void showAppUpdateAlert(String updateVersion) {
		Log.w("UpdateCheckBridgeImpl", "showAppUpdateAlert");
	}

	/**
	 * Copies each named asset into scorePath when it is absent there, and always for names
	 * starting with trueThrushDemo. Each asset is looked up under scores/ and then under
	 * scores/songs/. An IOException for one file is logged, and the loop moves on to the next.
	 */
	public void copyFilesFromResourcesToScoreFolderIfNewer(String scorePath, String[] files) {
		// Copy some sample songs into the score folder:
		Log.w("UpdateCheckBridgeImpl", "Attempting to copy assets to score folder: " + Arrays.toString(files));
		for (String file : files) {
			try {
				File destFile = new File(scorePath, file);
				new File(scorePath).mkdirs();

				/*
				 * Copy songs only if they're not present in the score folder.
				 */
				boolean assetIsNewer = !destFile.exists();

				if (assetIsNewer || file.startsWith("trueThrushDemo")) {
					Log.i("UpdateCheckBridgeImpl",
							"Copying " + file + " to " + scorePath);
					InputStream in = null;
					try {
						in = context.getAssets().open("scores/" + file);
					} catch (FileNotFoundException e1) {
						/*
						 * Try within the "songs" subfolder.
						 */
						try {
							in = context.getAssets().open(
									"scores/songs/" + file);
						} catch (FileNotFoundException e2) {
							// When both locations are missing, the first lookup's exception is the
							// one reported.
							throw e1;
						}
					}
					File writeTo = File.createTempFile("WCL", file, new File(
							scorePath));
					FileOutputStream fos = new FileOutputStream(writeTo);
					byte[] buffer = new byte[4000];
					while (true) {
						int length = in.read(buffer);
						// read returns -1 at end of stream; a zero-length read also ends the copy.
						if (length < 1) {
							break;
						}
						fos.write(buffer, 0, length);
					}
					in.close();
					fos.close();
					try {
						// delete reports failure by returning false, not by throwing, so a
						// leftover file only shows up as a failed rename below.
						destFile.delete();
					} catch (Exception e) {
					}

					boolean success = writeTo.renameTo(destFile);
					if (!success) {
						Log.e("UpdateCheckBridgeImpl",
								"Could not copy asset " + file);
					}
				}
			} catch (IOException e) {
				Log.w("UpdateCheckBridgeImpl", "Could not copy asset " + file
						+ " (" + e.getClass().getSimpleName() + ")");
			}
		}
	}
}
