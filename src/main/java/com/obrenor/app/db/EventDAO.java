package com.obrenor.app.db;

import android.database.Cursor;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Market;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.ui.AdapterListEvent;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database Access Object (DAO) interface for Event
 */
public interface EventDAO {

	/**
	 * Close database connection
	 */
	public void close() throws SQLException;

	/**
	 * Works on an Android Cursor, not the CursorInterface returned by other queries here.
	 */
	public long getEventDateFromCursorRow(Cursor eventDateCursow) throws SQLException;

	public Event getEventFromCursorRow(Cursor cursor) throws SQLException;

	/**
	 * Update an event that is currently in the local cache, search the local
	 * cache for all events that fall within a date range based on the date, and
	 * then get all of the events and attempt to update each one.
	 *
	 * @param eventList     List of events that should be cross referenced for updating in
	 *                      the local cache
	 * @param venueDAO      Venue DAO, used to get venue objects
	 * @throws SQLException
	 */
	public void updateEvents(Collection<Event> eventList, VenueDAO venueDAO, Map<String, Venue> updatedVenues)
			throws SQLException;

	public void upsertOrders(String tapId, Collection<Event> events) throws SQLException;

	public void upsertPurchasedTickets(String tapId, Collection<PurchasedTicket> tickets, Event event)
			throws SQLException;

	public void deleteOrders(String eventTapId) throws SQLException;

	/**
	 * Same as the overload above but without the map of updated venues.
	 */
	public void updateEvents(Collection<Event> eventList, VenueDAO venueDAO)
			throws SQLException;

	/**
	 * Search the local cache for all events that fall on the specified date or
	 * later and fall into the specified category ID
	 *
	 * @param date       Date of the earliest event that should be retrieved, all events on
	 *                   or after this date are included
	 * @param categoryId Category ID that the this event must be included in
	 * @param marketId   Market ID of the event
	 * @return List of events that conform to the above mentioned restrictions
	 * @throws SQLException
	 */
	public AdapterListEvent getEventsForMarket(String marketId, Date date, String categoryId, boolean allCategories)
			throws SQLException;

	/**
	 * Returns a CursorInterface instead of a list, with close() to release it once read.
	 */
	public CursorInterface getEventsAndOrderCountsForMarketCursor(String marketId, Date date,
																  String categoryId, boolean allCategories) throws SQLException;

	/**
	 * Get a cached list of events that have been marked as `Review` events where the event ended
	 * before today, they store the event ID of the review and the number of compleleted event
	 * reviews that the user has done, shown to the user as `k Left
	 *
	 * @return List of events
	 * @throws SQLException
	 */

	public AdapterListEvent getMyEvents(String marketId) throws SQLException;

	public List<Order> getOrdersForEvent(Event event, String tapId) throws SQLException;

	public List<PurchasedTicket> getPurchasedTickets(Event event, String tapId) throws SQLException;

	/**
	 * An ArtistDAO must be passed in along with the artist, date and market.
	 */
	public List<Event> getEventsForArtist(Artist a, Date date, ArtistDAO artistDAO, String marketId) throws SQLException;

	/**
	 * Search for a single event occurrence by the specified tap ID
	 *
	 * @param id Tap ID of the event to search for
	 * @return Event if it could be found, null if the event could not be found
	 */

	public Event getEventByTapId(String id) throws SQLException;

	public void insertCountries(List<Country> countryList) throws SQLException;

	/**
	 * Countries are selected by an int array of IDs.
	 */
	public List<Country> getCountriesList(int[] countryIDs) throws SQLException;

	public List<Event> getEventsForVenue(Venue v, Date date, String marketId) throws SQLException;


	public List<Event> doEventSearch(String str, String marketId, Date maxDate, String categoryId) throws SQLException;

	/**
	 * deleteEvents and deleteEventsFromMarket take identical arguments, tap IDs plus a market ID,
	 * so only the name tells them apart.
	 */
	public void deleteEvents(Collection<String> tapIds, String marketId) throws SQLException;

	public void deleteEventsFromMarket(Collection<String> tapIds, String marketId) throws SQLException;

	public int deleteEvent(Event e) throws SQLException;

	public long insertEvent(Event e) throws SQLException;

	public long upsertEvent(Event e) throws SQLException;

