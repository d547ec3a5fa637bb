/*
 * Builds a sectioned event list whose headers group events by day, by month, or into upcoming and
 * archived, or that has no headers at all. addEvent looks at the previous last item to decide
 * whether a new header is needed, appends the item and, when autoSort is on, re-sorts by time if
 * the item arrived out of order. Section titles come from getSection. It picks
 * android.text.format.Time or the Utils formatters according to DataManager.IS_RUNNING_ON_ANDROID.
 * Header dates are cut to the start of the day so they sort before that day's events.
 */
package com.obrenor.app.model.ui;

import android.text.format.Time;

import com.obrenor.app.DataManager;
import com.obrenor.app.ResourceFetcher;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterListEvent {

	private static Logger logger = LoggerFactory.getLogger( AdapterListEvent.class);
	
	public static final int CATEGORY_TYPE_NONE = 0;
	public static final int CATEGORY_TYPE_DAY = 1;
	public static final int CATEGORY_TYPE_MONTH = 2;
	public static final int CATEGORY_TYPE_UPCOMING_ARCHIVED = 3;
	

	/**
	 * When false, addEvent never re-sorts, so items and headers stay in the order they were added.
	 */
	private boolean autoSort = true;

	private int categoryType;
	private List<AdapterItemEvent> list;

	public AdapterListEvent(int categoryType)
	{
		this.categoryType = categoryType;
		list = new ArrayList<AdapterItemEvent>();
	}

	public AdapterListEvent(boolean autoSort, int categoryType) {
		this( categoryType);
		this.autoSort = autoSort;
	}

	public void addEvent(AdapterItemEvent item)
	{
		if(getCategoryType() == CATEGORY_TYPE_NONE)
		{
			//no headers, no need to sort, just add events to list
			list.add(item);
		}
		else
		{
            AdapterItemEvent lastItem = null;
			if(list.size() < 1)
			{
				addSectionHeader(item);
			}
			else
			{
				lastItem = list.get(list.size()-1);				
				// In upcoming/archived mode, any change of section adds a header. In the other
				// modes a header is added only when the new item is later than the last one and
				// its section differs, so an earlier, out-of-order item gets no new header.
				if( categoryType == CATEGORY_TYPE_UPCOMING_ARCHIVED &&  (lastItem.isSectionSame(item.getSection())==false))
					{

						addSectionHeader(item);
					}
					else if(lastItem.compareTo(item) < 0 && (lastItem.isSectionSame(item.getSection())==false))
					{
						addSectionHeader(item);
					}
			}
			
			list.add(item);

			// Example: a last item at 15:00 and a new item at 09:00 give compareTo > 0, so the
			// whole list is sorted by getDate.
			if (autoSort) {
                if (lastItem != null && (lastItem.compareTo(item) > 0)) {
                    sortList();
                }
            }
		}
	}

    private void addSectionHeader(AdapterItemEvent item)
    {
        String title = getSection(item.getEvent());
        // The header is dated at the start of its event's day, so in a by-day list it sorts ahead
        // of every event later that day. An event exactly at midnight ties with it and keeps its
        // insertion order.
        AdapterItemEvent label = new AdapterItemEvent(removeTime(item.getDate()), title);
        list.add(label);
    }

	public String getSection(Event event)
	{
		return getSection(event, getCategoryType());
	}
	
	public static String getSection(Event event, int categoryType)
	{
		String s;
		
		if (DataManager.IS_RUNNING_ON_ANDROID) 
		{
			Time time = new Time();

            if (CATEGORY_TYPE_UPCOMING_ARCHIVED == categoryType) {

                // now is today's midnight in the device's zone, so an event earlier today still
                // counts as upcoming and only events before today are archived.
                time.setToNow();
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                long now = time.toMillis(true);

                long eventDate = event.getStartDate().getTime();

                if (eventDate < now) {
                    s = ResourceFetcher.getArchiveEventHeader();
                } else {
                    s = ResourceFetcher.getUpcomingEventHeader();
                }

            } else if (CATEGORY_TYPE_MONTH == categoryType) {
                time.set(event.getStartDate().getTime());
                s = time.format("%b %Y");

            } else if (CATEGORY_TYPE_DAY == categoryType) {
                time.set(event.getStartDate().getTime());

                // Switching to the event's own time zone makes the today and tomorrow checks, and
                // the formatted day, use the event's zone rather than the device's.
                if (!Utils.isEmpty(event.getTimeZone())) {
                    time.switchTimezone(event.getTimeZone());
                }

                if (isToday(time)) {
                    s = ResourceFetcher.getTodayHeader();
                } else if (isTomorrow(time)) {
                    s = ResourceFetcher.getTomorrowHeader();
                } else {
                    s = time.format("%A, %b %d, %Y"); //Example Tuesday, Jun 19, 2012
                }
            } else {
                // Any other category, including none, gets this fixed title.
                s = "CATEGORY_TYPE_NONE(0)";
            }

        } else {

            if (CATEGORY_TYPE_UPCOMING_ARCHIVED == categoryType) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(Utils.getStartOfToday());
                long now = cal.getTimeInMillis();

                long eventDate = event.getStartDate().getTime();

                if (eventDate < now) {
                    s = ResourceFetcher.getArchiveEventHeader();
                } else {
                    s = ResourceFetcher.getUpcomingEventHeader();
                }
            } else if (CATEGORY_TYPE_MONTH == categoryType) {
                s = Utils.getMonthYearDateFormatter().format(event.getStartDate());
            } else if (CATEGORY_TYPE_DAY == categoryType) {
                s = Utils.getDayMonthYearDateFormatter().format(event.getStartDate());
            } else {
                s = "CATEGORY_TYPE_NONE(0)" ;
            }
        }
		return s;
	}
	
	/**
	 * Returns the given millisecond time with hour, minute and second set to zero in local time,
	 * keeping the same date.
	 */
	private long removeTime( long time )
	{
		long rtn;
		
		if (DataManager.IS_RUNNING_ON_ANDROID) 
		{
			Time atime = new Time();
			atime.set(time);
			atime.hour = 0;
			atime.minute = 0;
			atime.second = 0;
			rtn = atime.toMillis(true);
		}
		else
		{
			Date date = new Date(time);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			rtn = date.getTime(); 
		}
		
		return rtn;
	}

	public int getCategoryType()
	{
		return categoryType;
	}

	public List<AdapterItemEvent> getList()
	{
		return list;
	}

	public AdapterItemEvent getItem( int index)
	{
		AdapterItemEvent rtn = null;
		rtn = list.get(index);
		return rtn;
	}

	/**
	 * Returns null for a header position, since headers carry no event; an index outside the list
	 * throws from List.get.
	 */
	public Event getEvent( int index)
	{
		Event rtn = null;
		rtn = list.get(index).getEvent();
		return rtn;
	}

	private List<AdapterItemEvent> sortList()
	{
		if(categoryType ==  CATEGORY_TYPE_UPCOMING_ARCHIVED)
		{
			logger.debug("AdapterListEvent.sortList()");
		}

		Collections.sort(list);
		return list;
	}

	/**
	 *  Compares two event lists to determine if they are the same (used to avoid
	 *  notifying the list adapter that the underling data has changed when a new list 
	 *  is received during the background refresh, and the new list is the same as the previous list) 
	 */
	public boolean compareListIds( List<AdapterItemEvent> eventList )
	{
		// The rules match the artist and venue lists. Paired headers are skipped. A header facing
		// an element, or a null event, gives false, and differing ids return false at once. Lists
		// of different size are never equal.
		boolean rtn = false;
		
		if(getList() == null && eventList == null)
		{
			rtn = true;
		}
		else if(getList().size() ==0 && getList().size() == eventList.size())
		{
			rtn = true;
		}
		else if(getList().size()==eventList.size()) 
		{
			rtn = true;
			for( int i =0 ; i<getList().size(); i++)
			{
				if( !getList().get(i).isSectionHeader()|| !eventList.get(i).isSectionHeader())
				{
					if(getList().get(i).isSectionHeader() != eventList.get(i).isSectionHeader())
					{
						return false;   //only one of the items is a header, so false
					}

					Event event1 = getList().get(i).getEvent();
					Event event2 = eventList.get(i).getEvent();

					if(event1 != null && event2 != null)
					{
						if( !event1.getId().equals(event2.getId()) )
						{
							return false;   //ids are different, so false
						}
					}
					else
					{
						rtn = false;
					}
				}
			}
		}
		
		return rtn;
	}

	private static boolean isToday(Time time)
	{
		Time now = new Time();
		now.setToNow();
		
		// Only calendar fields are compared, so a Time switched to the event's zone is checked
		// against the device's current day.
		if(time.year == now.year && time.month == now.month && time.monthDay == now.monthDay)
		{
			return true;
		}
		
		return false;
	}

	private static boolean isTomorrow(Time time)
	{
		Time now = new Time();
		now.setToNow();
		// move to the next day, rolling over month and year ends
		now.monthDay += 1;
		now.normalize(true);
		
		if(time.year == now.year && time.month == now.month && time.monthDay == now.monthDay)
		{
			return true;
		}

		return false;
	}

}
