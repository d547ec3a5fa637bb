/*
 * Keeps generated ad files in an ads folder under the app's internal files directory, named
 * ad_<view hash>_<creation millis> plus a suffix. createFile and createManifest first delete that
 * view's earlier files with the same suffix, then return a new File without creating it.
 * cleanOldFiles removes files at least one hour old, by last-modified time.
 */
package com.garvevo.mobilesdk.mraid;

import android.content.Context;

import java.io.File;

public class HtmlFileRepository {

	private static final String FILES_DIR = "/ads/";

	/**
	 * 1000 × 60 × 60 = 3,600,000 ms, one hour.
	 */
	private static final long MAXIMUM_FILE_AGE = 1000L * 60L * 60L;

	private Context ctx;

	public HtmlFileRepository(Context ctx) {
		this.ctx = ctx;
	}

	public File createFile(int adViewHashcode) {
		File dir = getFilesDir(true);
		deleteFilesForAdView(dir, adViewHashcode, ".html");
		// For example, hash 42 gives ad_42_<current millis>.html.
		String fileName = "ad_" + adViewHashcode + "_" + System.currentTimeMillis() + ".html";
		return new File(dir, fileName);
	}

	public File createManifest(int adViewHashcode) {
		File dir = getFilesDir(true);
		deleteFilesForAdView(dir, adViewHashcode, ".manifest");
		String fileName = "ad_" + adViewHashcode + "_" + System.currentTimeMillis() + ".manifest";
		return new File(dir, fileName);
	}

	public void deleteFilesForAdView(int adViewHashcode, String suffix) {
		// Looks the directory up without creating it, so nothing happens before the first file is
		// made.
		File dir = getFilesDir(false);
		deleteFilesForAdView(dir, adViewHashcode, suffix);
	}

	public void cleanOldFiles() {
		File dir = getFilesDir(false);
		if (dir != null) {
			String[] files = dir.list();
			long currentTime = System.currentTimeMillis();
			for (String fileName : files) {
				File file = new File(dir, fileName);
				long fileTime = file.lastModified();
				if (currentTime - fileTime >= MAXIMUM_FILE_AGE) {
					file.delete();
				}
			}
		}
	}

	private void deleteFilesForAdView(File dir, int adViewHashcode, String suffix) {
		if (dir != null) {
			String[] files = dir.list();
			for (String fileName : files) {
				// The trailing underscore keeps hash 12 from matching files of hash 123; a
				// negative hash such as -5 gives the prefix ad_-5_.
				if (fileName.startsWith("ad_" + adViewHashcode + "_")) {
					// A null suffix deletes every file of that view.
					if (suffix == null || fileName.endsWith(suffix)) {
						File file = new File(dir, fileName);
						file.delete();
					}
				}
			}
		}
	}

	private File getFilesDir(boolean forceCreate) {
		File filesDir = new File(ctx.getApplicationContext().getFilesDir(), FILES_DIR);
		if (filesDir.exists()) {
			// A plain file under this name is replaced by a directory only when forceCreate is
			// set; otherwise null is returned and callers skip their work.
			if (!filesDir.isDirectory()) {
				if (forceCreate) {
					filesDir.delete();
					filesDir.mkdir();
				} else {
					filesDir = null; // Not ready
				}
			}
		} else {
			if (forceCreate) {
				filesDir.mkdir();
			} else {
				filesDir = null; // Not ready
			}
		}
		return filesDir;
	}
}
