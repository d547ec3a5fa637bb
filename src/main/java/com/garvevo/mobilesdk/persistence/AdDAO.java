/*
 * Declares ad persistence, mostly scoped to a Cache: listing, finding one ad relative to a
 * timestamp, creating, updating, deleting and counting, each able to throw DAOException.
 */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;

import java.util.List;

public interface AdDAO {
	/* Create, read, update and delete ad methods */
	List<Ad> getAds() throws DAOException;
	List<Ad> getAds(Cache cache) throws DAOException;
	Ad getAdBeforeTimestamp(Cache cache, long timestamp, boolean isCacheOn) throws DAOException;
	Ad createAd(Ad ad, Cache cache) throws DAOException;
	void update(Ad ad) throws DAOException;
	void deleteAd(Ad ad) throws DAOException;
	int getAdCount(Cache cache) throws DAOException;
}