	/**
	 * Overload that also receives the Artist and Venue DAOs.
	 */
	public long upsertEvent(Event e, ArtistDAO artistDAO, VenueDAO venueDAO) throws SQLException;
    /**
     * Insert featured events into the featured events table
     * @param eventTapIDList List of TapIDs that should be inserted into the table
     * @throws SQLException
     */
    public void insertFeaturedEvents(List<String> eventTapIDList, String marketId)
            throws SQLException;

    public List<Event> getFeaturedEvents(Date date, String marketId) throws SQLException;
    /**
     * Delete rows from the featured events table
     * @throws SQLException
     */
    public void deleteFeaturedEvents(String marketId) throws SQLException;

    /**
     * Get a mapping of Events based off of the key as the Event tapId, this method VERY large query
     * o might encounter problems parsing the corsr elements and reading into memory
     * @throws SQLException
     */
    public Map<String, Event> getAllEventsMap() throws SQLException;
    public Set<String> getAllEventsTapIds() throws SQLException;
	/**
	 * Pairs with dropDatabaseTableIndicies below.
	 */
	public void createDatabaseTableIndicies() throws SQLException;

    public void dropDatabaseTableIndicies() throws SQLException;

    /**
     * This method will set the locking mode/synchronous mode for the SQLite database, if the
     * specified flag is true then it will set the database synchronous mode to normal, if it is not
     * then it will be set to `NOT` locking mode/synchronous mode default which is full security and
     * full synchronization, this is more secure and will sync the database after each transaction, but
     * it will perform slower than normal operation, very MUCH slower.
     * @throws SQLException
     */
    public void setPragmaSynchronous(boolean inOrNot) throws SQLException;

	/**
	 * Returns the tap ids of the events in the specified market.
	 *
	 * @throws SQLException
	 */

	public List<String> getMarketEventTapIds(String marketId) throws SQLException;

	/**
	 * Same parameters as the count method below; pass both the same filters so the row count
	 * agrees with the rows returned.
	 */
	public Cursor getEventsForMarketRealCursor(String marketId, Date date, String categoryId,
											   boolean allCategories, CategoryDAO categoryDAO) throws SQLException;

	public int getEventsCountForMarketRealCursor(String marketId, Date date, String categoryId,
												 boolean allCategories, CategoryDAO categoryDAO)
			throws SQLException;

	public void insertOrder(Order order, String tapId) throws SQLException;

	public void insertOrders(String tapId, Collection<Event> events) throws SQLException;

	public void insertPurchasedTickets(String tapId, Collection<PurchasedTicket> tickets, Event event)
			throws SQLException;

	public Event getEventDetail(String tapId) throws SQLException;

	public Map<String, Event> getEventsForMarketMap(String marketId) throws SQLException;

	/**
	 * Filters by market, date and category; the overload below takes only the allCategories flag.
	 */
	public AdapterListEvent getFavoriteEvents(String marketId, Date date, String categoryId) throws SQLException;

	public AdapterListEvent getFavoriteEvents(boolean allCategories) throws SQLException;

	/**
	 * Takes no arguments, so what is purged is decided inside the implementation.
	 */
	public void purgeEvents() throws SQLException;

    /**
     * Restricted to the given market ID.
     */
    public Map<String, Event> getTapIdMap(Collection<Event> postEvents, String marketId) throws SQLException;

	public void insertEvents(Collection<Event> updateEvents2, ArtistDAO artistDAO) throws SQLException;

	public void insertEventsToMarket(Collection<Event> insertEvents, String marketId) throws SQLException;

	/**
	 * Takes tap ID strings; getEventsByEventTapId below takes Event objects instead.
	 */
	public List<Event> getEventsByTapId(Collection<String> missingFeaturedEventTapIds) throws SQLException;

	public List<Event> getEventsByEventTapId(Collection<Event> fixedEvents) throws SQLException;

	/**
	 * Stores two long values, last download and expiry, per market ID; read them back with
	 * getMarketDownloadMetaData.
	 */
	public void upsertMarketDownload(String marketId, long lastDownloaded, long expires) throws SQLException;

	public Market getMarketDownloadMetaData(String marketId) throws SQLException;
	
	public AdapterListEvent getEventsForMarketAdapter(String marketId) throws SQLException;

}
