/*
 * Streams a market JSON document through Jackson and writes its venues, events, artists,
 * categories and featured event ids to the database through four DAOs. parse walks the top-level
 * fields and hands "shows", "venues" and "featured" to dedicated methods. parseWriteEvents loads
 * snapshots of what the database already holds, then queues each event and its artists and
 * categories into pending insert and update collections. flush commits once the pending total
 * reaches BATCH_INTERVAL, and commitAndDestroy commits the remainder, removes unseen events from
 * the market and nulls the working state. The DAO setters must be called before parse.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.ArtistMap;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryImageHelper;
import com.obrenor.app.model.category.CategoryMap;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Integer result of parse is the number of event "id" fields read from the "shows" array, or 0
 * when that array is absent.
 */
public class MarketParser extends JacksonStreamParser<Integer> {
    /**
     * Shared by the static logDuration helper as well as the instance methods.
     */
    private static Logger              logger          = LoggerFactory.getLogger(MarketParser.class);

    static final boolean               writeToDatabase = true;
    /**
     * logDuration checks this flag, so while it is false every timing call does nothing.
     */
    static final boolean               logStatements   = false;
    /**
     * Snapshot of the static Event.count taken when parse starts; getEventCount subtracts it so
     * log lines report only the Event objects created during this parse.
     */
    private int                        eventCountAtStart = 0;
    private long                       startParse;

    /**
     * Starts empty and is replaced by the document's "market_id" value if that field appears;
     * commit, commitDeletes and the featured-event writes all use it.
     */
    private String                     marketId        = "";
    /**
     * Tap ids loaded at the start of parseWriteEvents. insertEvent removes each id it sees, so
     * whatever is left at commitDeletes is the set of events absent from this document.
     */
    private Set<String>                existingEvents;
    /**
     * Artists already in the database; insertArtist removes an entry once it has been matched.
     */
    private ArtistMap                  existingArtistMap;
    /**
     * Known categories; insertCategoryParent and insertCategory add new ones so later events in
     * the same parse find them.
     */
    private CategoryMap                existingCategoryMap;
    private Map<String, Venue>         existingVenueMap;
    /**
     * Tap ids already queued during this parse, so a repeated event in "shows" is queued once
     * only.
     */
    private Collection<String>         processedEventsSet;
    /**
     * Artist map keys already handled during this parse, so each artist is compared and queued at
     * most once.
     */
    private Collection<String>         processedArtistsSet;
    /**
     * Pending category rows keyed by the decimal string of the category id; parent categories and
     * subcategories share this key space.
     */
    private Map<String, Category>      categoriesToInsert = null;
    private List<Event>                eventsToInsert;
    private List<Event>                eventsToUpdate;
    /**
     * clear fills this list with the events of the batch just committed; each new event parsed
     * afterwards removes one entry while it is non-empty.
     */
    private List<Event>                eventsToReuse;
    private ArtistMap                  artistsToInsert;
    private ArtistMap                  artistsToUpdate;

    private EventDAO                   eventDAO;
    private ArtistDAO                  artistDAO;
    private VenueDAO                   venueDAO;
    private CategoryDAO                categoryDAO;

    /**
     * Threshold on the combined size of all five pending collections; flush commits when the total
     * reaches it.
     */
    private static final int           BATCH_INTERVAL   = 2000;

    /**
     * Running total of rows committed by flush, used only in log messages.
     */
    private int                        totalcount=0;

