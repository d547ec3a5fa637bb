/*
 * Names the cache table and its four identifying columns; BaseColumns supplies the _id column
 * name.
 */
package com.garvevo.mobilesdk.persistence.metadata;

import android.provider.BaseColumns;

public class CacheMetadata implements BaseColumns {
	
	public static final String TABLE_NAME = "cache";
	
	public static final String DOMAIN = "domain";
	public static final String ALIAS = "alias";
	public static final String NETWORK_ID = "network_id";
	public static final String SUB_NETWORK_ID = "subnetwork_id";
}
