/*
 * Supplies a fixed answer to every AppResources query with no state or lookup, and is the instance
 * ResourceFetcher starts with. Each getter returns a literal: English header texts, EN and US as
 * the locale parts, GMT as the storage zone, and date patterns; the two lookups answer false and
 * -1 whatever their arguments.
 */
package com.obrenor.app;

/**
 * RawResources is the default implementation for resourcefetcher.
 * It returns fixed, hard-coded values.
 * 
 */
public class RawResources implements AppResources
{
    
    @Override
    public String getAnyPriceOption()
    {
        return "Any";
    }
    
    @Override
    public String getEventDefaultImageUrl()
    {
        return "http://share.example/images/default_image.jpg";
    }
    
    @Override
    public String getLocaleLanguage()
    {
    // Upper-case two-letter code; together with getLocaleCountry it gives the pair EN and US.
    return "EN";
    }

    @Override
    public String getLocaleCountry()
    {
    return "US";
    }

    @Override
    public String getISO8601DateTimeFormat()
    {
        return "yyyy-MM-ddHH:mm:ss";
    }

    @Override
    public String getDataStorageTimeZone()
    {
        return "GMT";
    }

    @Override
    public String getUpcomingEventHeader()
    {
        return "My Upcoming Concerts";
    }

    @Override
    public String getArchiveEventHeader()
    {
        return "My Concert Archive";
    }

    @Override
    public String getTodayHeader()
    {
       return "Today";
    }

    @Override
    public String getTomorrowHeader()
    {
       return "Tomorrow";
    }

    @Override
    public String getEventUrlFormat()
    {
       return "ticketmaster:///events/";
    }

    @Override
    public String getAmPmTimeFormat()
    {
       // In date-pattern letters h is the 1-12 hour, mm the minutes and a the AM/PM marker, so
       // 15:05 renders as 3:05PM with no space.
       return "h:mma";
    }

    @Override
    public String getShortDayMonthDateYearFormat()
    {
       return "E. MMM dd, yyyy";
    }

    @Override
    public String getLongDayMonthDateYearFormat()
    {
       return "EEE, dd MMM yyyy HH:mm:ss";
    }
    
    @Override
    public String getFullDayMonthDateYearFormat()
    {
        // Four or more E or M letters request the full day and month names, followed by a
        // two-digit day and the year.
        return "EEEEE MMMMM dd, yyyy";
    }

    @Override
    public String getYearMonthDateFormat()
    {
       return "yyyy-MM-dd";
    }

    @Override
    public String getMonthYearFormat()
    {
       return "MMM yyyy";
    }
    
    @Override
    public String getDefaultMonthDayYearFormat()
    {
    // Month before day, so the sixth day of the ninth month renders as 09/06 followed by the year.
    return "MM/dd/yyyy";
    }

    @Override
    public String getTimeOnlyFormat()
    {
       return "HH:mm:ss";
    }

    @Override
    public String getFileTimestampFormat()
    {
       return "EEE, d MMM yyyy HH:mm:ss z";
    }

    @Override
    public String getEventDateDisplayDateFormat()
    {
       return "d MMM yyyy";
    }

    @Override
    public String getEventDayDisplayDateFormat()
    {
       // Only the abbreviated day name followed by a literal dot, as in Mon.
       return "E.";
    }

    @Override
    public String getShortMonthDayFormat()
    {
        return "MM/dd";
    }
    
    @Override
    public boolean hasSubCategoryImage(int parenttId, int categoryid)
    {
        // Both ids are ignored, so every sub-category reports no image.
        return false;
    }

    @Override
    public int getResourceIntegerValue(int rsid)
    {
        // Callers see -1 whatever id they pass.
        return -1;
    }
}
