/*
 * Reconciles the user's favorite artists, events and venues between the local database and the AIS
 * server, then reports the local favorite events to a callback. Each stage builds a map of server
 * items, walks the local favorites, and sends upserts for live local items the server lacks and
 * deletes for server items with no live local match. Stages chain through doAction in a fixed
 * order: artists, then events, then venues, then completion. Any SQLException or handler failure
 * routes to the FAIL stage, and both terminal stages end by clearing the instance's references.
 */
package com.obrenor.app;

import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.EventDAO;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizedDatabaseFavoritesWithAIS {

	private static Logger logger = LoggerFactory.getLogger(SynchronizedDatabaseFavoritesWithAIS.class);	
	
	private DataManager dataManager;
	private Market market;
	/**
	 * marketId and username are read only by the favorite-events query in the COMPLETED stage;
	 * destroy clears username but leaves marketId.
	 */
	String marketId="";
	String username = null;
	
	private EventDAO eventDAO;
	private VenueDAO venueDAO;
	private ArtistDAO artistDAO;
	
	/**
	 * Raw-typed field filled from a DataCallback<AdapterListEvent> parameter and passed to the
	 * notify helpers, which take that type.
	 */
	private DataCallback callback;

	public SynchronizedDatabaseFavoritesWithAIS(
			String marketId,
			String username, 
			DataManager dataManager, 
			Market market, 
			EventDAO eventDAO,
			VenueDAO venueDAO,
			ArtistDAO artistDAO,
			DataCallback<AdapterListEvent> callback) {
		
		this.dataManager = dataManager;
		this.market = market;
		this.username = username;
		this.eventDAO = eventDAO;
		this.venueDAO = venueDAO;
		this.artistDAO = artistDAO;
		this.callback = callback;
		this.marketId = marketId;
		
	}
	
	
	
	
	/**
	 * Runs the whole chain on the caller's thread, because each stage calls doAction for the next
	 * before returning. The "end" line is logged only after every stage has issued its requests
	 * and the callback has been notified.
	 */
	public void synchronize() throws SQLException {
		 logger.debug("-------> synchronize:");
		 doAction(SynchronizedFavoritesAction.AIS_UPDATE_START);
		 logger.debug("fav synchronizedFavoriteDatabase end");
	}
	
	
	/**
	 * Stage dispatcher. START and ARTIST share a branch, so either one begins the chain. Each
	 * process method then calls back into doAction with the next stage, so the call stack nests
	 * through all stages.
	 */
	public void doAction(SynchronizedFavoritesAction action) {
		logger.debug("-------> action:"+ action);
		switch (action) {
			case AIS_UPDATE_START:
			case AIS_UPDATE_ARTIST:
				processFavoriteArtists();
				break;
			case AIS_UPDATE_EVENT:
				processFavoriteEvents();
				break;
			case AIS_UPDATE_VENUE:
				processFavoriteVenues();
				break;
			case AIS_UPDATE_COMPLETED:
				 AdapterListEvent events;
				try {
					// The callback receives this fresh database query, scoped to marketId, the
					// start of today and username, rather than the server lists used for syncing.
					events = eventDAO.getFavoriteEvents(marketId, Utils.getStartOfToday(), username);
					notifySuccess(callback, events, true);
				} catch (SQLException e) {
					e.printStackTrace();
					notifyFailure(null, callback, true, true);
				}
					
				// Both terminal branches call destroy, so after one of them runs the instance has
				// no DAOs, market or callback and cannot run another sync.
				destroy();
				break;
			case AIS_UPDATE_FAIL:
				// The guard is needed because notifyFailure throws IllegalArgumentException when
				// callbackOnFail is true and the callback is null.
				if (callback != null) {
					notifyFailure(null, callback, true, true);
				}
				destroy();
				break;
			default:
				break;
		}
	}
	


	/**
	 * Example: server has A, B, C; local has A live, B deleted, D live. D is upserted and A is
	 * removed from the map; B and C stay, so both are deleted from AIS.
	 */
	private void processFavoriteArtists () {
		logger.debug("-------> processFavoriteArtists:");
    	try {
    		AISFavoriteArtistHandler handler = new AISFavoriteArtistHandler();
    		ArrayList<AdapterItemArtist> artistServerlist = market.getArtistList().getList();
    		ArrayList<AdapterItemArtist> artistDBlist = artistDAO.getFavoriteArtists().getList();        
            // Keyed by tapId, so if two server items share a tapId the later one replaces the
            // earlier in the map.
            Map<String,Artist>  serverArtistMap = new HashMap<String,Artist> ();
            Iterator<AdapterItemArtist> artistIt = artistServerlist.iterator();
            while (artistIt.hasNext()) {
            	AdapterItemArtist item = artistIt.next();
            	if (!item.isSectionHeader()) {
            		Artist artist = item.getArtist();
            		serverArtistMap.put(artist.getTapId(), artist);
            	}
            }
            Iterator<AdapterItemArtist> artistIt1 = artistDBlist.iterator();
            while (artistIt1.hasNext()) {
            	AdapterItemArtist item = artistIt1.next();
            	if (!item.isSectionHeader()) {
            		Artist artist = item.getArtist();
    	            Artist sartist = serverArtistMap.get(artist.getTapId());
    	            // Of the four cases, only a live local artist acts here: it is upserted if the
    	            // server lacks it, or dropped from the map if the server has it. A locally
    	            // deleted artist is left in the map, so a server copy of it is deleted below.
    	            if ((sartist == null) && (!artist.isDeleted())) {
    	        		handler.start(true, artist);
    	            } else if ((sartist != null) && (artist.isDeleted())) {
    	            	//do nothing
    	        	} else if ((sartist == null) && (artist.isDeleted())) {
    	        		//do nothing
    	        	} else if ((sartist != null) && (!artist.isDeleted())) {
    	            	// Removing the matched entry keeps it out of the delete pass that follows.
    	            	serverArtistMap.remove(artist.getTapId());
    	        	}
            	}        	
            }

            // server favorites left without a live local match are deleted from AIS
            Set<String> artistKetSet = serverArtistMap.keySet();
            Iterator<String> artistKetSetIt = artistKetSet.iterator();
            while (artistKetSetIt.hasNext()) {
            	Artist artist = serverArtistMap.get(artistKetSetIt.next());
            	handler.start(false, artist);
            }
  
    		// The next stage starts as soon as every request is issued, without waiting for the
    		// handlers. A handler's onFailure can still move the sync to FAIL afterwards.
    		doAction(SynchronizedFavoritesAction.AIS_UPDATE_EVENT);
	    } catch (SQLException e) {
			e.printStackTrace();
			doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
		}

	}

	/**
	 * Same reconciliation as for artists, but keyed by getId() rather than getTapId(). Because
	 * venues are the last stage, success leads to COMPLETED.
	 */
	private void processFavoriteVenues () {
		logger.debug("-------> processFavoriteVenues:");
		try {
			AISFavoriteVenueHandler handler = new AISFavoriteVenueHandler();	
			List<AdapterItemVenue> venueServerlist = market.getVenuesList().getList();
			List<AdapterItemVenue> venueDBlist = venueDAO.getFavoriteVenues().getList();
			
			Map<String,Venue>  serverVenueMap = new HashMap<String,Venue> ();
			
            Iterator<AdapterItemVenue> venueIt = venueServerlist.iterator();
            Venue venue;
            AdapterItemVenue item;
            while (venueIt.hasNext()) {
            	item = venueIt.next();
            	if (!item.isSectionHeader()) {
            		venue = item.getVenue();
            		serverVenueMap.put(venue.getId(), venue);
            	}
            }
            
            // The iterator and item variables are reused for the local list once the server map is
            // built.
            venueIt = venueDBlist.iterator();
            while (venueIt.hasNext()) {
            	item = venueIt.next();
            	if (!item.isSectionHeader()) {
            		venue = item.getVenue();
                    Venue svenue = serverVenueMap.get(venue.getId());
                    if ((svenue == null) && (!venue.isDeleted())) {
                		handler.start(true, venue);
                    } else if ((svenue != null) && ( venue.isDeleted())) {
                    	//do nothing
                	} else if ((svenue == null) && (venue.isDeleted())) {
                		//do nothing
                	} else if ((svenue != null) && (!venue.isDeleted())) {
                    	serverVenueMap.remove(venue.getId());
                    	
                	}
            	}
            }

            Set<String> venueKetSet = serverVenueMap.keySet();
            Iterator<String> venueKetSetIt = venueKetSet.iterator();
            while (venueKetSetIt.hasNext()) {
            	venue = serverVenueMap.get(venueKetSetIt.next());
            	handler.start(false, venue);
            }

    		doAction(SynchronizedFavoritesAction.AIS_UPDATE_COMPLETED);
	    } catch (SQLException e) {
			e.printStackTrace();
			doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
		}
			
	}

	/**
	 * Same reconciliation as for artists, keyed by tapId. It uses getFavoriteEvents(false), not
	 * the market/day/user query used at completion.
	 */
	private void processFavoriteEvents () {
		logger.debug("-------> processFavoriteVenues:");
			try {
				AISFavoriteEventHandler handler = new AISFavoriteEventHandler();
				List<AdapterItemEvent> eventServerlist = market.getEventsList().getList();
				AdapterListEvent adapterList =eventDAO.getFavoriteEvents(false);
				List<AdapterItemEvent> eventDBlist = null;
				// A null result from the DAO becomes an empty list. With no local favorites, no
				// upserts run and every server event in the map is deleted.
				if(adapterList==null)
					eventDBlist = new ArrayList<AdapterItemEvent>();
				else 
					eventDBlist= adapterList.getList();
				
				Map<String,Event>  serverEventMap = new HashMap<String,Event> ();

	            Iterator<AdapterItemEvent> eventIt = eventServerlist.iterator();
	            Event event;
	            AdapterItemEvent item;
	            while (eventIt.hasNext()) {
	            	item = eventIt.next();
	            	if (!item.isSectionHeader()) {
	            		event = item.getEvent();
	            		serverEventMap.put(event.getTapId(), event);
	            	}
	            }
	            
	            if(eventDBlist!=null){
		            eventIt = eventDBlist.iterator();
		            while (eventIt.hasNext()) {
		            	item = eventIt.next();
		            	if (!item.isSectionHeader()) {
		            	event = item.getEvent();
		                Event sevent = serverEventMap.get(event.getTapId());
		                if ((sevent == null) && (!event.isDeleted())) {
		            		handler.start(true, event);
		                } else if ((sevent != null) && (event.isDeleted())) {
		                	//do nothing
		            	} else if ((sevent == null) && (event.isDeleted())) {
		            		//do nothing
		            	} else if ((sevent != null) && (!event.isDeleted())) {
		                	serverEventMap.remove(event.getTapId());
		            	}
		            	}
		            }
	            }

	            // By this point the map holds only server events with no live local match.
	            Set<String> eventKetSet = serverEventMap.keySet();
	            Iterator<String> eventKetSetIt = eventKetSet.iterator();
	            while (eventKetSetIt.hasNext()) {
	            	event = serverEventMap.get(eventKetSetIt.next());
	            	handler.start(false, event);
	            }

			// Events are followed by venues, not by completion.
			doAction(SynchronizedFavoritesAction.AIS_UPDATE_VENUE);
		} catch (SQLException e) {
			e.printStackTrace();
			doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
		}
	}

	
    /**
     * Calls onSuccess and then, only when finished is true, onFinish. A null callback makes the
     * whole call a no-op.
     */
    private <T> void notifySuccess(DataCallback<AdapterListEvent> callback, AdapterListEvent result, boolean finished) {
        if (callback != null) {
            logger.debug("fav onSuccess result="+result+ ", callback="+callback);
            callback.onSuccess(result);
            if (finished) {
                callback.onFinish();
            }
        }
    }	

    /**
     * Reports success without ending the callback, because finished is false.
     */
    private <T> void notifySuccess(DataCallback<AdapterListEvent> callback, AdapterListEvent result) {
        notifySuccess(callback, result, false);
    }	
		
    /**
     * Checks first, then calls onFailure, then onFinish. Every call in this class passes a null
     * Throwable with both flags true, so the callback always gets onFailure(null) followed by
     * onFinish.
     */
    private <T> void  notifyFailure(Throwable t, DataCallback<AdapterListEvent> callback, boolean callbackOnFail, boolean finished) {
    	logger.debug("notifyFailure(), callbackOnFail="+callbackOnFail+", finished="+finished+", callback="+callback);
    	
    	if (callbackOnFail && (callback == null)) {
    		throw new IllegalArgumentException("notifyFailure() requires a non-null callback parameter when callbackOnFail="+callbackOnFail);
    	}
		
    	if (callbackOnFail) {
    		callback.onFailure(t);
    	}
    	
    	if (finished && (callback != null)) {
    		callback.onFinish();
    	}
    }	
	
    /**
     * Releases every collaborator and the callback after a terminal stage. marketId is kept.
     */
    public void destroy() {
		dataManager=null;
		market=null;		
		
		eventDAO=null;
		venueDAO=null;
		artistDAO=null;
		
		callback = null;
		username = null;
    }	
	
	
	
	/**
	 * Sends one venue to AIS: an upsert when insert is true, otherwise a delete, with itself as
	 * the callback. Success, progress and finish are ignored, but any failure sends the whole sync
	 * to FAIL. The field keeps only the most recent PendingResult, so each start call replaces the
	 * previous one.
	 */
	private class AISFavoriteVenueHandler implements DataCallback<Boolean> {
	    PendingResult<Boolean> handler;

	    public void start(Boolean insert, Venue venue) {
	    	if (insert) {
	    		handler = dataManager.upsertFavoriteVenueToAIS(venue, this);
	    	} else {
	    		handler = dataManager.deleteFavoriteVenueFromAIS(venue, this);
	    	}
	    }

	    @Override
	    public void onSuccess(Boolean result) {
	        
	    }

	    @Override
	    public void onFailure(Throwable throwable) {
	    	doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
	    }

	    @Override
	    public void onProgress(Progress progress) {
	        
	    }
	    
	    @Override
	    public void onFinish() {
	    	
	    }
	}	
	
	
	/**
	 * Artist counterpart of the venue handler: the insert flag picks upsert or delete. It keeps
	 * only the latest PendingResult, and only a failure affects the sync, by moving it to FAIL.
	 */
	private class AISFavoriteArtistHandler implements DataCallback<Boolean> {
	    PendingResult<Boolean> handler;

	    public void start(Boolean insert, Artist artist) {
	    	if (insert) {
	    		handler = dataManager.upsertFavoriteArtistToAIS(artist, this);
	    	} else {
	    		handler = dataManager.deleteFavoriteArtistFromAIS(artist, this);
	    	}
	    }

	    @Override
	    public void onSuccess(Boolean result) {
	        
	    }

	    @Override
	    public void onFailure(Throwable throwable) {
	    	doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
	    }

	    @Override
	    public void onProgress(Progress progress) {
	        
	    }
	    
	    @Override
	    public void onFinish() {
	    	
	    }
	}	
	
	
	/**
	 * Event counterpart of the other handlers, except that start does not store the DataManager
	 * call's return value in the field. As in the others, only onFailure has an effect, moving the
	 * sync to FAIL.
	 */
	private class AISFavoriteEventHandler implements DataCallback<Boolean> {
	    PendingResult<Boolean> handler;

	    public void start(Boolean insert, Event event) {
	    	if (insert) {
	    		dataManager.upsertFavoriteEventToAIS(event, this);
	    	} else {
	    		dataManager.deleteFavoriteEventFromAIS(event, this);
	    	}
	    }

	    @Override
	    public void onSuccess(Boolean result) {
	        
	    }

	    @Override
	    public void onFailure(Throwable throwable) {
	    	doAction(SynchronizedFavoritesAction.AIS_UPDATE_FAIL);
	    }

	    @Override
	    public void onProgress(Progress progress) {
	        
	    }
	    
	    @Override
	    public void onFinish() {
	    	
	    }
	}	
}
