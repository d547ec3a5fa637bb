package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Environment;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cleaner for the ad cache.
 */
public class CacheCleaner {
	/**
	 * Group 1 is the digits after the last underscore, and only when they end the path. For
	 * example ".../42_123" gives "123", while ".../foo_bar" gives no match.
	 */
	private static final String TIMESTAMP_REGEX = "[\\s\\S]*_(\\d*)";

	private static final LogUtil LOGGER = LogUtil.getInstance(CacheCleaner.class);
	/**
	 * Stays null until initCleaner() runs. It is counted down once, when the cleaning thread ends.
	 */
	private static CountDownLatch cleaningLatch;

	/**
	 * Only ever set to true, so clean() does its work at most once per process.
	 */
	private static AtomicBoolean cleaningStarted = new AtomicBoolean(false);

	private CacheCleaner() {
		// Single instance not required.
	}

	/***
	 * Deletes all the files and folders at the given path (does not delete the
	 * folder itself)
	 *
	 * @param path
	 *            path to be cleaned
	 */
	private static void deleteFilesAndFoldersAtPath(String path) {

		LOGGER.d("Deleting the files for an old-ad: " + path);
		File rootDir = new File(path);

		File[] files = rootDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// listFiles() is non-null only for directories. Emptying a directory first lets
				// the delete() below remove it.
				if (file.listFiles() != null) {// this is a folder... recursively
					// delete the files inside it
					deleteFilesAndFoldersAtPath(file.getAbsolutePath());
				}
				// The result is ignored, so files that cannot be deleted are left in place without
				// a log entry.
				file.delete();
			}
		}
	}

	/**
	 * Deletes the given ad resources.
	 */
	public static void deleteAdCache(Ad ad) {
		deleteDirectory(ad.getResourcesPath());
	}

	/**
	 * Deletes the given directory recursively.
	 */
	private static void deleteDirectory(String path) {
		if (path != null) {
			// clean path (recursively)
			deleteFilesAndFoldersAtPath(path);

			// delete folder
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static CountDownLatch getCleaningLatch() {
		return cleaningLatch;
	}

	public static void initCleaner() {
		// Repeated calls reuse the same latch. Once it has been counted down it stays open.
		if (cleaningLatch == null) {
			cleaningLatch = new CountDownLatch(1);
		}
	}

	public static void waitForCleanerToFinish() {
		if (cleaningLatch != null) {
			try {
				// Returns after at most 30 seconds whether or not cleaning finished. An interrupt
				// also just returns.
				cleaningLatch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void clean(final Context context) {
		if (cleaningStarted.get()) {
			LOGGER.d("CacheCleaner has already been started.");
			return;
		}

		LOGGER.d("CacheCleaner starting up.");
		cleaningStarted.set(true);
		// Held weakly so the thread does not keep the Context alive. If it is collected, the
		// expired rows are still removed but the folder sweep is skipped.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				try
				{
					AdDAO adDao = PersistenceClient.getAdDAO();
					// first remove all expired ads from the database
					List<Ad> allAds = adDao.getAds();
					long currentTime = System.currentTimeMillis();
					for(Ad ad : allAds) {
						// An expiration equal to now counts as expired. The row is deleted before
						// its files.
						if(ad.getExpirationDate() <= currentTime) {
							// ad expired delete from the database
							adDao.deleteAd(ad);
							if(ad.getResourcesPath() != null) {
								LOGGER.d("Deleting all files for expired ad: " + ad.getResourcesPath());
									deleteAdCache(ad);
							}
						}
					}
					Context context = weakContext.get();
					if (context != null) {
						// These paths follow the layout from CachePathBuilder:
						// <base>/<package>/garvevo/cache.
						String externalCacheDirectory = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ context.getPackageName()
								+ "/garvevo/cache";
						String internalCacheDirectory = CacheService.DATA_PATH + "/"
								+ context.getPackageName() + "/garvevo/cache";

						// get remaining ads.
						List<Ad> adsAfterCleanup = adDao.getAds();

						HashSet<String> pathsSet = new LinkedHashSet<String>();
						for(Ad ad : adsAfterCleanup) {
							if(ad.getResourcesPath() != null) {
								pathsSet.add(ad.getResourcesPath());
							}
						}
						// delete extra files
						checkAndCleanPath(pathsSet,externalCacheDirectory);
						checkAndCleanPath(pathsSet,internalCacheDirectory);
					}
				} catch (DAOException e) {
					LOGGER.e("Cleaning failed.", e);
				} finally {
					// Released in every outcome, including DAO failure, so
					// waitForCleanerToFinish() does not sit out its full timeout.
					if (cleaningLatch != null) {
						cleaningLatch.countDown();
					}
				}
			}
		}).start();
	}

	/**
	 * After deleting expired ads, list all the remaining ones, and delete from
	 * the disk the expired folders that do not match any of the remaining records.
	 */
	private static void checkAndCleanPath(HashSet<String> pathsSet , String cacheDirectory) {
		LOGGER.d("Checking and cleaning path: " + cacheDirectory);

		File directory = new File(cacheDirectory);
		File[] subDirs = directory.listFiles();

		if (subDirs != null) {
			for (File cacheDir : subDirs) {
				// This is an exact string match. A stored resources path must equal the folder's
				// absolute path for a live ad's folder to be kept.
				if (pathsSet.contains(cacheDir
						.getAbsolutePath())) {
					// remaining ad, we should not delete it
					continue;
				}
				// check whether the expiration timestamp in the folder name has passed
				String timestamp = findTimestamp(cacheDir.getAbsolutePath());
				// Folders without a parsable timestamp are never deleted here.
				if(timestamp != null) {
					Long expireTime = Long.valueOf(timestamp);
					// Orphan folders are kept until the expiry encoded in their name has passed.
					if (expireTime <= System.currentTimeMillis()) {
						LOGGER.d("Expired cache folder not found in database. Deleting all files for: " + cacheDir.getAbsolutePath());
						deleteDirectory(cacheDir.getAbsolutePath());
					}
				}
				else if(!CachePathBuilder.NOMEDIA_FILE.equals(cacheDir.getName())) {// timestamp could be missing either if it is a system folder or if something went wrong
					// very low possibilities
					LOGGER.e(MessageFormat.format(
							"Timestamp could not be found for cache folder: {0}",
							cacheDir.getAbsolutePath()));
				}
			}
		}
	}

	private static String findTimestamp(String subject) {
		String result = null;

		Pattern pattern = Pattern.compile(TIMESTAMP_REGEX);
		Matcher matcher = pattern.matcher(subject);

		if (matcher.matches()) {
			result = matcher.group(1);
		}

		return result;
	}
}
