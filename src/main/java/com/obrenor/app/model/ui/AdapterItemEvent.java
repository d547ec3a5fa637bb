/*
 * Wraps either an event row or a dated section header for a sectioned event list. Items order by
 * time in milliseconds: a header uses the date it was built with, and an element uses its event's
 * start time. The list gives each header its day's midnight, so a header usually sorts ahead of
 * that day's events. Ties compare as 0 and keep their insertion order under a stable sort.
 */
package com.obrenor.app.model.ui;

import com.obrenor.app.model.Event;

public class AdapterItemEvent implements Comparable<AdapterItemEvent> {
    public static final int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_SECTION_ELEMENT = 1;

    private int type = TYPE_SECTION_ELEMENT;  //0=sectionheader, 1=element

    private Event event;
    private String section;
    private long date;
    private int orderCount;

    //section header
    public AdapterItemEvent(long date, String section)
    {
        this.section = section;
        this.date = date;
        setType(TYPE_SECTION_HEADER);
    }

	//section element
    public AdapterItemEvent(Event event, String section)
    {
        this.event = event;
        this.section = section;
        setType(TYPE_SECTION_ELEMENT);
    }


    /**
     * orderCount is only stored here and read back through getOrderCount and toString.
     */
    public AdapterItemEvent(Event event, String section, int orderCount)
    {
        this(event,section);
        this.orderCount = orderCount;
    }



    private void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public Event getEvent()
    {
        return event;
    }

    public String getSection()
    {
        return section;
    }

    /**
     * 	This is used to check whether the section of this AdapterItemEvent
     *  is the same as the passed in section (i.e. May 4, 2012 == May 4, 2012)
     */
    public boolean isSectionSame(String fragment)
    {
        return this.section.equals(fragment);
    }
    public boolean isSectionHeader()
    {
        return (getType() != TYPE_SECTION_ELEMENT);
    }
    public long getDate()
    {
        // Headers have no event, so this branch on type keeps a header from reading a null event.
        return (isSectionHeader() ? date : event.getStartDate().getTime());
    }

    /**
     * Example: an item at 1000 ms against one at 500 ms returns +1, and equal times return 0.
     * Comparing explicitly avoids the overflow that subtracting two longs into an int could cause.
     */
    public int compareTo(AdapterItemEvent event)
    {
        int rtn = 0;

        if(getDate() > event.getDate())
        {
            rtn = +1;
        }
        else if(getDate() < event.getDate())
        {
            rtn = -1;
        }

        return rtn;
    }

	public int getOrderCount()
	{
		return orderCount;
	}


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        if( type == TYPE_SECTION_ELEMENT){
            sb.append("event:"+getEvent() + ", section="+section+", orderCount="+orderCount);
        }else if(type == TYPE_SECTION_HEADER){
            sb.append("header:section="+section);
        }
        sb.append("]");

        return sb.toString();
    }
}
