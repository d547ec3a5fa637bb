/*
 * Integer identifiers in two separate sets, country IDs and region IDs, with no mapping between
 * them defined here.
 */
package com.obrenor.app;

public class CountryCodeConstants
{
    public static final int COUNTRY_ID_USA = 840;
    public static final int COUNTRY_ID_GREAT_BRITAIN = 998;
    public static final int COUNTRY_ID_NORTH_IRELAND = 999;
    public static final int COUNTRY_ID_CANADA = 124;
    /**
     * Negative, so it cannot collide with any of the positive ids above.
     */
    public static final int COUNTRY_ID_UNKNOWN = -1;
    
    public static final int REGION_ID_USA = 1;
    public static final int REGION_ID_CANADA = 2;
    public static final int REGION_ID_OTHER_COUNTRY = 3;
    public static final int REGION_ID_GREAT_BRITAIN = 4;
    public static final int REGION_ID_NORTH_IRELAND = 6;
}
