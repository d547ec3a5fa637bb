/*
 * Collects names for a local database: two database names, an integer version, table names, and
 * column names grouped under banner comments for each table. Every member is public static final
 * and the class has no methods, so each value is a compile-time constant that callers inline.
 * Several constants in different table sections share one string value, such as MARKET_ID, CITY,
 * EVENT_ID and DATE. One stored name can therefore be reached through different constant names,
 * and changing one constant leaves the others untouched.
 */
package com.obrenor.app.model;

public class ConstantsDatabaseAnnotations
{

    // ObreNor database table names and versions
    public static final int VERSION = 1;

    /**
     * DB_NAME_TEST below holds a different string, so the main and test databases get separate
     * names.
     */
    public static final String DB_NAME = "ObreNor";

    public static final String DB_NAME_TEST = "ObreNorTest";

    /**
     * Table name values are all lowercase, while column name values below are uppercase, except
     * COLUMN_ID.
     */
    public static final String TABLE_VENUE = "venues";

    /**
     * The stored value, marketdownloads, does not repeat the constant's name, so queries should
     * always use the constant.
     */
    public static final String TABLE_MARKET = "marketdownloads";

    /**
     * Like artistevent, artistvideo, categoryevent, marketevent and orderevent, this value joins
     * two words with no separator.
     */
    public static final String TABLE_MARKET_VENUE = "marketvenue";

    public static final String TABLE_ARTIST = "artists";

    public static final String TABLE_ARTIST_EVENT = "artistevent";

    public static final String TABLE_ARTIST_VIDEO = "artistvideo";

    public static final String TABLE_EVENT = "events";

    public static final String TABLE_CATEGORIES = "categories";

    public static final String TABLE_CATEGORY_EVENT = "categoryevent";

    public static final String TABLE_MARKET_EVENT = "marketevent";

    /**
     * TABLE_LOCATION stores the value locationsearch, which differs from the constant's name.
     */
    public static final String TABLE_LOCATION = "locationsearch";

    public static final String TABLE_FAVORITE = "favorites";

    public static final String TABLE_BOUNDING_BOXES = "boundingboxes";

    public static final String TABLE_ORDER = "orders";

    public static final String TABLE_PURCHASED_TICKET = "purchasedtickets";

    public static final String TABLE_ORDER_EVENT = "orderevent";

    public static final String TABLE_MESSAGE = "messages";

    public static final String TABLE_COUNTRY = "countries";

    public static final String TABLE_SETLIST = "setlists";

    public static final String TABLE_FEATURED_EVENT = "featuredevents";
    
    public static final String TABLE_SONG = "songs";

    //---------------------------------------------------------------------
    //----- Database fields -----------------------------------------------
    
    public static final String COLUMN_ID = "_id";

    /**
     * The two corners are kept as four separate columns, a latitude and a longitude each for the
     * northwest and southeast corners.
     */
    public static final String COLUMN_NORTHWEST_LATITUDE = "NORTHWEST_LATITUDE";

    public static final String COLUMN_NORTHWEST_LONGITUDE = "NORTHWEST_LONGITUDE";

    public static final String COLUMN_SOUTHEAST_LATITUDE = "SOUTHEAST_LATITUDE";

    public static final String COLUMN_SOUTHEAST_LONGITUDE = "SOUTHEAST_LONGITUDE";

    public static final String COLUMN_FILE_TIMESTAMP = "FILE_TIMESTAMP";

    public static final String COLUMN_LAST_DOWNLOADED = "LAST_DOWNLOADED";

    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    public static final String COLUMN_SELECTED = "SELECTED";

    public static final String COLUMN_SERVER_ID = "SERVER_ID";

    /**
     * This column is paired with a String value below rather than an int.
     */
    public static final String COLUMN_DELETED = "DELETED";

    /**
     * This is a value, not a column name: the string 0 that COLUMN_DELETED holds for rows that are
     * not deleted. It is declared as a String, not a number.
     */
    public static final String COLUMN_DELETED_VALUE_NOT_DELETE = "0";
    
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_MARKET                                 -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Markets downloaded data columns
    public static final String COLUMN_MARKET_ID = "MARKET_ID";

