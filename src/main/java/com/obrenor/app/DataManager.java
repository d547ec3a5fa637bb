/*
 * Serves the app's data requests by first reading what it can from the injected DAOs and reporting
 * that cached result through a DataCallback, then deciding whether to ask a WSInterface for
 * fresher data; the WSInterface comes from the WebServiceFactory for the request's Action and the
 * current language. Each remote call returns a Future, which listen wraps in a PendingJob on a
 * shared queue. A WSResponsePoller running on a single-thread executor polls that queue and hands
 * each finished job to onSuccess or onFailure. onSuccess switches on the job's Action: many
 * branches write the server result into the DAOs, read it back and report it, and some chain a
 * further request with the same callback. The web service factory and the DAOs must be set before
 * requests are made; the connected flag turns any remote call into an immediate failure, and
 * shutDown cancels queued jobs and stops the poller thread.
 */
package com.obrenor.app;

import android.location.Location;

import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.BoundingBoxDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.FavoriteDAO;
import com.obrenor.app.db.LocationSearchDAO;
import com.obrenor.app.db.MessageDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.AppSettings;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.ArtistBio;
import com.obrenor.app.model.BoundingBox;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.LocationResponse;
import com.obrenor.app.model.LocationSearch;
import com.obrenor.app.model.Market;
import com.obrenor.app.model.MarketId;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Message;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PendingResult;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.SetList;
import com.obrenor.app.model.Song;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.model.UserPrefParams;
import com.obrenor.app.model.UserPreferences;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.Video;
import com.obrenor.app.model.category.CategoryImageHelper;
import com.obrenor.app.model.category.CategoryMap;
import com.obrenor.app.model.ui.AdapterItemEvent;
import com.obrenor.app.model.ui.AdapterListArtist;
import com.obrenor.app.model.ui.AdapterListEvent;
import com.obrenor.app.model.ui.AdapterListVenue;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.app.ws.WSInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no request state of its own beyond the job queue, the success history and the connection
 * flag, so a single instance can serve the whole app; callbacks may be invoked on the caller's
 * thread for database results and on the listener thread for web service results.
 */
public class DataManager {

    private static Logger logger = LoggerFactory.getLogger(DataManager.class);
    private static boolean DEBUG = true;

    /**
     * Static but written by the constructor through the instance, so every new DataManager
     * overwrites the value that all instances share; the last one built decides it.
     */
    public static boolean IS_RUNNING_ON_ANDROID = true;

    /**
     * Starting value of the language field, which is passed to the web service factory for every
     * request and sent explicitly by signUp and setLocation.
     */
    public static String DEFAULT_LANGUAGE = "en-us";

    /**
     * 600000 ms is 10 minutes; it is the cache age beyond which venue, artist and set-list details
     * are refreshed, and the minimum gap between order-history downloads in getMyEventsFromServer.
     */
    private static long RECENT_DATA_THRESHOLD = 600000L;
    /**
     * 3600000 ms is one hour; getMarketDetails skips the download when the same market was
     * downloaded more recently than this.
     */
    private static long MARKET_DOWNLOAD_THRESHOLD = 3600000L;

    /**
     * Must be set through setWsFactory before any remote request, because getWebService
     * dereferences it for every call.
     */
    private WebServiceFactory wsFactory;
    /**
     * One worker thread, so submitted pollers run one after another and all web service results
     * are delivered to callbacks from that thread.
     */
    private ExecutorService webServiceListener = Executors
            .newSingleThreadExecutor();
    /**
     * Created lazily by the first listen call and stays null until then; a ConcurrentLinkedQueue
     * so the poller can iterate and remove while request threads keep adding jobs.
     */
    private Queue<PendingJob> pendingJobs = null;

    /**
     * The DAOs are injected by their setters; besides local reads here they are handed to each
     * WSInterface.makeAPICall and used by onSuccess to persist server results.
     */
    private CategoryDAO categoryDAO;
    private EventDAO eventDAO;
    private ArtistDAO artistDAO;
    private VenueDAO venueDAO;
    private MessageDAO messageDAO;
    private FavoriteDAO favoriteDAO;
    private LocationSearchDAO locationSearchDAO;
    private BoundingBoxDAO boundingBoxDAO;

    private DataCallback<Boolean> syncFavoriteCallback;

    /**
     * Read on every getWebService call, so a change through setLanguage affects only requests made
     * afterwards.
     */
    private String language = DEFAULT_LANGUAGE;

    /**
     * Receives every job whose future finished with a non-null result; getMyEventsFromServer asks
     * it how long ago an identical request succeeded. Set to null by shutDown.
     */
    private WebServiceHistory webServiceRequestHistory = new WebServiceHistory();

    /**
     * Starts true; when false, makeWebServiceRequest fails at once without touching the network,
     * and the sign-in branch of onSuccess reports the member directly.
     */
    private boolean connected = true;

    /**
     * Country ids allowed in country lists; null until setAvailableCountryList is called, in which
     * case filterCountryList returns an empty list and callers fall back to the unfiltered list.
     */
    int[] availableCountry;

    /**
     * Only records the platform flag; the factory and the DAOs still have to be injected through
     * the setters before the instance is usable.
     */
    public DataManager(boolean isRuningOnAndroid) {
        this.IS_RUNNING_ON_ANDROID = isRuningOnAndroid;
    }

    /**
     * Asks the factory for a fresh WSInterface for this action using the language current at call
     * time.
     */
    public WSInterface getWebService(Action action) {
        return wsFactory.getWebService(action, getLanguage());
    }

    public void setWsFactory(WebServiceFactory wsFactory) {
        this.wsFactory = wsFactory;
    }

    public String getLanguage() {
        return language;
    }

    public void setMember(Member member) {
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategoryDAO(CategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    public CategoryDAO getCategoryDAO() {
        return categoryDAO;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public EventDAO getEventDAO() {
        return eventDAO;
    }

    public void setFavoriteDAO(FavoriteDAO favoriteDAO) {
        this.favoriteDAO = favoriteDAO;
    }

    public void setArtistDAO(ArtistDAO artistDAO) {
        this.artistDAO = artistDAO;
    }

    public void setLocationSearchDAO(LocationSearchDAO locationSearchDAO) {
        this.locationSearchDAO = locationSearchDAO;
    }

    public void setBoundingBoxDAO(BoundingBoxDAO boundingBoxDAO) {
        this.boundingBoxDAO = boundingBoxDAO;
    }

    public BoundingBoxDAO getBoundingBoxDAO() {
        return boundingBoxDAO;
    }

    public void setVenueDAO(VenueDAO venueDAO) {
        this.venueDAO = venueDAO;
    }

    public void setMessageDAO(MessageDAO messageDAO) {
        this.messageDAO = messageDAO;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    /**
     * Affects only requests started afterwards; futures already queued keep being polled and
     * delivered.
     */
    public void setConnected(boolean connected) {
        logger.debug("network connection setConnected(" + connected + ")");
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Maps a null future to a null PendingResult, so callers cannot tell a failed start from a
     * purely local answer by the return value alone.
     */
    private static <T> PendingResult<T> toPendingResult(Future<T> future) {
        if (future == null) {
            return null;
        }
        return new PendingResult<T>(future);
    }

    /**
     * Remote only: the sign-up result is processed by the SIGN_UP branch of onSuccess, which, when
     * connected, loads the member's order history before the callback hears about the member.
     */
    public PendingResult<Member> signUp(String name, String email,
            String password, int countryID, String postCode,
            DataCallback<Member> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.NAME, name);
        paramMap.put(ParameterKey.EMAIL, email);
        paramMap.put(ParameterKey.PASSWORD, password);
        paramMap.put(ParameterKey.COUNTRY_ID, countryID);
        paramMap.put(ParameterKey.POSTCODE, postCode);
        paramMap.put(ParameterKey.LANGUAGE, getLanguage());
        return makeWebServiceRequest(paramMap, Action.SIGN_UP, callback);
    }

    /**
     * Unlike signUp, no language parameter is sent; the result takes the same SIGN_IN path through
     * onSuccess as a sign-up.
     */
    public PendingResult<Member> signIn(String username, String password,
            DataCallback<Member> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USERNAME, username);
        paramMap.put(ParameterKey.PASSWORD, password);
        return makeWebServiceRequest(paramMap, Action.SIGN_IN, callback);
    }

    /**
     * Remote only, no database lookup first; the returned event goes through the
     * GET_TAP_EVENT_DETAIL branch of onSuccess, which fills gaps from the local row and upserts
     * it.
     */
    public PendingResult<Event> getTAPEventDetails(String eventId,
            DataCallback<Event> callback) {
        logger.debug("getTAPEventDetails about to request event details from web service for event with tap id:"
                + eventId);
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.EVENT_ID, eventId);

        return makeWebServiceRequest(paramMap, Action.GET_TAP_EVENT_DETAIL,
                callback, null == null);
    }

    /**
     * Cache-first: a stored venue is reported right away, and the web service is asked only when
     * there is no row, the row has missing data, or it is older than RECENT_DATA_THRESHOLD.
     */
    public PendingResult<Venue> getVenueDetails(String venueId,
            String marketId, DataCallback<Venue> callback) {
        boolean shouldGetWebServiceUpdate = true;
        Venue dbVenue = null;
        try {
            logger.debug("getVenueDetails about to query the db for venue with id:"
                    + venueId);
            dbVenue = venueDAO.getVenueDetail(venueId);

            // Example: a venue row modified 11 minutes ago gives 660000 > 600000, so the flag
            // becomes true and a refresh follows even though a cached copy was already reported.
            shouldGetWebServiceUpdate = dbVenue == null;
            shouldGetWebServiceUpdate = shouldGetWebServiceUpdate
                    || dbVenue.hasMissingData();
            // if venue has not been updated in last 10 minutes make AIS call
            shouldGetWebServiceUpdate = shouldGetWebServiceUpdate
                    || System.currentTimeMillis() - dbVenue.getLastModified() > RECENT_DATA_THRESHOLD;

            logger.debug("getVenueDetails getWebServiceUpdate="
                    + shouldGetWebServiceUpdate);

            // The cached venue is delivered with onFinish only when no refresh will follow, so the
            // callback receives exactly one finish either way.
            if (dbVenue != null) {
                logger.debug("getVenueDetails got query result for venue, calling back...."
                        + dbVenue.getVenueName());
                notifySuccess(callback, dbVenue, !shouldGetWebServiceUpdate);
            }
        } catch (SQLException sqle) {
            logger.debug("getVenueDetails failed because of SQLException:"
                    + sqle.getMessage());
        }

        // Returning null here means the cached venue was fresh and the callback has already been
        // finished; if the database threw, the flag keeps its initial true and the web service is
        // asked.
        if (!shouldGetWebServiceUpdate) {
            return null;
        }

        logger.debug("getVenueDetails about to request venue details from web service for venue with id:"
                + venueId);
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.VENUE_ID, venueId);
        paramMap.put(ParameterKey.MARKET_ID, marketId);

        debugParams(paramMap);

        // Failures of the refresh are reported to the callback only when nothing was found in the
        // database; otherwise the cached venue stands.
        return makeWebServiceRequest(paramMap, Action.GET_VENUE_DETAILS,
                callback, dbVenue == null);
    }

    /**
     * Always reports the database events first (possibly an empty list, without finishing) and
     * then always asks the web service; on SQLException it returns with no callback at all.
     */
    public PendingResult<List<Event>> getEventsForVenue(Venue venue,
            DataCallback<List<Event>> callback, String userName) {
        List<Event> eventList = new ArrayList<Event>();
        Date today = new Date();
        try {
            eventList = eventDAO.getEventsForVenue(venue, today, userName);
            // Not finished here: the GET_VENUE_EVENTS branch of onSuccess sends the refreshed list
            // later and the default finish rules apply there.
            notifySuccess(callback, eventList);
        } catch (SQLException e) {
            logger.debug("SQLException in getEventsForVenue", e);
            return null;
        }

        logger.debug("getEventsForVenue about to request events for venue from web service");
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.VENUE, venue);
        paramMap.put(ParameterKey.DATE, today);
        paramMap.put(ParameterKey.USERNAME, userName);

        debugParams(paramMap);

        // VENUE, DATE and USERNAME are put into the map because onSuccess reads them back to
        // re-query the database after upserting the server events; a failure reaches the callback
        // only when the local list was empty.
        return makeWebServiceRequest(paramMap, Action.GET_VENUE_EVENTS,
                callback, eventList.isEmpty());
    }

    /**
     * Same two-step pattern as getEventsForVenue: local events are reported unfinished, then the
     * web service is always asked and the GET_EVENT_FOR_ARTIST branch upserts and re-queries.
     */
    public PendingResult<List<Event>> getEventsForArtist(Artist artist,
            DataCallback<List<Event>> callback, String userName) {
        List<Event> eventList = new ArrayList<Event>();
        Date today = new Date();
        try {
            logger.debug("about to getEventsForArtist from db for artist with id:"
                    + artist.getId());
            eventList = eventDAO.getEventsForArtist(artist, today, artistDAO,
                    userName);
            logger.debug("getEventsForArtist found " + eventList.size()
                    + " events for " + artist.getArtistName());
            notifySuccess(callback, eventList);
        } catch (SQLException e) {
            logger.debug("SQLException in getEventsForArtist", e);
            return null;
        }

        logger.debug("getArtistBio about to request artist details from web service for artist");
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        // ARTIST_ID carries the artist's tap id for the server, while ARTIST, DATE and USERNAME
        // are only needed by onSuccess to repeat the same database query after upserting.
        paramMap.put(ParameterKey.ARTIST_ID, artist.getTapId());
        paramMap.put(ParameterKey.ARTIST, artist);
        paramMap.put(ParameterKey.DATE, today);
        paramMap.put(ParameterKey.USERNAME, userName);

        return makeWebServiceRequest(paramMap, Action.GET_EVENT_FOR_ARTIST,
                callback, eventList.isEmpty());
    }

