/*
 * Implements AppResources by reading strings and integers from the Android context held by
 * TmToolkitCheckout.getAppContext(). Date and time patterns come either from string resources or
 * from the device locale and 12/24-hour settings, via android.text.format.DateFormat. Only
 * getEventDefaultImageUrl checks for a missing context; every other method dereferences it
 * directly, so a context must be set in TmToolkitCheckout before they are called.
 * hasSubCategoryImage passes the category check on to the category resource object of the
 * TmToolkitCheckout app.
 */
package com.obrenor.mobile.android.library.tmcheckout.resource;

import android.text.format.DateFormat;

import com.obrenor.app.AppResources;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

import java.text.SimpleDateFormat;

public class AndroidResources implements AppResources {

	public String getEventDefaultImageUrl() {
        // With no context this returns an empty string instead of failing, unlike the other
        // methods in this class.
        return TmToolkitCheckout.getAppContext() == null ? "" : TmToolkitCheckout.getAppContext().getString(R.string.tm_event_default_image_url);
    }

    /**
     * rsid must name an integer resource; Resources.getInteger throws Resources.NotFoundException
     * for an unknown id.
     */
    public int getResourceIntegerValue(int rsid) {
        return TmToolkitCheckout.getAppContext().getResources().getInteger(rsid);
    }

    public String getAnyPriceOption() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_any);
    }

    public String getLocaleLanguage() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_locale_language);
    }

    public String getLocaleCountry() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_locale_country);
    }

    public String getISO8601DateTimeFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_ISO8601_datetime_format);
    }

    public String getDataStorageTimeZone() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_data_storage_timezone);
    }

    public String getUpcomingEventHeader() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_my_upcoming_concerts);
    }

    public String getArchiveEventHeader() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_my_concert_archive);
    }

    public String getTodayHeader() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_today);
    }

    public String getTomorrowHeader() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_tomorrow);
    }

    public String getEventUrlFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_event_url_format);
    }

    public String getAmPmTimeFormat() {
        // Follows the user's 24-hour setting on the device, returning the 12-hour pattern resource
        // when that setting is off and the 24-hour pattern resource otherwise.
        return !DateFormat.is24HourFormat(TmToolkitCheckout.getAppContext()) ? TmToolkitCheckout.getAppContext().getString(R.string.tm_am_pm_time_format)
                        : TmToolkitCheckout.getAppContext().getString(R.string.tm_twenty_four_hour_time_format);
    }

    public String getShortDayMonthDateYearFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_short_day_month_date_year_format);
    }

    public String getLongDayMonthDateYearFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_long_day_month_date_year_format);
    }

    public String getFullDayMonthDateYearFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_full_day_month_date_year_format);
    }

    public String getYearMonthDateFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_year_month_date_format);
    }

    public String getMonthYearFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_month_year_format);
    }

    public String getDefaultMonthDayYearFormat() {
        // The device short date format is cast to SimpleDateFormat to obtain its pattern;
        // toLocalizedPattern returns it with locale-specific pattern letters.
        return ((SimpleDateFormat) DateFormat.getDateFormat(TmToolkitCheckout.getAppContext())).toLocalizedPattern();
    }

    public String getTimeOnlyFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_time_only_format);
    }

    public String getFileTimestampFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_file_timestamp_format);
    }

    /**
     * The string resource names a style, and equals matches it case-sensitively against MEDIUM,
     * LONG or SHORT. Any other value, or null, leaves df null, so the medium device format is
     * used.
     */
    public String getEventDateDisplayDateFormat() {
        String formatType = TmToolkitCheckout.getAppContext().getString(R.string.tm_event_date_display_date_format);
        SimpleDateFormat df = null;
        if (formatType != null) {
            if (formatType.equals("MEDIUM")) {
                df = (SimpleDateFormat) DateFormat.getMediumDateFormat(TmToolkitCheckout.getAppContext());
            } else if (formatType.equals("LONG")) {
                df = (SimpleDateFormat) DateFormat.getLongDateFormat(TmToolkitCheckout.getAppContext());
            } else if (formatType.equals("SHORT")) {
                df = (SimpleDateFormat) DateFormat.getDateFormat(TmToolkitCheckout.getAppContext());
            }
        }

        if (df == null) {
            df = (SimpleDateFormat) DateFormat.getMediumDateFormat(TmToolkitCheckout.getAppContext());
        }

        return df.toLocalizedPattern();
    }

    public String getEventDayDisplayDateFormat() {
        return TmToolkitCheckout.getAppContext().getString(R.string.tm_event_day_display_date_format);
    }

    /**
     * Builds a numeric month/day pattern in the device's date order, skipping any year entry. The
     * slash is added only when the builder first reaches two characters, so it falls between the
     * two parts. Example: order M,d,y gives "MM", then "MM/", then "MM/dd", which has length 5 and
     * is returned. Order d,M,y gives "dd/MM". If only one of the two parts appears, the length
     * stays 3 and the result falls back to "MM/dd".
     */
    public String getShortMonthDayFormat() {
        StringBuilder sb = new StringBuilder();
        char[] order = DateFormat.getDateFormatOrder(TmToolkitCheckout.getAppContext());
        for (int i = 0; i < order.length; i++) {
            if (order[i] == 'd') {
                sb.append("dd");
            } else if (order[i] == 'M') {
                sb.append("MM");
            }
            if (sb.length() == 2) {
                sb.append("/");
            }
        }
        // fall back to month/day when the device order did not yield both parts
        return sb.length() == 5 ? sb.toString() : "MM/dd";
	}

	/**
	 * Asks the app for its category resource on every call, so TmToolkitCheckout.getTmApp() must
	 * already return an app with a category resource.
	 */
	public boolean hasSubCategoryImage(int parentId, int categoryId) {
		return TmToolkitCheckout.getTmApp().getCategoryResource().hasSubCategoryImage(parentId, categoryId);
	}

}
