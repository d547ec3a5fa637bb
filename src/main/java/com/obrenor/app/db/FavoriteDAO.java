package com.obrenor.app.db;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Venue;

import java.sql.SQLException;
import java.util.List;

/**
 * Database Access Object (DAO) interface for favorite items (events, venues, artists)
 */
public interface FavoriteDAO {

	/**
	 * Close the database connection
	 */
	public void close() throws SQLException;

	/**
	 * Insert an event into the favorites table
	 *
	 * @param e Event to insert
	 */
	public boolean insertFavoriteEvent(Event e) throws SQLException;

	/**
	 * Check whether the specified event is currently in the favorites list based on the tap ID
	 *
	 * @param e Event to check
	 * @return true if it is currently in the favorites list, false if it is not
	 */
	public boolean isFavoriteEvent(Event e) throws SQLException;

	/**
	 * Remove the specified event from the favorites table
	 *
	 * @param e Event to remove
	 */
	public boolean deleteFavoriteEvent(Event e) throws SQLException;

	/**
	 * Remove all items from the favorites table, reset table to be empty
	 */
	public void deleteAllFavorite() throws SQLException;

	/**
	 * Insert the specified event into the favorites table if it is not in it or delete it if it is
	 * which would add it to favorites
	 *
	 * @param tapId TapID of the event that should be upserted into the favorites table
	 */
	public boolean upsertFavoriteEvent(String tapId) throws SQLException;

	/**
	 * Insert an artist into the favorites table
	 */
	public boolean insertFavoriteArtist(Artist a) throws SQLException;

	/**
	 * Upsert an artist into the favorite table, if the artist is in the table then delete it, if it
	 * is not in the table then insert it into the table
	 *
	 * @throws SQLException
	 */
	public boolean upsertFavoriteArtist(String artistId) throws SQLException;

	/**
	 * Upsert artist for a list of artists, iterate through the list and call
	 * {@link #upsertFavoriteArtist(String)}
	 *
	 * @param artistList List of strings that contain the tap ID of favorite artists that should be
	 *                   upserted
	 * @return true if this insert was successful
	 * @throws SQLException
	 */
	public boolean upsertFavoriteArtists(List<String> artistList) throws SQLException;

	/**
	 * Check whether an artist is in the favorites table
	 *
	 * @return true if the artist is in the favorites table
	 */
	public boolean isFavoriteArtist(Artist a) throws SQLException;

	/**
	 * Remove the specified artist from the favorite table
	 */
	public boolean deleteFavoriteArtist(Artist a) throws SQLException;

	/**
	 * Insert the specified venue into the favorites table
	 */
	public boolean insertFavoriteVenue(Venue v) throws SQLException;

	/**
	 * Check whether the specified venue is in the favorites list by tap ID
	 *
	 * @param v Venue to check for
	 * @return true if it is in the favorites list, false if it is not
	 */
	public boolean isFavoriteVenue(Venue v) throws SQLException;

	/**
	 * Remove a favorite venue from the list
	 *
	 * @param v Venue to remove
	 */
	public boolean deleteFavoriteVenue(Venue v) throws SQLException;

	/**
	 * Upsert the specified venue, if it is not currently in the table then it will be inserted, if
	 * it is currently in the table then it will be removed from the favorites table
	 *
	 * @param tapId tap ID used to compare the favorite entry with venue entry in
	 *              the table
	 * @throws SQLException
	 */
	public boolean upsertFavoriteVenue(String tapId) throws SQLException;
}
