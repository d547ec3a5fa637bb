/*
 * Stores and loads ads in the ads table through a shared SQLiteOpenHelper, with each ad tied to a
 * cache row by cache_id. Writes go through mapContentValues, which turns an Ad into column values.
 * Reads go through ObjectMapper.mapAd, which reverses those conversions, so the two must change
 * together when a column is added. Every method wraps any exception, including a null argument's,
 * in DAOException.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;

public class SqlAdDAO implements AdDAO {
	private static LogUtil LOGGER = LogUtil.getInstance(SqlAdDAO.class);

	private SQLiteOpenHelper sqlLiteOpenHelper;

	public SqlAdDAO(SQLiteOpenHelper sqlLiteOpenHelper) {
		this.sqlLiteOpenHelper = sqlLiteOpenHelper;
	}

	@Override
	public synchronized Ad createAd(Ad newAd, Cache cache) throws DAOException {
		try {
			ContentValues contentValues = new ContentValues();
			// cache_id is set only here, not in mapContentValues, so update never moves an ad to
			// another cache.
			contentValues.put("cache_id", Long.valueOf(cache.getId()));
			mapContentValues(newAd, contentValues);
			long id = sqlLiteOpenHelper.getWritableDatabase().insertOrThrow("ads", null, contentValues);
			newAd.setId(id);
			newAd.setCacheId(cache.getId());
			return newAd;
		} catch (Exception e) {
			throw new DAOException("Failed to create ad.", e);
		}
	}

	/**
	 * Enums are stored by name(), so renaming an enum constant leaves old rows whose values mapAd
	 * can no longer parse.
	 */
	private void mapContentValues(Ad ad, ContentValues contentValues) {
		contentValues.put("status", ad.getAdStatus() == null ? null : ad.getAdStatus().name());
		AdAnimation adAnimation = ad.getAnimation();
		contentValues.put("animation", adAnimation == null ? null : adAnimation.name());
		contentValues.put("type", ad.getAdType() == null ? null : ad.getAdType().name());
		contentValues.put("html_content", ad.getHtml5Content());
		// -1 stands for no refresh interval; mapAd turns -1 back into null, so a real interval of
		// -1 would read back as null.
		contentValues.put("refresh_interval", ad.getRefreshInterval() == null ? -1 : ad.getRefreshInterval());
		contentValues.put("resources_path", ad.getResourcesPath());
		contentValues.put("timestamp", ad.getTimeStamp());
		contentValues.put("expiration_date", ad.getExpirationDate());
		// Stored as 1 or 0 because SQLite has no boolean type; mapAd treats any nonzero value as
		// true.
		contentValues.put("allow_offline_display", ad.isAllowOfflineDisplay() ? 1 : 0);
		contentValues.put("html_uri", ad.getHtmlURI());
		contentValues.put("ad_count_url", ad.getViewEvent());
		contentValues.put("delivery_id", ad.getDeliveryID());
		contentValues.put("manifest_url", ad.getManifestUrl());
		contentValues.put("mediation_partner", ad.getMediationPartnerId() == null ? null : ad.getMediationPartnerId().name());
		contentValues.put("cache_size", ad.getCacheSize());
		contentValues.put("mediation_action", ad.getMediationAction() != null ? ad.getMediationAction().name() : null);
		contentValues.put("failed_mediation_providers", ad.getFailedMediationProvidersCSV());
	}

	@Override
	public void update(Ad forupdateAd) throws DAOException {
		try {
			ContentValues contentValues = new ContentValues();
			mapContentValues(forupdateAd, contentValues);
			sqlLiteOpenHelper.getWritableDatabase().update("ads", contentValues, "_id = " + forupdateAd.getId(), null);
		} catch (Exception e) {
			throw new DAOException("Failed to create ad.", e);
		}
	}

	@Override
	public synchronized void deleteAd(Ad ad) throws DAOException {
		try {
			sqlLiteOpenHelper.getWritableDatabase().delete("ads", "_id=" + ad.getId(), null);
			LOGGER.d("Ad with id: " + ad.getId() + " has been deleted");
		} catch (Exception e) {
			throw new DAOException("Failed to delete ad.", e);
		}
	}

	@Override
	public List<Ad> getAds(Cache cache) throws DAOException {
		try {
			List<Ad> ads = new ArrayList<Ad>();
			Cursor adCursor = null;
			try {
				// A distinct query ordered by _id, so with AUTOINCREMENT ids the ads come back in
				// insertion order; a cache with no ads gives an empty list.
				adCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "ads", null, "cache_id=" + cache.getId(), null, null, null, "_id", null);

				if (adCursor.moveToFirst()) {
					do {
						// add ad to list
						ads.add(ObjectMapper.mapAd(adCursor));
					} while (adCursor.moveToNext());
				}
			} finally {
				if (adCursor != null) {
					adCursor.close();
				}
			}

			return ads;
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve ads.", e);
		}
	}

	@Override
	public synchronized int getAdCount(Cache cache) throws DAOException {
		Cursor adCursor = null;
		try {
			// Counts by loading the matching rows into a cursor and reading its size; an empty
			// cache gives 0.
			adCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "ads", null, "cache_id=" + cache.getId(), null, null, null, "_id", null);
			return adCursor.getCount();
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve ad count.", e);
		} finally {
			if (adCursor != null) {
				adCursor.close();
			}
		}
	}

	@Override
	public synchronized Ad getAdBeforeTimestamp(Cache cache, long timestamp, boolean onlyOffline) throws DAOException {
		Cursor adCursor = null;
		try {
			// Example: cache 5, timestamp 1000 and onlyOffline true give the selection cache_id=5
			// AND timestamp<1000 AND allow_offline_display=1.
			String selection = "cache_id=" + cache.getId() + " AND " + "timestamp" + "<" + timestamp + (onlyOffline ? " AND allow_offline_display=1" : "");
			// Sorted by timestamp ascending, so the first row is the oldest match: with rows
			// stamped 100 and 300 and a limit of 250, the ad stamped 100 is returned.
			adCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "ads", null, selection, null, null, null, "timestamp", null);
			// The ad is mapped before the finally block closes the cursor; null means no ad is
			// older than the limit.
			if (adCursor.moveToFirst()) {
				// create ad
				return ObjectMapper.mapAd(adCursor);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve ad before timestamp.", e);
		} finally {
			if (adCursor != null) {
				adCursor.close();
			}
		}
	}

	@Override
	public synchronized List<Ad> getAds() throws DAOException {
		List<Ad> ads = new ArrayList<Ad>();
		Cursor adCursor = null;
		try {
			// Returns ads of all caches in _id order; an empty table gives an empty list.
			adCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "ads", null, null, null, null, null, "_id", null);
			if (adCursor.moveToFirst()) {
				do {
					// add ad to list
					ads.add(ObjectMapper.mapAd(adCursor));
				} while (adCursor.moveToNext());
			}
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve ads.", e);
		} finally {
			if (adCursor != null) {
				adCursor.close();
			}
		}
		return ads;
	}
}
