/*
 * Builds a sectioned venue list grouped by first letter, with each header directly before the
 * venues in its section. addVenue adds a header when a section first appears, appends the venue,
 * and re-sorts by section when the new venue sorts before the previous last one. Sections are
 * compared in upper case through AdapterItemVenue, so headers carry upper-case titles.
 * compareListIds checks two lists for the same venues in the same positions.
 */
package com.obrenor.app.model.ui;

import com.obrenor.app.model.Venue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdapterListVenue {

    public static final int CATEGORY_TYPE_NAME = 4;

    private long totalparsetime = 0;

    private int categoryType;
    private List<AdapterItemVenue> list;

    public AdapterListVenue(int categoryType)
    {
        this.categoryType = categoryType;
        list = new ArrayList<AdapterItemVenue>();
    }

    public void addVenue(AdapterItemVenue item)
    {
        AdapterItemVenue lastItem = null;
        if(list.size() < 1)
        {
            addSectionHeader(item);
        }
        else
        {
            lastItem = list.get(list.size()-1);
            // Both checks match in upper case, so a venue in section "b" joins an existing "B"
            // header instead of adding another.
            if(!lastItem.isSectionSame(item.getSection()) && !hasSectionHeader(item.getSection()))
            {
                addSectionHeader(item);
            }
        }

        list.add(item);

        // The sort is stable and compares sections only, so a header, which is added before its
        // first venue, stays ahead of it.
        if(lastItem!=null && (lastItem.compareTo(item)>0))
        {
            sortList();
        }
    }

    private boolean hasSectionHeader(String section)
    {
        for(AdapterItemVenue existing : list)
        {
            if(existing.isSectionHeader() && existing.isSectionSame(section))
            {
                return true;
            }
        }
        return false;
    }

    private void addSectionHeader(AdapterItemVenue item)
    {
        String title = item.getSection();
        AdapterItemVenue label = new AdapterItemVenue(title, item.getSection());
        list.add(label);
    }

    public int getCategoryType()
    {
        return categoryType;
    }

    public List<AdapterItemVenue> getList()
    {
        return list;
    }

    private List<AdapterItemVenue> sortList()
    {
        // The elapsed sort time in milliseconds is added to totalparsetime on each sort.
        long startParse = System.currentTimeMillis();

        Collections.sort(list);

        long endParse = System.currentTimeMillis();

        totalparsetime += (endParse - startParse);

        return list;
    }

    public String getSection(Venue venue)
    {
        String s = null;
        if(getCategoryType() == CATEGORY_TYPE_NAME)
        {
            // Takes the first character of the sorting name in its original case. An empty name
            // throws StringIndexOutOfBoundsException, and categories other than name give null.
            s = venue.getSortingAndFilteringName().substring(0,1) ;
        }
        return s;
    }

    /**
     *  Compares two venue lists to determine if they are the same (used to avoid
     *  notifying the list adapter that the underling data has changed when a new list
     *  is received during the background refresh, and the new list is the same as the previous list)
     */
    public boolean compareListIds( List<AdapterItemVenue> venueList )
    {
        boolean rtn = false;

        if(getList() == null && venueList == null){
            rtn = true;
        }else if(getList().size() ==0 && getList().size() == venueList.size()){
            rtn = true;
        }else if(getList().size()==venueList.size())
        {
            // Paired headers are skipped, so header titles are not compared. One header against an
            // element, or a null venue, makes the result false, and differing ids return false
            // immediately.
            rtn = true;
            for( int i =0 ; i<getList().size(); i++){
                if( !getList().get(i).isSectionHeader()|| !venueList.get(i).isSectionHeader()){
                    if(getList().get(i).isSectionHeader() != venueList.get(i).isSectionHeader()){
                        return false;   //only one of the items is a header, so false
                    }

                    Venue venue1 = getList().get(i).getVenue();
                    Venue venue2 = venueList.get(i).getVenue();

                    if(venue1 != null && venue2!= null){
                        if(!venue1.getId().equals(venue2.getId()))
                        {
                            return false;   //ids are different, so false
                        }
                    }else{
                        rtn = false;
                    }
                }
            }
        }
        return rtn;
    }
}
