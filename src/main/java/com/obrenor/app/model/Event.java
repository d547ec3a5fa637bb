/*
 * Holds one event's data (identifiers, title, dates, venue, artists, ticket, order and presale
 * lists, notes and flags) and derives display and lookup values from it. Date strings come from
 * eventDateText when it is set; otherwise startDate is formatted in the event's time zone, or in
 * the JVM default zone when timeZone is empty. refreshArtistNames and refreshSearchSummary rebuild
 * denormalized strings. The summary reads artistNames and the long date, so call
 * refreshArtistNames first when artists change. eventDataChanged compares a stored event with a
 * freshly parsed one, group of fields by group, to decide whether an update is needed.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;
import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryImageHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Event extends AbstractEntity implements Serializable {
    private static Logger logger = LoggerFactory.getLogger(Event.class);
	/**
	 * Static and shared by all instances; each of the three constructors increments it, and
	 * nothing in this class decrements it.
	 */
	public static int count = 0;
	
    private String marketId;
    private String tapId;
    private String title;
    private String shortTitle;
    private Date startDate;
    private Date endDate;
    private String artistNames;
    private List<Artist> artists;
    private int setListCount = 0;
    private Venue venue;
    private String imageURL;
    private List<Ticket> tickets;
    private List<TicketPrice> ticketPrices;
    private String eventDateText;
	private String generalInfoNote;
	private String ticketLimitNote;
	private String webInfoNote;
    private List<Order> orders;
    private List<PurchasedTicket> purchasedTickets;
    private List<Presale> presales;
    private DateRange onSaleRange;
    private boolean shellEvent;
    private boolean greyText;
    private String shellURL;
	private String partnerPhone;
	private boolean supportsBarcodes;
	
    // denormalized for searching
    private String searchSummary = "";
	/**
	 * Both "from" values start at -999 and keep it until a setter supplies another value.
	 */
	private long rescheduledFrom = -999;
	private long postponedFrom = -999;
	private List<Category> categories;
	/**
	 * A time zone ID passed to TimeZone.getTimeZone by the date methods; null or empty means the
	 * JVM default zone, and the JDK maps an unrecognized ID to GMT.
	 */
	private String timeZone;

    public Event() {
    	count++;
    }
	
    public Event(String marketId) {
        this.marketId = marketId;
        count++;
    }
    
    public Event(String tapId, String title) {
        this.tapId = tapId;
        this.title = title;
        count++;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getShortTitle() {
    	return shortTitle;
    }
    
    public void setShortTitle(String shortTitle) {
    	this.shortTitle = shortTitle;
    }
    
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getMarketId() {
		return marketId;
	}
    
    public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
    
    public String getArtistNames() {
        return artistNames;
    }

    public void setArtistNames(String artistNames) {
        this.artistNames = artistNames;
    }

    public Venue getVenue() {
        return venue;
    }

    /**
     * When the venue has no market ID, this event's marketId is written into that same Venue
     * object, so set marketId before the venue or a null ID is copied.
     */
    public void setVenue(Venue venue) {
        this.venue = venue;
        if((null != venue) && (Utils.isEmpty(venue.getMarketId()))) {
        	venue.setMarketId(this.getMarketId());
        }
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public int getArtistCount() {
    	// A null artist list counts as zero artists rather than throwing.
    	return (artists == null ? 0 : artists.size());
    }
    
    
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    /*
    	If we have no event date text, present format:
			for times not 12 midnight, date and time
			for times == 12 midnight, date only
		
		Otherwise
			use the event date text as is.
     */
    public String getLongFormattedEventDate() {
    	String result = null;
    	
        // Only null is tested, so any non-null eventDateText, even an empty string, wins over the
        // computed date.
        if (eventDateText != null) {
            result = eventDateText;
        } else {
            if (startDate == null) {
                result = null;
            } else {
                DateFormat df;
                // Midnight start times in the event's zone get the date-only formatter, so no
                // "12:00 AM" is shown; every other start time is shown with its time.
                if(isAllDayEvent())
                {
                	df = Utils.getEventDateOnlyDisplayFormatter();
                } else {
                	df = Utils.getEventDateDisplayFormatter();
                }

                // The formatter gets the event's zone rather than the server's, so the same
                // instant prints as the local wall-clock time at the event.
                TimeZone tz = null;
                if(!Utils.isEmpty(this.getTimeZone()))
                {
                	tz = TimeZone.getTimeZone(this.getTimeZone());
                } else {
                	tz = TimeZone.getDefault();
                }
            	
                df.setTimeZone(tz);
                
                result = df.format(startDate);
            }
        }
        return result;
    }
    
    /*
	Short format: month, day and year
	*/ 
   public String getShortFormattedEventDate() {
   	String result = null;
   	
       // As with the long form, non-null eventDateText is returned unchanged, even though it may
       // not be in month, day and year form.
       if (eventDateText != null) {
           result = eventDateText;
       } else {
           if (startDate == null) {
               result = null;
           } else {
               DateFormat df;
               df = Utils.getMonthDayYearDateFormatter();

               TimeZone tz = null;
               if(!Utils.isEmpty(this.getTimeZone()))
               {
               	tz = TimeZone.getTimeZone(this.getTimeZone());
               } else {
               	tz = TimeZone.getDefault();
               }
           	
               df.setTimeZone(tz);
               
               result = df.format(startDate);
           }
       }
       return result;
   }
    
    public void setEventDateText(String eventDateString) {
        this.eventDateText = eventDateString;
    }
    
    public String getEventDateText() {
    	return eventDateText;
    }

    
    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }
    
    public void setPrices(List<TicketPrice> ticketPrices) {
    	this.ticketPrices = ticketPrices;
    }
    
    public List<TicketPrice> getPrices() {
        return ticketPrices;
    }
    

    public String getSearchSummary() {
        return searchSummary;
    }
    
    public void setSearchSummary(String summary) {
        this.searchSummary = summary;
    }
    
    /**
     * Joins title, artist names, venue name and the long date with spaces. Title and venue name
     * are skipped when empty. For example, title "Gala", artistNames "A B", venue "Hall" and date
     * text "Fri" give "Gala A B Hall Fri ". artistNames is used as stored, so refresh it first.
     */
    public void refreshSearchSummary() {
        StringBuilder b = new StringBuilder();
        if (!Utils.isEmpty(title)) {
            b.append(title);
            b.append(" ");
        }
        b.append(artistNames);
        b.append(" ");
        if (venue != null && !Utils.isEmpty(venue.getVenueName())) {
            b.append(venue.getVenueName());
            b.append(" ");
        }
        b.append(getLongFormattedEventDate());
        searchSummary = b.toString();
    }

    public String getTapId() {
        return tapId;
    }

    public void setTapId(String tapId) {
        this.tapId = tapId;
    }

    /*
     * get names from artists
     */
    public void refreshArtistNames() {
        // With no artists the names become an empty string, not null, so later string joins stay
        // clean.
        if (artists == null || artists.size() == 0) {
            artistNames = "";
            return;
        }
        if (artists.size() == 1) {
            artistNames = artists.get(0).getArtistName();
        }
        
        // Joins every artist name with single spaces and trims the result; artists "X" and "Y"
        // give "X Y".
        StringBuilder sb = new StringBuilder();
        for (Artist artist: artists) {
        	sb.append(artist.getArtistName());
            sb.append(" ");
        }
        artistNames = (sb.toString()).trim();
    }
    
	public String getGeneralInfoNote() {
		return generalInfoNote;
	}

	public void setGeneralInfoNote(String generalInfoNote) {
		this.generalInfoNote = generalInfoNote;
	}

	public String getTicketLimitNote() {
		return ticketLimitNote;
	}

	public void setTicketLimitNote(String ticketLimitNote) {
		this.ticketLimitNote = ticketLimitNote;
	}

	public String getWebInfoNote() {
		return webInfoNote;
	}

	public void setWebInfoNote(String webInfoNote) {
		this.webInfoNote = webInfoNote;
	}

	public List<Order> getOrders() {
		return orders;
	}
	
	public int getOrderCount() {
	    return (orders != null ? orders.size() : 0);
	}
	
	public boolean hasOrders() {
	    return (orders != null && orders.size() > 0);
	}
	
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	/**
	 * The list is created on first use, so orders can stay null until an order is added.
	 */
	public void addOrder(Order order) {
	    if (orders == null)
	    	orders = new ArrayList<Order>();
	    orders.add(order);
	}
	
	/**
	 * When Utils.isEmpty reports the given collection empty, orders is left as it was, possibly
	 * still null.
	 */
	public void addOrders(Collection<Order> ordersToAdd) {
	    if(!Utils.isEmpty(ordersToAdd))
	    {
		    if (orders == null)
		        orders = new ArrayList<Order>();
		    orders.addAll(ordersToAdd);
	    }
	}
	
	public List<PurchasedTicket> getPurchasedTickets() {
		return purchasedTickets;
	}

	public void setPurchasedTickets(List<PurchasedTicket> purchasedTickets) {
		this.purchasedTickets = purchasedTickets;
	}
	
	public boolean hasPurchasedTickets() {
		return (purchasedTickets != null && purchasedTickets.size() > 0);
	}
	
	public int getPurchasedTicketCount() {
	    return (purchasedTickets != null ? purchasedTickets.size() : 0);
	}

	public int getSetListCount() {
		return setListCount;
	}

	public void setSetListCount(int setListCount) {
		this.setListCount = setListCount;
	}

	public List<Presale> getPresales() {
		return presales;
	}

	public void setPresales(List<Presale> presales) {
		this.presales = presales;
	}

	/**
	 * Picks the artist with the lowest rank number. Because the test is strict, ties keep the
	 * earlier artist: ranks 3, 1, 1 select the first rank-1 artist. With no artists it returns
	 * null.
	 */
	public Artist getHeadlinerArtist() {
	    Artist a = null;
	    if (! Utils.isEmpty(artists)) {
	        for (Artist artist: artists) {
	            if(a == null) {
	                a = artist;
	                continue;
	            }
	            if (artist.getRank() < a.getRank()) {
	                a = artist;
	            }
	        }
	    }
	    return a;
	}

	public boolean hasSeatingChartURL() {
		return (venue != null && !Utils.isEmpty(venue.getSeatingChartURL()));
	}
	
	public DateRange getOnSaleRange() {
		return onSaleRange;
	}

	public void setOnSaleRange(DateRange onSaleRange) {
		this.onSaleRange = onSaleRange;
	}

	public boolean isShellEvent() {
		return shellEvent;
	}

	public void setShellEvent(boolean shellEvent) {
		this.shellEvent = shellEvent;
	}

	public boolean isGreyText() {
		return greyText;
	}

	public void setGreyText(boolean greyText) {
		this.greyText = greyText;
	}

	public String getShellURL() {
		return shellURL;
	}

	public void setShellURL(String shellURL) {
		this.shellURL = shellURL;
	}
	
	public String getPartnerPhone() {
		return partnerPhone;
	}

	public void setPartnerPhone(String partnerPhone) {
		this.partnerPhone = partnerPhone;
	}
	
	
	public boolean supportsBarcodes() {
		return supportsBarcodes;
	}

	public void setSupportsBarcodes(boolean supportsBarcodes) {
		this.supportsBarcodes = supportsBarcodes;
	}

	public long getRescheduledFrom() {
		return rescheduledFrom;
	}

	public void setRescheduledFrom(long fromDate) {
		this.rescheduledFrom = fromDate;
	}
	
	public long getPostponedFrom() {
		return postponedFrom;
	}

	public void setPostponedFrom(long fromDate) {
		this.postponedFrom = fromDate;
	}

	/*
	 * Encapsulate the logic needed to decide if tickets should be available
	 * for an event.
	 */
	public boolean areTicketsOnSale() {
	    // first check window
		if(onSaleRange == null || onSaleRange.isEmpty() || onSaleRange.containsCurrentTime())
		{
		    // Reached when there is no window, the window is empty, or the current time falls
		    // inside it; an absent or empty window therefore means tickets are on sale. The
		    // logging only records the window before returning true.
		    logger.info(" --->onSaleRange "+onSaleRange);
		    if (onSaleRange != null) {
		        logger.info(" --->onSaleRange.getStart() "+new Date(onSaleRange.getStart()).toGMTString());
		        logger.info(" --->onSaleRange.onSaleRange.getEnd() "+new Date(onSaleRange.getEnd()).toGMTString());
		    }
			return true;
		}
		
		// Outside the main window, any presale whose date range holds the current time still opens
		// sales.
		if(!Utils.isEmpty(presales))
		{
			for(Presale presale : presales)
			{
				if(presale.getDate().containsCurrentTime())
				{
					return true;
				}
			}
		}
		
		// No window or presale covers the current moment.
		return false;
	}
	
	/*
	 * Looks at orders and purchased tickets and finds if this username
	 * has tickets for this event. 
	 * 
	 * @param username Username to check.
	 * 
	 */
	public boolean hasTicketsForUser(String username) {
	    // An empty username always gives false. Otherwise orders are matched on userId first, then
	    // purchased tickets on username, using exact, case-sensitive equality.
	    if (!Utils.isEmpty(username)) {
	    	if(orders != null)
	    	{
		        for (Order order: orders) {
		            if (username.equals(order.getUserId())) {
		                return true;
		            }
		        }
	    	}
	    	if(purchasedTickets != null)
	    	{
		        for (PurchasedTicket purchasedTicket: purchasedTickets) {
		            if (username.equals(purchasedTicket.getUsername())) {
		                return true;
		            }
		        }
	    	}
	    } 
	    return false;
	}
	
	@Override
	public String toString() {
	    // A short form for logs, for example "<id=5, tapid=T1, title=Gala, start=null>"; the lists
	    // are left out.
	    StringBuilder sb = new StringBuilder();
	    sb.append("<");
	    sb.append("id=").append(getId());
	    sb.append(", tapid=").append(getTapId());
	    sb.append(", title=").append(getTitle());
	    sb.append(", start=").append(startDate == null ? "null" : startDate.toString());
	    sb.append(">");
	    return sb.toString();
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	
	/**
	 * Compares the data from the parsed event to that in the event which 
	 * exists in the db already. If there are differences, return true.
	 * 
	 * @param dbEvent Event from app DB
	 * @param parsedEvent Parsed event
	 * @return True if they differ, meaning an update is needed; otherwise false.
	 */
	  
	public static boolean eventDataChanged(Event dbEvent, Event parsedEvent) {
        // Checks groups in a fixed order and returns at the first difference: the four strings via
        // Utils.stringsMatch, then start date, end date, venue, the shell flag and URL, and
        // finally barcode support. Artists, prices, notes, time zone and the other fields are not
        // compared, so changes found only there give false.
        boolean changed = false;
        
        if (!Utils.stringsMatch(dbEvent.getTitle(), parsedEvent.getTitle()))
        	changed = true;
        if (!changed && !Utils.stringsMatch(dbEvent.getShortTitle(), parsedEvent.getShortTitle()))
        	changed = true;
        if (!changed && !Utils.stringsMatch(dbEvent.getImageURL(), parsedEvent.getImageURL()))
        	changed = true;
        if (!changed && !Utils.stringsMatch(dbEvent.getEventDateText(), parsedEvent.getEventDateText()))
        	changed = true;
        if (changed)
        	return changed;
        
        /*
         * If we already decided stuff changed, don't do anything.
         */
        Date dbstart = dbEvent.getStartDate();
        Date start = parsedEvent.getStartDate();
        
        // A date present on one side and null on the other counts as a change; both null counts as
        // equal.
        if(!changed && (((null == dbstart) && (null != start)) || ((null != dbstart) && (null == start))))
        	changed = true;
        // compareTo works at millisecond precision, so a start that differs by one second is a
        // change.
        if(!changed && ((null != dbstart) && (null != start) && (dbstart.compareTo(start) != 0)))
        	changed = true;
        if(changed)
        	return changed;
        
        Date dbend = dbEvent.getEndDate();
        Date end = parsedEvent.getEndDate();
        if(!changed && (((null == dbend) && (null != end)) || ((null != dbend) && (null == end))))
        	changed = true;
        if(!changed && ((null != dbend) && (null != end) && (dbend.compareTo(end) != 0)))
        	changed = true;
        if(changed)
        	return changed;
        
        if(changed)
        	return changed;
        
        Venue dbVenue = dbEvent.getVenue();
        Venue venue = parsedEvent.getVenue();
        
        if(!changed && (((null == dbVenue) && (null != venue)) || (null != dbVenue) && (null == venue)))
        	changed = true;
        // Two non-null venues count as changed only when both the ID and the venue name differ.
        // The same ID with a new name, or the same name with a new ID, gives no change.
        if(!changed && ((null != dbVenue) && (null != venue) && (!dbVenue.getId().equals(venue.getId()) && !dbVenue.getVenueName().equals(venue.getVenueName()))))
        	changed = true;
        if(changed)
        	return changed;
        
        // The shell status and the shell URL are compared together, as one group.
        if(!changed && (dbEvent.isShellEvent() != parsedEvent.isShellEvent()))
        	changed = true;
        if (!changed && !Utils.stringsMatch(dbEvent.getShellURL(), parsedEvent.getShellURL()))
        	changed = true;
        if(changed)
        	return changed;
        
        // Last check; its result is returned as is.
        if(!changed && (dbEvent.supportsBarcodes() != parsedEvent.supportsBarcodes()))
        	changed = true;
        
        return changed;
	}
	
    /**
     * Both dates are read in the JVM default zone, not the event's timeZone, and startDate and
     * other must be non-null because Calendar.setTime needs a Date. Year plus day-of-year identify
     * the calendar day.
     */
    public boolean isOnSameDay(Date other) {
    	Calendar cal1 = Calendar.getInstance();
    	Calendar cal2 = Calendar.getInstance();
        cal1.setTime(this.getStartDate());
        cal2.setTime(other);
    	return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
    		cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
    
    /*
     * If the start time is midnight, it's an all-day event
     */
    public boolean isAllDayEvent() {
    	// A missing start date counts as all-day.
    	boolean result = true;
    	
    	if(this.getStartDate() != null) {
    		
			Calendar cal = Utils.isEmpty(this.getTimeZone()) ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(this.getTimeZone()));
            cal.setTime(this.getStartDate());
			// Hour, minute and second are never negative, so their sum is zero only at exact
			// midnight. Milliseconds are ignored: 00:00:30 sums to 30 and is not all-day, while
			// 00:00:00.500 is all-day.
			if((cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND)) != 0)
			{
				result = false;
			}
    	}

    	return result;
    }
    
    /**
     * An empty URL is false without asking CategoryImageHelper; otherwise the helper decides.
     */
    public boolean hasUrlImage() {
    	String url = getImageURL();
    	return Utils.isEmpty(url) ? false : CategoryImageHelper.isImageUrl(url);
    }
    
    public boolean hasCategoryImage() {
    	String url = getImageURL();
    	return Utils.isEmpty(url) ? false : CategoryImageHelper.isCategoryImageURL(url);
    }
}
