/*
 * Routes every resource query through one static AppResources held in a class field, starting with
 * a RawResources and replaceable at any time through setResources. Each static getter only
 * forwards to the current instance, so a replacement affects all later calls from anywhere in the
 * process, while values already read stay as they were. Callers need no reference to an
 * AppResources of their own.
 */
package com.obrenor.app;

/**
 * Class for fetching resources. This class hides the lower layer of retrieving the values, 
 * and the AppResources in use can be replaced to serve different resources to Application.
 * By default, RawResources is used.
 * 
 */
public class ResourceFetcher
{
    /**
     * Created when the class loads, so the getters work before any setResources call.
     */
    private static AppResources resources = new RawResources();
    
    /**
     * Set a new AppResources.
     */
    public static void setResources(AppResources r)
    {
        // Replaces the instance for every caller; a null argument makes each later getter throw
        // NullPointerException, since none of them checks the field.
        ResourceFetcher.resources = r;
    }

    public static String getEventDefaultImageUrl()
    {
        return resources.getEventDefaultImageUrl();
    }
    
    public static boolean hasSubCategoryImage(int parenttId, int categoryid)
    {
        // With the default instance this is false for every pair of ids.
        return resources.hasSubCategoryImage(parenttId, categoryid);
    }
    
    public static int getResourceIntegerValue(int rsid)
    {
        // The id is passed through untouched; with the default instance the answer is -1 for any
        // id.
        return resources.getResourceIntegerValue(rsid);
    }
    
    public static String getAnyPriceOption()
    {
        return resources.getAnyPriceOption();
    }
        
    public static String getLocaleLanguage()
    {
        return resources.getLocaleLanguage();
    }

    public static String getLocaleCountry()
    {
        return resources.getLocaleCountry();
    }

    public static String getISO8601DateTimeFormat()
    {
        // Nothing is cached here, so two calls on either side of a setResources can return
        // different patterns.
        return resources.getISO8601DateTimeFormat();
    }

    public static String getDataStorageTimeZone()
    {
        return resources.getDataStorageTimeZone();
    }

    public static String getUpcomingEventHeader()
    {
        return resources.getUpcomingEventHeader();
    }

    public static String getArchiveEventHeader()
    {
        return resources.getArchiveEventHeader();
    }

    public static String getTodayHeader()
    {
       return resources.getTodayHeader();
    }

    public static String getTomorrowHeader()
    {
       return resources.getTomorrowHeader();
    }

    public static String getEventUrlFormat()
    {
       return resources.getEventUrlFormat();
    }

    public static String getAmPmTimeFormat()
    {
       return resources.getAmPmTimeFormat();
    }

    public static String getShortDayMonthDateYearFormat()
    {
       return resources.getShortDayMonthDateYearFormat();
    }

    public static String getLongDayMonthDateYearFormat()
    {
       return resources.getLongDayMonthDateYearFormat();
    }
    
    public static String getFullDayMonthDateYearFormat()
    {
        return resources.getFullDayMonthDateYearFormat();
    }

    public static String getYearMonthDateFormat()
    {
       return resources.getYearMonthDateFormat();
    }

    public static String getMonthYearFormat()
    {
       return resources.getMonthYearFormat();
    }
    
    public static String getDefaultMonthDayYearFormat()
    {
    return resources.getDefaultMonthDayYearFormat();
    }

    public static String getTimeOnlyFormat()
    {
       return resources.getTimeOnlyFormat();
    }

    public static String getFileTimestampFormat()
    {
       return resources.getFileTimestampFormat();
    }

    public static String getEventDateDisplayDateFormat()
    {
       return resources.getEventDateDisplayDateFormat();
    }

    public static String getEventDayDisplayDateFormat()
    {
       return resources.getEventDayDisplayDateFormat();
    }

    public static String getShortMonthDayFormat()
    {
        return resources.getShortMonthDayFormat();
    }
    
    
}
