/*
 * Mutable holder a parser fills with one channel's page; parse marks data that ChannelLauncher has
 * not yet consumed.
 */
package com.bridalio;

import java.util.ArrayList;

public class LSChannelInfo {
	
    String shortName;
    String fullName;
    String category;
    String description;
    String language;
    String link;
    
	boolean isLive;
    boolean parse = false; 
    
    public ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

}
