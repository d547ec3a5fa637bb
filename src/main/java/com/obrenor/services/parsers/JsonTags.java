/*
 * Holds JSON field names as shared string constants, grouped by the payload they appear in:
 * events, locations, identifiers, carts, totals and ticket limits. Parsers can then compare field
 * names against one spelling.
 */
package com.obrenor.services.parsers;

/***
 * Common JSON tags
 */
public class JsonTags {

    /**
     * Generic keys reused inside many different objects, so their meaning depends on the enclosing
     * object.
     */
    public static final String ID = "id";
    public static final String ABBREV = "abbrev";
    public static final String NAME = "name";
    public static final String LABEL = "label";
    public static final String DESCRIPTION = "description";
    public static final String SHORT = "short";
    public static final String TYPE = "type";
    public static final String CODE = "code";
    public static final String QUANTITY = "quantity";
    public static final String ZIP = "zip";
    public static final String STREET = "street";
    public static final String FORMAT = "format";
    /**
     * Coordinate keys; LONG holds the literal field name "long".
     */
    public static final String LAT = "lat";
    public static final String LONG = "long";

    public static final String RESULTS          = "results";
    public static final String EVENT            = "event";
    public static final String EVENTS           = "events";
    public static final String EVENT_DATE       = "eventdate";
    /**
     * Same string as ONSALE, and EVENT_OFFSALE_DATE matches OFFSALE. A parser matching on the
     * string cannot tell these pairs apart, so the enclosing object decides the meaning.
     */
    public static final String EVENT_ONSALE_DATE = "onsale";
    public static final String EVENT_OFFSALE_DATE = "offsale";
    public static final String EVENT_LIST_NAME  = "event_list_name";
    /**
     * The event link field is named "uri", not "url".
     */
    public static final String EVENT_URL        = "uri";
    public static final String EVENT_GREY_TEXT  = "grey_text";
    public static final String RANK             = "rank";
    /**
     * Same key that Location2parser reads as the array of shows.
     */
    public static final String SHOWS 			= "shows";
    public static final String ONSALE           = "onsale";
    public static final String OFFSALE          = "offsale";

    public static final String EVENT_IMAGE = "event_image";
    
    public static final String EVENT_SHELL 		= "shell";
    /**
     * Same string as TICKETS, so either constant matches the same field.
     */
    public static final String EVENT_TICKET 	= "tickets";
    public static final String GENERAL_MESSAGE 	= "general_message";
    
    public final static String SETLISTS = "setlists";
    public final static String PUBLICATION = "publication";
    /**
     * Holds "mbid", which differs from MB_ID's "mb_id"; the two match different field spellings.
     */
    public final static String MBID = "mbid";

    public static final String LOCATION     = "location";
    public static final String ADDRESS      = "address";
    public static final String CITY         = "city";
    public static final String COUNTRY      = "country";
    public static final String REGION       = "region";
    public static final String STATE        = "state";

    /**
     * Identifier keys use a trailing _id, and name keys a trailing _name. The tap_id value is the
     * one Location2parser copies into each Show.
     */
    public static final String TAP_ID = "tap_id";
    public static final String MARKET_ID = "market_id";
    public static final String MARKET_NAME = "market_name";
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_NAME = "artist_name";
    public static final String VENUE_ID = "venue_id";
    public static final String VENUE_NAME = "venue_name";
    public static final String MB_ID = "mb_id";

    public static final String CERTIFICATE = "certificate";
    public static final String MESSAGE = "message";
    public static final String FEATURED = "featured";
    public static final String VENUES = "venues";
    public static final String MARKET = "market";
    public static final String ARTISTS = "artists";
    public static final String EVENT_ID = "event_id";
    public static final String VENUE = "venue";
    public static final String ARTIST = "artist";

    /**
     * Same string as DESCRIPTION; it is kept as a separate name for region payloads.
     */
    public static final String REGION_DESCRIPTION = "description";

    public static final String COUNTRIES = "countries";
    public static final String AREA_GROUPS = "area_groups";
    public static final String AREAS = "areas";
    public static final String CATEGORIES = "categories";
    public static final String SUB_CATEGORIES = "subcategories";

    public static final String TEXT = "text";
    public static final String IMAGES = "images";

    public static final String DELIVERIES = "deliveries";
    public static final String CARRIER = "carrier";
    public static final String PARTNERS = "partners";
    /**
     * Holds the plain key "phone", read inside a partner object.
     */
    public static final String PARTNER_PHONE = "phone";

    public static final String PASSWORDS = "passwords";
    public static final String PRESALES = "presales";

    public static final String BLOCKS = "blocks";
    public static final String NOTES = "notes";

    public static final String CHARGES = "charges";
    /**
     * Keys for charge entries; amount and value are separate fields.
     */
    public static final String AMOUNT = "amount";
    public static final String VALUE = "value";

    public static final String PRICES = "prices";
    public static final String PRICE = "price";

    public static final String CART = "cart";
    public static final String CART_HOLD_TIME = "hold_time";
    /**
     * The cart's item list is keyed "items".
     */
    public static final String CART_ITEM = "items";
    public static final String CART_TOTAL_MERCHANDISE = "merchandise";
    /**
     * Same string as TOTAL_UPSELL_FEE, so cart and totals parsing both match "upsell".
     */
    public static final String CART_TOTAL_UPSELL = "upsell";

    public static final String CARDS = "cards";

    public static final String PROMPTS = "prompts";

    public static final String TICKETS = "tickets";
    public static final String SECTION = "section";
    public static final String ROW     = "row";

    public static final String STATUSES = "statuses";

    public static final String PAGINATION = "pagination";

    public static final String TIMEZONE = "time_zone";

    public static final String TOTALS = "totals";
    /**
     * Keys inside the totals object. TAX has no TOTAL_ prefix but belongs to the same group.
     */
    public static final String TOTAL_CURRENCY_CODE = "currency_code";
    public static final String TOTAL_FEE = "fee";
    public static final String TOTAL_DELIVERY = "delivery";
    public static final String TAX = "tax";
    public static final String TOTAL_GRAND = "grand";
    public static final String TOTAL_UNPAID = "unpaid";
    public static final String TOTAL_UPSELL_FEE = "upsell";

    public static final String ERROR = "error";
    /**
     * Ticket quantity rules: exact, multiple, minimum and limit sit under the quantities key.
     */
    public static final String TICKET_QUANTITIES = "quantities";
    public static final String TICKET_EXACT = "exact";
    public static final String TICKET_MULTIPLE = "multiple";
    public static final String TICKET_MINIMUM = "minimum";
    public static final String TICKET_LIMIT = "limit";

    /**
     * Start and end seat numbers bound a seat block, and num_seats gives its count.
     */
    public static final String START_SEAT_NUM = "start_seat_number";
    public static final String END_SEAT_NUM = "end_seat_number";

    public static final String NUM_SEATS = "num_seats";
    public static final String CVC_IMAGE_URL = "cvc_image_url";

    /**
     * Same string as TIMEZONE, so either constant matches the same field.
     */
    public static final String TIME_ZONE = "time_zone";

    public static final String SINGLE_PERFORMER_OR_BAND = "single_performer_or_band";
}
