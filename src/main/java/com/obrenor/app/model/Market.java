/*
 * Holds one market's name and result count, download bookkeeping (a download time, a file
 * timestamp and a downloaded flag), the featured events, and UI adapter lists for events, venues
 * and artists. resultCount starts at -1 and downloaded at false until their setters run, so -1
 * tells an unset count apart from a real zero. The getters and setters only store and return
 * references, with no copying or checks. toString prints the ID, name and the two long values for
 * logging and leaves out the lists.
 */
package com.obrenor.app.model;

import com.obrenor.app.model.ui.AdapterListArtist;
import com.obrenor.app.model.ui.AdapterListEvent;
import com.obrenor.app.model.ui.AdapterListVenue;

import java.io.Serializable;
import java.util.List;

public class Market extends AbstractEntity implements Serializable {
    private String marketName;
    /**
     * -1 until setResultCount runs, which tells "not set yet" apart from zero results.
     */
    private int resultCount = -1;
    
    private long downloadTime;
    private long fileTimestamp;
    
    /**
     * Stays false until setDownloaded is called; nothing here sets it on its own.
     */
    private boolean downloaded = false;
    
    private List<Event> featured;
    /**
     * Paired accessors have uneven names: setEventList with getEventsList, and setVenueList with
     * getVenuesList.
     */
    private AdapterListEvent eventList;       // UI
    private AdapterListVenue venuesList;     // UI
    private AdapterListArtist artistList;
    
    public AdapterListEvent getEventsList() {
        return eventList;
    }
    public AdapterListVenue getVenuesList() {
        return venuesList;
    }
    public int getResultCount() {
        return resultCount;
    }
    public void setVenueList(AdapterListVenue venues) {
        this.venuesList = venues;
    }
    public void setFeatured(List<Event> featured) {
        this.featured = featured;
    }
    public void setEventList(AdapterListEvent events) {
        this.eventList = events;
    }
    public void setResultCount(int count) {
        resultCount = count;
    }
    public List<Event> getFeatured() {
        return featured;
    }
    public String getMarketName() {
        return marketName;
    }
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }
    public boolean isDownloaded() {
        return downloaded;
    }
    public void setDownloaded(boolean aValue) {
        downloaded = aValue;
    }
    public void setArtistList(AdapterListArtist artistMap) {
        this.artistList = artistMap;
    }
    public AdapterListArtist getArtistList() {
        return artistList;
    }
    
	public long getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public long getFileTimestamp() {
		return fileTimestamp;
	}
	public void setFileTimestamp(long fileTimestamp) {
		this.fileTimestamp = fileTimestamp;
	}
	
    /**
     * Only the ID, name, download time and file timestamp are printed; the featured and adapter
     * lists are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("id=").append(getId());
        sb.append(", marketName=").append(marketName);
        sb.append(", downloadTime=").append(downloadTime);
        sb.append(", fileTimestamp=").append(fileTimestamp);
        sb.append(">");
        return sb.toString();
    }
	
}