    /**
     * Has the same value as COLUMN_MARKET_ID, COLUMN_VENUE_MARKET_ID and
     * COLUMN_LOCATION_MARKET_ID; each constant names MARKET_ID in the context of a different
     * table.
     */
    public static final String COLUMN_BOUNDING_BOX_MARKET_ID = "MARKET_ID";

    /**
     * Shares the CITY value with COLUMN_VENUE_CITY and COLUMN_LOCATION_CITY.
     */
    public static final String COLUMN_BOUNDING_BOX_CITY = "CITY";

    /**
     * The stored name is SEARCH, not EVENT_SUMMARY, and the constant sits in the market section
     * despite its event prefix.
     */
    public static final String COLUMN_EVENT_SUMMARY = "SEARCH";
    
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_VENUE                                  -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Venues data columns
    public static final String COLUMN_VENUE_MARKET_ID = "MARKET_ID";

    public static final String COLUMN_VENUE_ID = "VENUE_ID";

    public static final String COLUMN_VENUE_NAME = "VENUE_NAME";

    /**
     * Shares the CITY value with the bounding box and location city columns.
     */
    public static final String COLUMN_VENUE_CITY = "CITY";

    public static final String COLUMN_VENUE_COUNTRY_ID = "COUNTRY_ID";

    public static final String COLUMN_VENUE_REGION = "REGION";

    public static final String COLUMN_VENUE_STREET = "STREET";

    public static final String COLUMN_VENUE_POSTCODE = "POSTCODE";

    /**
     * LATITUDE and LONGITUDE are also the values of the two location columns.
     */
    public static final String COLUMN_VENUE_LATITUDE = "LATITUDE";

    public static final String COLUMN_VENUE_LONGITUDE = "LONGITUDE";

    public static final String COLUMN_VENUE_PHONE = "PHONE";

    public static final String COLUMN_VENUE_GENERAL_INFO = "GENERAL_INFO";

    public static final String COLUMN_VENUE_TRANSPORTATION_INFO = "TRANSPORTATION_INFO";

    public static final String COLUMN_VENUE_PARKING_INFO = "PARKING_INFO";

    public static final String COLUMN_VENUE_DIRECTION_INFO = "DIRECTION_INFO";

    public static final String COLUMN_VENUE_ACCESSIBILITY_INFO = "ACCESSIBILITY_INFO";

    public static final String COLUMN_VENUE_MISC_INFO = "MISC_INFO";

    public static final String COLUMN_VENUE_SEATING_CHART_URL = "SEATING_CHART_URL";

    public static final String COLUMN_VENUE_UPCOMING_CONCERT_COUNT = "UPCOMING_CONCERT_COUNT";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_ARTIST                                 -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Artist data columns
    public static final String COLUMN_ARTIST_ID = "ARTIST_ID";

    /**
     * The stored name is HAS_BIO, which is shorter than the constant's name.
     */
    public static final String COLUMN_ARTIST_HAS_BIOGRAPHY = "HAS_BIO";

    public static final String COLUMN_ARTIST_NAME = "ARTIST_NAME";

    /**
     * ARTIST_NAMES differs from COLUMN_ARTIST_NAME by a single trailing letter, so the two are
     * easy to swap by mistake.
     */
    public static final String COLUMN_ARTIST_NAMES = "ARTIST_NAMES";

    public static final String COLUMN_ARTIST_BIOGRAPHY = "BIOGRAPHY";

    public static final String COLUMN_ARTIST_IMAGE_URL = "IMAGE_URL";

    /**
     * Shares the IMAGE_URL value with COLUMN_ARTIST_IMAGE_URL, so either constant gives the same
     * column name.
     */
    public static final String COLUMN_IMAGE_URL = "IMAGE_URL";

    public static final String COLUMN_ARTIST_ALPHA_INDEX = "ALPHA_INDEX";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_ARTIST_EVENT                           -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Artist event data columns
    public static final String COLUMN_ARTISTEVENT_ARTIST_RANK = "ARTIST_RANK";

