/*
 * Rebuilds the local favorites tables from the market's server lists of artists, venues and
 * events, then hands the stored favorite events to a callback. synchronize() clears all favorites
 * and walks a fixed chain of SynchronizedFavoritesAction steps in doAction: artists, then venues,
 * then events, then completion. Each stage first stores what it can from the local database and
 * queues the remaining ids. Queued ids are fetched one at a time through DataManager, and each
 * inner handler's success re-enters doAction to take the next id. Any SQLException or fetch
 * failure ends the chain with the DATABASE_UPDATE_FAIL step.
 */
package com.obrenor.app;

import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.FavoriteDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Market;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.ui.AdapterItemArtist;
import com.obrenor.app.model.ui.AdapterItemEvent;
import com.obrenor.app.model.ui.AdapterItemVenue;
import com.obrenor.app.model.ui.AdapterListEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizedAISFavoritesWithDatabase {

	private static Logger logger = LoggerFactory.getLogger(SynchronizedAISFavoritesWithDatabase.class);

	/**
	 * Ids still to be fetched remotely, one list per stage; a process method fills the list and
	 * the requestedAndFavorite methods take one id from the front per fetch, so each list is empty
	 * again when its stage ends.
	 */
	private List<String> artistToBeRequestedAndFavorite = new ArrayList<String>();
	private List<String> eventToBeRequestedAndFavorite = new ArrayList<String>();
	private List<String> venueToBeRequestedAndFavorite = new ArrayList<String>();
	/**
	 * Market id passed to getFavoriteEvents when the chain completes.
	 */
	String marketId = "";
	String username = null;
	private DataManager dataManager;
	private Market market;
	private EventDAO eventDAO;
	private VenueDAO venueDAO;
	private ArtistDAO artistDAO;
	private FavoriteDAO favoriteDAO;
	private DataCallback callback;

	/**
	 * Only stores collaborators; nothing runs until synchronize() is called.
	 */
	public SynchronizedAISFavoritesWithDatabase(String marketId, String username, DataManager dataManager, Market market, EventDAO eventDAO, VenueDAO venueDAO, ArtistDAO artistDAO, FavoriteDAO favoriteDAO,
			DataCallback<AdapterListEvent> callback) {

		this.dataManager = dataManager;
		this.market = market;
		this.username = username;
		this.eventDAO = eventDAO;
		this.venueDAO = venueDAO;
		this.artistDAO = artistDAO;
		this.favoriteDAO = favoriteDAO;
		this.callback = callback;
		this.marketId = marketId;

	}

	/**
	 * Clears every reference the chain uses; call it only after the callback has been told of
	 * success or failure, since a later step or handler reply reads these fields, and a failure
	 * step with a null callback throws IllegalArgumentException.
	 */
	public void destroy() {
		dataManager = null;
		market = null;
		username = null;
		eventDAO = null;
		venueDAO = null;
		artistDAO = null;
		favoriteDAO = null;
		callback = null;
	}

	/**
	 * Starts the chain. When every favorite is already stored locally no fetch is queued, so all
	 * stages and the callback run synchronously inside this call; otherwise it returns once the
	 * first fetch has started, and the handlers carry on from there.
	 */
	public void synchronize() throws SQLException {

		logger.debug("-------> synchronize");

		doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_START);
		logger.debug("fav synchronizedFavoriteDatabase end");
	}

	@SuppressWarnings("unchecked")
	private void doAction(SynchronizedFavoritesAction action) {
		logger.debug("-------> action:" + action);

		try {

			switch (action) {
			case DATABASE_UPDATE_START:
				deleteAllDatabaseFavorite();

				break;
			case DATABASE_UPDATE_ARTIST:
				// UPDATE steps build a stage's queue from the server list once;
				// RETRIEVE_AND_FAVORITE steps only keep draining it after a handler has stored one
				// fetched item.
				artistToBeRequestedAndFavorite = processFavoriteArtists();
				requestedAndFavoriteArtist();
				break;
			case DATABASE_RETRIEVE_AND_FAVORITE_ARTIST:
				requestedAndFavoriteArtist();
				break;
			case DATABASE_UPDATE_VENUE:
				venueToBeRequestedAndFavorite = processFavortieVenues();
				requestedAndFavoriteVenue();
				break;
			case DATABASE_RETRIEVE_AND_FAVORITE_VENUE:
				requestedAndFavoriteVenue();
				break;
			case DATABASE_UPDATE_EVENT:
				eventToBeRequestedAndFavorite = processFavoriteEvents();
				requestedAndFavoriteEvent();
				break;
			case DATABASE_RETRIEVE_AND_FAVORITE_EVENT:
				requestedAndFavoriteEvent();
				break;
			// Reads back the market's favorite events from the start of today, so the callback
			// receives what was actually stored rather than the server lists.
			case DATABASE_UPDATE_COMPLETED:

				try {
					AdapterListEvent databaseEvents = eventDAO.getFavoriteEvents(this.marketId, Utils.getStartOfToday(), this.username);
					notifySuccess(callback, databaseEvents, true);
				} catch (SQLException e) {
					e.printStackTrace();
					// Both failure paths pass a null throwable and finished=true, so onFailure
					// gets null and onFinish follows it.
					notifyFailure(null, callback, true, true);
				}
				break;
			case DATABASE_UPDATE_FAIL:
				notifyFailure(null, callback, true, true);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			notifyFailure(null, callback, true, true);
		}
	}

	/**
	 * Removes all favorite rows before any are re-added, so favorites the server no longer lists
	 * disappear; then the artist stage runs.
	 */
	public void deleteAllDatabaseFavorite() throws SQLException {
		favoriteDAO.deleteAllFavorite();
		doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_ARTIST);
	}

	/**
	 * For each non-header row: look the artist up locally, insert it if absent and look again,
	 * then favorite it when a non-empty id is found. Rows still without an id are returned by tap
	 * id. Example: rows header, known artist, artist whose re-read has an empty id give one
	 * favorite insert and a returned list of one tap id.
	 */
	public List processFavoriteArtists() throws SQLException {
		List artistToBeRequestedAndFavorite = new ArrayList();
		ArrayList<AdapterItemArtist> artistServerlist = market.getArtistList().getList();
		Iterator<AdapterItemArtist> artistIt = artistServerlist.iterator();
		while (artistIt.hasNext()) {
			AdapterItemArtist item = artistIt.next();
			if (!item.isSectionHeader()) {
				Artist artist = artistDAO.getArtistDetail(item.getArtist());

				if (artist == null) {
					artistDAO.insertArtist(item.getArtist());
					artist = artistDAO.getArtistDetail(item.getArtist());
				}

				if (artist != null && !(Utils.isEmpty(artist.getId()))) {
					logger.debug("datamanger.synchronizedFavoriteDatabase()- inserting artist:" + artist);
					favoriteDAO.insertFavoriteArtist(artist);
				} else {
					artistToBeRequestedAndFavorite.add(item.getArtist().getTapId());
					logger.debug("datamanger.synchronizedFavoriteDatabase()-Cannot find artist id:" + item.getArtist().getId() + " TapId:" + item.getArtist().getTapId());
					if (artist == null)
						logger.debug("datamanger.synchronizedFavoriteDatabase()-Artist is null" + artist);
					else
						logger.debug("datamanger.synchronizedFavoriteDatabase()-Artist is null id:" + artist.getId() + " TapId:" + artist.getTapId());
				}
			}
		}
		// ids that could not be stored locally and are requested from the API
		return artistToBeRequestedAndFavorite;

	}

	/**
	 * Events are not inserted locally here: an event missing by tap id, or stored without an id,
	 * is queued by tap id, and insertEvent stores it after the fetch.
	 */
	public List processFavoriteEvents() throws SQLException {
		List eventToBeRequestedAndFavorite = new ArrayList();
		List<AdapterItemEvent> eventServerlist = market.getEventsList().getList();
		Iterator<AdapterItemEvent> eventIt = eventServerlist.iterator();
		while (eventIt.hasNext()) {
			AdapterItemEvent item = eventIt.next();
			if (!item.isSectionHeader()) {
				Event event = eventDAO.getEventByTapId(item.getEvent().getTapId());

				if (event != null && (event.getId() != null && event.getId().length() > 0)) {
					// Swaps in the full stored venue when one exists; otherwise the event keeps
					// the venue it was loaded with.
					Venue venue = venueDAO.getVenueDetail(event.getVenue().getId());
					if (venue != null)
						event.setVenue(venue);
					favoriteDAO.insertFavoriteEvent(event);
				} else {
					eventToBeRequestedAndFavorite.add(item.getEvent().getTapId());
					logger.debug("datamanger.synchronizedFavoriteDatabase()- Cannot find Event id: " + item.getEvent().getId() + " tapId: " + item.getEvent().getTapId());
					if (event == null)
						logger.debug("datamanger.synchronizedFavoriteDatabase()- Event is null " + event);
					else
						logger.debug("datamanger.synchronizedFavoriteDatabase()- Event id is null id: " + event.getId() + " tapId: " + event.getTapId());
				}

			}
		}
		return eventToBeRequestedAndFavorite;
	}

	/**
	 * A venue missing locally is inserted and replaced by a new Venue carrying only the returned
	 * row id, which is what insertFavoriteVenue receives; only venues whose id is still empty are
	 * queued, by venue id rather than tap id.
	 */
	public List processFavortieVenues() throws SQLException {

		List venueToBeRequestedAndFavorite = new ArrayList();

		List<AdapterItemVenue> venueServerlist = market.getVenuesList().getList();
		Iterator<AdapterItemVenue> venueIt = venueServerlist.iterator();

		while (venueIt.hasNext()) {
			AdapterItemVenue item = venueIt.next();
			if (!item.isSectionHeader()) {
				Venue venue = venueDAO.getVenueDetail(item.getVenue().getId());

				if (venue == null) {
					long id = venueDAO.insertVenue(item.getVenue());
					venue = new Venue();
					venue.setId(Long.toString(id));
				}

				if (venue != null && !(Utils.isEmpty(venue.getId()))) {
					favoriteDAO.insertFavoriteVenue(venue);
				} else {
					venueToBeRequestedAndFavorite.add(item.getVenue().getId());
					logger.debug("datamanger.synchronizedFavoriteDatabase()- Cannot find Venue id: " + item.getVenue().getId());
					if (venue == null)
						logger.debug("datamanger.synchronizedFavoriteDatabase()- Venue is null ");
					else
						logger.debug("datamanger.synchronizedFavoriteDatabase()- Venue id is null " + venue.getId());
				}

			}
		}
		return venueToBeRequestedAndFavorite;

	}

	/**
	 * Takes one queued tap id per call and starts its fetch; the handler's success returns here
	 * through DATABASE_RETRIEVE_AND_FAVORITE_ARTIST, so fetches run strictly one after another. An
	 * empty queue moves on to the venue stage.
	 */
	public void requestedAndFavoriteArtist() throws SQLException {
		if (artistToBeRequestedAndFavorite.size() > 0) {
			String artistId = artistToBeRequestedAndFavorite.get(0);
			artistToBeRequestedAndFavorite.remove(0);
			new RequestArtistHandler().start(artistId);
		} else {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_VENUE);
		}
	}

	/**
	 * Same draining as for artists; an empty queue completes the chain.
	 */
	public void requestedAndFavoriteEvent() throws SQLException {
		if (eventToBeRequestedAndFavorite.size() > 0) {
			String eventId = eventToBeRequestedAndFavorite.get(0);
			eventToBeRequestedAndFavorite.remove(0);
			new RequestEventHandler().start(eventId);
		} else {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_COMPLETED);
		}
	}

	/**
	 * Same draining; an empty queue moves on to the event stage.
	 */
	public void requestedAndFavoriteVenue() throws SQLException {
		if (venueToBeRequestedAndFavorite.size() > 0) {
			String venueId = venueToBeRequestedAndFavorite.get(0);
			venueToBeRequestedAndFavorite.remove(0);
			new RequestVenueHandler().start(venueId);
		} else {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_EVENT);
		}
	}

	/**
	 * Stores a fetched artist, then favorites the same object as fetched.
	 */
	public void insertArtist(Artist artist) throws SQLException {
		artistDAO.insertArtist(artist);
		favoriteDAO.insertFavoriteArtist(artist);
	}

	/**
	 * Rebuilds the event's derived artist names and search summary before it is stored.
	 */
	public void insertEvent(Event event) throws SQLException {

		event.refreshArtistNames();
		event.refreshSearchSummary();
		// When the fetched event has neither a start date nor date text, dates are copied from the
		// stored event with the same tap id, so the upsert keeps them.
		if (event.getStartDate() == null && Utils.isEmpty(event.getEventDateText())) {
			Event dbEvent = eventDAO.getEventByTapId(event.getTapId());
			if (dbEvent != null) {
				event.setStartDate(dbEvent.getStartDate());
				event.setEndDate(dbEvent.getEndDate());
				event.setEventDateText(dbEvent.getEventDateText());
			}
		}

		// The upsert's row id is written back so the favorite row refers to the stored event.
		long id = eventDAO.upsertEvent(event);
		event.setId(Long.toString(id));
		favoriteDAO.insertFavoriteEvent(event);
	}

	public void insertVenue(Venue venue) throws SQLException {
		// As with events, the returned row id replaces the venue's id before favoriting.
		long venueId = venueDAO.upsertVenue(venue);
		venue.setId("" + venueId);
		favoriteDAO.insertFavoriteVenue(venue);
	}

	/**
	 * Does nothing with a null callback; onFinish follows onSuccess only when finished is true, as
	 * on completion.
	 */
	private <AdapterListEvent> void notifySuccess(DataCallback<AdapterListEvent> callback, AdapterListEvent result, boolean finished) {
		if (callback != null) {
			logger.debug("fav onSuccess result=" + result + ", callback=" + callback);
			callback.onSuccess(result);
			if (finished) {
				callback.onFinish();
			}
		}
	}

	/**
	 * Reports a result without calling onFinish.
	 */
	private <T> void notifySuccess(DataCallback<AdapterListEvent> callback, AdapterListEvent result) {
		notifySuccess(callback, result, false);
	}

	/**
	 * With callbackOnFail true a null callback is rejected with IllegalArgumentException before
	 * anything is reported; otherwise onFailure, then onFinish when finished, are called in that
	 * order.
	 */
	private <T> void notifyFailure(Throwable t, DataCallback<AdapterListEvent> callback, boolean callbackOnFail, boolean finished) {
		logger.debug("notifyFailure(), callbackOnFail=" + callbackOnFail + ", finished=" + finished + ", callback=" + callback);
		if (callbackOnFail && callback == null) {
			throw new IllegalArgumentException("notifyFailure() requires a non-null callback parameter when callbackOnFail=" + callbackOnFail);
		}
		if (callbackOnFail) {
			callback.onFailure(t);
		}
		if (finished && callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Fetches one event by tap id; success stores it and resumes the event queue, while an
	 * SQLException or fetch failure fails the whole synchronization and the remaining queued ids
	 * are not fetched.
	 */
	private class RequestEventHandler implements DataCallback<Event> {
		PendingResult<Event> handler;

		public void start(String eventId) {
			// Keeps the pending request returned by DataManager; replies arrive through this
			// object's callbacks.
			handler = dataManager.getS3EventDetails(eventId, this);
		}

		@Override
		public void onSuccess(Event result) {
			try {
				insertEvent(result);
				doAction(SynchronizedFavoritesAction.DATABASE_RETRIEVE_AND_FAVORITE_EVENT);
			} catch (SQLException e) {
				e.printStackTrace();
				doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
			}

		}

		/**
		 * Progress and finish are ignored; only onSuccess and onFailure move the chain on.
		 */
		@Override
		public void onProgress(Progress progress) {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onFailure(Throwable throwable) {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
		}

	}

	/**
	 * Fetches one venue by id, resuming the venue queue on success and failing the synchronization
	 * otherwise.
	 */
	private class RequestVenueHandler implements DataCallback<Venue> {
		PendingResult<Venue> handler;

		public void start(String venueId) {
			handler = dataManager.getVenueDetails(venueId, "-1", this);
		}

		@Override
		public void onSuccess(Venue result) {
			try {
				insertVenue(result);
				doAction(SynchronizedFavoritesAction.DATABASE_RETRIEVE_AND_FAVORITE_VENUE);
			} catch (SQLException e) {
				e.printStackTrace();
				doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
			}

		}

		@Override
		public void onProgress(Progress progress) {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onFailure(Throwable throwable) {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
		}
	}

	/**
	 * Fetches one artist, resuming the artist queue on success and failing the synchronization
	 * otherwise.
	 */
	private class RequestArtistHandler implements DataCallback<Artist> {
		PendingResult<Artist> handler;

		public void start(String artistId) {
			// The request carries a new Artist holding only the queued tap id.
			Artist artist = new Artist();
			artist.setTapId(artistId);
			handler = dataManager.getArtistDetails(artist, this);
		}

		@Override
		public void onSuccess(Artist result) {
			try {
				insertArtist(result);
				doAction(SynchronizedFavoritesAction.DATABASE_RETRIEVE_AND_FAVORITE_ARTIST);
			} catch (SQLException e) {
				e.printStackTrace();
				doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
			}

		}

		@Override
		public void onProgress(Progress progress) {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onFailure(Throwable throwable) {
			doAction(SynchronizedFavoritesAction.DATABASE_UPDATE_FAIL);
		}
	}

}
