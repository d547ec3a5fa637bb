/*
 * Records one favorited item by the ID of an event, a venue or an artist, each mapped to its own
 * column. Each setter clears the other two IDs, so after any setter call only one ID can be
 * non-null. The constants give action names and numeric favorite types.
 */
package com.obrenor.app.model;

import javax.persistence.Column;

/*
 * A favorite is something which might be an event, venue or artist that has been favorited.
 */
public class Favorite extends AbstractEntity {

    /**
     * The string values used to name add, delete and ignore actions.
     */
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_ARTIST_IGNORE = "ignore";
    
    /**
     * Numeric codes 1 to 4 for the kind of favorite; 4 is kept apart from the first three.
     */
    public static final int FAVORITE_TYPE_SHOW = 1;
    public static final int FAVORITE_TYPE_ARTIST = 2;
    public static final int FAVORITE_TYPE_VENUE = 3;
    
    public static final int FAVORITE_TYPE_ARTIST_NAME_SCRAPED = 4;

    
    @Column(name = "EVENT_ID")
    String eventId;
    
    @Column(name = "VENUE_ID")
    String venueId;
    
    @Column(name = "ARTIST_ID")
    String artistId;
    
    public Favorite() {
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Setting the event ID clears the venue and artist IDs; the other two setters do the same for
     * their own pair.
     */
    public void setEventId(String tapEventId) {
        this.eventId = tapEventId;
        venueId = null;
        artistId = null;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
        eventId = null;
        artistId = null;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
        eventId = null;
        venueId = null;
    }
    
}
