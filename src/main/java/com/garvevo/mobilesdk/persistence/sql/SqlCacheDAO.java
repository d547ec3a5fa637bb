/*
 * Manages cache rows, each identified by alias, domain, network id and subnetwork id, and deletes
 * a cache's ads through the injected AdDAO when the cache is deleted. createCache calls getCache
 * before inserting, so repeated calls with the same four values reuse one row. The methods are
 * synchronized on this instance, which keeps that lookup and insert from interleaving with other
 * calls on the same object.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.CacheDAO;
import com.garvevo.mobilesdk.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;

public class SqlCacheDAO implements CacheDAO {

	private SQLiteOpenHelper sqlLiteOpenHelper;
	private AdDAO adDAO;

	public SqlCacheDAO(SQLiteOpenHelper sqlLiteOpenHelper, AdDAO adDAO) {
		this.sqlLiteOpenHelper = sqlLiteOpenHelper;
		this.adDAO = adDAO;
	}

	@Override
	public synchronized Cache createCache(Cache newCache) throws DAOException {
		// When a matching row exists, that stored Cache is returned in place of the argument, and
		// the argument gets no id.
		Cache cache = getCache(newCache.getAlias(), newCache.getDomain(), newCache.getNetworkId(), newCache.getSubNetworkId());
		if (cache == null) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("alias", newCache.getAlias());
				contentValues.put("domain", newCache.getDomain());
				contentValues.put("network_id", newCache.getNetworkId());
				contentValues.put("subnetwork_id", newCache.getSubNetworkId());
				// insertOrThrow makes a failed insert raise an exception, which becomes
				// DAOException, instead of returning -1 as the id.
				long id = sqlLiteOpenHelper.getWritableDatabase().insertOrThrow("cache", null, contentValues);
				newCache.setId(id);
			} catch (Exception e) {
				throw new DAOException("Failed to create cache.", e);
			}
		} else {
			newCache = cache;
		}

		return newCache;
	}

	@Override
	public synchronized void deleteCache(Cache cache) throws DAOException {
		try {
			// Work done on this database between beginTransaction and endTransaction is committed
			// only if setTransactionSuccessful is reached; an exception skips that call, so
			// endTransaction rolls the work back.
			sqlLiteOpenHelper.getWritableDatabase().beginTransaction();
			try {
				// also remove all containing ads
				List<Ad> ads = adDAO.getAds(cache);
				for (Ad ad : ads) {
					adDAO.deleteAd(ad);
				}
				sqlLiteOpenHelper.getWritableDatabase().delete("cache", "_id=" + cache.getId(), null);
				sqlLiteOpenHelper.getWritableDatabase().setTransactionSuccessful();
			} finally {
				sqlLiteOpenHelper.getWritableDatabase().endTransaction();
			}
		} catch (Exception e) {
			throw new DAOException("Failed to delete cache.", e);
		}
	}

	@Override
	public synchronized List<Cache> getAllCaches() throws DAOException {
		try {
			List<Cache> allCache = new ArrayList<Cache>();
			Cursor cacheCursor = null;
			try {
				// Caches come back in _id order; an empty table gives an empty list.
				cacheCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "cache", null, null, null, null, null, "_id", null);
				if (cacheCursor.moveToFirst()) {
					do {
						Cache account = ObjectMapper.mapCache(cacheCursor);
						allCache.add(account);
					} while (cacheCursor.moveToNext());
				}
			} finally {
				if (cacheCursor != null) {
					cacheCursor.close();
				}
			}
			return allCache;
		} catch (Exception e) {
			throw new DAOException("Failed to read all caches.", e);
		}
	}

	@Override
	public synchronized Cache getCache(String alias, String domain, int networkId, int subNetworkId) throws DAOException {
		Cursor cacheCursor = null;
		try {
			// alias and domain are bound as arguments; null is matched as the text "null"
			cacheCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "cache", null, "alias=? AND domain=? AND network_id=" + networkId + " AND subnetwork_id=" + subNetworkId,
					new String[] { String.valueOf(alias), String.valueOf(domain) }, null, null, "_id", null);
			// When several rows match, the one with the lowest _id is returned; null means no
			// cache has these four values.
			if (cacheCursor.moveToFirst()) {
				return ObjectMapper.mapCache(cacheCursor);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new DAOException("Failed to get cache.", e);
		} finally {
			if (cacheCursor != null) {
				cacheCursor.close();
			}
		}
	}
}