    /**
     * EVENT_ID is also the value of COLUMN_FAVORITE_EVENT_ID, COLUMN_PURCHASED_TICKETS_EVENT_ID
     * and COLUMN_MESSAGE_EVENT_ID.
     */
    public static final String COLUMN_EVENT_ID = "EVENT_ID";

    /**
     * Declared in the artist event section although its name carries the location prefix; its
     * value is MARKET_ID.
     */
    public static final String COLUMN_LOCATION_MARKET_ID = "MARKET_ID";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_ARTIST_VIDEO                           -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Artist video data columns
    public static final String COLUMN_ARTIST_VIDEO_NAME = "VIDEO_NAME";

    /**
     * The stored name is plain URL, without an artist or video prefix.
     */
    public static final String COLUMN_ARTIST_VIDEO_URL = "URL";

    public static final String COLUMN_ARTIST_VIDEO_IMAGE = "VIDEO_IMAGE";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_EVENT                                  -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Event data columns
    public static final String COLUMN_EVENT_TITLE = "EVENT_TITLE";

    public static final String COLUMN_EVENT_START_DATE = "EVENT_START_DATE";

    public static final String COLUMN_EVENT_END_DATE = "EVENT_END_DATE";

    public static final String COLUMN_EVENT_SHELL = "SHELL";

    public static final String COLUMN_EVENT_SHELL_URL = "SHELL_URL";

    public static final String COLUMN_EVENT_GREY_TEXT = "GREY_TEXT";

    public static final String COLUMN_EVENT_ONSALE_DATE = "ONSALE_DATE";

    public static final String COLUMN_EVENT_OFFSALE_DATE = "OFFSALE_DATE";

    /**
     * Unlike the other event columns, the stored name keeps the COLUMN_ prefix, so raw SQL must
     * spell it exactly as this value.
     */
    public static final String COLUMN_EVENT_DATE_TEXT = "COLUMN_EVENT_DATE_TEXT";

    public static final String COLUMN_EVENT_SUPPORTS_BARCODES = "SUPPORTS_BARCODES";

    public static final String COLUMN_EVENT_SHORT_TITLE = "EVENT_SHORT_TITLE";

    //----------------------------------------------------------------------------------------------
    //-----                                   TABLE_CATEGORIES                                 -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Category data columns
    public static final String COLUMN_CATEGORY_ID = "CATEGORY_ID";

    /**
     * The stored name is PARENT_ID, without the CATEGORY_ part of the constant's name.
     */
    public static final String COLUMN_CATEGORY_PARENT_ID = "PARENT_ID";

    public static final String COLUMN_CATEGORY_NAME = "CATEGORY_NAME";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_LOCATION                               -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Location data columns

    public static final String COLUMN_LOCATION_LATITUDE = "LATITUDE";

    public static final String COLUMN_LOCATION_LONGITUDE = "LONGITUDE";

    /**
     * Third constant whose value is CITY, alongside the bounding box and venue city columns.
     */
    public static final String COLUMN_LOCATION_CITY = "CITY";

    public static final String COLUMN_LOCATION_STATE = "STATE";

    public static final String COLUMN_LOCATION_COUNTRY = "COUNTRY";

    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_FAVORITE                               -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------

    // Favorite data columns
    public static final String COLUMN_FAVORITE_VENUE_ID = "VENUE_ID";

    /**
     * The favorite columns reuse the VENUE_ID, EVENT_ID and ARTIST_ID values of the venue, event
     * and artist sections.
     */
    public static final String COLUMN_FAVORITE_EVENT_ID = "EVENT_ID";

    public static final String COLUMN_FAVORITE_ARTIST_ID = "ARTIST_ID";

