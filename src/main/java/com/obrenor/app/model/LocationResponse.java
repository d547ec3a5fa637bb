/*
 * Collects Show results in a list that starts empty, with a success flag that stays false until
 * setResponse is called. getShows returns that same list, so callers share it.
 */
package com.obrenor.app.model;

import java.util.ArrayList;

public class LocationResponse {
    boolean success = false; 
    ArrayList<Show> list = new ArrayList<Show>();
    
    public LocationResponse() {
        
    }
    
    public void addShow(Show show) {
        list.add(show);
    }
    
    public void setResponse(boolean success) {
        this.success = success;
    }
    
    public boolean isResponseSuccessful() {
        return this.success;
    }
    
    public ArrayList<Show> getShows() {
        return list;
    }
}
