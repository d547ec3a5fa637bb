/*
 * Wraps either an artist row or a section header row for a sectioned artist list. A header carries
 * only a label and a section string, and an element carries the Artist. Items order by section
 * string alone, so the list that holds them relies on a stable sort to keep each header ahead of
 * its own artists.
 */
package com.obrenor.app.model.ui;

import com.obrenor.app.model.Artist;

public class AdapterItemArtist implements Comparable<AdapterItemArtist> {
    public static final int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_SECTION_ELEMENT = 1;

    private int type = TYPE_SECTION_ELEMENT;  //0=sectionheader, 1=element

    private Artist artist;
    private String section;
    private String label;

    public AdapterItemArtist(Artist artist, String fragment)
    {
        this.artist = artist;
        this.section = fragment;
        setType(TYPE_SECTION_ELEMENT);
    }

    public AdapterItemArtist(String label, String fragment)
    {
        this.label = label;
        this.section = fragment;
        setType(TYPE_SECTION_HEADER);
    }

    private void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public Artist getArtist()
    {
        return artist;
    }

    public boolean isSectionHeader()
    {
        return (getType() != TYPE_SECTION_ELEMENT);
    }

    public String getSection()
    {
        return section;
    }

    /**
     * Uses natural String ordering, which is case-sensitive, so "a" sorts after "Z"; items with
     * equal sections compare as 0.
     */
    public int compareTo(AdapterItemArtist item)
    {
        int rtn = 0;
        rtn = this.getSection().compareTo(item.getSection());
        return rtn;
    }

    public boolean isSectionSame(String fragment)
    {
        return this.section.equals(fragment);
    }
}