    public void setArtistDAO(ArtistDAO artistDAO) {
        this.artistDAO = artistDAO;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public void setVenueDAO(VenueDAO venueDAO) {
        this.venueDAO = venueDAO;
    }

    public void setCategoryDAO(CategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    /**
     * Sets the default market id; a "market_id" field in the document overrides it.
     */
    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    
    @Override
    public Integer parse(JsonParser parser) throws ParseException {
        logger.debug("parse, marketId=" + marketId);
        // Taken before any event is parsed so getEventCount starts from zero for this run.
        eventCountAtStart = Event.count;
        startParse = System.currentTimeMillis();
        int eventCount = 0;
        String fieldname;
        List<String> featuredIds = null;

        try {
            // Consumes the opening START_OBJECT of the document so the loop below starts at the
            // first field name.
            parser.nextToken(); // {
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                fieldname = parser.getCurrentName();
                // Moves from the field name to its value, so each branch reads or skips the value
                // itself.
                parser.nextToken(); //Here the token is the value
                // A token with neither a name nor text means the parser has nothing more to give,
                // so the loop stops instead of spinning.
                if ((fieldname == null) && (parser.getText() == null)) {
                    break;
                }
                if ("market_id".equals(fieldname)) {
                    marketId = parser.getText();

                } else if ("shows".equals(fieldname)) {
                    // Only this branch sets eventCount, so a document without "shows" returns 0.
                    eventCount = parseWriteEvents(parser, marketId);

                } else if ("featured".equals(fieldname)) {
                    featuredIds = parseFeatured(parser);

                } else if ("venues".equals(fieldname)) {
                    // existingVenueMap is loaded inside parseWriteEvents, so when "venues" comes
                    // before "shows" this call receives whatever map the field holds at that
                    // moment.
                    parseWriteVenues(parser, marketId);

                } else {
                    // For an object or array value this skips to its matching end token; for a
                    // scalar value it is a no-op.
                    parser.skipChildren();
                }
            }
            // Cleared rather than nulled, so a later parse reuses the same empty map until
            // parseWriteEvents loads a fresh one.
            if (existingVenueMap != null) {
                existingVenueMap.clear();
            }

            // The stored featured list is replaced only when the document supplies a non-empty
            // one: old rows are deleted, then the new ids are inserted. Otherwise the existing
            // featured rows remain.
            if (!Utils.isEmpty(featuredIds)) {
                eventDAO.deleteFeaturedEvents(marketId);
                eventDAO.insertFeaturedEvents(featuredIds, marketId);
            }

        } catch (IOException e) {
            long endParse = System.currentTimeMillis();
            logger.info("--> Total time parsing market file: " + (endParse - startParse) + "ms, " + getEventCount() + " event objects created, "
                    + eventCount + " events parsed.");
            Utils.logStackTrace("MarketParser IOException ", e);
            logger.info("MarketParser cause:" + e.getCause());
            throw new com.obrenor.services.parsers.ParseException("Problem parsing market: " + e.getMessage(), e);
        } catch (SQLException e) {
            long endParse = System.currentTimeMillis();
            logger.info("--> Total time parsing market file: " + (endParse - startParse) + "ms, " + getEventCount() + " event objects created, "
                    + eventCount + " events parsed.");
            Utils.logStackTrace("MarketParser IOException ",e);
            logger.info("MarketParser cause:" + e.getCause());
            throw new com.obrenor.services.parsers.ParseException("SQLException in market parse.", e);
        }
        long endParse = System.currentTimeMillis();
        logger.info("--> Total time parsing market file: " + (endParse - startParse) + "ms, " + getEventCount() + " event objects created, "
                + eventCount + " events parsed.");
        return eventCount;
    }

    private int parseWriteEvents(JsonParser parser, String marketId) throws IOException, com.obrenor.services.parsers.ParseException, SQLException {
        long start = System.currentTimeMillis();
        String fieldname;
        Event event;
        String tapId;
        logger.debug("marketId parseWriteEvents, marketId=" + marketId);
        int tapEventsParsed = 0;
        logger.info("parseWriteEvents about to create existing event map, event count: " + getEventCount());
        // Snapshots of events, artists, categories and venues are taken once per "shows" array;
        // every insert method below compares against these instead of querying row by row.
        existingEvents = eventDAO.getAllEventsTapIds();
        existingArtistMap = artistDAO.getArtistsIdMap();
        existingCategoryMap = categoryDAO.getCategories();
        existingVenueMap = venueDAO.getAllVenues();
        processedEventsSet = new HashSet<String>();
        processedArtistsSet = new HashSet<String>();
        eventsToInsert = new ArrayList<Event>();
        eventsToUpdate = new ArrayList<Event>();
        artistsToInsert = new ArtistMap();
        artistsToUpdate = new ArtistMap();
        categoriesToInsert = new HashMap<String, Category>();
        logger.info("parseWriteEvents created existing event map, event count: " + getEventCount());                 

        // Synchronous writes are off during the batch commits and are switched back on only after
        // commitAndDestroy has run.
        eventDAO.setPragmaSynchronous(false);

        // Events
        while ((parser.nextToken() != JsonToken.END_ARRAY)) {                           // Events
            // Both branches build a new Event. The second also sets its categories to null and
            // drops one entry from eventsToReuse, so the list shrinks by one for each event parsed
            // while it is non-empty.
            if (Utils.isEmpty(eventsToReuse))
                event = new Event(marketId);
            else {
                event = new Event(marketId);                // fresh object so no fields carry over from an earlier event
                event.setCategories(null);
                eventsToReuse.remove(0);
            }                        

            while ((parser.nextToken() != JsonToken.END_OBJECT)) {                      // Event
                fieldname = parser.getCurrentName();
                parser.nextToken();                         //Here the token is the value
                // Same end-of-input guard as in parse, applied inside an event object.
                if ((fieldname == null) && (parser.getText() == null))                              // done with this item
                    break;    


                if ("id".equals(fieldname)) {
                    tapId = parser.getText();
                    event.setTapId(tapId);
                    // Counts "id" fields, not event objects, so an event object without an id is
                    // still queued but not counted.
                    tapEventsParsed++;

                } else if ("event_list_name".equals(fieldname)) {
                    event.setShortTitle(parser.getText());
                } else if ("name".equals(fieldname)) {
                    event.setTitle(parser.getText());
                } else if ("categories".equals(fieldname)) {
                    List<Category> categoryList       = new ArrayList<Category>();
                    List<Category> categoryParentList = new ArrayList<Category>();
                    // Parent objects are gathered into their own list while their subcategories
                    // fill categoryList; only the subcategories are attached to the event.
                    parseCategories(parser, categoryList, categoryParentList);
                    event.setCategories(categoryList);
                    // Parents are registered before their subcategories, so each parent is already
                    // in existingCategoryMap when the subcategories are looked up.
                    for (Category category : categoryParentList) {
                        insertCategoryParent(category); // Insert all parent categories
                    }
                    for (Category category : categoryList) {
                        insertCategory(category);       // Insert all subcategories
                    }
                } else if ("artists".equals(fieldname)) {
                    // Each artist goes through insertArtist, which may trigger a batch commit in
                    // the middle of this event.
                    List<Artist> artists = ArtistParser.parseArtists(parser);

                    event.setArtists(artists);
                    for (Artist artist : artists) {
                        insertArtist(artist);                                               // insert each artist to database
                    }
                } else if ("venue_name".equals(fieldname)) {
                    // The venue is created lazily by whichever of "venue_name" or "venue_id" comes
                    // first, so the two fields may arrive in either order.
                    Venue venue = event.getVenue();
                    if (venue == null) {
                        venue = new Venue();
                        event.setVenue(venue);
                    }
                    venue.setVenueName(parser.getText());

                } else if ("venue_id".equals(fieldname)) {
                    Venue venue = event.getVenue();
                    if (venue == null) {
                        venue = new Venue();
                        event.setVenue(venue);
                    }
                    venue.setId(parser.getText());

                } else if ("event_image".equals(fieldname)) {                                       // list or object
                    // An object is handed to the image helper, an array is logged and skipped, and
                    // any scalar is stored as the URL text.
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        event.setImageURL(ImageParserHelper.parseImage(parser));
                    } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                        JacksonParserHelper.printUnknownTag("Event", fieldname, parser.getText());
                        parser.skipChildren();
                    } else {
                        event.setImageURL(parser.getText());
                    }

                } else if ("time_zone".equals(fieldname)) {
                    String timezone = parser.getText();
                                        event.setTimeZone(timezone);

                } else if ("eventdate".equals(fieldname)) {
                    // For an object the helper reads the date from the parser itself; if it
                    // throws, the parser's current text is stored as the raw date text instead.
                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {                       // List or string in the json Object
                        try {
                            DateParserHelper.parseEventDate(parser, event);
                        } catch (com.obrenor.services.parsers.ParseException e) {
                            String dateText = parser.getText();
                            event.setEventDateText(dateText);
                        }
                    } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {                 // List or string in the json Object
                        JacksonParserHelper.printUnknownTag("Event", fieldname, parser.getText());
                        parser.skipChildren();
                    } else {
                        // A scalar date is parsed from its text; on failure the text is kept
                        // unparsed so the event still carries its date.
                        String dateText = parser.getText();
                        try {
                            DateParserHelper.parseEventDate(dateText, event);
                        } catch (com.obrenor.services.parsers.ParseException e) {
                            event.setEventDateText(dateText);
                        }
                    }
                } else if ("shell".equals(fieldname)) {                                             // Boolean          
                    // getBooleanValue accepts only true or false tokens; Jackson throws on any
                    // other value, and that exception leaves this method as an IOException.
                    event.setShellEvent(parser.getBooleanValue());
                } else if ("grey_text".equals(fieldname)) {                                         // Boolean
                    event.setGreyText(parser.getBooleanValue());
                } else if ("url".equals(fieldname)) {
                    event.setShellURL(parser.getText());
                } else {
                    parser.skipChildren();
                }
            }

            // Convert the image URL using the event's categories
            String newUrl = CategoryImageHelper.getConvertedImageURL(event.getImageURL(), event.getCategories());
            // Converted only after the whole event object has been read, because "categories" may
            // come after "event_image" in the JSON.
            event.setImageURL(newUrl);

            // Queues the event as an insert or an update and may commit a full batch.
            insertEvent(event);

        }                                    // End of Event
        // Commits whatever the last partial batch holds, deletes unseen events from the market and
        // nulls the working collections, so the insert methods cannot be used again until another
        // parseWriteEvents run reloads them.
        commitAndDestroy();

