/*
 * Carries a user's location-preference fields and turns them into the parameter map for a
 * web-service request through getParamMap. The constructor sets the id and the coordinates, and
 * the other fields are filled in afterwards through setters. getParamMap always includes latitude
 * and longitude. It adds each other field only when it is set: ints above zero, and strings that
 * Utils.isEmpty does not report as empty.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;
import com.obrenor.app.ws.ParameterKey;

import java.util.HashMap;
import java.util.Map;

public class UserPrefParams
{
	public static final String AUTO_LOCATION_ON = "Auto";
	public static final String AUTO_LOCATION_OFF = "Manual";
	private double longitude;
    private double latitude;
    private String userPrefId;
    private String deviceName;
    private String postCode;
    private String unit;
    /**
     * These int fields stay at 0 until set, and getParamMap leaves out any value of 0 or below, so
     * 0 acts as "unset".
     */
    private int marketId;
    private String oSType;
    private String  locationType;
    private int  radius;
    private int countryCode;

    public UserPrefParams(String userPrefId, double longitude, double latitude){
    	 this.longitude = longitude;
         this.latitude = latitude;
         this.userPrefId = userPrefId;
    }
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public int getMarketId() {
		return marketId;
	}
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
	public String getOSType() {
		return oSType;
	}
	public void setOSType(String osType) {
		this.oSType = osType;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	public String getUserPreferenceId() {
		return userPrefId;
	}
	public void setUserPreferenceId(String userPreferenceId) {
		this.userPrefId = userPreferenceId;
	}
    
	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}
	
	
	/**
	 * Builds a new HashMap on each call, so callers can change the result freely. Example: with
	 * countryCode 0, radius 25 and every string null or empty, the map holds only LAT, LONG and
	 * RADIUS=25, with no COUNTRY_ID.
	 */
	public Map<ParameterKey, Object> getParamMap()
	{
		Map<ParameterKey, Object> paramMap = new HashMap<>();
		// The coordinates go in without a check, so 0.0 is sent as a real position.
		paramMap.put(ParameterKey.LAT,this.getLatitude());
    	paramMap.put(ParameterKey.LONG,this.getLongitude());                        
    	if(this.getCountryCode() > 0)
		{
			paramMap.put(ParameterKey.COUNTRY_ID,this.getCountryCode());
			
		}
    	
		if(!Utils.isEmpty(this.getDeviceName()))
		{
			paramMap.put(ParameterKey.DEVICE,this.getDeviceName());
		
		}
		if(!Utils.isEmpty(this.getLocationType()))
		{
			paramMap.put(ParameterKey.LOCATION_TYPE,this.getLocationType());
		
		}
		
		if(this.getMarketId() > 0)
		{
			paramMap.put(ParameterKey.MARKET_ID,this.getMarketId());
		}
		
		if(!Utils.isEmpty(this.getOSType()))
		{
			paramMap.put(ParameterKey.OS,this.getOSType());
			
		}
		if(!Utils.isEmpty(this.getPostCode()))
		{
			paramMap.put(ParameterKey.POSTCODE,this.getPostCode());
		
		}
		if(this.getRadius() > 0)
		{
			paramMap.put(ParameterKey.RADIUS,this.getRadius());
			
		}
		if(!Utils.isEmpty(this.getUnit()))
		{
			paramMap.put(ParameterKey.UNIT,this.getUnit());
		
		}
		
		// The id given to the constructor is sent under the IAS_USER_ID key, unless it is empty.
		if(!Utils.isEmpty(this.getUserPreferenceId()))
		{
			paramMap.put(ParameterKey.IAS_USER_ID,this.getUserPreferenceId());
			
		}
		
		return paramMap;
	}
}
