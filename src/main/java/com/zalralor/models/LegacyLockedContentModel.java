/*
 * Serializable map from Long keys to Integer state codes, with lock-type names and CONTENT_* codes
 * as constants; put, getItem and containsKey go straight to the map.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LegacyLockedContentModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LegacyLockedContentModel.class.getName();
	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	public static final String LOCK_TYPE_QR = "qr";
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;

	private Map<Long,Integer> itemMap = new HashMap<Long,Integer>();
	
	/**
	 * Returns null for an absent key, so check containsKey or test for null before unboxing.
	 */
	public Integer getItem(Long key) {
		return itemMap.get(key);
	}
	
	public boolean containsKey(Long key) {
		return itemMap.containsKey(key);
	}
	
	public void put(Long key, Integer val) {
		itemMap.put(key, val);
	}

	public HashMap<Long,Integer> getItemMap() {
		// The cast holds because the field is only ever set to a HashMap; the live map is
		// returned, so writes through it change this model.
		return (HashMap<Long, Integer>) this.itemMap;
	}
}
