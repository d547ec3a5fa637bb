/*
 * Wraps either a venue row or a section header row for a sectioned venue list. Sections are
 * treated without regard to case: the getter upper-cases the stored string, and both ordering and
 * section matching go through upper-case forms.
 */
package com.obrenor.app.model.ui;

import com.obrenor.app.model.Venue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterItemVenue implements Comparable<AdapterItemVenue> {

    private static Logger logger = LoggerFactory.getLogger( AdapterItemVenue.class);

    public static final int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_SECTION_ELEMENT = 1;

    private int type = TYPE_SECTION_ELEMENT;  //0=sectionheader, 1=element

    private Venue venue;
    private String section;
    private String label;

    public AdapterItemVenue(Venue venue, String fragment)
    {
        this.venue = venue;
        this.section = fragment;
        setType(TYPE_SECTION_ELEMENT);
    }

    public AdapterItemVenue(String label, String fragment)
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

    public Venue getVenue()
    {
        return venue;
    }

    public boolean isSectionHeader()
    {
        return (getType() != TYPE_SECTION_ELEMENT);
    }

    public String getSection()
    {
        // The stored section keeps its original case and only this view of it is upper-cased, so
        // "b" and "B" fall into one section.
        return section.toUpperCase();
    }

    public int compareTo(AdapterItemVenue item)
    {
        int rtn = 0;
        rtn = this.getSection().compareTo(item.getSection());
        return rtn;
    }

    public boolean isSectionSame(String fragment)
    {
        // fragment must be non-null, since it is upper-cased before the comparison.
        return this.section.toUpperCase().equals(fragment.toUpperCase());
    }
}
