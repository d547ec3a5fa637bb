/*
 * Builds a sectioned artist list in which each section header sits directly before the artists
 * that share its section string. addArtist inserts a header when a new section first appears,
 * appends the item, and re-sorts the whole list by section when the new item sorts before the
 * previous last item. getSection derives a first-letter section for an artist. compareListIds
 * checks two built lists for the same artists in the same positions.
 */
package com.obrenor.app.model.ui;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Artist;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterListArtist {

    public static final int CATEGORY_TYPE_NAME = 4;

    long totalparsetime = 0;

    private int categoryType;
    ArrayList<AdapterItemArtist> list;

    public AdapterListArtist(int categoryType)
    {
        this.categoryType = categoryType;
        list = new ArrayList<AdapterItemArtist>();
    }

    /**
     * Example: with [header B, Bob], adding Alice in section A finds no A header, so header A and
     * then Alice are appended. Bob sorts after Alice, so the stable sort yields [header A, Alice,
     * header B, Bob].
     */
    public void addArtist(AdapterItemArtist item)
    {
        AdapterItemArtist lastItem = null;
        if(list.size() < 1)
        {
            addSectionHeader(item);
        }
        else
        {
            lastItem = list.get(list.size()-1);
           // The hasSectionHeader scan stops an out-of-order item from adding a second header for
           // a section already present elsewhere in the list.
           if(!lastItem.isSectionSame(item.getSection()) && !hasSectionHeader(item.getSection()))
           {
               addSectionHeader(item);
           }
        }

        list.add(item);

        if(lastItem!=null && (lastItem.compareTo(item)>0))
        {
            sortList();
        }
    }

    private boolean hasSectionHeader(String section)
    {
        for(AdapterItemArtist existing : list)
        {
            if(existing.isSectionHeader() && existing.isSectionSame(section))
            {
                return true;
            }
        }
        return false;
    }

    private void addSectionHeader(AdapterItemArtist item)
    {
        String title = item.getSection();
        AdapterItemArtist label = new AdapterItemArtist(title, item.getSection());
        list.add(label);
    }

    public int getCategoryType()
    {
        return categoryType;
    }

    public ArrayList<AdapterItemArtist> getList()
    {
        return list;
    }

    private ArrayList<AdapterItemArtist> sortList()
    {
        Collections.sort(list);
        return list;
    }

    /**
     * Only the name category yields a section, the first character of the artist name. Any other
     * category, or a name that Utils.isEmpty rejects, gives null.
     */
    public String getSection(Artist artist)
    {
		String s = null;
		if(getCategoryType() == CATEGORY_TYPE_NAME)
		{
            String name = artist.getArtistName();
            if(!Utils.isEmpty(name))
            {
                s = name.substring(0, 1);
            }
		}

        return s;
    }

    /**
     *  Compares two artist lists to determine if they are the same (used to avoid
     *  notifying the list adapter that the underling data has changed when a new list
     *  is received during the background refresh, and the new list is the same as the previous list)
     */
    public boolean compareListIds( ArrayList<AdapterItemArtist> artistList )
    {
        boolean rtn = false;
        if(getList() == null && artistList == null){
            rtn = true;
        }else if(getList().size() ==0 && getList().size() == artistList.size()){
            rtn = true;
        }else if(getList().size()==artistList.size())
        {
            // Positions where both items are headers are skipped, so header labels are not
            // compared. One header at a position, or a null artist, makes the result false, and
            // differing ids return false at once. Lists of different size are never equal.
            rtn = true;
            for( int i =0 ; i<getList().size(); i++){
                if( !getList().get(i).isSectionHeader()|| !artistList.get(i).isSectionHeader()){
                    if(getList().get(i).isSectionHeader() != artistList.get(i).isSectionHeader()){
                        return false;   //only one of the items is a header, so false
                    }

                    Artist artist1 = getList().get(i).getArtist();
                    Artist artist2 = artistList.get(i).getArtist();

                    if(artist1 != null && artist2!= null){
                        if(!artist1.getId().equals(artist2.getId()))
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
