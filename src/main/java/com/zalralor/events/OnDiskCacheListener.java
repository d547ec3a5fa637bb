package com.zalralor.events;

/** Result of reading a cached feed from disk (DataThreadDisk). */
public interface OnDiskCacheListener {

	public void onCacheReady(Object data, String url, String type, Integer key, Object arg);

	public void onCacheError(Exception e, String url, String type, Integer key, Object arg);
}
