/*
 * Declares cache persistence, where a lookup matches domain, alias, network id and subnetwork id
 * together; each operation may throw DAOException.
 */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Cache;

import java.util.List;

public interface CacheDAO {
	List<Cache> getAllCaches() throws DAOException;
	Cache getCache(String domain, String alias, int networkId, int subnetworkId) throws DAOException;
	Cache createCache(Cache cache) throws DAOException;
	void deleteCache(Cache cache) throws DAOException;
}
