/*
 * Declares storage for an ad's downloaded resources: add, find by ad and URL, and delete all for
 * one ad.
 */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;

public interface ResourceDAO {
	void add(Resource resource) throws DAOException;
	Resource geResourceForURL(Ad ad, String url) throws DAOException;
	void deleteResourcesForAd(Ad ad) throws DAOException;
}
