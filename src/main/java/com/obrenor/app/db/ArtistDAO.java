package com.obrenor.app.db;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.ArtistBio;
import com.obrenor.app.model.ArtistMap;
import com.obrenor.app.model.SetList;
import com.obrenor.app.model.Song;
import com.obrenor.app.model.Video;
import com.obrenor.app.model.ui.AdapterListArtist;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Database Access Object (DAO) interface for Artist and related objects such as SetList and Song
 */
public interface ArtistDAO {
	
	/**
	 * Close the database connection
	 */
	public void close() throws SQLException;
	
	/**
	 * Takes an Artist rather than a tap ID; getArtistBio takes the tap ID string instead.
	 */
	public Artist getArtistDetail(Artist a) throws SQLException;
	/**
	 * Videos are looked up from the Artist passed in; upsertVideo stores them one at a time.
	 */
	public List<Video> getArtistVideos(Artist a) throws SQLException;
	
	/**
	 * Reports the result as a boolean, while the upsert variants return a long.
	 */
	public boolean insertArtist(Artist a) throws SQLException;
	
	public long upsertArtist(Artist a) throws SQLException;
	/**
	 * The bulk insert and update return nothing, so per-item results are not reported to the
	 * caller.
	 */
	public void insertArtists(Collection<Artist> a) throws SQLException;
	public void updateArtists(Collection<Artist> a) throws SQLException;
	/**
	 * Takes a List, unlike the Collection taken by the bulk insert and update, and returns a
	 * single long for the whole batch.
	 */
	public long upsertArtists(List<Artist> a) throws SQLException;
	
	/**
	 * Get a list of artists that are associated with the specified event TapID
	 * @param tapId TapID of the event to search artists
	 * @return List of artists
	 */
	public List<Artist> getArtistsForEvent(String tapId) throws SQLException;
	
	/**
	 * Ue a search string to do a basic filter over the artist table, basically a SQL 'like %str%
	 * @param str String to search for
	 * @return List of artists that have a name that contains the specified string (not case
	 * sensitive)
	 */
	public List<Artist> doArtistSearch(String str) throws SQLException;
	
	/**
	 * Get a cached list of SetLists associated with the specified artist
	 * @param a Artist that you want to get set lists for
	 * @return List of SetList that are associated with the specified artist
	 * @throws SQLException
	 */
	public List<SetList> getSetListsForArtist(Artist a) throws SQLException;
	
	/**
	 * Get a cached SetList by TapID and return the object 
	 * @param setListTapId the TapID of the setList that you wish to get
	 * @return SetList object that matches the TapID that was specified
	 * @throws SQLException
	 */
	public SetList getSetListDetail(String setListTapId) throws SQLException;
	
	/**
	 * Get a list of songs for the specified SetList
	 * @param setListTapId TapID of the SetList that you want to get a list of songs for
	 * @return List of Songs that are associated with the set list that is specified
	 * @throws SQLException
	 */
	public List<Song> getSetListSongs(String setListTapId) throws SQLException;
	
	/**
	 * Insert a list of SetLists into the local data cache and map them into the artist passed in as
	 * an argument
	 * @param setLists List of SetList objects to be inserted into the local data cache
	 * @param a Artist that the SetLists should be mapped to
	 * @return count of records affected
	 * @throws SQLException
	 */
	public int upsertArtistSetLists(List<SetList> setLists, Artist a) throws SQLException;
	
	/**
	 * Insert a SetList into the local cache
	 * @param setList SetList to insert
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long upsertSetList(SetList setList) throws SQLException;

	/**
	 * Only the SetList is passed, so the songs to store must be reachable from it; unlike
	 * upsertArtistSetLists, no Artist is given.
	 */
	public int upsertSetListSongs(SetList setList) throws SQLException;
	
	/**
	 * Search in the local cache for all artists that start with the specified letter
	 * - If the letter is contained in an array is will be inclusive of both zero and A and all
	 * letters that follow, if '0' is not  then it will be inclusive of just A and all letters
	 * that follow
	 * @param firstChar a string starting with the first character being a-z or '#' if it is '#'
	 * then the search includes '0'-'9'
	 * @return List of artists that start with the specified character
	 * @throws SQLException
	 */
	public List<Artist> getArtistsByAlphaIndex(String firstChar) throws SQLException;
	
	/**
	 * Insert a video into the local cache
	 * @param video Video that should be inserted into the local cache
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long upsertVideo(Video video) throws SQLException;
	
	/**
	 * Insert a song into the local cache
	 * @param song Song that should be inserted into the local cache
	 * @return number of rows affected
	 * @throws SQLException
	 */
	public long upsertSong(Song song) throws SQLException;
	
	/**
	 * Get a mapping of ALL artists in the local cache, this must look through the entire table, do
	 * not use unless you actually need everything, 
	 * mapping is based off of the artist.tapId field
	 * @return Map with key of Artist.getTapId() and values are all the artist objects
	 * @throws SQLException
	 */
	public ArtistMap getArtistsIdMap() throws SQLException;
	
	/**
	 * Get a list of favorite artists
	 * @return List of favorite artists
	 * @throws SQLException
	 */
	public AdapterListArtist getFavoriteArtists() throws SQLException;
	
	/**
	 * Get a list of artists that match the specified artist index
	 * @param index Array of Strings that specify artist indicies for retrieval
	 * @throws SQLException
	 */
	public List<Artist> getArtistsByOtherIndex(String[] index) throws SQLException;
	
	/**
	 * Keyed by a tap ID string, not by an Artist object.
	 */
	public ArtistBio getArtistBio(String tapId) throws SQLException;

}
