/*
 * Creates the per-ad cache folder <base>/<package>/garvevo/cache/<adhash>_<expiry> and drops a
 * .nomedia file in the shared cache folder. CacheCleaner parses the trailing expiry timestamp and
 * deletes a folder that no database row references once that time has passed.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;

import java.io.File;

/**
 * Used to return a path for an ad.
 * 
 */
public class CachePathBuilder {

	private static final LogUtil LOGGER = LogUtil.getInstance(CachePathBuilder.class);
	public static final String GARVEVO_CACHE_FOLDER = "garvevo/cache";
	public static final String NOMEDIA_FILE = ".nomedia";

	public String buildCachePath(String baseURL, Context context,int adhash) throws CouldNotCacheException {
		// path (/<basepath>/<package_name>/garvevo/cache/<adhash>_<timestamp>)
		long expirationInMillis = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7); // max expiration (7 days)
		

		// Example: base /data/data, adhash 42 and current time T give
		// /data/data/<package>/garvevo/cache/42_(T+604800000). A negative hash just adds a leading
		// minus.
		String cachePath = baseURL + "/" + context.getPackageName() + "/" + GARVEVO_CACHE_FOLDER + "/" + adhash + "_" + expirationInMillis;
		File file = new File(cachePath);
		if (!file.exists()) {
			// mkdirs also creates any missing parents. An existing folder is reused as is, and
			// only a failed creation throws.
			boolean directoryCreated = file.mkdirs();
			if (!directoryCreated) {
				throw new CouldNotCacheException("Cache directory could not be created.");
			}
		}
		// Runs after mkdirs, so the cache folder exists. Failures are logged and never thrown, so
		// caching goes on without the marker.
		hideFilesFromMediaScanner(baseURL, context);
		return cachePath;
	}

	/**
	 * Hide the files from the media scanner by creating a .nomedia file in the
	 * root of the cache directory.
	 */
	public static void hideFilesFromMediaScanner(String baseURL, Context context) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(baseURL);
			builder.append("/");
			builder.append(context.getPackageName());
			builder.append("/");
			builder.append(GARVEVO_CACHE_FOLDER);
			String cacheFolder = builder.toString();

			if (new File(cacheFolder).exists()) {
				builder.append("/");
				builder.append(NOMEDIA_FILE);
				String nomediaFilePath = builder.toString();

				File nomedia = new File(nomediaFilePath);
				if (!nomedia.exists()) {
					nomedia.createNewFile();
					LOGGER.d("Created .nomedia file in cache directory.");
				} else {
					LOGGER.d(".nomedia file already exists in cache directory.");
				}
			}
		} catch (Exception e) {
			LOGGER.e("Failed to create .nomedia file in cache directory.", e);
		}
	}
}
