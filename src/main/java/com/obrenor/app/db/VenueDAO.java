package com.obrenor.app.db;

import com.obrenor.app.model.Venue;
import com.obrenor.app.model.ui.AdapterListVenue;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Database Access Object (DAO) interface for Venue
 */
public interface VenueDAO {
	
	/**
	 * Close database connection
	 */
	public void close() throws SQLException;
	
	/**
	 * Search for the specified venue in the local cache by its tap ID field
	 * @param tapId TapID of the venue that you want to perform the local cache search
	 * @return Venue that has specified tap ID, null if it could not be found
	 * @throws SQLException
	 */
	public Venue getVenueDetail(String tapId) throws SQLException;
	
	/**
	 * Get the count of the rows in the local venue cache, this will allow you to determine whether
	 * It is best for a query to be run over the venue table or whether it is prudent to do large
	 * model filters
	 * @return Count of rows in the local venue cache
	 * @throws SQLException
	 */
	public int getMarketVenueRowCount() throws SQLException;
	
	/**
	 * Insert a venue into the local cache
	 * @param v Venue to insert in the local cache
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long insertVenue(Venue v) throws SQLException;
	
	/**
	 * Insert a list of venues into the local cache
	 * @param v List of venues that should be inserted into the local cache
	 * @throws SQLException
	 */
	public void insertVenues(Collection<Venue> v) throws SQLException;
	/**
	 * Takes no market ID, unlike the per-market getters below.
	 */
	public void insertVenuesToMarket(Collection<Venue> v) throws SQLException;
	
	/**
	 * Update a venue that is currently in the local cache
	 * @param v Venue to update into the local cache
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long updateVenue(Venue v) throws SQLException;
	
	/**
	 * Update a set of venues that are currently in the local cache
	 * @param v List of venues that you want to update
	 * @throws SQLException
	 */
	public void updateVenues(Collection<Venue> v) throws SQLException;
	
	/**
	 * Upsert a venue into the local cache which means that it will be update or inserted into the
	 * local cache depending on whether it is already in the local cahce
	 * @param v Venue to check and then upsert into the local cache
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long upsertVenue(Venue v) throws SQLException;
	
	/**
	 * Upsert all of the venues in a list, cycle through each individual one and call upsertVenue()
	 * method
	 * @param updateVenues Venues to upsert
	 * @throws SQLException
	 */
	public void upsertVenues(List<Venue> updateVenues, Map<String, Venue> idMap) throws SQLException;
	
	/**
	 * Upsert a single venue based on key and add the venue to the specific market if the argument
	 * is set to true
	 * @throws SQLException
	 */
	public long upsertVenue(Venue v, boolean addToMarket) throws SQLException;

	/**
	 * Get a list of favorite venues
	 * @return List of favorite venues
	 * @throws SQLException
	 */
	public AdapterListVenue getFavoriteVenues() throws SQLException;
	
	/**
	 * Insert a venue if it does not exist by TapID as the key, there is a unique constraint on this
	 * @param v Venue that should not be inserted if it is already in the local cache
	 * @return returns the id of the venue, if it does not insert into the table then it will return
	 * -1 which is a db error
	 * @throws SQLException
	 */
	public long insertVenueIfNotExist(Venue v) throws SQLException;


	/**
	 * Returns the tap ids of the venues in the specified market.
	 */
	public List<String> getVenueIDsForMarket(String marketId) throws SQLException;
	/**
	 * Returns every venue with no market filter; compare getVenuesForMarketMap.
	 */
	public Map<String, Venue> getAllVenues() throws SQLException;

	/**
	 * Same market query as getVenuesForMarketAdapter, returned as a map keyed by String rather
	 * than as an adapter list.
	 */
	public Map<String, Venue> getVenuesForMarketMap(String marketId) throws SQLException;
	
	public AdapterListVenue getVenuesForMarketAdapter(String marketId) throws SQLException;

}