        eventDAO.setPragmaSynchronous(true);

        logDuration(start, "parseWriteEvents",getEventCount());     
        logger.info("parseWriteEvents events parsed: " + tapEventsParsed);
        return tapEventsParsed;
    }

    private void parseCategories(JsonParser parser, List<Category> list, List<Category> parentlist) throws IOException {
        long start = System.currentTimeMillis();
        // parentId and parentlabel are not reset between parent objects, so a parent without "id"
        // or "name" inherits the values of the one before it; the first parent defaults to -1 and
        // "".
        int    parentId    = -1;
        String parentlabel = "";

        String fieldname;

        // Categories
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            while (parser.nextToken() != JsonToken.END_OBJECT) {        // parent object
                fieldname = parser.getCurrentName();
                parser.nextToken();                               //Here the token is the value
                if ((fieldname == null) && (parser.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("-------parseCategories ", fieldname, parser.getText());
                    break;
                }

                if ("id".equals(fieldname)) {
                    parentId = parser.getIntValue();
                } else if ("name".equals(fieldname)) {
                    parentlabel = parser.getText();

                } else if ("subcategories".equals(fieldname)) {
                    parseSubCategories(parser, parentId, list);
                    // One parent Category is recorded per "subcategories" field, so a parent
                    // object without that field adds nothing to parentlist.
                    Category categoryParent = new Category(parentId, parentlabel);
                    categoryParent.setParentCategory();
                    parentlist.add(categoryParent);
                } else {
                    JacksonParserHelper.printUnknownTag("-----CategoriesParser.parseCategories ", fieldname, parser.getText());
                    parser.skipChildren();
                }
            }
        }
        logDuration(start, "parseCategories", getEventCount()); 	
    }

    private void parseSubCategories(JsonParser parser, int parentId, List<Category> categoryList) throws IOException {
        long start = System.currentTimeMillis();
        String fieldname;

        // Categories
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // Every array element becomes a Category stamped with the caller's parentId, even when
            // the element has no "id" or "name".
            Category category = new Category();
            category.setParentId(parentId);
            while (parser.nextToken() != JsonToken.END_OBJECT) {        //object item
                fieldname = parser.getCurrentName();
                parser.nextToken();                         //Here the token is the value
                if ((fieldname == null) && (parser.getText() == null)) {
                    break;
                }
                if ("id".equals(fieldname)) {                                                                                           // the category ID
                    category.setId(parser.getIntValue());
                } else if ("name".equals(fieldname)) {                                                                                  // the category label
                    category.setLabel(parser.getText());
                } else {
                    JacksonParserHelper.printUnknownTag("-----parseCategory", fieldname, parser.getText());
                    parser.skipChildren();
                }
            }  
            // Added after the inner loop, so the Category holds all the fields of its element.
            categoryList.add(category);
        }  
        logDuration(start, "parseSubCategories", getEventCount());   
    }


    /**
     * Parse/write the venues from the event market
     */
    public Boolean parseWriteVenues(JsonParser parser, String marketId) throws IOException, SQLException {
        long start = System.currentTimeMillis();
        logger.debug("marketId parseWriteVenues, marketId=" + marketId);
        List<Venue> venuesToUpsert = new ArrayList<Venue>();
        String fieldname;
        // Venue
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // Each element of the venues array becomes a Venue tied to the market passed in.
            Venue venue = new Venue(marketId);
            while (parser.nextToken() != JsonToken.END_OBJECT) {                        // Venues
                fieldname = parser.getCurrentName();
                parser.nextToken();                                                     // Move to "the_value"

                if ("id".equals(fieldname)) {
                    venue.setId(parser.getText());
                } else if ("name".equals(fieldname)) {
                    // "name" and "venue_name" both set the venue name; whichever comes later in
                    // the object wins.
                    venue.setVenueName(parser.getText());
                } else if ("venue_name".equals(fieldname)) {
                    venue.setVenueName(parser.getText());
                } else if ("street".equals(fieldname)) {
                    venue.setStreet(parser.getText());
                } else if ("city".equals(fieldname)) {
                    venue.setCity(parser.getText());
                } else if ("state".equals(fieldname)) {
                    venue.setRegion(parser.getText());
                } else if ("zip".equals(fieldname)) {
                    venue.setPostCode(parser.getText());
                } else if ("lat".equals(fieldname)) {
                    // getDoubleValue needs a numeric token; Jackson throws for any other value,
                    // including a number written as a string.
                    venue.setLatitude(parser.getDoubleValue());
                } else if ("long".equals(fieldname)) {
                    venue.setLongitude(parser.getDoubleValue());
                } else {
                    parser.skipChildren();
                }
            }                                       // end of venue object
            venuesToUpsert.add(venue);
        }  
        // Every venue of the array is written in one call, together with existingVenueMap so the
        // DAO can tell existing venues from new ones.
        venueDAO.upsertVenues(venuesToUpsert, existingVenueMap);
        logDuration(start, "parseWriteVenues", getEventCount());  
        // There is no false path: failures leave the method as exceptions instead.
        return true;
    }

    /**
     * Parse the featured event ids of this market
     */
    public List<String> parseFeatured(JsonParser parser) throws IOException, com.obrenor.services.parsers.ParseException, SQLException {
        long start = System.currentTimeMillis();
        String fieldname;
        // Stays null when the featured object has no "shows" field.
        List<String> list = null;
        // Featured
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            fieldname = parser.getCurrentName();
            parser.nextToken();                                                             //Here the token is the value
            // Only "shows" is read; each element of its array is stored as text. If "shows"
            // appears twice, the later array replaces the earlier one.
            if ("shows".equals(fieldname)) {
                list = new ArrayList<String>();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(parser.getText());                
                }     
            }                                                                               // end of featured object
        }
        logDuration(start, "parseFeatured", getEventCount()); 
        return list;
    }

    public void insertEvent(Event event) throws SQLException {
        long start = System.currentTimeMillis();
        // The first occurrence of a tap id in this parse decides the outcome; later events with
        // the same tap id are ignored and trigger no flush.
        if (!processedEventsSet.contains(event.getTapId())) {     
            // An id present in the database is queued for update and removed from existingEvents,
            // so commitDeletes will not detach it from the market. For example, with database ids
            // {A, B} and shows A then C, A is updated, C is inserted and B is left for deletion.
            if (existingEvents != null && existingEvents.contains(event.getTapId())) {
                eventsToUpdate.add(event);      
                existingEvents.remove(event.getTapId());
                processedEventsSet.add(event.getTapId());
            } else {
                eventsToInsert.add(event);
                processedEventsSet.add(event.getTapId());
            }
            // Commit in batches instead of retaining everything
            flush();
            logDuration(start, "insertEvent", getEventCount());
        }
    }

    public void insertArtist(Artist newArtist) throws SQLException {
        long start = System.currentTimeMillis();
        // The same key decides both the duplicate check and the processed marker, so a null key is
        // rejected before any state changes.
        String mapkey = ArtistMap.getMapKeyForArtist(newArtist);
        if (mapkey == null) {
            throw new IllegalArgumentException("insertArtist(" + newArtist + "), can't find a map key for the artist");
        }
        if (!processedArtistsSet.contains(mapkey)) {

            // If an artist already exists, determine if we need to use the server data for 
            // the 'real' version, or update an existing record
            Artist dbArtist = existingArtistMap.getArtist(newArtist);               // find the artist with the same id in the database today

            if (dbArtist != null) {                                                 // we found an artist with the same id
                // An existing artist is queued only when its data differs, and it takes the
                // database id so the update targets the existing row; an unchanged artist is
                // simply marked as processed.
                if (Artist.artistDataChanged(dbArtist, newArtist) ) {               // new artist information is not the same as db, so update db with new information coming from server 
                    newArtist.setId(dbArtist.getId());
                    artistsToUpdate.addArtist(newArtist);
                }
                // Removing the matched artist from the snapshot means a later lookup during this
                // parse returns null, but the processed set stops that lookup from happening.
                existingArtistMap.removeArtist(newArtist);
                processedArtistsSet.add(ArtistMap.getMapKeyForArtist(newArtist));   // mark the artist as processed
            } else {
                artistsToInsert.addArtist(newArtist);
                processedArtistsSet.add(ArtistMap.getMapKeyForArtist(newArtist));   // mark the artist as processed
            }

            // Commit in batches instead of retaining everything
            flush();
            logDuration(start, "insertArtist", getEventCount());
        }
    }

    public void insertCategoryParent(Category categoryParent) throws SQLException {
        long start = System.currentTimeMillis();
        // Runs for every parent of every event, without a processed-set check. The database
        // snapshot and the pending map together make sure each id is queued only once.
        String mapkey = Integer.toString(categoryParent.getId());
        Category dbCategory = existingCategoryMap.getCategoryParent(categoryParent.getId());
        if (dbCategory == null && categoriesToInsert.get(mapkey) == null) {
            categoriesToInsert.put("" + categoryParent.getId(), categoryParent);
        }
        if (dbCategory == null) {
            // Adding the new parent to the snapshot makes the next lookup of the same id find it,
            // so later events skip straight past the queueing step.
            existingCategoryMap.addCategory(categoryParent);                // remember the category as known
        }
        flush();
        logDuration(start, "insertCategoryParent", getEventCount());
    }

    public void insertCategory(Category category) throws SQLException {
        long start = System.currentTimeMillis();

        // A subcategory is skipped entirely when any pending category, parent or subcategory,
        // already uses its id as key.
        if (!categoriesToInsert.containsKey(Integer.toString(category.getId()))) {
            String mapkey = Integer.toString(category.getId());
            // Subcategories are looked up by the pair of parent id and own id, so the same id
            // under two different parents counts as two categories.
            Category dbCategory = existingCategoryMap.getSubCategory(category.getParentId(), category.getId());
            if (dbCategory == null && categoriesToInsert.get(mapkey) == null) {
                categoriesToInsert.put("" + category.getId(), category);
            }
            if (dbCategory == null) {
                existingCategoryMap.addCategory(category);                // remember the category as known
            }
            Category tmp =existingCategoryMap.getSubCategory(category.getParentId(), category.getId());
            flush();
            logDuration(start, "insertCategory", getEventCount());
        }
    }

    // ------------------- Batch Management  --------

    // Commit pending rows into SQL once a batch is full
    private void flush() throws SQLException {
        long start = System.currentTimeMillis();
        int count;
        count = getPendingCommits();
        if (count >= BATCH_INTERVAL) {
            try {
                logger.info("flush() Inserted: " + totalcount + " Inserting: " + count + 
                        "[category: "+categoriesToInsert.size()+" ,artist insert:"+artistsToInsert.size()+" ,artist update:"+artistsToUpdate.size()+
                        " ,event insert:"+eventsToInsert.size()+" ,event update:"+eventsToUpdate.size()+"]") ;

                commit();
                // Counted only after commit returns, so a failed commit leaves the total
                // unchanged.
                totalcount = totalcount + count;

            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
        }
        logDuration(start, "flush",getEventCount());        
    }

    /**
     * Writes happen in a fixed order: categories, artist updates, artist inserts, event updates,
     * then event inserts. Events therefore always reach the database after the artists and
     * categories of the same batch.
     */
    private void commit() throws SQLException {
        long start = System.currentTimeMillis();

        if (categoriesToInsert.size() > 0) {
            categoryDAO.insertCategories(categoriesToInsert.values());
        }
        if (artistsToUpdate.size() > 0) {
            artistDAO.updateArtists(artistsToUpdate.values());
        }
        if (artistsToInsert.size() > 0) {
            artistDAO.insertArtists(artistsToInsert.values());   // insert into DB before we write the events that link to the artists
        }

        if (eventsToUpdate.size() > 0) {

            // The database rows of all pending updates are fetched in one call. When the call
            // returns an empty map, none of the pending updates and none of the market links below
            // are written for this batch.
            Map<String, Event> tapIdMap = eventDAO.getTapIdMap(eventsToUpdate, marketId);

            if (!Utils.isEmpty(tapIdMap)) {

                Collection<Event> changedEvents = new ArrayList<Event>();
                Collection<Event> eventsNotInMarket = new ArrayList<Event>();

                for (Event newEvent : eventsToUpdate) {                 // about to update this one

                    Event dbEvent = tapIdMap.get(newEvent.getTapId());

                    if (dbEvent != null) {                              // exists
                        // Only events whose data differs from the database row are rewritten, and
                        // each one takes the row's id so the update hits that row.
                        if (Event.eventDataChanged(dbEvent, newEvent)) {
                            newEvent.setId(dbEvent.getId());            // about to update these values in the record
                            changedEvents.add(newEvent);
                        }

                        String mktId = dbEvent.getMarketId();

                        // The same event may belong to multiple markets
                        if (Utils.isEmpty(mktId) || !mktId.equals(marketId)) {
                            newEvent.setMarketId(marketId);
                            eventsNotInMarket.add(newEvent);
                        }
                    }
                }

                // The venue DAO and venue map are passed along so updated events can resolve their
                // venues.
                eventDAO.updateEvents(changedEvents, venueDAO, existingVenueMap);
                eventDAO.insertEventsToMarket(eventsNotInMarket, marketId);
            }
        }

        if (eventsToInsert.size() > 0) {
            eventDAO.insertEvents(eventsToInsert, artistDAO);
        }

        // Empties the pending collections so the next batch starts from zero; the committed events
        // move into eventsToReuse.
        clear();
        logDuration(start, "commit",getEventCount());       
    }

    private void commitDeletes() throws SQLException {
        long start = System.currentTimeMillis();
        // Whatever tap ids insertEvent did not remove were not in this document, so those events
        // are detached from the current market.
        if (!Utils.isEmpty(existingEvents)) {
            logger.info("commitDeletes() Deleting events.....");
            eventDAO.deleteEventsFromMarket(existingEvents, marketId);                              // Events not seen in this parse are removed from the market.
        }
        logDuration(start, "commitDeletes",getEventCount());        
    }

    /**
     * Sum of the five pending collections; flush compares it against BATCH_INTERVAL and the commit
     * log lines report it.
     */
    private int getPendingCommits() {
        long start = System.currentTimeMillis();
        int size = (
                categoriesToInsert.size() +
                        artistsToUpdate.size() + 
                        artistsToInsert.size() + 
                        eventsToUpdate.size() + 
                        eventsToInsert.size());
        logDuration(start, "getPendingCommits",getEventCount());
        return size;
    }

    private void clear() {
        long start = System.currentTimeMillis();

        categoriesToInsert.clear();
        artistsToUpdate.clear();
        artistsToInsert.clear();
        // Created on first use; commitAndDestroy sets it back to null, so every parseWriteEvents
        // run starts with an empty list.
        if (eventsToReuse == null)
            eventsToReuse = new ArrayList<Event>();                 // start empty this time
        eventsToReuse.addAll(eventsToUpdate);
        eventsToUpdate.clear();
        eventsToReuse.addAll(eventsToInsert);
        eventsToInsert.clear();

        logDuration(start, "clear",getEventCount());        
    }

    /**
     * Commits unconditionally, whatever the pending size, then runs the deletes, so it must follow
     * the last insert call.
     */
    public void commitAndDestroy() throws SQLException {
        long start = System.currentTimeMillis();
        int count;
        count = getPendingCommits();
        logger.info("commitAndDestroy() Inserted: " + totalcount + " Inserting: " + count + 
                "[category: "+categoriesToInsert.size()+" ,artist insert:"+artistsToInsert.size()+" ,artist update:"+artistsToUpdate.size()+
                " ,event insert:"+eventsToInsert.size()+" ,event update:"+eventsToUpdate.size()+"]") ;

        try {
            commit();
            commitDeletes();
            // Nulling these drops the snapshots and pending lists after the final commit;
            // insertEvent, insertArtist and the category methods would fail on them until
            // parseWriteEvents loads them again.
            existingEvents = null;
            existingArtistMap = null;
            existingCategoryMap = null;
            eventsToInsert = null;
            eventsToUpdate = null;
            eventsToReuse = null;
            artistsToInsert = null;
            artistsToUpdate = null;
            categoriesToInsert = null;
            processedEventsSet = null;
            processedArtistsSet = null;

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        logDuration(start, "commitAndDestroy",getEventCount());     
    }

    /**
     * Measures the milliseconds since start; it writes a debug line only when logStatements is
     * true.
     */
    private static void logDuration(long start, String label, int eventCount) {
        if (logStatements) {
            long duration = System.currentTimeMillis() - start;
            logger.debug("duration=(" + duration + "ms), time=(" + (System.currentTimeMillis() - start) + "ms), parser threadid=(" + Thread.currentThread().getId()
                    + "), eventCount=(" + eventCount + "), label=(" + label + ")");
        }
    }

    /**
     * Event objects created since this parse began, derived from the static Event.count; Event
     * objects built elsewhere during that time are counted too.
     */
    private int getEventCount() {
        return Event.count - eventCountAtStart;
    }
    /**
     * Forwards without force, so the message is written only when id equals the fixed literal in
     * the three-argument form.
     */
    private void log(String id, String message) {
        log(id, message, false);
    }

    /**
     * Forces output whatever the id.
     */
    private void log(String message) {
        log(null, message, true);
    }

    /**
     * Writes at debug level, prefixing the message with the same fixed literal it compares the id
     * against.
     */
    private void log(String id, String message, boolean force) {
        if (force || ("1638210".equals(id))) {
            logger.debug("1638210" + message);
        }
        return;
    }

}
