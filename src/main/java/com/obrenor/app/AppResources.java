/*
 * Declares the text, patterns and numbers the application asks for, so that a different
 * implementation can be plugged into ResourceFetcher to change them. Most methods return a date or
 * time pattern string; the rest return header texts, locale parts, a default image URL, a URL
 * prefix and two lookups keyed by ids.
 */
package com.obrenor.app;

/**
 * Interface which is the bridge between the Framework and the Application.
 * 
 */
public interface AppResources
{
    /**
     * Maps a resource id to an integer; RawResources answers -1 for every id.
     */
    int getResourceIntegerValue(int resourceId);
    
    String getEventDefaultImageUrl();
    
    String getAnyPriceOption();
    
    boolean hasSubCategoryImage(int parentCategoryId, int subCategoryId);
    
    String getLocaleLanguage();
    
    String getLocaleCountry();

    String getISO8601DateTimeFormat();

    String getDataStorageTimeZone();

    String getUpcomingEventHeader();

    String getArchiveEventHeader();

    String getTodayHeader();

    String getTomorrowHeader();

    String getEventUrlFormat();

    String getAmPmTimeFormat();

    String getShortDayMonthDateYearFormat();

    String getLongDayMonthDateYearFormat();

    String getFullDayMonthDateYearFormat();

    String getYearMonthDateFormat();
    
    String getMonthYearFormat();
    
    String getDefaultMonthDayYearFormat();

    String getTimeOnlyFormat();

    String getFileTimestampFormat();

    String getEventDateDisplayDateFormat();

    String getEventDayDisplayDateFormat();

    String getShortMonthDayFormat();
    
}