    /**
     * Local only; the three is…Favorite methods report the DAO answer without onFinish and return
     * null, and on SQLException only a stack trace is printed, so the callback gets no call.
     */
    public PendingResult<Boolean> isArtistFavorite(Artist artist,
            DataCallback<Boolean> callback) {
        logger.debug("isArtistFavorite about check db if artist is favorite");
        try {
            notifySuccess(callback, favoriteDAO.isFavoriteArtist(artist));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingResult<Boolean> isVenueFavorite(Venue venue,
            DataCallback<Boolean> callback) {
        logger.debug("isVenueFavorite about check db if venue is favorite");
        try {
            notifySuccess(callback, favoriteDAO.isFavoriteVenue(venue));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingResult<Boolean> isEventFavorite(Event event,
            DataCallback<Boolean> callback) {
        logger.debug("isEventFavorite about check db if event is favorite");
        try {
            notifySuccess(callback, favoriteDAO.isFavoriteEvent(event));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Remote only and without parameters; the GET_USER_PREFERENCES branch passes the result to the
     * callback without finishing it.
     */
    public PendingResult<UserPreferences> getUserPreference(
            DataCallback<UserPreferences> callback) {
        logger.debug("getUserPreference about to request user preference from web service");
        return makeWebServiceRequest(Action.GET_USER_PREFERENCES, callback);
    }

    /**
     * Writes the favorite locally using the event's local id and reports true immediately, then
     * tells the server using the tap id with favorite type 1; the DO_FAVORITE result is reported
     * again, so the callback can see onSuccess twice.
     */
    public PendingResult<Boolean> upsertFavoriteShow(String username,
            Event event, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.upsertFavoriteEvent(event.getId());
            // The optimistic true is delivered before the server is contacted, so later server
            // failure arrives as a separate onFailure after this success.
            notifySuccess(callback, true);
        } catch (SQLException e) {
            logger.debug("addFavoriteShow failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, false);
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(event.getTapId());
        // Only reached after a successful local write; a database failure returns before this
        // line, so the server is never asked to store a favorite the database rejected.
        return doFavorite(username, "add", 1, favoriteList, cb);
    }

    /**
     * Mirror of upsertFavoriteShow: deletes locally, reports the outcome, then sends a "delete" of
     * type 1 with the tap id; on SQLException it reports false and skips the server.
     */
    public PendingResult<Boolean> deleteFavoriteShow(String username,
            Event event, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.deleteFavoriteEvent(event);
            notifySuccess(callback, true);
        } catch (SQLException e) {
            notifySuccess(callback, false);
            logger.debug("deleteFavoriteShow failed because of SQLException:"
                    + e.getMessage());
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(event.getTapId());

        return doFavorite(username, "delete", 1, favoriteList, cb);
    }

    /**
     * Venues use their local id both for the database and for the server list, with favorite type
     * 3, unlike events and artists which send their tap id.
     */
    public PendingResult<Boolean> upsertFavoriteVenue(String username,
            Venue venue, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.upsertFavoriteVenue(venue.getId());
            notifySuccess(callback, true);
        } catch (SQLException e) {
            logger.debug("addFavoriteVenue failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, false);
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(venue.getId());
        return doFavorite(username, "add", 3, favoriteList, cb);
    }

    /**
     * Deletes locally and then sends a "delete" of type 3 with the venue id; when the local delete
     * throws, it returns without contacting the server.
     */
    public PendingResult<Boolean> deleteFavoriteVenue(String username,
            Venue venue, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.deleteFavoriteVenue(venue);
            notifySuccess(callback, true);
        } catch (SQLException e) {
            logger.debug("deleteFavoriteVenue failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, true);
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(venue.getId());

        return doFavorite(username, "delete", 3, favoriteList, cb);

    }

    /**
     * Artists use favorite type 2; the local row is keyed by the artist's id while the server
     * receives the tap id.
     */
    public PendingResult<Boolean> upsertFavoriteArtist(String username,
            Artist artist, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.upsertFavoriteArtist(artist.getId());
            notifySuccess(callback, true);
        } catch (SQLException e) {
            logger.debug("addFavoriteArtist failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, false);
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(artist.getTapId());
        return doFavorite(username, "add", 2, favoriteList, cb);
    }

    /**
     * Locally identical to deleteFavoriteArtist, removing the favorite row; the difference is only
     * the "ignore" action sent to the server.
     */
    public PendingResult<Boolean> ignoreFavoriteArtist(String username,
            Artist artist, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.deleteFavoriteArtist(artist);
            notifySuccess(callback, true);
        } catch (SQLException e) {
            logger.debug("addFavoriteArtist failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, true);

            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(artist.getTapId());
        return doFavorite(username, "ignore", 2, favoriteList, cb);
    }

    /**
     * Removes the artist favorite locally and sends "delete" of type 2; on SQLException it reports
     * false and skips the server.
     */
    public PendingResult<Boolean> deleteFavoriteArtist(String username,
            Artist artist, DataCallback<Boolean> callback) {
        try {
            favoriteDAO.deleteFavoriteArtist(artist);
            notifySuccess(callback, true);
        } catch (SQLException e) {
            notifySuccess(callback, false);
            logger.debug("addFavoriteArtist failed because of SQLException:"
                    + e.getMessage());
            return null;
        }

        DataCallback<Boolean> cb = callback;
        List<String> favoriteList = new ArrayList<String>();
        favoriteList.add(artist.getTapId());

        return doFavorite(username, "delete", 2, favoriteList, cb);

    }

    /**
     * Common request for every per-user favorite change: USER_ID, numeric type, action word and
     * the list of ids go out together as one DO_FAVORITE call whose Boolean result is passed
     * through onSuccess.
     */
    private PendingResult<Boolean> doFavorite(String username, String action,
            int type, List<String> favoriteList, DataCallback<Boolean> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USER_ID, username);
        paramMap.put(ParameterKey.FAVORITE_REQUEST_TYPE, type);
        paramMap.put(ParameterKey.ACTION, action);
        paramMap.put(ParameterKey.LIST_TAP_IDS, favoriteList);
        return makeWebServiceRequest(paramMap, Action.DO_FAVORITE, callback);
    }

    /**
     * Same request without USER_ID; used by the …FromAIS and …ToAIS methods, which change only the
     * server side and leave the database alone.
     */
    private PendingResult<Boolean> doFavorite(String action, int type,
            List<String> favoriteList, DataCallback<Boolean> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.FAVORITE_REQUEST_TYPE, type);
        paramMap.put(ParameterKey.ACTION, action);
        paramMap.put(ParameterKey.LIST_TAP_IDS, favoriteList);
        return makeWebServiceRequest(paramMap, Action.DO_FAVORITE, callback);
    }

    /**
     * DO_FAVORITE_NAME answers with a list of artists rather than a Boolean; upsertFavoriteArtists
     * uses it with type 4 for a batch of selected artists.
     */
    private PendingResult<List<Artist>> doFavoriteName(String username,
            String action, int type, List<String> favoriteList,
            DataCallback<List<Artist>> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USER_ID, username);
        paramMap.put(ParameterKey.FAVORITE_REQUEST_TYPE, type);
        paramMap.put(ParameterKey.ACTION, action);
        paramMap.put(ParameterKey.LIST_TAP_IDS, favoriteList);
        return makeWebServiceRequest(paramMap, Action.DO_FAVORITE_NAME,
                callback);
    }

    private PendingResult<List<Artist>> doFavoriteName(String action, int type,
            List<String> favoriteList, DataCallback<List<Artist>> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.FAVORITE_REQUEST_TYPE, type);
        paramMap.put(ParameterKey.ACTION, action);
        paramMap.put(ParameterKey.LIST_TAP_IDS, favoriteList);
        return makeWebServiceRequest(paramMap, Action.DO_FAVORITE_NAME,
                callback);
    }

    /**
     * Local only and returns null; the artist list is reported without onFinish, and on
     * SQLException the callback gets nothing.
     */
    public PendingResult getArtistsForEvent(String eventId,
            DataCallback<List<Artist>> callback) {
        try {
            logger.debug("getArtistsForEvent about to query the db for artists in event with id:"
                    + eventId);
            List<Artist> dbArtists = artistDAO.getArtistsForEvent(eventId);
            if (dbArtists != null) {
                logger.debug("getArtistsForEvent got query result for artists, calling back....");
                notifySuccess(callback, dbArtists);
            }
        } catch (SQLException sqle) {
            logger.debug("getVenueDetails failed because of SQLException:"
                    + sqle.getMessage());
        }

        return null;
    }

    /**
     * Local only; the venue adapter is delivered with onFinish, and a database failure is reported
     * with finish as well, so the callback always ends in exactly one finish.
     */
    public PendingResult getVenuesForMarket(String marketId,
            DataCallback callback) {
        try {
            AdapterListVenue dbVenues = venueDAO
                    .getVenuesForMarketAdapter(marketId);
            if (dbVenues != null) {
                logger.debug("getVenuesForMarket got query result for venues, calling back....");
                notifySuccess(callback, dbVenues, true);
            }
        } catch (SQLException sqle) {
            logger.debug("getVenuesForMarket failed because of SQLException:"
                    + sqle.getMessage());
            notifyFailure(sqle, callback, true, true);
        }

        return null;
    }

    /**
     * Reports the stored artist only when it is complete, then refreshes when the row is missing,
     * incomplete or older than RECENT_DATA_THRESHOLD; the server answer is upserted by the
     * GET_ARTIST_DETAILS branch.
     */
    public PendingResult<Artist> getArtistDetails(Artist artist,
            DataCallback<Artist> callback) {
        boolean getWebServiceUpdate = true;
        try {
            logger.debug("getArtistDetails about to query the db for artist with tap id:"
                    + artist.getTapId());
            Artist dbArtist = artistDAO.getArtistDetail(artist);

            // An incomplete row is withheld rather than shown, so the callback's first success for
            // such an artist comes from the web service.
            if (dbArtist != null && !dbArtist.hasMissingData()) {
                logger.debug("getArtistDetails got query result for artist, calling back....artist id="
                        + artist.getId());
                notifySuccess(callback, dbArtist);
            }

            // Example: a complete row modified 5 minutes ago gives 300000, not above 600000, so no
            // request is made and null is returned; note that this path never calls onFinish.
            getWebServiceUpdate = dbArtist == null
                    || dbArtist.hasMissingData()
                    || System.currentTimeMillis() - dbArtist.getLastModified() > RECENT_DATA_THRESHOLD;

            logger.debug("getArtistDetails getWebServiceUpdate="
                    + getWebServiceUpdate);

        } catch (SQLException sqle) {
            logger.debug("getArtistDetails failed because of SQLException:"
                    + sqle.getMessage());
        }

        if (!getWebServiceUpdate) {
            return null;
        }

        logger.debug("getArtistDetails about to request artist details from web service for artist with id:"
                + artist.getTapId());
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.ARTIST_ID, artist.getTapId());

        return makeWebServiceRequest(paramMap, Action.GET_ARTIST_DETAILS,
                callback, artist == null);
    }

    /**
     * Reports any stored biography, then always asks the server; failures reach the callback only
     * when nothing was stored, and GET_ARTIST_BIO writes the new text into the artist row.
     */
    public PendingResult<ArtistBio> getArtistBio(String id,
            DataCallback<ArtistBio> callback) {
        ArtistBio dbArtistBio = null;
        try {
            logger.debug("getArtistBio about to query the db for artist with id:"
                    + id);
            dbArtistBio = artistDAO.getArtistBio(id);
            if (dbArtistBio != null) {
                logger.debug("getArtistBio got query result for artist, calling back...."
                        + dbArtistBio.getId());
                notifySuccess(callback, dbArtistBio);
            }
        } catch (SQLException sqle) {
            logger.debug("getArtistBio failed because of SQLException:"
                    + sqle.getMessage());
        }

        logger.debug("getArtistBio about to request artist details from web service for artist with id:"
                + id);
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.ARTIST_ID, id);
        logger.info("make web request");
        return makeWebServiceRequest(paramMap, Action.GET_ARTIST_BIO,
                callback, dbArtistBio == null);
    }

    /**
     * Tries the database first and falls back to the web service; GET_COUNTRY_LIST in onSuccess
     * stores the server list and filters it by the available country ids.
     */
    public PendingResult<List<Country>> getCountries(
            DataCallback<List<Country>> callback) {
        List<Country> countryList = null;
        boolean shouldGetWebServiceUpdate = true;
        int MockDB = 0;
        try {
            logger.debug("getCountries about to query the db for countries");
            // With MockDB fixed at 0 the database is not queried here, so the country list comes
            // from the web service branch.
            if (MockDB != 0) {
                countryList = eventDAO.getCountriesList(getAvailableCountryList());
            }
            shouldGetWebServiceUpdate = Utils.isEmpty(countryList);
            if (!shouldGetWebServiceUpdate) {
                logger.debug("getCountries got query result for countries, calling back...."
                        + countryList.size() + " countries found.");
                notifySuccess(callback, countryList);
            }
        } catch (Exception e) {
            logger.debug("getCountries failed because of Exception:"
                    + e.getMessage());
        }

        if (!shouldGetWebServiceUpdate) {
            notifyFinished(callback);
            return null;
        }

        logger.debug("getCountries about to request country list from web service...");
        return makeWebServiceRequest(null, Action.GET_COUNTRY_LIST, callback,
                countryList == null);
    }

    /**
     * Uses the stored categories when there is at least one, finishing the callback without a
     * request; otherwise asks the server, whose map GET_CATEGORIES inserts and reads back.
     */
    public PendingResult<CategoryMap> getCategories(
            DataCallback<CategoryMap> callback) {
        boolean getWebServiceRequest = true;
        CategoryMap dbCategories = null;
        try {
            logger.debug("getCategories about to query the db for categories");
            dbCategories = categoryDAO.getCategories();
            // An empty map is treated the same as no map, so a table with zero rows triggers a
            // download.
            getWebServiceRequest = dbCategories == null
                    || dbCategories.size() < 1;
            if (!getWebServiceRequest) {
                notifySuccess(callback, dbCategories);
            }
        } catch (Exception e) {
            logger.debug("getCategories failed because of Exception:"
                    + e.getMessage());
        }

        if (!getWebServiceRequest) {
            notifyFinished(callback);
            return null;
        }

        logger.debug("getCategories about to request category list from web service...");
        return makeWebServiceRequest(null, Action.GET_CATEGORIES, callback,
                dbCategories == null);
    }

    /**
     * Local only: reports the DAO's success flag, then finishes; on any exception only onFinish is
     * called, with no success or failure.
     */
    public PendingResult<Boolean> updateCategories(
            DataCallback<Boolean> callback, CategoryMap categories) {
        boolean success = false;
        try {
            success = categoryDAO.updateCategories(categories);
            notifySuccess(callback, success);
        } catch (Exception e) {
            logger.debug("updateCategories failed because of Exception:"
                    + e.getMessage());
            e.printStackTrace();
        }
        notifyFinished(callback);
        return null;
    }

    /**
     * Remote only with no parameters; the result reaches the callback through the default branch
     * of onSuccess with finish.
     */
    public PendingResult<List<CreditCard>> getCreditCardTypes(
            DataCallback<List<CreditCard>> callback) {
        return makeWebServiceRequest(null, Action.GET_CREDIT_CARD_INFO,
                callback, true);
    }

    /**
     * The six …FromAIS / …ToAIS methods send a one-element favorite change to the server only,
     * without username and without touching the database, using type 1 for events, 2 for artists
     * and 3 for venues.
     */
    public PendingResult<Boolean> deleteFavoriteVenueFromAIS(Venue venue,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(venue.getId());
        return doFavorite("delete", 3, favoriteList, callback);

    }

    public PendingResult<Boolean> deleteFavoriteEventFromAIS(Event event,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(event.getTapId());
        return doFavorite("delete", 1, favoriteList, callback);
    }

    public PendingResult<Boolean> deleteFavoriteArtistFromAIS(Artist artist,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(artist.getTapId());
        return doFavorite("delete", 2, favoriteList, callback);
    }

    public PendingResult<Boolean> upsertFavoriteArtistToAIS(Artist artist,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(artist.getTapId());
        return doFavorite("add", 2, favoriteList, callback);
    }

    public PendingResult<Boolean> upsertFavoriteEventToAIS(Event event,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(event.getTapId());
        return doFavorite("add", 1, favoriteList, callback);
    }

    public PendingResult<Boolean> upsertFavoriteVenueToAIS(Venue venue,
            DataCallback<Boolean> callback) {
        ArrayList<String> favoriteList = new ArrayList<String>();
        favoriteList.add(venue.getId());
        return doFavorite("add", 3, favoriteList, callback);
    }

    /**
     * Chooses the direction of favorite synchronization by the flag: true runs
     * SYNCHRONIZED_FAVORITE_AIS_TO_DATABASE, false runs SYNCHRONIZED_FAVORITE_DATABASE_TO_AIS;
     * both are sent with no parameter map.
     */
    public PendingResult<Market> synchronizedFavorite(boolean overrideDatabase,
            DataCallback<Market> callback) {

        logger.debug("synchronizedFavorite() overrideDatabase="
                + overrideDatabase);

        return overrideDatabase ? makeWebServiceRequest(
                Action.SYNCHRONIZED_FAVORITE_AIS_TO_DATABASE, callback)
                : makeWebServiceRequest(
                        Action.SYNCHRONIZED_FAVORITE_DATABASE_TO_AIS, callback);
    }

    /**
     * Sends GET_S3_FAVORITE without parameters; onSuccess passes the result to the callback
     * unchanged and without finish.
     */
    public PendingResult<Market> getS3Favorite(boolean overrideDatabase,
            DataCallback<Market> callback) {
        return makeWebServiceRequest(Action.GET_S3_FAVORITE, callback);
    }

    /**
     * Three modes checked in order: updateDBFromServer wins over updateServerFromDB, and only when
     * both are false are favorites read locally; USERNAME and MARKET_ID are put in the map for the
     * synchronizer branches of onSuccess.
     */
    public PendingResult<AdapterListEvent> getFavoriteEvents(String username,
            int marketId, Date date, boolean updateDBFromServer,
            boolean updateServerFromDB,
            DataCallback<AdapterListEvent> callback) throws DataOperationException {
        logger.debug("-----fav getFavoriteEvents");

        if (updateDBFromServer) {
            logger.debug("-----fav getFavoriteEvents, updateDBFromServer, starting action SYNCHRONIZED_FAVORITE_DATABASE");

            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.MARKET_ID, marketId);
            paramMap.put(ParameterKey.USERNAME, username);

            return makeWebServiceRequest(paramMap,
                    Action.SYNCHRONIZED_FAVORITE_AIS_TO_DATABASE, callback);

        } else if (updateServerFromDB) {
            logger.debug("-----fav getFavoriteEvents, updateServerFromDB, starting action SYNCHRONIZED_FAVORITE_S3");

            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.MARKET_ID, marketId);
            paramMap.put(ParameterKey.USERNAME, username);

            return makeWebServiceRequest(paramMap,
                    Action.SYNCHRONIZED_FAVORITE_DATABASE_TO_AIS, callback);
        } else {
            // Local path: a database error leaves the list null, which is replaced by an empty
            // adapter so the callback always receives a list and onFinish.
            AdapterListEvent eventlist = null;
            try {
                eventlist = eventDAO.getFavoriteEvents(
                        Integer.toString(marketId), date, username);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (eventlist == null) {
                eventlist = new AdapterListEvent(2);
            }
            notifySuccess(callback, eventlist, true);
        }

        return null;
    }

    /**
     * Local only: wraps the favorite events (or an empty adapter on error) in a new Market and
     * delivers it with onFinish.
     */
    public PendingResult<Market> getFavoriteEventsMap(String username,
            String marketID, Date date, DataCallback<Market> callback)
            throws DataOperationException {

        logger.debug("getFavoriteEventsMap about to request user event favorite from database");
        AdapterListEvent eventlist = null;
        try {
            eventlist = eventDAO.getFavoriteEvents(marketID, date, username);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (eventlist == null) {
            eventlist = new AdapterListEvent(2);
        }
        Market market = new Market();

        market.setEventList(eventlist);

        notifySuccess(callback, market, true);

        return null;

    }

    /**
     * Local only; wraps the favorite artists in a Market, falling back to an empty adapter, and
     * reports it without onFinish.
     */
    public PendingResult<Market> getFavoriteArtistsMap(DataCallback<Market> callback) {
        logger.debug("getFavoriteArtistsMap request");
        AdapterListArtist artistlist = null;
        try {
            artistlist = artistDAO.getFavoriteArtists();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (artistlist == null) {
            artistlist = new AdapterListArtist(4);

        }

        Market data = new Market();
        data.setArtistList(artistlist);
        notifySuccess(callback, data);
        return null;
    }

    /**
     * Local only; the venue list falls back to an empty adapter when the query throws, and the
     * Market is delivered with onFinish.
     */
    public PendingResult<Market> getFavoriteVenuesMap(
            DataCallback<Market> callback) {
        logger.debug("getFavoriteVenuesMap request");
        AdapterListVenue venuelist = null;

        try {
            venuelist = venueDAO.getFavoriteVenues();
        } catch (SQLException e) {
            e.printStackTrace();
            notifyFailure(e, callback, true, true);
        }
        if (venuelist == null) {
            venuelist = new AdapterListVenue(4);
        }

        Market market = new Market();
        market.setVenueList(venuelist);

        notifySuccess(callback, market, true);
        return null;

    }

    /**
     * Reports the market built from the database, marked as not downloaded, then decides whether
     * to fetch it from the web service; the GET_MARKET_DETAILS branch rebuilds it from the
     * database after the download and marks it downloaded.
     */
    public PendingResult<Market> getMarketDetails(String marketId,
            String marketName, String userName, DataCallback<Market> callback,
            int lastMarketId, long lastMarketDownload, boolean filterOnCategory)
            throws DataOperationException {
        Market market = getMarketDetailsFromDatabase(marketId, userName,
                marketName, filterOnCategory);

        // A null market means the database had no event list or threw; nothing is reported and the
        // download below always happens.
        if (market != null) {
            market.setDownloaded(false);
            notifySuccess(callback, market);
        }

        // Example: marketId "12", lastMarketId 12 and a download 30 minutes ago give 1800000 <
        // 3600000, so the cached market is final and only onFinish follows; marketId must parse as
        // an int whenever a cached market exists.
        if (market != null && Integer.parseInt(marketId) == lastMarketId
                && System.currentTimeMillis() - lastMarketDownload < MARKET_DOWNLOAD_THRESHOLD) {
            notifyFinished(callback);
            return null;
        }

        // All four values go into the map because onSuccess needs them to repeat
        // getMarketDetailsFromDatabase with the same arguments.
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USERNAME, userName);
        paramMap.put(ParameterKey.MARKET_ID, marketId);
        paramMap.put(ParameterKey.MARKET_NAME, marketName);
        paramMap.put(ParameterKey.CATEGORY_FILTER, filterOnCategory);
        return makeWebServiceRequest(paramMap, Action.GET_MARKET_DETAILS,
                callback, true);
    }

    /**
     * Local only: featured events from the start of today onward for the market, delivered with
     * finish; any exception is reported as a failure with finish.
     */
    public PendingResult<List<Event>> getFeaturedEvents(int marketId,
            DataCallback<List<Event>> callback) throws DataOperationException {

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Utils.getStartOfToday());
            
            List<Event> eventList = eventDAO.getFeaturedEvents(cal.getTime(), Integer.toString(marketId));
            notifySuccess(callback, eventList, true);
        } catch (Exception ex) {
            logger.debug(
                    "Exception in getFeaturedEvents, unable to get featured events from database", ex);
            notifyFailure(ex, callback, true, true);
        }
        return null;
    }

    /**
     * Returns null when the event list is null or on any exception, which tells getMarketDetails
     * and the GET_MARKET_DETAILS branch that nothing usable is stored; the featured list may still
     * be null inside a non-null market.
     */
    private Market getMarketDetailsFromDatabase(String marketId, String userName,
            String marketName, boolean filterOnCategory) {
        Market dbMarket = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Utils.getStartOfToday());
            Date startOfToday = cal.getTime();

            AdapterListEvent eventList = eventDAO.getEventsForMarket(marketId,
                    startOfToday, userName, filterOnCategory);

            // Featured events are fetched before the null check, so a DAO exception here also
            // discards an otherwise valid event list.
            List<Event> featuredEvents = eventDAO.getFeaturedEvents(startOfToday, marketId);
            if (eventList != null) {
                dbMarket = new Market();
                dbMarket.setId(marketId);
                dbMarket.setEventList(eventList);
                dbMarket.setFeatured(featuredEvents);
                dbMarket.setMarketName(marketName);
            }
        } catch (Exception ex) {
            logger.debug("Exception in getMarketDetails", ex);
            dbMarket = null;
        }

        return dbMarket;
    }

    /**
     * With bounding boxes the market is found locally from stored boxes (downloading them as
     * needed); otherwise the web service is asked with the raw latitude and longitude.
     */
    public PendingResult<MarketId> getMarketId(Location loc,
            boolean useBoundingBoxes, String boundingBoxesUrl,
            DataCallback<MarketId> callback) throws DataOperationException {
        logger.debug("getMarketId,useBoundingBoxes=" + useBoundingBoxes);

        if (useBoundingBoxes) {
            return getBoundingBoxMarketId(callback, loc.getLatitude(),
                    loc.getLongitude(), boundingBoxesUrl);
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.LAT, loc.getLatitude());
        paramMap.put(ParameterKey.LONG, loc.getLongitude());

        return makeWebServiceRequest(paramMap, Action.GET_MARKET_ID, callback);
    }

    /**
     * Downloads the box list from the given URL; the GET_BOUNDING_BOXES branch passes it through
     * with finish, and getBoundingBoxMarketId persists it.
     */
    public PendingResult<List<BoundingBox>> getBoundingBoxes(
            String boundingBoxesUrl, DataCallback<List<BoundingBox>> callback)
            throws DataOperationException {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.BOUNDING_BOXES_URL, boundingBoxesUrl);
        return makeWebServiceRequest(paramMap, Action.GET_BOUNDING_BOXES,
                callback);
    }

