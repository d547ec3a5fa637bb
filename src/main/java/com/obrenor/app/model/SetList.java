/*
 * Describes one performance set list: its songs, artist, venue, date, and server and MusicBrainz
 * identifiers. JPA annotations map some fields to columns and relations. setListsMatch() decides
 * whether two set lists carry the same performance data by comparing selected fields, and
 * toString() summarizes the identifiers for logging.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetList extends AbstractEntity implements Serializable {

    private static Logger logger = LoggerFactory.getLogger(SetList.class);

    /**
     * A many-to-many relation, so one song row may belong to several set lists.
     */
    @ManyToMany
    private List<Song> songs;

    @Column(name = "SETLIST_VENUE_NAME")
    private String tourName;
    private String serverId;
    private String musicBrainzId;
    private String venueName;
    private String venueCityState;

    /**
     * Stored as a java.util.Date and compared through Utils.datesMatch in setListsMatch.
     */
    @Column(name = "SETLIST_DATE")
    private Date performanceDate;

    @Column(name = "ARTIST_ID")
    @OneToOne
    private Artist artist;

    public Artist getArtist() {
        return artist;
    }


    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public String getTourName() {
        return tourName;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public Date getPerformanceDate() {
        return performanceDate;
    }

    public void setPerformanceDate(Date performanceDate) {
        this.performanceDate = performanceDate;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMusicBrainzId() {
        return musicBrainzId;
    }

    public void setMusicBrainzId(String musicBrainzId) {
        this.musicBrainzId = musicBrainzId;
    }

    public String getVenueCityState() {
        return venueCityState;
    }

    public void setVenueCityState(String venueCityState) {
        this.venueCityState = venueCityState;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    /**
     * Returns true only when no compared field differs. Both arguments must be non-null. Songs,
     * tour name and server ID are not compared, so two set lists that differ only in those still
     * match.
     */
    public static boolean setListsMatch(SetList setList1, SetList setList2) {
        boolean foundDifference = !Utils.stringsMatch(setList1.getVenueName(), setList2.getVenueName());
        foundDifference |= !Utils.stringsMatch(setList1.getMusicBrainzId(), setList2.getMusicBrainzId());
        foundDifference |= !Utils.stringsMatch(setList1.getVenueCityState(), setList2.getVenueCityState());
        foundDifference |= !Utils.datesMatch(setList1.getPerformanceDate(), setList2.getPerformanceDate());
        // Artists are compared by tap ID; a missing artist is passed as null instead of being
        // dereferenced.
        foundDifference |= !Utils.stringsMatch(setList1.getArtist() == null ? null : setList1.getArtist().getTapId(),
                setList2.getArtist() == null ? null : setList2.getArtist().getTapId());
        return !foundDifference;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("setlist{");
        builder.append(getId()).append(",");
        builder.append(serverId).append(",");
        builder.append(musicBrainzId).append(",");
        // The artist block is left out entirely when no artist is set, which avoids a null
        // dereference.
        if (artist != null) {
            builder.append("artist<");
            builder.append(artist.getId()).append(",");
            builder.append(artist.getTapId()).append(",");
            builder.append(">");
        }
        builder.append("}");
        return builder.toString();
    }
}