    //----------------------------------------------------------------------------------------------
    //-----                                        TABLE_ORDER                        -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    // Order data columns
    public static final String COLUMN_ORDER_ID = "ORDER_ID";
    /**
     * DATE is also the value of COLUMN_MESSAGE_DATE.
     */
    public static final String COLUMN_ORDER_DATE = "DATE";
    /**
     * USER_ID is also the value of COLUMN_PURCHASED_TICKETS_USER_ID.
     */
    public static final String COLUMN_ORDER_USER_ID = "USER_ID";
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_PURCHASED_TICKET                       -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_PURCHASED_TICKETS_EVENT_ID = "EVENT_ID";
    /**
     * ORDER_ID matches COLUMN_ORDER_ID in the order section.
     */
    public static final String COLUMN_PURCHASED_TICKETS_ORDER_ID = "ORDER_ID";
    public static final String COLUMN_PURCHASED_TICKETS_USER_ID = "USER_ID";
    public static final String COLUMN_PURCHASED_TICKETS_BARCODE = "BARCODE";
    public static final String COLUMN_PURCHASED_TICKETS_VOIDED = "VOIDED";
    public static final String COLUMN_PURCHASED_TICKETS_VOIDED_NAME = "VOIDED_NAME";
    public static final String COLUMN_PURCHASED_TICKETS_SECTION = "SECTION";
    public static final String COLUMN_PURCHASED_TICKETS_ROW = "ROW";
    public static final String COLUMN_PURCHASED_TICKETS_TYPE = "TYPE";
    public static final String COLUMN_PURCHASED_TICKETS_SEAT = "SEAT";
    /**
     * ORDER_COUNT has no COLUMN_ prefix in its constant name, unlike the constants around it.
     */
    public static final String ORDER_COUNT = "ORDER_COUNT";
    public static final String COLUMN_PURCHASED_TICKETS_VOIDED_ID = "VOIDED_ID";
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_ORDER_EVENT                           -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_TAP_ID = "TAP_ID";
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_MESSAGE                                -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_MESSAGE_IS_READ = "IS_READ";
    /**
     * Shares the DATE value with COLUMN_ORDER_DATE.
     */
    public static final String COLUMN_MESSAGE_DATE = "DATE";
    public static final String COLUMN_MESSAGE_SUMMARY = "SUMMARY";
    public static final String COLUMN_MESSAGE_CONTENT = "CONTENT";
    public static final String COLUMN_MESSAGE_LINK = "LINK";
    public static final String COLUMN_MESSAGE_EVENT_ID = "EVENT_ID";
    public static final String COLUMN_MESSAGE_SUBJECT = "SUBJECT";
    public static final String COLUMN_SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    public static final String COLUMN_MESSAGE_FILE_PATH = "FILE_PATH";
    public static final String COLUMN_MB_ID = "MB_ID";

    /**
     * The stored value is TIMEZONE with no underscore, while the constant name has one.
     */
    public static final String COLUMN_TIME_ZONE = "TIMEZONE";
    
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_COUNTRY                                -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_COUNTRY_NAME = "NAME";
    
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_SONG                                   -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_SONG_NAME = "NAME";

    /**
     * COLUMN_SONG_NAME above shares the value NAME with COLUMN_COUNTRY_NAME.
     */
    public static final String COLUMN_SONG_SEQUENCE = "SEQUENCE";

    public static final String COLUMN_SONG_IS_ENCORE = "IS_ENCORE";

    public static final String COLUMN_SONG_PREVIEW_URL = "PREVIEW_URL";

    public static final String COLUMN_SONG_BUY_URL = "BUY_URL";
    
    //----------------------------------------------------------------------------------------------
    //-----                                       TABLE_SETLIST                              -----
    //-----                                   table commands and strings                       -----
    //----------------------------------------------------------------------------------------------
    public static final String COLUMN_SETLIST_ID = "SETLIST_ID";
    
    /**
     * Every setlist column value repeats the SETLIST_ prefix, unlike the columns of most other
     * tables.
     */
    public static final String COLUMN_SETLIST_VENUE_NAME = "SETLIST_VENUE_NAME";
    
    public static final String COLUMN_SETLIST_VENUE_LOCATION = "SETLIST_VENUE_LOCATION";
    
    /**
     * SETLIST_DATE stays separate from the DATE value used by the order and message columns.
     */
    public static final String COLUMN_SETLIST_DATE = "SETLIST_DATE";
    
}