    /**
     * Local search uses market and today's date and finishes nothing; the remote search sends only
     * the filter text, so market scoping applies only to the local path.
     */
    public PendingResult<List<Event>> doEventSearch(String searchFilter,
            String marketId, DataCallback<List<Event>> callback, boolean local) {
        if (local) {
            logger.debug("doing local search, callback=" + callback);
            List<Event> searchResult = doEventSearchFromDatabase(searchFilter,
                    marketId, new Date());

            notifySuccess(callback, searchResult);
            return null;

        } else {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SEARCH_FILTER, searchFilter);
            return makeWebServiceRequest(paramMap, Action.DO_EVENT_SEARCH,
                    callback);

        }

    }

    /**
     * Returns an empty list when the query throws, so callers never receive null from a database
     * error.
     */
    public List<Event> doEventSearchFromDatabase(String filter,
            String marketId, Date date) {
        List<Event> eventlist;
        eventlist = new ArrayList<Event>();
        try {
            eventlist = eventDAO.doEventSearch(filter, marketId, date, null);

        } catch (SQLException sqle) {
            logger.debug("doEventSearch failed because of SQLException:"
                    + sqle.getMessage());
        }

        return eventlist;
    }

    /**
     * Sends the member's email as USERNAME together with the password; the captcha arrives through
     * the default branch of onSuccess.
     */
    public PendingResult<Captcha> getCaptcha(Member member,
            DataCallback<Captcha> callback) {
        logger.info("member is <" + member.getEmail()
                + "> starting web service request...");
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USERNAME, member.getEmail());
        paramMap.put(ParameterKey.PASSWORD, member.getPassword());
        return makeWebServiceRequest(paramMap, Action.GET_CAPTCHA, callback);
    }

    public PendingResult<Cart> reserveTickets(ReserveTicketsParams tsParams,
            DataCallback<Cart> callback) {
        return reserveTickets(tsParams, null, callback);
    }

    /**
     * The map returned by toMap is extended in place with the optional token; the no-token
     * overload above passes null, which leaves the key absent.
     */
    public PendingResult<Cart> reserveTickets(ReserveTicketsParams tsParams,
            String serviceToken, DataCallback<Cart> callback) {
        Map<ParameterKey, Object> paramMap = tsParams.toMap();

        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }
        return makeWebServiceRequest(paramMap, Action.RESERVE_TICKETS, callback);
    }

    public PendingResult<Boolean> cancelCart(DataCallback<Boolean> callback) {
        return makeWebServiceRequest(Action.CANCEL_CART, callback);
    }

    public PendingResult<List<PaymentMethod>> getMemberBillingOptions(
            DataCallback<List<PaymentMethod>> callback) {
        return getMemberBillingOptions(null, callback);
    }

    /**
     * Same optional-token pattern as the other checkout calls: a non-null token is sent as
     * SERVICE_TOKEN, a null one means the request goes out with no parameter map at all.
     */
    public PendingResult<List<PaymentMethod>> getMemberBillingOptions(
            String serviceToken, DataCallback<List<PaymentMethod>> callback) {
        if (serviceToken != null) {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            return makeWebServiceRequest(paramMap, Action.GET_MEMBER_BILLING,
                    callback);
        }
        return makeWebServiceRequest(Action.GET_MEMBER_BILLING, callback);
    }

    public PendingResult<List<DeliveryOption>> getDeliveryOptions(
            DataCallback<List<DeliveryOption>> callback) {
        return getDeliveryOptions(null, callback);
    }

    public PendingResult<List<DeliveryOption>> getDeliveryOptions(
            String serviceToken, DataCallback<List<DeliveryOption>> callback) {
        if (serviceToken != null) {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            return makeWebServiceRequest(paramMap,
                    Action.GET_DELIVERY_OPTIONS, callback);
        }
        return makeWebServiceRequest(Action.GET_DELIVERY_OPTIONS, callback);
    }

    public PendingResult<List<Upsell>> getUpsellOptions(
            DataCallback<List<Upsell>> callback) {
        return getUpsellOptions(null, callback);
    }

    public PendingResult<List<Upsell>> getUpsellOptions(String serviceToken,
            DataCallback<List<Upsell>> callback) {
        if (serviceToken != null) {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            return makeWebServiceRequest(paramMap, Action.GET_UPSELLS,
                    callback);
        }
        return makeWebServiceRequest(Action.GET_UPSELLS, callback);
    }

    public PendingResult<Cart> addUpsell(Upsell upsell,
            DataCallback<Cart> callback) {
        return addUpsell(upsell, null, callback);
    }

    /**
     * Validation order is null upsell, empty id, then quantity ≤ 0; each failure is reported with
     * finish and null is returned, and no request is made.
     */
    public PendingResult<Cart> addUpsell(Upsell upsell, String serviceToken,
            DataCallback<Cart> callback) {
        PendingResult<Cart> retval = null;
        // Passing callback != null as callbackOnFail keeps notifyFailure from throwing when no
        // callback was supplied; the error is then silently dropped.
        if (upsell == null) {
            notifyFailure(new IllegalArgumentException(
                    "addUpsell() requires a non-null Upsell"), callback,
                    callback != null, true);
        } else if (Utils.isEmpty(upsell.getId())) {
            notifyFailure(new IllegalArgumentException(
                    "addUpsell() requires a valid Upsell id"), callback,
                    callback != null, true);
        } else if (upsell.getQuantity() <= 0) {
            notifyFailure(new IllegalArgumentException(
                    "addUpsell() requires a quantity > 0"), callback,
                    callback != null, true);
        } else {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.UPSELL_ID, upsell.getId());
            paramMap.put(ParameterKey.QUANTITY, upsell.getQuantity());
            if (serviceToken != null) {
                paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            }
            retval = makeWebServiceRequest(paramMap, Action.ADD_UPSELL,
                    callback);
        }
        return retval;
    }

    public PendingResult<Cart> deleteUpsell(Upsell upsell,
            DataCallback<Cart> callback) {
        return deleteUpsell(upsell, null, callback);
    }

    /**
     * Only a null upsell is rejected; no id or quantity checks are made here.
     */
    public PendingResult<Cart> deleteUpsell(Upsell upsell,
            String serviceToken, DataCallback<Cart> callback) {
        PendingResult<Cart> retval = null;
        if (upsell == null) {
            notifyFailure(new IllegalArgumentException(
                    "deleteUpsell() requires a non-null Upsell"), callback,
                    callback != null, true);

        } else {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            // The cart item id, not the upsell id, is sent under UPSELL_ID, because removal
            // targets the item already in the cart.
            paramMap.put(ParameterKey.UPSELL_ID, upsell.getCartItemId());
            if (serviceToken != null) {
                paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            }
            retval = makeWebServiceRequest(paramMap, Action.DELETE_UPSELL,
                    callback);
        }
        return retval;
    }

    public PendingResult<Cart> updateUpsells(List<Upsell> upsellsToRemove,
            List<Upsell> upsellsToAdd, DataCallback<Cart> callback) {
        return updateUpsells(upsellsToRemove, upsellsToAdd, null, callback);
    }

    /**
     * Fails only when both lists are null; when one is null it is still put in the map as a null
     * value.
     */
    public PendingResult<Cart> updateUpsells(List<Upsell> upsellsToRemove,
            List<Upsell> upsellsToAdd, String serviceToken,
            DataCallback<Cart> callback) {
        PendingResult<Cart> retval = null;
        if ((upsellsToAdd == null) && (upsellsToRemove == null)) {
            notifyFailure(new IllegalArgumentException(
                    "updateUpsells() there are no upsells to update"), callback,
                    callback != null, true);
        } else {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.UPSELLS_TO_ADD, upsellsToAdd);
            paramMap.put(ParameterKey.UPSELLS_TO_REMOVE, upsellsToRemove);
            if (serviceToken != null) {
                paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            }
            retval = makeWebServiceRequest(paramMap,
                    Action.UPDATE_UPSELL_QUANTITIES, callback);
        }
        return retval;
    }

    public PendingResult<List<PaymentMethod>> getPaymentOptions(
            DataCallback<List<PaymentMethod>> callback) {
        return getPaymentOptions(null, callback);
    }

    public PendingResult<List<PaymentMethod>> getPaymentOptions(
            String serviceToken, DataCallback<List<PaymentMethod>> callback) {
        if (serviceToken != null) {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            return makeWebServiceRequest(paramMap,
                    Action.GET_PAYMENT_OPTIONS, callback);
        }
        return makeWebServiceRequest(Action.GET_PAYMENT_OPTIONS, callback);
    }

    public PendingResult<Cart> setDeliveryOption(String deliveryOptionId,
            DataCallback<Cart> callback) {
        return setDeliveryOption(deliveryOptionId, null, callback);
    }

    public PendingResult<Cart> setDeliveryOption(String deliveryOptionId,
            String serviceToken, DataCallback<Cart> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.DELIVERY_ID, deliveryOptionId);
        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }
        return makeWebServiceRequest(paramMap, Action.SET_DELIVERY_OPTION,
                callback);
    }

    /**
     * The preference map comes from the caller's params object and is extended in place with the
     * current language before SET_LOCATION2 is sent.
     */
    public PendingResult<LocationResponse> setLocation(
            UserPrefParams preferenceParams,
            DataCallback<LocationResponse> callback) {
        Map<ParameterKey, Object> paramMap = preferenceParams.getParamMap();
        paramMap.put(ParameterKey.LANGUAGE, getLanguage());
        return makeWebServiceRequest(paramMap, Action.SET_LOCATION2, callback);
    }

    public PendingResult<Cart> setPaymentOption(Member member,
            PaymentMethod paymentOptionId, TAPCertificate tcert,
            double paymentAmount, boolean preGenerateCert, DataCallback<Cart> callback) {
        return setPaymentOption(member, paymentOptionId, tcert, paymentAmount,
                null, preGenerateCert, callback);
    }

    /**
     * Sends the method's id and amount; card CIN and certificate are added only when the method
     * has a card and preGenerateCert is true.
     */
    public PendingResult<Cart> setPaymentOption(Member member,
            PaymentMethod paymentOptionId, TAPCertificate tcert,
            double paymentAmount, String serviceToken, boolean preGenerateCert, DataCallback<Cart> callback) {
        logger.debug("setPaymentOption(), method=" + paymentOptionId);
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.PAYMENT_METHOD_ID, paymentOptionId.getId());
        paramMap.put(ParameterKey.AMOUNT, paymentAmount);
        PaymentCard card = paymentOptionId.getPaymentCard();
        logger.debug("setPaymentOption(), card=" + card);
        // Example: a method without a card, or with preGenerateCert false, is sent with just
        // PAYMENT_METHOD_ID and AMOUNT, and tcert is ignored.
        if (card != null && preGenerateCert) {
            paramMap.put(ParameterKey.CARD_CIN, paymentOptionId
                    .getPaymentCard().getCin());
            paramMap.put(ParameterKey.TAP_CERT, tcert);
        }
        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }
        return makeWebServiceRequest(paramMap, Action.SET_PAYMENT_OPTION,
                callback);
    }

    public PendingResult<Order> completePurchase(Event event,
            DataCallback<Order> callback) {
        return completePurchase(event, null, callback);
    }

    /**
     * When the event has no local id it is looked up by tap id; if that fails or finds nothing,
     * EVENT_ID is sent as null, and COMPLETE_PURCHASE stores the order under whatever id was sent.
     */
    public PendingResult<Order> completePurchase(Event event,
            String serviceToken, DataCallback<Order> callback) {

        String eventId = event.getId();
        // The local id is preferred because onSuccess links the returned order to the event
        // through this value.
        if (Utils.isEmpty(eventId)) {
            Event dbEvent = null;
            try {
                if (eventDAO != null) {
                    dbEvent = eventDAO.getEventByTapId(event.getTapId());
                }
                eventId = dbEvent == null ? null : dbEvent.getId();
            } catch (SQLException e) {
                logger.debug(
                        "completePurchase(), unable to getEventByTapId() for event:"
                                + event);
            }

        }

        // The request is made even when no id could be resolved; the lookup error is only logged.
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.EVENT_ID, eventId);
        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }

        return makeWebServiceRequest(paramMap, Action.COMPLETE_PURCHASE,
                callback);
    }

    public PendingResult<TAPCertificate> getCertificate(
            DataCallback<TAPCertificate> callback) {
        return makeWebServiceRequest(Action.GET_CERTIFICATE, callback);
    }

    public PendingResult<Cart> getCartDetails(DataCallback<Cart> callback) {
        return getCartDetails(null, callback);
    }

    public PendingResult<Cart> getCartDetails(String serviceToken,
            DataCallback<Cart> callback) {
        if (serviceToken != null) {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            return makeWebServiceRequest(paramMap, Action.GET_CART_DETAILS,
                    callback);
        }
        return makeWebServiceRequest(Action.GET_CART_DETAILS, callback);
    }

    /**
     * Rejects a null method or certificate without finishing the callback; the method's address
     * and payment card are dereferenced and must both be non-null.
     */
    public PendingResult<PaymentMethod> addPaymentMethod(
            PaymentMethod paymentMethod, TAPCertificate tapCert,
            String serviceToken, DataCallback<PaymentMethod> callback) {
        PendingResult<PaymentMethod> retval = null;
        if (paymentMethod == null) {
            notifyFailure(new IllegalArgumentException(
                    "addPaymentMethod() requires a non-null PaymentMethod parameter"),
                    callback, callback != null);
        } else if (tapCert == null) {
            notifyFailure(new IllegalArgumentException(
                    "addPaymentMethod() requires a non-null TAPCertificate parameter"),
                    callback, callback != null);
        } else {
            Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
            paramMap.put(ParameterKey.PAYMENT_TYPE, paymentMethod.getType()
                    .getPaymentCode());
            paramMap.put(ParameterKey.FNAME, paymentMethod.getFirstName());
            paramMap.put(ParameterKey.LNAME, paymentMethod.getLastName());
            paramMap.put(ParameterKey.HOME_PHONE,
                    paymentMethod.getHomePhone());
            // Address fields go out flat under separate keys; a null address throws a
            // NullPointerException to the caller before any request is made.
            Address address = paymentMethod.getAddress();

            paramMap.put(ParameterKey.ADDRESS_LINE1,
                    address.getStreetLine1());
            paramMap.put(ParameterKey.ADDRESS_LINE2,
                    address.getStreetLine2());
            paramMap.put(ParameterKey.CITY, address.getCity());
            paramMap.put(ParameterKey.REGION_ABBREV, address.getRegion());
            paramMap.put(ParameterKey.COUNTRY_ID, address.getCountryId());
            paramMap.put(ParameterKey.POSTCODE, address.getPostCode());

            PaymentCard card = paymentMethod.getPaymentCard();
            paramMap.put(ParameterKey.CARD_ISSUER, card.getIssuer());
            paramMap.put(ParameterKey.CARD_NUMBER, card.getNumber());

            paramMap.put(ParameterKey.TAP_CERT, tapCert);

            paramMap.put(ParameterKey.EXPIRE_MONTH,
                    card.getExpirationMonth());
            paramMap.put(ParameterKey.EXPIRE_YEAR, card.getExpirationYear());
            if (serviceToken != null) {
                paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
            }
            retval = makeWebServiceRequest(paramMap,
                    Action.ADD_METHOD_OF_PAYMENT, callback);
        }
        return retval;
    }

    /**
     * Unlike addPaymentMethod it sends the method id and no card number, issuer or certificate,
     * only the expiry fields from the card.
     */
    public PendingResult<PaymentMethod> updatePaymentMethod(
            PaymentMethod paymentMethod, String serviceToken,
            DataCallback<PaymentMethod> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.PAYMENT_METHOD_ID, paymentMethod.getId());
        paramMap.put(ParameterKey.FNAME, paymentMethod.getFirstName());
        paramMap.put(ParameterKey.LNAME, paymentMethod.getLastName());
        paramMap.put(ParameterKey.HOME_PHONE, paymentMethod.getHomePhone());

        Address address = paymentMethod.getAddress();
        paramMap.put(ParameterKey.ADDRESS_LINE1, address.getStreetLine1());
        paramMap.put(ParameterKey.ADDRESS_LINE2, address.getStreetLine2());
        paramMap.put(ParameterKey.CITY, address.getCity());
        paramMap.put(ParameterKey.REGION_ABBREV, address.getRegion());
        paramMap.put(ParameterKey.COUNTRY_ID, address.getCountryId());
        paramMap.put(ParameterKey.POSTCODE, address.getPostCode());

        PaymentCard card = paymentMethod.getPaymentCard();
        paramMap.put(ParameterKey.EXPIRE_MONTH, card.getExpirationMonth());
        paramMap.put(ParameterKey.EXPIRE_YEAR, card.getExpirationYear());
        paramMap.put(ParameterKey.PAYMENT_TYPE, paymentMethod.getType()
                .getPaymentCode());
        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }
        return makeWebServiceRequest(paramMap,
                Action.UPDATE_METHOD_OF_PAYMENT, callback);
    }

    /**
     * Deletes a stored method of payment, with no token overload; deleteCartPaymentMethod below
     * instead removes it from the cart with DELETE_CART_PAYMENT.
     */
    public PendingResult<Boolean> deletePaymentMethod(
            PaymentMethod paymentMethod, DataCallback<Boolean> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.PAYMENT_METHOD_ID, paymentMethod.getId());
        return makeWebServiceRequest(paramMap,
                Action.DELETE_METHOD_OF_PAYMENT, callback);
    }

    public PendingResult<Boolean> deleteCartPaymentMethod(
            PaymentMethod paymentMethod, DataCallback<Boolean> callback) {
        return deleteCartPaymentMethod(paymentMethod, null, callback);
    }

    public PendingResult<Boolean> deleteCartPaymentMethod(
            PaymentMethod paymentMethod, String serviceToken,
            DataCallback<Boolean> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.PAYMENT_METHOD_ID, paymentMethod.getId());
        if (serviceToken != null) {
            paramMap.put(ParameterKey.SERVICE_TOKEN, serviceToken);
        }
        return makeWebServiceRequest(paramMap, Action.DELETE_CART_PAYMENT,
                callback);
    }

    /**
     * Requires a callback; reports stored set lists when the artist has a local id, then always
     * asks the server, and GET_ARTIST_SET_LISTS upserts the answer and re-reads the complete list
     * for the artist.
     */
    public PendingResult<List<SetList>> getArtistSetLists(Artist artist,
            DataCallback<List<SetList>> callback) {

        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        // The tap id is used unless it is empty or "0" after trimming; example: " 0 " trims to
        // "0", so the MusicBrainz id is sent under MUSICBRAINZ_ID instead of ARTIST_ID.
        String artistId = artist.getTapId();
        boolean ticketMasterId = !Utils.isEmpty(artistId)
                && !artistId.trim().equals("0");
        if (!ticketMasterId) {
            artistId = artist.getMusicBrainzId();
        }

        logger.debug("getArtistSetLists getting setlists for artist:" + artist);

        // Artists without a local id have no stored set lists, so the database is skipped and only
        // the web service answer is delivered.
        if (!Utils.isEmpty(artist.getId())) {
            try {
                logger.debug("getArtistSetLists about to query the db for setlists for artist:"
                        + artist);
                List<SetList> dbSetLists = artistDAO
                        .getSetListsForArtist(artist);
                if (!Utils.isEmpty(dbSetLists)) {
                    logger.debug("getArtistSetLists got query result for artist, calling back...."
                            + dbSetLists.size() + " setlists found.");
                    notifySuccess(callback, dbSetLists);
                }
            } catch (SQLException sqle) {
                logger.debug("getArtistSetLists failed because of SQLException:"
                        + sqle.getMessage());
            }

            logger.debug("getArtistSetLists about to request setlists from web service for artist:"
                    + artist + "  id=" + artistId);
        }
        // ARTIST rides along so onSuccess can attach the downloaded set lists to the same artist
        // and re-query them.
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ticketMasterId ? ParameterKey.ARTIST_ID
                : ParameterKey.MUSICBRAINZ_ID, artistId);
        paramMap.put(ParameterKey.ARTIST, artist);
        return makeWebServiceRequest(paramMap, Action.GET_ARTIST_SET_LISTS,
                callback, true);
    }

    /**
     * Requires a callback; stored videos are reported first, then the server is always asked, and
     * GET_ARTIST_VIDEO_LIST reports the server list before upserting each video.
     */
    public PendingResult<List<Video>> getArtistVideoList(Artist artist,
                                                         DataCallback<List<Video>> callback) {

        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }
        List<Video> videoList = null;

        try {
            logger.debug("getArtistVideoList about to query the db for setlists for artist");

            videoList = artistDAO.getArtistVideos(artist);
            if (videoList != null) {
                logger.debug("getArtistVideoList got query result for artist, calling back...."
                        + videoList.size() + " list found.");
                notifySuccess(callback, videoList);
            }
        } catch (SQLException sqle) {
            logger.debug("getArtistVideoList failed because of SQLException:"
                    + sqle.getMessage());
        }

        logger.debug("getArtistVideoList about to request setlists from web service for artist");

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.ARTIST_ID, artist.getTapId());

        return makeWebServiceRequest(paramMap, Action.GET_ARTIST_VIDEO_LIST,
                callback, true);
    }

    /**
     * Requires a callback; serves a cached set list only if it has songs and is younger than
     * RECENT_DATA_THRESHOLD, otherwise asks the server.
     */
    public PendingResult<SetList> getSetListDetail(String setlistId,
            DataCallback<SetList> callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        SetList dbSetList = null;
        boolean getWebServiceUpdate = true;
        try {
            // Songs are loaded separately and attached, because the set-list row alone does not
            // carry them.
            dbSetList = artistDAO.getSetListDetail(setlistId);
            if (dbSetList != null) {
                List<Song> dbSongs = artistDAO.getSetListSongs(dbSetList
                        .getId());
                dbSetList.setSongs(dbSongs);

                // A stored set list with zero songs is treated as absent: nothing is reported and
                // the failure of the refresh will be reported too.
                int dbSetListSongCount = dbSongs == null ? 0 : dbSongs.size();
                if (dbSetListSongCount > 0) {
                    notifySuccess(callback, dbSetList);
                } else {
                    dbSetList = null;
                }
            }

            // If the query throws, the flag keeps its initial true and the request is made.
            getWebServiceUpdate = dbSetList == null
                    || System.currentTimeMillis() - dbSetList.getLastModified() > RECENT_DATA_THRESHOLD;
        } catch (SQLException sqle) {
            logger.debug("getSetListDetail failed because of SQLException:"
                    + sqle.getMessage());
        }
        if (!getWebServiceUpdate) {

            return null;
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.SETLIST_ID, setlistId);
        return makeWebServiceRequest(paramMap, Action.GET_SET_LIST_DETAIL,
                callback, dbSetList == null);
    }

    /**
     * A non-null alphaIndex selects the single-index query, otherwise the letters array is used;
     * both values are sent so onSuccess can repeat the same choice after upserting.
     */
    public PendingResult<List<Artist>> getArtistForAlphaIndex(
            String alphaIndex, String[] letters, DataCallback<List<Artist>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        List<Artist> artistlist = null;
        try {
            if (alphaIndex != null) {
                artistlist = artistDAO.getArtistsByAlphaIndex(alphaIndex);
            } else {
                artistlist = artistDAO.getArtistsByOtherIndex(letters);
            }
            if (artistlist != null) {
                notifySuccess(callback, artistlist);
            }
        } catch (SQLException sqle) {
            logger.debug("getArtistForAlphaIndex failed because of SQLException:"
                    + sqle.getMessage());
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.ARTIST_ALPHA_INDEX, alphaIndex);
        paramMap.put(ParameterKey.ARTIST_ALPHA_LETTERS, letters);

        return makeWebServiceRequest(paramMap,
                Action.GET_ALPHA_INDEXED_ARTISTS, callback,
                artistlist == null);
    }

    /**
     * Requires a callback; stored messages are reported unfinished, and the flag decides whether
     * the server is asked, in which case synchInbox merges the server list into the database.
     */
    public PendingResult<List<Message>> getInboxMessages(
            DataCallback<List<Message>> callback, boolean makeWebServiceRequest) {
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        List<Message> dbMessages = null;
        try {
            logger.debug("getInboxMessages about to query the db for inbox messages");
            dbMessages = messageDAO.getAllMessages();
            logger.debug("getInboxMessages finished querying the db for inbox messages, messages="
                    + dbMessages);
            if (dbMessages != null) {
                notifySuccess(callback, dbMessages);
            }

            logger.debug("getInboxMessages read to call web service");
        } catch (SQLException sqle) {
            logger.debug("getInboxMessages failed because of SQLException:"
                    + sqle.getMessage());
        }

        PendingResult<List<Message>> retval = null;
        // When no request is made, null is returned and the callback never gets onFinish from this
        // call.
        if (makeWebServiceRequest) {
            logger.debug("getInboxMessages about to request messages from web service");

            retval = makeWebServiceRequest(null, Action.GET_INBOX_MESSAGES,
                    callback, dbMessages == null);
        }

        return retval;
    }

    /**
     * Requires a callback; remote only, sending user id, device and OS type.
     */
    public PendingResult<String> registerIAS(String userId, String device,
            String deviceType, DataCallback<String> callback) {
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.IAS_USER_ID, userId);
        paramMap.put(ParameterKey.DEVICE, device);
        paramMap.put(ParameterKey.OS, deviceType);

        return makeWebServiceRequest(paramMap, Action.REGISTER_IAS, callback,
                true);
    }

    /**
     * The message file path is sent under MESSAGE_ID; GET_MESSAGE_DETAIL reports the server
     * message and then copies its content into the stored row.
     */
    public PendingResult<Message> getMessageDetail(String messageFilePath,
            DataCallback<Message> callback) {
        logger.debug("getMessageDetail, messageFilePath=" + messageFilePath);
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.MESSAGE_ID, messageFilePath);
        return makeWebServiceRequest(paramMap, Action.GET_MESSAGE_DETAIL,
                callback, true);
    }

    /**
     * Marks the local row first and then always sends UPDATE_MESSAGE, even when the local update
     * failed; the callback may be null.
     */
    public PendingResult<Boolean> markMessageAsRead(Message message,
            DataCallback<Boolean> callback) {
        logger.debug("markMessageAsRead, " + message);
        try {
            messageDAO.markAsRead(message);
        } catch (SQLException sqle) {
            logger.debug("unable to markMessageAsRead, because of exception: "
                    + sqle);
        }
        return updateMessage(message, Message.ActionType.MARK_AS_READ, callback);
    }

    public PendingResult<Boolean> deleteMessage(Message message,
            DataCallback<Boolean> callback) {
        logger.debug("deleteMessage, message=" + message);
        try {
            messageDAO.deleteMessage(message);
        } catch (SQLException sqle) {
            logger.debug("unable to deleteMessage, because of exception: "
                    + sqle);
        }
        return updateMessage(message, Message.ActionType.DELETE, callback);
    }

    /**
     * Deletes the whole batch locally in one call, then sends one UPDATE_MESSAGE per message;
     * returns the last PendingResult, or null for an empty collection.
     */
    public PendingResult<Boolean> deleteMessages(Collection<Message> messages,
            DataCallback<Boolean> callback) {
        logger.debug("deleteMessages, messages=" + messages);
        try {
            messageDAO.deleteMessages(messages);
        } catch (SQLException sqle) {
            logger.debug("unable to deleteMessage, because of exception: "
                    + sqle);
        }
        PendingResult<Boolean> retval = null;
        // Each request goes through the default branch of onSuccess, so a non-null callback can
        // receive one onSuccess and onFinish per message.
        Iterator<Message> it = messages.iterator();
        while (it.hasNext()) {
            retval = updateMessage(it.next(), Message.ActionType.DELETE, callback);
        }
        return retval;
    }

    /**
     * callbackOnFail is false so synchInbox can pass a null callback without notifyFailure
     * throwing; server failures then only finish a non-null callback.
     */
    private PendingResult<Boolean> updateMessage(Message message,
            Message.ActionType action, DataCallback<Boolean> callback) {
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.MESSAGE_ID, message.getServerId());
        paramMap.put(ParameterKey.ACTION, action);

        return makeWebServiceRequest(paramMap, Action.UPDATE_MESSAGE,
                callback, false);
    }

    /**
     * Local only: reports true with finish on success and a failure with finish on SQLException; a
     * null callback is not accepted on the failure path.
     */
    public PendingResult<Boolean> clearMessageNotifications(
            DataCallback<Boolean> callback) {
        logger.debug("clearMessageNotifications");
        try {
            messageDAO.clearNotifications();
            notifySuccess(callback, true, true);
        } catch (SQLException sqle) {
            logger.debug("unable to clearMessageNotifications, because of exception: "
                    + sqle);
            notifyFailure(sqle, callback, true, true);
        }

        return null;
    }

    /**
     * Remote only; sends the event tap id, order id and the member's email as USERNAME.
     */
    public PendingResult<Boolean> sendPurchaseMessage(Member member,
            String eventTapId, Order order, DataCallback<Boolean> callback) {
        if (member == null) {
            notifyFailure(
                    new IllegalArgumentException(
                            "sendPurchaseMessage() requires a non-null Member parameter"),
                    callback, callback != null);
        }
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.EVENT_ID, eventTapId);
        paramMap.put(ParameterKey.ORDER_ID, order.getId());
        paramMap.put(ParameterKey.USERNAME, member.getEmail());

        return makeWebServiceRequest(paramMap, Action.SEND_PURCHASE_MESSAGE,
                callback, true);
    }

    /**
     * Both checks report with callbackOnFail = callback != null, so a missing callback is a silent
     * no-op and a missing registration id reaches onFailure without finish.
     */
    public PendingResult<Boolean> sendC2DMRegistrationId(String userId,
            String c2dmRegistrationId, boolean enabled,
            DataCallback<Boolean> callback) {
        if (callback == null) {
            notifyFailure(new IllegalArgumentException(
                    "sendC2DMRegistrationId() requires a callback"), callback,
                    callback != null);
            return null;
        }
        if (c2dmRegistrationId == null) {
            notifyFailure(new IllegalArgumentException(
                    "sendC2DMRegistrationId() requires a registrationId"),
                    callback, callback != null);
            return null;
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.IAS_USER_ID, userId);
        paramMap.put(ParameterKey.C2DM_DEVICE_TOKEN, c2dmRegistrationId);
        paramMap.put(ParameterKey.PNS_ENABLED, enabled);

        return makeWebServiceRequest(paramMap,
                Action.SEND_C2DM_REGISTRATION_ID, callback, true);
    }

    /*
     * fetch event detail from s3
     */
    public PendingResult<Event> getS3EventDetails(String eventId,
            DataCallback<Event> callback) {
        // Requires a callback; a stored event is reported with its artists and the headliner's
        // set-list count, then GET_S3_EVENT_DETAIL is always requested and merged with the local
        // row in onSuccess.
        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        try {
            logger.debug("getS3EventDetails about to query the db for event with tap id:"
                    + eventId);
            Event event = eventDAO.getEventByTapId(eventId);

            if (event != null) {
                logger.debug("getS3EventDetails got query result for event, calling back...."
                        + event.getTitle());

                List<Artist> artists = artistDAO.getArtistsForEvent(event
                        .getId());
                event.setArtists(artists);
                // Only the headliner's set lists are counted; an event without a headliner keeps
                // whatever set-list count it already had.
                Artist headliner = event.getHeadlinerArtist();
                if (headliner != null) {
                    List<SetList> setLists = artistDAO
                            .getSetListsForArtist(headliner);
                    event.setSetListCount(setLists == null ? 0 : setLists
                            .size());
                }

                notifySuccess(callback, event);
            }
        } catch (Exception e) {
            logger.debug("getS3EventDetails failed because of Exception:"
                    + e.getMessage());
            Utils.logStackTrace("DataManager.getS3EventDetails()", e);
        }

        logger.debug("getS3EventDetails about to request event details from web service for event with tap id:"
                + eventId);
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.EVENT_ID, eventId);

        return makeWebServiceRequest(paramMap, Action.GET_S3_EVENT_DETAIL,
                callback, true);
    }

    /**
     * Requires a callback; a null event is reported as a failure without finish, stored tickets
     * are reported unfinished, and then the server is asked for the tickets of the event's orders.
     */
    public PendingResult<List<PurchasedTicket>> getPurchasedTickets(
            Event event, String userName,
            DataCallback<List<PurchasedTicket>> callback) {

        if (callback == null) {
            throw new IllegalArgumentException(
                    "getPurchasedTickets() Callback cannot be null.");
        }
        if (event == null) {
            notifyFailure(new IllegalArgumentException(
                    "getPurchasedTickets: Event cannot be null."), callback,
                    true);
            return null;
        }

        List<PurchasedTicket> dbPurchasedTickets = null;
        try {
            logger.debug("getPurchasedTickets about to query the db for purchased tickets for event:"
                    + event);
            dbPurchasedTickets = eventDAO
                    .getPurchasedTickets(event, userName);
            if (dbPurchasedTickets != null) {
                logger.debug("getPurchasedTickets got query result for tickets, calling back....");
                notifySuccess(callback, dbPurchasedTickets);
            }
        } catch (Exception e) {
            logger.debug("getPurchasedTickets failed because of Exception:"
                    + e.getMessage());
            Utils.logStackTrace("DataManager.getPurchasedTickets()", e);
        }

        logger.debug("getPurchasedTickets about to request purchased tickets from web service for event:"
                + event);
        // Orders already on the event are preferred; only when there are none are they read from
        // the database, and a database error there ends the call with a failure and finish.
        List<Order> eventOrders = event.getOrders();
        if (Utils.isEmpty(eventOrders)) {
            try {
                eventOrders = eventDAO.getOrdersForEvent(event, userName);
            } catch (SQLException sqle) {
                logger.debug("getPurchasedTickets failed while getting orders from db because of Exception:"
                        + sqle.getMessage());
                Utils.logStackTrace("DataManager.getPurchasedTickets()", sqle);
                // The error reaches onFailure only when no stored tickets were reported, so a
                // caller already showing tickets just receives onFinish.
                notifyFailure(
                        new IllegalArgumentException(
                                "getPurchasedTickets: Event orders cannot be found."),
                        callback, dbPurchasedTickets == null, true);
                return null;
            }
        }
        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.ORDERS, eventOrders);
        paramMap.put(ParameterKey.EVENT_ID, event.getTapId());
        paramMap.put(ParameterKey.EVENT, event);

        return makeWebServiceRequest(paramMap, Action.GET_PURCHASED_TICKETS,
                callback, dbPurchasedTickets == null);
    }

    /**
     * Merges the server inbox into the database: an empty local table gets every server message
     * inserted, otherwise each server message is compared with the local copy by server id.
     */
    private void synchInbox(List<Message> messageListS3,
            DataCallback<List<Message>> callback) {
        if (messageListS3 == null) {
            return;
        }

        try {
            Map<String, Message> messageMapDB = messageDAO.getMessageIdMap();
            // Shortcut for the first download: everything is inserted and the full list is
            // reported with finish.
            if (messageMapDB != null && messageMapDB.size() < 1) {
                messageDAO.insertMessages(messageListS3);
                notifySuccess(callback, messageDAO.getAllMessages(), true);
            } else {
                List<Message> messagesToUpdateInDB = new ArrayList<Message>();
                List<Message> messagesToInsertInDB = new ArrayList<Message>();
                List<Message> messagesToDeleteOnServer = new ArrayList<Message>();
                List<Message> messagesToMarkAsReadOnServer = new ArrayList<Message>();
                Iterator<Message> it = messageListS3.iterator();
                while (it.hasNext()) {
                    Message serverMsg = it.next();
                    String key = serverMsg.getServerId();
                    // Server messages without an id cannot be matched and are skipped entirely.
                    if (Utils.isEmpty(key)) {
                        continue;
                    }

                    Message dbMsg = messageMapDB.get(key);
                    if (dbMsg == null) {
                        messagesToInsertInDB.add(serverMsg);
                    } else if (dbMsg != null) {
                        // Local state wins for delete and read: example, local copy read and
                        // server copy unread sends a mark-as-read to the server; a local delete
                        // takes precedence over a read flag, and only when neither applies is
                        // changed server data copied into the database.
                        if (dbMsg.isDeleted() && !serverMsg.isDeleted()) {
                            messagesToDeleteOnServer.add(dbMsg);
                        } else if (dbMsg.isRead() && !serverMsg.isRead()) {
                            messagesToMarkAsReadOnServer.add(dbMsg);
                        } else if (Message.messageDataChanged(serverMsg, dbMsg)) {
                            messagesToUpdateInDB.add(serverMsg);
                        }
                    }
                }

                // Database writes and the report to the callback happen before the server updates,
                // which are sent with a null callback and therefore report nothing back.
                messageDAO.insertMessages(messagesToInsertInDB);
                messageDAO.updateMessages(messagesToUpdateInDB);
                notifySuccess(callback, messageDAO.getAllMessages());

                it = messagesToDeleteOnServer.iterator();
                while (it.hasNext()) {
                    Message msg = it.next();
                    deleteMessage(msg, null);
                }
                it = messagesToMarkAsReadOnServer.iterator();
                while (it.hasNext()) {
                    Message msg = it.next();
                    markMessageAsRead(msg, null);
                }
            }
        } catch (SQLException e) {
            logger.debug("synchInbox had SQLException:" + e.getMessage());
        }
    }

    /**
     * Local only: the user's events are delivered with finish, or a database failure is reported
     * without finish.
     */
    public PendingResult<AdapterListEvent> getMyEvents(String userName,
            DataCallback<AdapterListEvent> callback) {

        try {
            logger.debug("getMyEvents about to query the db for my events");
            AdapterListEvent dbEvents = eventDAO.getMyEvents(userName);
            logger.debug("getMyEvents finished querying the db for my events, events="
                    + dbEvents);
            notifySuccess(callback, dbEvents, true);
        } catch (SQLException sqle) {
            logger.debug("getMyEvents failed because of SQLException:"
                    + sqle.getMessage());
            notifyFailure(sqle, callback, true);
        }

        return null;
    }

    private PendingResult<AdapterListEvent> getMyEventsFromServer(
            String userName, DataCallback<AdapterListEvent> callback,
            boolean returnData) {
        logger.debug("getMyEventsFromServer");

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.USERNAME, userName);
        paramMap.put(ParameterKey.ARCHIVED, true);
        // put flag in our params for looking up history
        paramMap.put(ParameterKey.RETURN_DATA, returnData);
        // Throttles order-history downloads: example, a matching success 4 minutes ago gives delta
        // 240000, between 0 and 600000, so only onFinish is sent; a delta of 0 or less always
        // makes the request.
        long delta = webServiceRequestHistory.getLastSuccessTimeDelta(
                paramMap, Action.GET_ORDER_HISTORY);
        logger.debug("getMyEventsFromServer delta=" + delta);
        if (delta > 0 && delta < RECENT_DATA_THRESHOLD) {
            notifyFinished(callback);
            return null;
        }

        logger.debug("getMyEventsFromServer about to request events from web service");
        return makeWebServiceRequest(paramMap, Action.GET_ORDER_HISTORY,
                callback, true);
    }

    private PendingResult<AdapterListEvent> getMyEventsFromServer(
            String userName, DataCallback<AdapterListEvent> callback) {
        return getMyEventsFromServer(userName, callback, true);
    }

    /**
     * Requires a callback; remote only, sending the settings file name.
     */
    public PendingResult<AppSettings> getAppSettings(String appSettingS3URI,
            DataCallback<AppSettings> callback) {

        if (callback == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + ": Callback cannot be null.");
        }

        Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.FILENAME, appSettingS3URI);

        return makeWebServiceRequest(paramMap, Action.GET_APP_SETTINGS,
                callback);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Locations section
    public PendingResult<List<LocationSearch>> getAllLocationSearch(
            DataCallback<List<LocationSearch>> callback) {
        // Local only; a null result becomes an empty list delivered with finish, and a failure is
        // reported without finish.
        try {
            List<LocationSearch> locations = locationSearchDAO
                    .getAllLocationSearch();
            notifySuccess(callback, locations == null ? new ArrayList<LocationSearch>()
                    : locations, true);
        } catch (SQLException e) {
            notifyFailure(e, callback, true);
        }
        return null;
    }

    /**
     * The location search methods below are local only, report the DAO result without onFinish,
     * and on SQLException only print a stack trace so the callback gets no call.
     */
    public PendingResult<Boolean> insertLocationSearch(
            DataCallback<Boolean> callback, LocationSearch locationSearch) {
        logger.info("insertLocationSearch:"
                + locationSearch.getFormattedAddress());
        try {
            notifySuccess(callback,
                    locationSearchDAO.insertLocationSearch(locationSearch));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingResult<Boolean> upsertLocationSearch(
            DataCallback<Boolean> callback, LocationSearch locationSearch) {
        logger.info("upsertLocationSearch:"
                + locationSearch.getFormattedAddress());
        try {
            notifySuccess(callback,
                    locationSearchDAO.upsertLocationSearch(locationSearch));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingResult<Boolean> isLocationExist(DataCallback<Boolean> callback,
            LocationSearch locationSearch) {
        try {
            notifySuccess(callback,
                    locationSearchDAO.isLocationSearchExist(locationSearch));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two overloads look a location up either by city, state and country or by coordinates; both
     * report whatever the DAO returns, including null.
     */
    public PendingResult<LocationSearch> getLocationSearch(
            DataCallback<LocationSearch> callback, String city, String state,
            String country) {
        try {
            LocationSearch location = locationSearchDAO.getLocationSearch(city,
                    state, country);
            notifySuccess(callback, location);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PendingResult<LocationSearch> getLocationSearch(
            DataCallback<LocationSearch> callback, double latitude,
            double longitude) {
        try {
            LocationSearch location = locationSearchDAO.getLocationSearch(
                    latitude, longitude);
            notifySuccess(callback, location);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    // //////////////////////////////////////////////////////////////////////////

    public PendingResult<String> verifyCaptcha(Captcha captcha, DataCallback<String> cb) {
        // Validation order is null captcha, empty id, empty solution; each fails with finish, and
        // callbackOnFail true means a null callback makes notifyFailure throw.
        if (captcha == null) {
            notifyFailure(new IllegalArgumentException("Captcha is null"), cb, true, true);
            return null;
        }
        if (Utils.isEmpty(captcha.getId())) {
            notifyFailure(new IllegalArgumentException("Captcha id is empty"), cb, true, true);
            return null;
        }
        if (Utils.isEmpty(captcha.getSolution())) {
            notifyFailure(new IllegalArgumentException("Captcha solution is empty"), cb, true, true);
            return null;
        }
        final Map<ParameterKey, Object> paramMap = new HashMap<ParameterKey, Object>();
        paramMap.put(ParameterKey.CAPTCHA_ID, captcha.getId());
        paramMap.put(ParameterKey.CAPTCHA_SOLUTION, captcha.getSolution());

        return makeWebServiceRequest(paramMap, Action.VERIFY_CAPTCHA, cb, true);
    }

    /**
     * The two short overloads always report failures to the callback by passing callbackOnFail
     * true.
     */
    private <T> PendingResult<T> makeWebServiceRequest(Action action,
            DataCallback<T> callback) {
        return makeWebServiceRequest(null, action, callback, true);
    }

    private <T> PendingResult<T> makeWebServiceRequest(
            Map<ParameterKey, Object> paramMap, Action action,
            DataCallback<T> callback) {
        return makeWebServiceRequest(paramMap, action, callback, true);
    }

    /**
     * make web service requests asynchronously.
     */
    private <T> PendingResult<T> makeWebServiceRequest(
            final Map<ParameterKey, Object> paramMap, Action action,
            DataCallback<T> callback, final boolean callbackOnFail) {

        // Flow: refuse when offline, obtain a WSInterface, start the call with all DAOs, queue the
        // future for polling, then tell the callback the remote call is starting.
        logger.debug("makeWebServiceRequest() action=" + action + ", connected="
                + connected);

        // if there is no network connection, do not attempt to make any remote
        // calls.
        if (!connected) {
            // The offline failure is delivered with finish and tagged with an error code; nothing
            // is queued and null is returned.
            DataOperationException failure = new DataOperationException(
                    "Unable to make web service request(" + action
                            + "), no network connection available.");
            failure.setErrorCode("android_4000");
            notifyFailure(failure, callback, callbackOnFail, true);
            return null;
        }

        Progress progress = null;
        try {
            WSInterface ws = getWebService(action);
            // The DAOs are passed in so the web service layer can read local data it needs while
            // building or parsing the request.
            final Future<T> future = ws.makeAPICall(action, paramMap, callback,
                    eventDAO, venueDAO, artistDAO, favoriteDAO, categoryDAO);
            // The job is queued before onProgress is sent, so on the listener thread a fast result
            // can reach onSuccess before the callback hears about progress.
            listen(future, callback, action, paramMap, callbackOnFail);
            progress = Progress.STARTING_REMOTE_CALL;
            if (callback != null) {
                callback.onProgress(progress);
            }
            return toPendingResult(future);
        } catch (DataOperationException e) {
            // Finish is sent only when the exception came before progress was set, since a started
            // call will finish through the poller instead.
            notifyFailure(e, callback, callbackOnFail,
                    progress != Progress.STARTING_REMOTE_CALL);

            if (callback != null && progress != null) {
                callback.onProgress(progress);
            }

            return null;
        }
    }

    /**
     * Central failure path: onFailure is called only when callbackOnFail is true, while onFinish
     * can be sent to a non-null callback independently of it.
     */
    private <T> void notifyFailure(Throwable t, DataCallback<T> callback,
            boolean callbackOnFail, boolean notifyFinish) {
        logger.debug("notifyFailure(), callbackOnFail=" + callbackOnFail
                + ", finished=" + notifyFinish + ", callback=" + callback);
        // A required failure report without a callback is a programming error and throws instead
        // of being dropped.
        if (callbackOnFail && callback == null) {
            throw new IllegalArgumentException(
                    "notifyFailure() requires a non-null callback parameter when callbackOnFail="
                            + callbackOnFail);
        }

        if (callbackOnFail) {
            callback.onFailure(t);
        }
        if (notifyFinish) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Shorthand that reports the failure but leaves the callback unfinished.
     */
    private <T> void notifyFailure(Throwable t, DataCallback<T> callback,
            boolean callbackOnFail) {
        notifyFailure(t, callback, callbackOnFail, false);
    }

    private <T> void notifyFinished(DataCallback<T> callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A null callback is ignored; onFinish always comes after onSuccess when requested.
     */
    private <T> void notifySuccess(DataCallback<T> callback, T result,
            boolean notifyFinish) {
        if (callback != null) {
            logger.debug("fav onSuccess result=" + result + ", callback="
                    + callback);
            callback.onSuccess(result);
            if (notifyFinish) {
                callback.onFinish();
            }
        }
    }

    private <T> void notifySuccess(DataCallback<T> callback, T result) {
        notifySuccess(callback, result, false);
    }

    /**
     * Each remote request queues one job and submits one new poller; because the executor has a
     * single thread, later pollers often find the queue already drained and return at once.
     */
    private <T> void listen(final Future<T> future,
            final DataCallback<T> callback, Action action,
            Map<ParameterKey, Object> paramMap, boolean callBackOnFail) {
        PendingJob<T> job = new PendingJob<T>(future, callback, action,
                paramMap, callBackOnFail);
        // Created on first use rather than at construction, so shutDown must tolerate a null
        // queue.
        if (pendingJobs == null) {
            pendingJobs = new ConcurrentLinkedQueue<PendingJob>();
        }
        pendingJobs.add(job);
        WSResponsePoller poller = new WSResponsePoller();
        webServiceListener.submit(poller);
    }

    private <T> void listen(final Future<T> future,
            final DataCallback<T> callback, Action action,
            Map<ParameterKey, Object> paramMap) {
        listen(future, callback, action, paramMap, true);
    }

    /**
     * Polls every pending future repeatedly, yielding between passes, until the queue is empty
     * rather than blocking on any single future.
     */
    private class WSResponsePoller implements Runnable {
        @Override
        public void run() {
            // Jobs added while this loop runs are picked up on the next pass, so a single poller
            // can serve many requests.
            while (pendingJobs.size() > 0) {
                processQueue();
                Thread.yield();
            }
        }

        /**
         * Walks the queue once and delivers each future that has completed; unfinished futures
         * stay queued for the next pass.
         */
        private void processQueue() {
            Iterator<PendingJob> it = pendingJobs.iterator();
            while (it.hasNext()) {
                PendingJob job = it.next();
                final Future future = job.getFuture();
                if (future.isCancelled()) {
                    it.remove();
                }
                // The job is removed before its result is processed, so a callback that starts a
                // new request does not see this job again.
                if (future.isDone()) {
                    it.remove();
                    Object result;
                    try {
                        result = future.get();
                        // Only non-null results count as success and go into the request history;
                        // a null result becomes a "null_error" failure.
                        if (result != null) {
                            webServiceRequestHistory.add(job);
                            onSuccess(result, job);
                        } else {
                            DataOperationException failure = new DataOperationException(
                                    "null_error");
                            failure.setErrorCode("null_error");
                            onFailure(failure, job);
                        }
                    } catch (InterruptedException ie) {
                        onFailure(ie, job);
                    } catch (ExecutionException ee) {
                        // The cause, not the wrapper, is handed on so that onFailure can inspect
                        // the real error, for example for date-time discrepancy detection.
                        onFailure(ee.getCause(), job);
                    }
                }
            }
        }

    }

    /**
     * Logs each parameter key and value at debug level; used for the venue requests before they
     * are sent.
     */
    private static void debugParams(Map<ParameterKey, ?> params) {
        Iterator<?> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            logger.debug("key=" + mapEntry.getKey() + " value="
                    + mapEntry.getValue());
        }
    }

    /**
     * Persists and reports a web service result according to the job's action; any exception in a
     * branch is reported with finish using the job's callbackOnFail setting.
     */
    private void onSuccess(Object result, PendingJob job) {

        logger.debug(job.getAction() + " onSuccess, result=" + result);

        final DataCallback callback = job.getCallback();
        // Written by some branches to decide whether the callback is finished together with the
        // success report.
        boolean finished = true;
        try {
            switch (job.getAction()) {

                // Second stage of order-history loading: the detail list is stored, and
                // RETURN_DATA in the reused map decides whether the refreshed my-events list is
                // delivered or the callback is only finished.
                case GET_S3_ALL_EVENTS_DETAIL: {
                    Map<ParameterKey, Object> PM = job.getParamMap();
                    List<Event> eventList = (List<Event>) result;
                    eventDAO.updateEvents(eventList, venueDAO);
                    // RETURN_DATA may be absent when this action was started some other way, in
                    // which case no data is returned.
                    boolean returnData = PM
                            .containsKey(ParameterKey.RETURN_DATA)
                            && (Boolean) PM.get(ParameterKey.RETURN_DATA);
                    logger.debug(job.getAction() + " returnData=" + returnData);
                    if (returnData) {
                        String userName = (String) PM
                                .get(ParameterKey.USERNAME);
                        AdapterListEvent eventListAdapter = eventDAO
                                .getMyEvents(userName);
                        finished = true;
                        notifySuccess(callback, eventListAdapter, finished);
                    } else {
                        notifyFinished(callback);
                    }
                }
                    break;

                // Both detail actions share this handling: the server event is completed from the
                // stored row, upserted, and delivered with finish.
                case GET_S3_EVENT_DETAIL:
                case GET_TAP_EVENT_DETAIL: {
                    Event event = (Event) result;
                    event.refreshArtistNames();
                    event.refreshSearchSummary();
                    Event dbEvent = null;
                    // Dates are copied from the database only when the server sent neither a start
                    // date nor date text; the looked-up row is kept so the image check below can
                    // reuse it.
                    if (eventDAO != null && event.getStartDate() == null
                            && Utils.isEmpty(event.getEventDateText())) {
                        dbEvent = eventDAO.getEventByTapId(event.getTapId());
                        if (dbEvent != null) {
                            event.setStartDate(dbEvent.getStartDate());
                            event.setEndDate(dbEvent.getEndDate());
                            event.setEventDateText(dbEvent
                                    .getEventDateText());
                        }
                    }
                    // An empty or default category image is replaced by the stored image URL,
                    // fetching the row only if it was not loaded above.
                    if (Utils.isEmpty(event.getImageURL())
                            || CategoryImageHelper.isDefaultImageUrl(event
                                    .getImageURL())) {
                        if (eventDAO != null && dbEvent == null) {
                            dbEvent = eventDAO.getEventByTapId(event
                                    .getTapId());
                        }
                        if (dbEvent != null) {
                            event.setImageURL(dbEvent.getImageURL());
                        }
                    }
                    // After the upsert the event carries its local row id as a string, so later
                    // local calls can use it.
                    if (eventDAO != null) {
                        long lastRowID = eventDAO.upsertEvent(event,
                                artistDAO, venueDAO);
                        event.setId("" + lastRowID);
                    }
                    Venue venue = event.getVenue();
                    // A venue arriving without a seating chart URL takes the stored one; the venue
                    // must already exist locally under its id.
                    if (venueDAO != null && venue != null
                            && venue.getId() != null
                            && Utils.isEmpty(venue.getSeatingChartURL())) {
                        Venue venuRow = venueDAO.getVenueDetail(venue
                                .getId());
                        String url = venuRow.getSeatingChartURL();
                        if (!Utils.isEmpty(url)) {
                            venue.setSeatingChartURL(url);
                        }
                    }

                    finished = true;
                    notifySuccess(callback, event, finished);
                }
                    break;

                // Passed through unchanged with finish; getBoundingBoxMarketId's inner callback
                // does the persisting.
                case GET_BOUNDING_BOXES: {
                    notifySuccess(callback, result, true);
                }
                    break;

                // Stores the orders, re-reads my events, and collects the events still lacking an
                // image or venue name; if any exist, a GET_S3_ALL_EVENTS_DETAIL request is chained
                // with the same callback and finishes the flow.
                case GET_ORDER_HISTORY: {
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    logger.debug(job.getAction()
                            + " onSuccess() about to upsertOrders.");
                    // The username comes from the job's map because the server result itself is
                    // only a list of events.
                    eventDAO.upsertOrders(uname, (List<Event>) result);
                    logger.debug(job.getAction()
                            + " onSuccess() orders upserted.");

                    AdapterListEvent eventsLit = eventDAO
                            .getMyEvents(uname);
                    List<AdapterItemEvent> items = eventsLit.getList();
                    List<Event> eventsToRequestList = null;
                    // Section headers and empty adapter items are skipped; example, three events
                    // where one has no image yields a request list of one event.
                    Iterator<AdapterItemEvent> it = items.iterator();
                    while (it.hasNext()) {
                        AdapterItemEvent item = it.next();
                        if (item == null || item.isSectionHeader()) {
                            continue;
                        }
                        Event event = item.getEvent();
                        if (event != null) {
                            logger.debug(job.getAction()
                                    + " onSuccess() checking event:"
                                    + event);
                            // An event counts as incomplete when it has no image URL, no venue, or
                            // a venue without a name.
                            if (Utils.isEmpty(event.getImageURL())
                                    || event.getVenue() == null
                                    || Utils.isEmpty(event.getVenue()
                                            .getVenueName())) {
                                if (eventsToRequestList == null) {
                                    eventsToRequestList = new ArrayList<Event>();
                                }
                                eventsToRequestList.add(event);
                                logger.debug(job.getAction()
                                        + " onSuccess() added event:"
                                        + event);
                            }
                        }
                    }
                    // RETURN_DATA was added by getMyEventsFromServer so that this branch knows
                    // whether the caller wants the list itself or only the finish.
                    boolean returnData = paramMap
                            .containsKey(ParameterKey.RETURN_DATA)
                            && (Boolean) paramMap
                                    .get(ParameterKey.RETURN_DATA);
                    logger.debug(job.getAction() + " returnData="
                            + returnData);
                    if (Utils.isEmpty(eventsToRequestList)) {
                        logger.debug(job.getAction()
                                + " onSuccess() there are no events to request.");
                        if (returnData) {
                            finished = true;
                            notifySuccess(callback, eventsLit, finished);
                        } else {
                            finished = true;
                            notifyFinished(callback);
                        }
                    } else {
                        logger.debug(job.getAction()
                                + " onSuccess() there are "
                                + eventsToRequestList.size()
                                + " events to request.");
                        Iterator<?> iterator = eventsToRequestList
                                .iterator();
                        while (iterator.hasNext()) {
                            Event ev = (Event) iterator.next();
                            logger.debug(job.getAction()
                                    + " onSuccess() eventsToRequest event:"
                                    + ev);
                        }
                        logger.debug(job.getAction()
                                + " onSuccess() submitting request for event details...");
                        // The same map is reused and extended with EVENTS, so USERNAME and
                        // RETURN_DATA reach the follow-up branch unchanged.
                        paramMap.put(ParameterKey.EVENTS,
                                eventsToRequestList);
                        makeWebServiceRequest(paramMap,
                                Action.GET_S3_ALL_EVENTS_DETAIL,
                                job.getCallback(), job.callBackOnFail());
                    }
                }
                    break;

                // Each server event is refreshed, given a stored image if its own is empty or
                // default, and upserted; the callback then gets a fresh database query rather than
                // the raw server list.
                case GET_EVENT_FOR_ARTIST: {
                    logger.debug(job.getAction() + " result:" + result);
                    List<Event> eventList = (List<Event>) result;
                    for (Iterator<Event> iterator = eventList.iterator(); iterator
                            .hasNext();) {
                        Event event = iterator.next();
                        event.refreshArtistNames();
                        event.refreshSearchSummary();
                        if (Utils.isEmpty(event.getImageURL())
                                || CategoryImageHelper.isDefaultImageUrl(event
                                        .getImageURL())) {
                            Event eventDb = eventDAO.getEventByTapId(event
                                    .getTapId());
                            if (eventDb != null) {
                                event.setImageURL(eventDb.getImageURL());
                            }
                        }
                        // Each event receives its local row id so the re-query below returns
                        // consistent objects.
                        long id = eventDAO.upsertEvent(event, artistDAO,
                                venueDAO);
                        event.setId("" + id);
                        logger.debug("event upserted, id=" + id);
                    }
                    // The re-query uses the artist, date and username saved in the map by
                    // getEventsForArtist, so the result matches the list reported earlier from the
                    // database.
                    if (callback != null) {
                        Map<ParameterKey, Object> paramMap = job
                                .getParamMap();
                        Artist artist = (Artist) paramMap
                                .get(ParameterKey.ARTIST);
                        Date date = (Date) paramMap
                                .get(ParameterKey.DATE);
                        String uname = (String) paramMap
                                .get(ParameterKey.USERNAME);
                        List<Event> dbEvents = eventDAO
                                .getEventsForArtist(artist, date, artistDAO,
                                        uname);
                        notifySuccess(callback, dbEvents);
                    }
                }
                    break;

                case GET_USER_PREFERENCES:
                    logger.debug(job.getAction() + " result:" + result);
                    notifySuccess(callback, result);
                    break;

                // Same handling as artist events, with the venue, date and username saved by
                // getEventsForVenue driving the re-query.
                case GET_VENUE_EVENTS: {
                    logger.debug(job.getAction() + " result:" + result);
                    List<Event> eventList = (List<Event>) result;
                    for (Iterator<Event> iterator = eventList.iterator(); iterator
                            .hasNext();) {
                        Event event = iterator.next();
                        event.refreshSearchSummary();
                        event.refreshArtistNames();
                        if (Utils.isEmpty(event.getImageURL())
                                || CategoryImageHelper.isDefaultImageUrl(event
                                        .getImageURL())) {
                            Event eventDb = eventDAO.getEventByTapId(event
                                    .getTapId());
                            if (eventDb != null) {
                                event.setImageURL(eventDb.getImageURL());
                            }
                        }
                        long id = eventDAO.upsertEvent(event, artistDAO,
                                venueDAO);
                        event.setId("" + id);
                        logger.debug("event upserted, id=" + id);
                    }
                    if (callback != null) {
                        Map<ParameterKey, Object> paramMap = job
                                .getParamMap();
                        Venue venue = (Venue) paramMap
                                .get(ParameterKey.VENUE);
                        Date date = (Date) paramMap
                                .get(ParameterKey.DATE);
                        String uname = (String) paramMap
                                .get(ParameterKey.USERNAME);
                        List<Event> dbEvents = eventDAO.getEventsForVenue(
                                venue, date, uname);
                        notifySuccess(callback, dbEvents);
                    }

                }
                    break;

                // The venue is upserted and then read back by its new row id, so the callback
                // receives the stored form, with finish.
                case GET_VENUE_DETAILS: {
                    logger.debug(job.getAction() + " result:" + result);
                    long newVenueId = venueDAO.upsertVenue((Venue) result);
                    Venue newVenue = venueDAO
                            .getVenueDetail("" + newVenueId);
                    notifySuccess(callback, newVenue, true);
                    logger.debug("venue upserted, id=" + newVenueId);

                }
                    break;

                // The bio is reported before it is stored; a storage exception afterwards still
                // triggers notifyFailure after the success.
                case GET_ARTIST_BIO: {
                    notifySuccess(callback, result);
                    logger.debug(job.getAction() + " result:" + result);

                    Artist dbArtist = new Artist();
                    // The artist row is located by using the bio's id as the tap id; the bio text
                    // is set on it and it is upserted.
                    dbArtist.setTapId(((ArtistBio) result).getId());
                    dbArtist = artistDAO.getArtistDetail(dbArtist);
                    dbArtist.setBiography(((ArtistBio) result).getBio());
                    long newArtistId = artistDAO.upsertArtist(dbArtist);
                    logger.debug("artist upserted, newArtistId="
                            + newArtistId);

                }
                    break;

                // Reports the server artist first and then upserts it, so a database failure
                // arrives after the success.
                case GET_ARTIST_DETAILS: {
                    logger.debug(job.getAction() + " onSuccess, artist id="
                            + ((Artist) result).getId());
                    notifySuccess(callback, result);
                    logger.debug(job.getAction() + " result:" + result);
                    long newArtistId = artistDAO
                            .upsertArtist((Artist) result);
                    logger.debug("artist upserted, newArtistId="
                            + newArtistId);

                }
                    break;

                // Country lists are stored and then re-read filtered by the available country ids;
                // an empty filtered result falls back to the full server list.
                case GET_COUNTRY_LIST: {
                    // Without an event DAO the filtering happens in memory; example, available ids
                    // {1, 5} and server countries 1, 2, 3 give [1], while a null id array filters
                    // to empty and so the full list is sent.
                    if (eventDAO != null) {
                        eventDAO.insertCountries((List<Country>) result);
                        logger.debug("countries inserted, success!");
                        int[] countryArray = getAvailableCountryList();
                        List<Country> dbCountries = eventDAO.getCountriesList(countryArray);
                        notifySuccess(callback, Utils.isEmpty(dbCountries) ? (List<Country>) result : dbCountries, true);
                    } else {
                        int[] countryArray = getAvailableCountryList();
                        List<Country> list = filterCountryList(countryArray, (List<Country>) result);
                        notifySuccess(callback, Utils.isEmpty(list) ? (List<Country>) result : list, true);
                    }
                }
                    break;

                // Categories are inserted, then re-read so the callback sees what the database
                // holds; a null re-read falls back to the server map.
                case GET_CATEGORIES: {
                    CategoryMap categories = (CategoryMap) result;
                    this.categoryDAO.insertCategories(categories);
                    logger.debug("GET_CATEGORIES inserted, success!");

                    final CategoryMap dbCategories = this.categoryDAO
                            .getCategories();
                    notifySuccess(callback, dbCategories == null ? categories
                            : dbCategories, true);
                }
                    break;

                case GET_S3_FAVORITE: {
                    notifySuccess(callback, result);
                }
                    break;

                // Both favorite actions pass the server result through without finishing the
                // callback.
                case DO_FAVORITE_NAME: {
                    notifySuccess(callback, (List<Artist>)result);
                }
                    break;

                case DO_FAVORITE: {
                    notifySuccess(callback, (Boolean)result);
                }
                    break;

                // The artist saved in the map links the new set lists, and the callback receives
                // every stored set list for that artist, not only the downloaded ones.
                case GET_ARTIST_SET_LISTS: {

                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    Artist artist = (Artist) paramMap
                            .get(ParameterKey.ARTIST);

                    artistDAO.upsertArtistSetLists((List<SetList>)result, artist);
                    List<SetList> allSetLists = artistDAO
                            .getSetListsForArtist(artist);
                    notifySuccess(callback, allSetLists);

                    logger.debug("setlists upserted, success!");
                }
                    break;

                // The server list is reported first; each video is then upserted one at a time.
                case GET_ARTIST_VIDEO_LIST: {
                    logger.debug(job.getAction() + " result:" + result);
                    notifySuccess(callback, result);
                    List<Video> videolist = (List<Video>) result;
                    if (videolist != null) {
                        for (int i = 0; i < videolist.size(); i++) {
                            artistDAO.upsertVideo(
                                    videolist.get(i)
                            );
                        }
                    }
                }
                    break;

                // Stores the set list, then reloads it by server id and attaches its songs before
                // reporting.
                case GET_SET_LIST_DETAIL: {

                    artistDAO.upsertSetList((SetList)result);

                    logger.debug("setlist upserted, success!");

                    SetList setlist = artistDAO
                            .getSetListDetail(((SetList) result)
                                    .getServerId());
                    List<Song> songs = artistDAO.getSetListSongs(setlist
                            .getId());
                    setlist.setSongs(songs);
                    notifySuccess(callback, result);
                }
                    break;

                // Artists are upserted, then the same alpha-index or letters query used in
                // getArtistForAlphaIndex is repeated, and the result is reported only when
                // non-null.
                case GET_ALPHA_INDEXED_ARTISTS: {

                    artistDAO
                            .upsertArtists((List<Artist>) result);

                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String alphaIndex = (String) paramMap
                            .get(ParameterKey.ARTIST_ALPHA_INDEX);
                    String[] otherLetters = (String[]) paramMap
                            .get(ParameterKey.ARTIST_ALPHA_LETTERS);
                    List<Artist> serverArtists = (List<Artist>) result;
                    List<Artist> artistlist = null;
                    if (alphaIndex != null) {
                        artistlist = artistDAO.getArtistsByAlphaIndex(alphaIndex);
                    } else {
                        artistlist = artistDAO.getArtistsByOtherIndex(otherLetters);
                    }
                    if (artistlist != null) {
                        notifySuccess(callback, artistlist);
                    }
                }
                    break;

                // Sign-in and sign-up share this branch; a member without email ends it with no
                // callback at all.
                case SIGN_IN:
                case SIGN_UP: {

                    if (result != null) {
                        final String userName = ((Member) result).getEmail();

                        if (Utils.isEmpty(userName)) {
                            break;
                        }

                        // The connection can have changed since the request was sent; offline, the
                        // member is reported directly without loading order history.
                        boolean localCache = !connected;
                        if (localCache) {
                            notifySuccess(callback, result);
                            break;
                        }

                        // The original callback and the member are handed to MyEventsCallback for
                        // the order-history request, so what the caller receives next depends on
                        // that class.
                        DataCallback<AdapterListEvent> cb = new MyEventsCallback(
                                callback, (Member) result);
                        getMyEventsFromServer(userName, cb);
                    }

                }
                    break;

                // The server inbox is merged by synchInbox, which reports to the job's callback
                // itself.
                case GET_INBOX_MESSAGES: {
                    synchInbox((List<Message>) result, job.getCallback());

                }
                    break;

                // Reports the server message, then copies content, go URL and event id into the
                // stored row; the row must exist locally.
                case GET_MESSAGE_DETAIL: {
                    notifySuccess(callback, result);
                    Message serverMsg = (Message) result;
                    Message dbMsg = messageDAO
                            .getMessageDetail((Message) result);
                    dbMsg.setContent(serverMsg.getContent());
                    dbMsg.setGoURL(serverMsg.getGoURL());
                    dbMsg.setEventId(serverMsg.getEventId());
                    messageDAO.updateMessage(dbMsg);

                }
                    break;

                // The market is rebuilt from the database with the stored request parameters and
                // marked as downloaded, replacing the copy marked not downloaded that
                // getMarketDetails reported earlier.
                case GET_MARKET_DETAILS: {
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String marketId = (String) paramMap
                            .get(ParameterKey.MARKET_ID);
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    String marketName = (String) paramMap
                            .get(ParameterKey.MARKET_NAME);
                    // CATEGORY_FILTER is always put by getMarketDetails, so unboxing it here is
                    // expected to succeed.
                    boolean filterOnCategory = (Boolean) job.getParamMap().get(
                            ParameterKey.CATEGORY_FILTER);
                    Market dbMarket = getMarketDetailsFromDatabase(marketId,
                            uname, marketName, filterOnCategory);
                    dbMarket.setDownloaded(true);
                    notifySuccess(callback, dbMarket, true);
                }
                    break;

                // The order is stored under the EVENT_ID that completePurchase resolved, then
                // reported without finish.
                case COMPLETE_PURCHASE: {
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    if (eventDAO != null) {
                        eventDAO.insertOrder((Order) result,
                                (String) paramMap.get(ParameterKey.EVENT_ID));
                    }
                    notifySuccess(callback, result);
                }
                    break;

                // Tickets are upserted for the username and event in the job's map, then the
                // server list is reported with finish.
                case GET_PURCHASED_TICKETS: {
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    Event event = (Event) paramMap.get(ParameterKey.EVENT);
                    if (eventDAO != null) {
                        eventDAO.upsertPurchasedTickets(uname,
                                (List<PurchasedTicket>) result, event);
                    }
                    notifySuccess(callback, result, true);
                }
                    break;

                case DELETE_CART_PAYMENT: {
                    notifySuccess(callback, result);
                }
                    break;

                // Delegates the database-to-server merge to SynchronizedDatabaseFavoritesWithAIS,
                // giving it the server market, username, this manager, the DAOs and the callback.
                case SYNCHRONIZED_FAVORITE_DATABASE_TO_AIS: {
                    logger.debug("-------> SYNCHRONIZED_FAVORITE_DATABASE_TO_AIS");
                    Market resultMarketS3 = (Market) result;
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    SynchronizedDatabaseFavoritesWithAIS synchFavDBToAis = new SynchronizedDatabaseFavoritesWithAIS(
                            resultMarketS3.getId(), uname, this, resultMarketS3, eventDAO, venueDAO,
                            artistDAO, callback);
                    synchFavDBToAis.synchronize();

                }
                    break;

                // Delegates the server-to-database merge to SynchronizedAISFavoritesWithDatabase,
                // which additionally receives the favorite DAO.
                case SYNCHRONIZED_FAVORITE_AIS_TO_DATABASE: {
                    logger.debug("-------> SYNCHRONIZED_FAVORITE_AIS_TO_DATABASE");
                    final Market resultMarketDB = (Market) result;
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    final SynchronizedAISFavoritesWithDatabase synchFavAISToDB = new SynchronizedAISFavoritesWithDatabase(
                            resultMarketDB.getId(), uname, this,
                            resultMarketDB, eventDAO, venueDAO, artistDAO,
                            favoriteDAO, callback);
                    synchFavAISToDB.synchronize();
                }
                    break;

                case VERIFY_CAPTCHA: {
                    notifySuccess(callback, result, true);
                }
                    break;

                // Builds a market holding only today's featured events and the name from the map;
                // here MARKET_ID is an Integer, unlike the String used by GET_MARKET_DETAILS.
                case LOAD_MARKET: {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(Utils.getStartOfToday());
                    Date startOfToday = cal.getTime();
                    Map<ParameterKey, Object> paramMap = job.getParamMap();
                    Integer mktId = (Integer) paramMap
                            .get(ParameterKey.MARKET_ID);
                    String mktName = (String) paramMap
                            .get(ParameterKey.MARKET_NAME);
                    List<Event> featuredEvents = eventDAO.getFeaturedEvents(startOfToday, Integer.toString(mktId));
                    Market market = new Market();
                    market.setId(Integer.toString(mktId));
                    market.setMarketName(mktName);
                    market.setFeatured(featuredEvents);
                    market.setDownloaded(true);
                    String uname = (String) paramMap
                            .get(ParameterKey.USERNAME);
                    logger.debug("onSuccess LOAD_MARKET, about to get My Events");
                    // With a username, order history is also requested without returning data; the
                    // market is reported either way.
                    if (uname != null) {
                        boolean returnData = false;
                        logger.debug("onSuccess LOAD_MARKET, username="
                                + uname);
                        PendingResult<AdapterListEvent> pr = getMyEventsFromServer(
                                uname, callback, returnData);
                        logger.debug("onSuccess LOAD_MARKET, PendingResult="
                                + pr);
                        // Example: a throttled or offline history request returns null, so the
                        // market is delivered with finish; a started request leaves the finish to
                        // that request's branch.
                        finished = pr == null;
                        notifySuccess(callback, market, finished);
                    } else {
                        notifySuccess(callback, market, true);
                    }

                }
                    break;

                case CANCEL_CART: {
                    notifySuccess(callback, result, true);
                }
                    break;

                // Actions without a branch pass their result through unchanged with finish.
                default: {
                    notifySuccess(callback, result, true);
                }
                    break;

            }// switch

        } catch (Exception e) {

            // Any exception, including ClassCastException from an unexpected result type, ends the
            // job as a failure with finish.
            logger.debug(job.getAction() + " onSuccess had Exception:"
                    + e.getMessage());
            Utils.logStackTrace(job.getAction().toString(), e);
            notifyFailure(e, callback, job.callBackOnFail(), true);

        }
    }

    /**
     * Returns only the countries whose id appears in the array; null inputs give an empty list.
     */
    public List<Country> filterCountryList(final int[] countryArray,
            final List<Country> countries) {
        List<Country> list = new ArrayList<Country>();
        if (countries == null || countryArray == null) {
            return list;
        }
        Iterator<Country> itCountries = countries.iterator();
        Country country;
        int countryId;
        while (itCountries.hasNext()) {
            country = itCountries.next();
            // Country ids must be numeric strings; a non-numeric id throws NumberFormatException
            // to the caller.
            countryId = Integer.parseInt(country.getId());
            // The inner loop does not stop at the first match, so an id listed twice in the array
            // adds that country twice.
            for (int i = 0; i < countryArray.length; i++) {
                if (countryId == countryArray[i]) {
                    list.add(country);
                }
            }
        }
        return list;
    }

    /**
     * A date-time discrepancy error is reported unfinished and the same request is made again with
     * the same map and callback; any other error is logged and reported with finish.
     */
    private void onFailure(Throwable t, PendingJob job) {
        logger.debug(job.getAction() + " onFailure() msg=" + t.getMessage()
                + " job.callBackOnFail=" + job.callBackOnFail());

        boolean dateTimeDiscrepancy = Utils.isDateTimeDiscrepancyError(t);
        if (dateTimeDiscrepancy) {
            // don't notify callback finished here.
            notifyFailure(t, job.getCallback(), job.callBackOnFail(), false);
            // try the web service call again.
            makeWebServiceRequest(job.getParamMap(), job.getAction(),
                    job.getCallback(), job.callBackOnFail());
        } else {
            Utils.logStackTrace(job.getAction().toString(), t);
            notifyFailure(t, job.getCallback(), job.callBackOnFail(), true);
        }
    }

    /**
     * Call this method when exiting the app to clean up resources. Returns true
     * if DataManager is shut down.
     */
    public boolean shutDown() {
        // PendingJob.cancel is called for every queued job; the queue itself is kept.
        if (!Utils.isEmpty(pendingJobs)) {
            Iterator<PendingJob> it = pendingJobs.iterator();
            while (it.hasNext()) {
                it.next().cancel();
            }
        }
        // The history is dropped, so the manager is not meant to make further requests after this.
        webServiceRequestHistory = null;
        if (webServiceListener != null) {
            // shutdownNow interrupts the poller thread if it is running.
            webServiceListener.shutdownNow();
        }
        return webServiceListener != null ? webServiceListener.isShutdown()
                : false;
    }

    /**
     * The array is stored as given and read by country filtering on every later country request.
     */
    public void setAvailableCountryList(int[] countryArray) {
        this.availableCountry = countryArray;
    }

    public int[] getAvailableCountryList() {

        return availableCountry;
    }

    /**
     * Local only; reports the DAO result without finishing, and on SQLException only prints a
     * stack trace.
     */
    public PendingResult<Boolean> insertBoundingBox(
            DataCallback<Boolean> callback, BoundingBox boundingBox) {
        logger.info("insertBoundingBox:" + boundingBox);
        try {
            notifySuccess(callback,
                    boundingBoxDAO.insertBoundingBox(boundingBox));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the market from stored bounding boxes and reports it if found; the boxes are
     * downloaded and replace the stored set in every case, but the downloaded set is used to
     * answer only when the first lookup found nothing.
     */
    public PendingResult<MarketId> getBoundingBoxMarketId(
            DataCallback<MarketId> callback, final double lat,
            final double lon, String boundingBoxesUrl) {
        MarketId marketId = null;
        boolean getBoundingBoxes = true;

        try {
            logger.debug("getBoundingBoxMarketId about to query the db for bounding box market id for location:"
                    + lat + "," + lon);
            // A database error here is treated like not found, so the answer will come from the
            // downloaded boxes.
            marketId = boundingBoxDAO.getBoundingBoxMarketId(lat, lon);

            if (marketId != null) {
                logger.debug("getBoundingBoxMarketId got query result for bounding box market id, calling back....market id="
                        + marketId.getId());
                notifySuccess(callback, marketId);
                // Set the flag to false if market id found in db
                getBoundingBoxes = false;

            } else {
                logger.debug("getBoundingBoxMarketId bounding box market id not found in db,make API call");
            }
        } catch (SQLException sqle) {
            logger.debug("getBoundingBoxMarketId failed because of SQLException:"
                    + sqle.getMessage());
        }

        // only report a market id from the downloaded boxes if none was found in the db
        final boolean notifyFinished = getBoundingBoxes;
        logger.debug("getBoundingBoxMarketId about to request bounding boxes from web service");
        try {
            // The inner callback never forwards onFinish, so the outer callback is not finished by
            // this path.
            getBoundingBoxes(boundingBoxesUrl,
                    new DataCallback<List<BoundingBox>>() {
                        boolean notifyCallbackFinished = notifyFinished;

                        public void onSuccess(List<BoundingBox> result) {
                            logger.debug("getBoundingBoxMarketId,getBoundingBoxes,onSuccess,result="
                                    + result);

                            boolean setGotAtLeastOneBoundingBox = false;
                            MarketId dbMarketId;
                            try {
                                // An empty or null download keeps the existing boxes; deleteAll
                                // runs only when there is something to replace them with.
                                if (result != null && result.size() > 0) {
                                    logger.debug("getBoundingBoxMarketId,getBoundingBoxes,got Bounding Boxes,persisting them now..");
                                    boundingBoxDAO.deleteAll();
                                    Iterator<BoundingBox> it = result.iterator();
                                    while (it.hasNext()) {
                                        BoundingBox boundingBox = it.next();
                                        if (boundingBoxDAO
                                                .insertBoundingBox(boundingBox)) {
                                            setGotAtLeastOneBoundingBox = true;
                                        }
                                    }
                                    logger.debug("getBoundingBoxMarketId,getBoundingBoxes,done persisting,getting market id now..");
                                }
                                // Example: no stored match and three boxes inserted but none
                                // contains the point gives onSuccess with null; no box inserted at
                                // all gives onFailure instead.
                                if (notifyCallbackFinished) {
                                    dbMarketId = boundingBoxDAO
                                            .getBoundingBoxMarketId(lat, lon);
                                    if (dbMarketId != null) {
                                        logger.debug("getBoundingBoxMarketId,getBoundingBoxes,got query result for bounding box market id,calling back....market id="
                                                + dbMarketId.getId());
                                        notifySuccess(callback, dbMarketId);
                                    } else {
                                        if (setGotAtLeastOneBoundingBox) {
                                            logger.debug("getBoundingBoxMarketId,getBoundingBoxes,could not find any market id from available bounding boxes");
                                            notifySuccess(callback, null);
                                        } else {
                                            notifyFailure(
                                                    new Exception(
                                                            "Could not get market id from bounding boxes"),
                                                    callback, true, false);
                                        }
                                    }
                                }
                            } catch (SQLException sqle) {
                                logger.debug("getBoundingBoxMarketId failed because of SQLException:"
                                        + sqle.getMessage());
                            }
                        }

                        // Download failures are forwarded with callbackOnFail true, so the outer
                        // callback must not be null.
                        public void onFailure(Throwable t) {
                            logger.debug("getBoundingBoxMarketId,getBoundingBoxes,onFailure,throwable="
                                    + t);
                            notifyFailure(t, callback, true, false);
                        }

                        public void onProgress(Progress progress) {
                        }

                        public void onFinish() {
                            logger.debug("getBoundingBoxMarketId,getBoundingBoxes,onFinish");
                        }

                    });
        } catch (DataOperationException e) {
            notifyFailure(e, callback, true, false);
        }

        return null;
    }

    /**
     * Stores the selected artists locally in one batch, then sends them to the server as
     * DO_FAVORITE_NAME with type 4; on SQLException the callback receives null and the server is
     * not contacted.
     */
    public PendingResult<List<Artist>> upsertFavoriteArtists(String username,
            List<String> selectedArtists, DataCallback<List<Artist>> callback) {
        PendingResult<List<Artist>> retval = null;
        try {
            favoriteDAO.upsertFavoriteArtists(selectedArtists);
        } catch (SQLException e) {
            logger.debug("upsertFavoriteArtists failed because of SQLException:"
                    + e.getMessage());
            notifySuccess(callback, null);
            return retval;
        }

        retval = doFavoriteName(username, "add", 4,
                selectedArtists, callback);
        return retval;
    }
}
