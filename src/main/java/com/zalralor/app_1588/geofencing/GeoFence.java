/*
 * Serializable value for one fence: its id, message text, url and polygon vertices, plus a mutable
 * flag that records whether its dialog was shown. Equality ignores that flag, so GeoFencingHelper
 * can carry the flag over when a reloaded fence matches an old one.
 */
package com.zalralor.app_1588.geofencing;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoFence implements Serializable{
	private static final long serialVersionUID = 1L;
	public final static String TAG = GeoFence.class.getName();

	private String id;
	private String message;
	private String url;
	private boolean dialogShown = false;
	private ArrayList<Coordinate> bounds;
	
	public GeoFence(String mId, String mMessage, String mUrl, ArrayList<Coordinate> mBounds){
		id = mId;
		bounds = mBounds;
		message = mMessage;
		url = mUrl;
	}
	
	public String getId(){
		return id;
	}
	
	public ArrayList<Coordinate> getBounds(){
		return bounds;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getMessage(){
		return message;
	}
	
	public void setDialogShown(boolean shown){
		dialogShown = shown;
	}
	
	public boolean isDialogShown(){
		return dialogShown;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof GeoFence){
			GeoFence geoFence = (GeoFence) o;
			ArrayList<Coordinate> coords = geoFence.getBounds();
			
			// A null id, bounds, message or url in the other fence throws NullPointerException.
			// The vertex lists must match in order.
			if( geoFence.getId().equals(id) && coords.equals(bounds)
					&& geoFence.getMessage().equals(message) && geoFence.getUrl().equals(url) )
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hashcode = 17;
		// Leaves out bounds and the dialog flag. Fences that are equal still hash the same, but id
		// must be non-null.
		hashcode = 31 * (hashcode + id.hashCode()) + (message == null ? 0 : message.hashCode());
	    hashcode = hashcode * 13 + (url != null ? url.hashCode() : 0);
	    return hashcode;
	}
}
