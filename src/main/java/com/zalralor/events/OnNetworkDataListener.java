package com.zalralor.events;

/** Result of fetching and parsing a feed from the network (DataThreadNetwork). */
public interface OnNetworkDataListener {

	public void onCacheReady(Object data, Integer key, String url, String type, Object arg);

	public void onCacheError(Exception e, Integer key, String url, String type, Object arg);
}
