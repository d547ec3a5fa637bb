package com.obrenor.app.db;

import com.obrenor.app.model.LocationSearch;

import java.sql.SQLException;
import java.util.List;

/**
 * Database Access Object (DAO) interface for searchable locations  
 */
public interface LocationSearchDAO {
	
	/**
	 * Close the database connection
	 */
	public void close() throws SQLException;
	
	/**
	 * Method that will query for a single specific locaiton  
	 * @param city City of the location that the caller wants to search for
	 * @param state State of the location that the caller wants to search for
	 * @return Instance of the LocaitonSearch cached in the local db that is associated with the 
	 * search, if it could not be found it will be null
	 */
	public LocationSearch getLocationSearch(String city, String state, String country) throws SQLException;
	
	/**
	 * Search the cached locations based on their latitude and longitude coordinates for the object
	 * itself
	 * @param latitude Latitude of this object
	 * @param longitude Longitude of this object
	 * @return Instance of the LocaitonSearch cached in the local db that is associated with the 
	 * search, if it could not be found it will be null
	 */
	public LocationSearch getLocationSearch(double latitude, double longitude) throws SQLException;
	
	/**
	 * Get a list of all of the locations that are in the cache of user postion search locations
	 * @return List of LocationSearch that have been cached
	 */
	public List<LocationSearch> getAllLocationSearch() throws SQLException;
	
	/**
	 * Search for the existence of a LocationSearch object based on matches with city/state or 
	 * latitude/longitude for the search entry itself
	 * @param l LocationSearch to cross reference
	 * @return true if the LocationSearch object has been cached in the locations cache
	 */
	public boolean isLocationSearchExist(LocationSearch l) throws SQLException;
	
	/**
	 * Insert or update the current value of the locaiton into the local cache
	 * @param l LocationSearch to insert or update in the local cache
	 * @throws SQLException
	 */
	public boolean upsertLocationSearch(LocationSearch l) throws SQLException;
	
	/**
	 * Insert a LocationSearch into the local cache
	 * @param l LocationSearch to insert
	 * @throws SQLException
	 */
	public boolean insertLocationSearch(LocationSearch l) throws SQLException;
	
	/**
	 * Remove a single result from the locaiton cache
	 * @param l LocationSearch that should be removed from the cache
	 * @throws SQLException
	 */
	public boolean deleteLocation(LocationSearch l) throws SQLException;

	/**
	 * Reset the entire set of data that has been cached in the locations cache to empty
	 * @throws SQLException
	 */
	public void deleteAllLocationSearch() throws SQLException;


	/**
	 * Cut the table down to the expected size (1 under to allow for an insert)
	 *
	 * @throws SQLException
	 */
	public boolean normalizeTableSize(int expectedItems) throws SQLException;
}
