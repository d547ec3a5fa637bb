/*
 * Serializable store of lock state keyed by string, with values of any type, plus lock-type names
 * and CONTENT_* codes. Unlike the legacy model it adds an "iap" lock type and a viewed state. All
 * access methods go straight to one HashMap.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedContentModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LockedContentModel.class.getName();
	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	public static final String LOCK_TYPE_QR = "qr";
	public static final String LOCK_TYPE_IAP = "iap";
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
	public static final int CONTENT_VIEWED = 4;

	private Map<String,Object> itemMap = new HashMap<String,Object>();
	
	public Object getItem(String key) {
		return itemMap.get(key);
	}
	
	public boolean containsKey(String key) {
		return itemMap.containsKey(key);
	}
	
	public void put(String key, Object val) {
		itemMap.put(key, val);
	}
	
	public Map getItems() {
		// Returns the live map as a raw Map, so writes by callers change this model and are not
		// type-checked.
		return this.itemMap;
	}

}
