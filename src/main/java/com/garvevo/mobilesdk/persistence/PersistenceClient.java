/*
 * Holds one process-wide set of SQL-backed DAOs that all share a single DatabaseManager built on
 * the first connect call.
 */
package com.garvevo.mobilesdk.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.persistence.sql.DatabaseManager;
import com.garvevo.mobilesdk.persistence.sql.SqlAdDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlCacheDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlOfflineEventDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlResouceDAO;

public class PersistenceClient { 
	private static final LogUtil log = LogUtil.getInstance(PersistenceClient.class);
	
	private static CacheDAO cacheDAO;
	private static AdDAO adDAO;
	private static OfflineEventDAO offlineEventDAO;
	private static ResourceDAO resourceDAO;
	
	private static boolean connected = false;
	
	/**
	 * Later calls do nothing, so the first Context passed decides the database; connected is set
	 * only after every DAO exists.
	 */
	public static void connect(Context context) {        
        if(!connected) {
        	DatabaseManager dbManager = new DatabaseManager(context);
        	adDAO = new SqlAdDAO(dbManager);
        	// The cache DAO is given the ad DAO, so the ad DAO has to be built first.
        	cacheDAO = new SqlCacheDAO(dbManager, adDAO);
        	offlineEventDAO = new SqlOfflineEventDAO(dbManager);
        	resourceDAO = new SqlResouceDAO(dbManager);
        	log.d("PersistenceClient connected!");
        	connected = true;
        }
	}

	/**
	 * This getter and the three below return null until connect has run.
	 */
	public static CacheDAO getCacheDAO() {
		return cacheDAO;
	}

	public static AdDAO getAdDAO() {
		return adDAO;
	}
	
	public static OfflineEventDAO getOfflineEventDAO() {
		return offlineEventDAO;
	}
	
	public static ResourceDAO getResourceDAO() {
		return resourceDAO;
	}
	
}
