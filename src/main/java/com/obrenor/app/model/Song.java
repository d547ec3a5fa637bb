/*
 * Describes one song in a set list: its name, artist, position, encore flag, and buy and preview
 * links. songsMatch() compares two songs by their descriptive content, and toString() summarizes a
 * song for logs.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;

public class Song extends AbstractEntity {

    private String setListId;
    private String name;
    private String artistName;
    /**
     * The song's position, 0 until setSequence is called.
     */
    private int sequence = 0;
    private String buyUrl;
    private boolean isEncore;
    private String previewUrl;

    public String getSetListId() {
        return setListId;
    }

    public void setSetListId(String setListId) {
        this.setListId = setListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public boolean isEncore() {
        return isEncore;
    }

    public void setEncore(boolean encore) {
        isEncore = encore;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("song{");
        // Starts with the sequence so logged lists show play order; the buy link and encore flag
        // are left out.
        builder.append(sequence).append(",");
        builder.append(name).append(",");
        builder.append(previewUrl).append(",");
        builder.append(artistName);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Returns true only when the name, preview link, buy link, artist name and encore flag all
     * agree. Sequence and set list ID are ignored, so the same song moved to another position
     * still matches. Both arguments must be non-null.
     */
    public static boolean songsMatch(Song song1, Song song2) {
        boolean foundDifference = !Utils.stringsMatch(song1.getName(), song2.getName());
        foundDifference |= !Utils.stringsMatch(song1.getPreviewUrl(), song2.getPreviewUrl());
        foundDifference |= !Utils.stringsMatch(song1.getBuyUrl(), song2.getBuyUrl());
        foundDifference |= !Utils.stringsMatch(song1.getArtistName(), song2.getArtistName());
        foundDifference |= song1.isEncore() != song2.isEncore();
        return !foundDifference;
    }
}
