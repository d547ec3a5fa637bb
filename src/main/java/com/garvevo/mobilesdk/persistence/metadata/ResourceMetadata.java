/*
 * Names the resource table and its four columns, which tie a local file to an ad and a URL;
 * BaseColumns supplies _id.
 */
package com.garvevo.mobilesdk.persistence.metadata;

import android.provider.BaseColumns;

public class ResourceMetadata implements BaseColumns {

	public static final String TABLE_NAME = "resource";

	public static final String ADID = "adid";
	public static final String RESOURCE_INDEX = "RESOURCE_INDEX";
	public static final String ORIGINAL_URL = "orginal_url";
	public static final String LOCAL_FILE = "local_file";
	
}
