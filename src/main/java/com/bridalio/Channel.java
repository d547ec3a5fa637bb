/*
 * Serializable record of one channel in which every field is a String, including flags such as
 * live, isMobileReady and isFeaturedVOD that other code compares with "true". A Channel can be
 * built empty and filled field by field, built from its six display fields, or copied from another
 * Channel.
 */
package com.bridalio;

import java.io.Serializable;

public class Channel implements Serializable {
	

	/**
	 * Explicit serialVersionUID; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	String category; 
	String categoryid;
	String currentViewers;
	String description;
	String fullName; 
	String id; 
	String isPro ;
	String isFeatured;
	String language;
	String languageid;
	/**
	 * Holds "true" or "false"; ChannelLauncher fills it with String.valueOf of a boolean, and
	 * LSChannelsController compares it with "true".
	 */
	String live; 
	String logoURL; 
	String shortName; 
	String tags;
	String totalVM;
	String vmThisMonth;
	String vmThisWeek;
	String vmToday; 
	String isMobileReady;
	String isFeaturedVOD;
    
    
    public Channel()
    {
    	
    }
    
    /**
     * Sets only these six fields; all others, including isMobileReady and isFeaturedVOD, stay
     * null.
     */
    public Channel(String inFullName, String inShortName, String inCategory, String inLanguage, String inDescription, String inLive)
    {  
    	fullName = inFullName;
    	shortName = inShortName;
    	category = inCategory;
    	language = inLanguage;
    	description = inDescription;
    	live = inLive;  	    	
    }
    
    /**
     * Copies each of the twenty fields by reference; Strings are immutable, so the copy cannot be
     * changed through the original.
     */
    public Channel(Channel channel)
    {
        category = channel.category; 
        categoryid = channel.categoryid;
        currentViewers = channel.currentViewers;
        description = channel.description; 
        fullName = channel.fullName; 
        id = channel.id; 
        isPro  = channel.isPro; 
        isFeatured = channel.isFeatured;
        language = channel.language;
        languageid = channel.languageid;   
        live = channel.live; 
        logoURL = channel.logoURL; 
        shortName = channel.shortName; 
        tags = channel.tags;
        totalVM = channel.totalVM;
        vmThisMonth = channel.vmThisMonth;
        vmThisWeek = channel.vmThisWeek;
        vmToday  = channel.vmToday;    
        isMobileReady  = channel.isMobileReady;
        isFeaturedVOD = channel.isFeaturedVOD;
    }
    
}
