/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamp strings into localized dates, times, ranges and relative
 * "ago" texts, and moves times between zones. The strings are read as wall time in the default
 * zone and locale. Formatters are created per call, so no formatter state is shared between
 * methods. The range helpers feed back into getDateTimeFormatted and getFormattedTime, and
 * getFormattedTime picks 12- or 24-hour output from the device setting via App.get(). Parse
 * failures are logged and give an empty string, null or the input back instead of propagating.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.zalralor.app_1588.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Uses the medium date style and the medium time style of the device locale, and gives "" when
     * the input does not parse.
     */
    public static String getDateTimeFormatted(String date) {
        return getDateTimeFormatted(date, DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    public static final String TAG = DateUtil.class.getName();

    /**
     * dateFormat and timeFormat take DateFormat style constants such as SHORT, MEDIUM, LONG or
     * FULL. The input is parsed in the default zone first, so the output shows the same wall time,
     * only restyled for the locale.
     */
    public static String getDateTimeFormatted(String date, int dateFormat, int timeFormat) {
        String formattedDate = "";
        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());

        try {
            Date eventDate = sdf.parse(date);
            DateFormat formatter = DateFormat.getDateTimeInstance(dateFormat,
                    timeFormat, Locale.getDefault());
            formattedDate = formatter.format(eventDate);

        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }
        return formattedDate;
    }

    /**
     * Formats an existing Date with any SimpleDateFormat pattern in the default locale and zone.
     * An exception thrown while formatting is logged and gives "".
     */
    public static String getDateTimeFormatted(Date date, String pattern) {
        SimpleDateFormat dateFormatter;
        String dateString = "";
        dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            dateString = dateFormatter.format(date);
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        }
        return dateString;
    }

    /**
     * Parses the stored timestamp, then rewrites it with pattern; for example "MMM dd" keeps only
     * the month abbreviation and the day. getDateRange builds every piece of its output through
     * this method, and unparseable input gives "".
     */
    public static String getDateTimeFormatted(String date, final String pattern) {
        String formattedTime = "";
        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());
        SimpleDateFormat dateFormatter;

        try {
            Date dateObj = sdf.parse(date);
            dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
            formattedTime = dateFormatter.format(dateObj);

        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }
        return formattedTime;
    }

    /**
     * Returns a default-zone calendar whose fields show the wall-clock time that zone has at day's
     * instant. Both offsets are taken at that instant, so daylight saving is honoured. Example:
     * zone at -8 h (-28,800,000 ms) and default at +1 h (3,600,000 ms) give diff -32,400,000,
     * moving the time back nine hours. The result's millisecond value is shifted by that amount
     * and no longer marks the true instant.
     */
    public static Calendar convertCalendar(Calendar day, TimeZone zone) {
        TimeZone secondTz = TimeZone.getDefault();
        long today = day.getTimeInMillis();
        int firstTimeZone = zone.getOffset(today);
        int secondTimeZone = secondTz.getOffset(today);
        int diff = firstTimeZone - secondTimeZone;
        long convertedTime = today + (diff);
        Calendar ret = new GregorianCalendar(secondTz);
        ret.setTimeInMillis(convertedTime);
        ret.getTime();
        return ret;
    }

    /**
     * Reads setTime as wall time in the zone named by setTimeZone and rewrites it, in the same
     * pattern, as default-zone wall time. Example: a 10:00:00 time from a zone at UTC-5 becomes
     * 15:00:00 on a device at UTC. An unrecognised zone ID makes TimeZone.getTimeZone fall back to
     * GMT rather than fail.
     */
    public static String adjustTimeZone(String setTime, String setTimeZone) {

        String adjustedTime;
        String FORMAT = "yyyy-MM-dd HH:mm:ss";

        try {

            SimpleDateFormat sourceFormat = new SimpleDateFormat(FORMAT, Locale.getDefault());
            sourceFormat.setTimeZone(TimeZone.getTimeZone(setTimeZone));
            Date convertedDate = sourceFormat.parse(setTime);

            TimeZone estTimeZone = TimeZone.getDefault();
            SimpleDateFormat destFormat = new SimpleDateFormat(FORMAT, Locale.getDefault());
            destFormat.setTimeZone(estTimeZone);
            adjustedTime = destFormat.format(convertedDate);
        } catch (ParseException e) {
            String msg = Strings.build("parse error during timezone conversion", setTime, setTimeZone);
            Log.d(TAG, msg);
            // On a parse failure the input comes back unchanged, so callers still get displayable
            // text; the failure is logged only at debug level.
            adjustedTime = setTime;
        }
        return adjustedTime;
    }

    /**
     * Reads lastUpdateTime, in epoch milliseconds, for this app's own package and shows it as a
     * short locale date. Any exception, such as the package lookup failing, is logged and gives
     * "".
     */
    public static String getApplicationLastUpdated() {
        String formattedDate = "";
        try {
            final PackageInfo packInf = App.get().getPackageManager()
                    .getPackageInfo(App.get().getPackageName(), 0);
            final Long longDate = packInf.lastUpdateTime;
            Date lu = new Date(longDate);

            DateFormat formatter = DateFormat.getDateInstance(
                    DateFormat.SHORT, Locale.getDefault());
            formattedDate = formatter.format(lu);
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        }
        return formattedDate;
    }

    /**
     * Describes how long ago dbTime was, as "n units ago" text up to seven days after rounding and
     * as a medium locale date beyond that; empty or unparseable input gives "".
     */
    public static String getTimeElapsed(String dbTime) {
        String formatted = "";

        if (!Utils.isEmpty(dbTime)) {
            String FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat mContentDate = new SimpleDateFormat(FORMAT, Locale.getDefault());
            try {
                Date newDate = mContentDate.parse(dbTime);
                Calendar newCal = Calendar.getInstance();
                newCal.setTime(newDate);

                Date content = new Date();
                Calendar contentCal = Calendar.getInstance();
                contentCal.setTime(content);
                // "Now" is shifted to Los Angeles wall time through convertCalendar, while dbTime
                // is read as default-zone wall time. The difference is therefore right when stored
                // times are Pacific local times.
                Calendar pacific = convertCalendar(contentCal, TimeZone.getTimeZone("America/Los_Angeles"));
                // Whole seconds, then split into units, with months counted as 30 days and years
                // as 12 such months. Example: 5,000 s gives sec 20, then 83 min gives min 23, then
                // 1 hour and 0 days. For non-negative values "x >= n ? x % n : x" equals x % n; a
                // negative diff stays whole in sec.
                long diff = (pacific.getTimeInMillis() - newCal.getTimeInMillis()) / 1000;
                // seconds
                long sec = diff >= 60 ? diff % 60 : diff;
                // min
                diff /= 60;
                long min = diff >= 60 ? diff % 60 : diff;
                // hours
                diff /= 60;
                long hrs = diff >= 24 ? diff % 24 : diff;
                // days
                diff /= 24;
                long days = diff >= 30 ? diff % 30 : diff;
                // months
                diff /= 30;
                long months = diff >= 12 ? diff % 12 : diff;
                // years
                diff /= 12;
                long years = diff;

                // Each unit rounds up from the next smaller one, but only when it is already
                // non-zero. Seconds over 30 add a minute, minutes over 30 (after their own
                // rounding) add an hour, and 12 hours or more add a day. In the 5,000 s example
                // sec 20 and min 23 leave "1 hour".
                if (min != 0) {
                    if (sec > 30) {
                        min += 1;
                    }
                }

                if (hrs != 0) {
                    if (min > 30) {
                        hrs += 1;
                    }
                }

                if (days != 0) {
                    if (hrs >= 12) {
                        days += 1;
                    }
                }

                // Any month or year, or more than seven days, shows the absolute date of dbTime
                // instead; 7 days 12 hours rounds up to 8 days and lands here.
                if (years > 0 || months > 0 || days > 7) {
                    DateFormat DUFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    formatted = DUFormat.format(newDate);
                } else {
                    StringBuffer sb = new StringBuffer();
                    Context ctx = App.get();
                    // Only the largest non-zero unit is shown, with the singular or plural string
                    // resource chosen by its count.
                    if (days > 0) {
                        if (days == 1) {
                            sb.append(String.format(ctx.getString(R.string.n_day_ago), days));
                        } else {
                            sb.append(String.format(ctx.getString(R.string.n_days_ago), days));
                        }
                    } else if (hrs > 0) {
                        if (hrs == 1) {
                            sb.append(String.format(ctx.getString(R.string.n_hour_ago), hrs));
                        } else {
                            sb.append(String.format(ctx.getString(R.string.n_hours_ago), hrs));
                        }
                    } else if (min > 0) {
                        if (min == 1) {
                            sb.append(String.format(ctx.getString(R.string.n_minute_ago), min));
                        } else {
                            sb.append(String.format(ctx.getString(R.string.n_minutes_ago), min));
                        }
                    } else {
                        // A difference of 0 or 1 second, and any negative difference such as a
                        // dbTime ahead of the Pacific clock, falls through to the singular text
                        // with 1.
                        if (sec > 1) {
                            sb.append(String.format(ctx.getString(R.string.n_seconds_ago), sec));
                        } else {
                            sb.append(String.format(ctx.getString(R.string.n_second_ago), 1));
                        }
                    }
                    formatted = sb.toString();
                }

            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
        }
        return formatted;
    }

    /**
     * This method returns true if the current date is after the given timestamp,
     * false otherwise. See {@link Date#after(Date)} for more information.
     *
     * @return boolean
     */
    public static boolean hasExpired(Long expTimestamp) {
        boolean hasExpired = false;

        // Null and 0 both mean no expiry and give false. The timestamp is in epoch milliseconds,
        // and a value equal to now is not yet expired because Date.after is strict.
        if (expTimestamp != null && expTimestamp != 0) {
            final Date now = new Date();
            final Date end = new Date(expTimestamp);
            final boolean isExpired = now.after(end);
            if (isExpired) {
                hasExpired = true;
            }
        }
        return hasExpired;
    }

    /**
     * Converts a stored timestamp to epoch milliseconds, read in the default zone. It returns null
     * for empty input, for text containing 0000-00-00, or for unparseable text.
     */
    public static Long getEventTime(String date) {

        Long eventTime = null;
        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf;

        try {
            // indexOf <= -1 means the substring is absent.
            if (!Utils.isEmpty(date) && date.indexOf("0000-00-00") <= -1) {
                sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());
                Date eventDate = sdf.parse(date);
                eventTime = Long.valueOf(eventDate.getTime());
            }
        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }
        return eventTime;
    }

    /**
     * Builds a compact date span. With end empty or containing 0000-00-00, only start is shown as
     * "MMM dd, yyyy". With a usable end but an empty or 0000-00-00 start, the result is "".
     * Otherwise the default-zone year, month and day of both decide how much of each side is
     * repeated.
     */
    public static String getDateRange(String start, String end) {

        String dateRange = "";

        if (!Utils.isEmpty(end) && end.indexOf("0000-00-00") <= -1) {

            if (!Utils.isEmpty(start) && start.indexOf("0000-00-00") == -1) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    final Date startDate = sdf.parse(start);
                    Calendar startDateCal = Calendar.getInstance();
                    startDateCal.setTime(startDate);

                    int startDay = startDateCal.get(Calendar.DAY_OF_MONTH);
                    int startMonth = startDateCal.get(Calendar.MONTH);
                    int startYear = startDateCal.get(Calendar.YEAR);

                    final Date endDate = sdf.parse(end);

                    Calendar endDateCal = Calendar.getInstance();
                    endDateCal.setTime(endDate);

                    int endDay = endDateCal.get(Calendar.DAY_OF_MONTH);
                    int endMonth = endDateCal.get(Calendar.MONTH);
                    int endYear = endDateCal.get(Calendar.YEAR);

                    if (startYear == endYear) {

                        if (startMonth == endMonth) {

                            // Same day gives one full date.
                            if (startDay == endDay) {

                                dateRange = getDateTimeFormatted(start, "MMM dd, yyyy");
                            } else {

                                // Same month: start as "MMM dd" and end as "dd, yyyy".
                                dateRange = Strings.build(getDateTimeFormatted(start, "MMM dd"), " - ",
                                        getDateTimeFormatted(end, "dd, yyyy"));
                            }

                        } else {
                            // Same year: start as "MMM dd" and end as "MMM dd, yyyy".
                            dateRange = Strings.build(getDateTimeFormatted(start, "MMM dd"), " - ",
                                    getDateTimeFormatted(end, "MMM dd, yyyy"));
                        }

                    } else {

                        // Different years print both sides in full.
                        dateRange = Strings.build(getDateTimeFormatted(start, "MMM dd, yyyy"), " - ",
                                getDateTimeFormatted(end, "MMM dd, yyyy"));
                    }

                } catch (final Exception e) {
                    // Any exception leaves the result "".
                    Log.e(TAG, "", e);
                }
            }
        } else {

            // If start is also empty or unparseable, getDateTimeFormatted gives "".
            dateRange = getDateTimeFormatted(start, "MMM dd, yyyy");
        }

        return dateRange;

    }

    /**
     * Shows start and end clock times through getFormattedTime, or only the start time when end is
     * empty, has the same hour and minute, or is exactly 00:00, which counts as no end time. Only
     * hours and minutes are compared, so an end at the same clock time on a later day also
     * collapses. Any exception gives "".
     */
    public static String getTimeRange(String start, String end) {
        String timeRange;
        if (Utils.isEmpty(end)) {
            timeRange = getFormattedTime(start);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                final Date startDate = sdf.parse(start);
                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(startDate);

                int startHour = startDateCal.get(Calendar.HOUR_OF_DAY);
                int startMinute = startDateCal.get(Calendar.MINUTE);

                final Date endDate = sdf.parse(end);

                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);

                int endHour = endDateCal.get(Calendar.HOUR_OF_DAY);
                int endMinute = endDateCal.get(Calendar.MINUTE);

                if ((startHour == endHour && startMinute == endMinute) || (endHour == 0 && endMinute == 0)) {
                    timeRange = getFormattedTime(start);
                } else {
                    timeRange = Strings.build(getFormattedTime(start), " - ", getFormattedTime(end));
                }
            } catch (final Exception e) {
                Log.e(TAG, "", e);
                timeRange = "";
            }
        }
        return timeRange;
    }

    /**
     * Follows the device 24-hour setting: 14:05 shows as "14:05" through getMilitaryTime or "2:05
     * pm" through getStandardTime, and 00:30 as "00:30" or "12:30 am".
     */
    public static String getFormattedTime(String time) {
        String formattedTime;

        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(App.get());

        if (is24HourFormat) {
            formattedTime = getMilitaryTime(time);
        } else {
            formattedTime = getStandardTime(time);
        }

        return formattedTime;
    }

    /**
     * Builds the text by hand rather than through a locale format, so the am/pm marker is always
     * lowercase English and the hour is not padded; unparseable input gives "".
     */
    private static String getStandardTime(String dateTime) {

        int hourInt; // 12
        int minuteInt; // 15
        int amPmInt; // am/pm -> 0 for am and 1 for pm
        String hour; // 12
        String minute; // 15
        String amPm; // am/pm
        String hourMinutesAmPm = "";

        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());

        try {
            final Date date = sdf.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Calendar.HOUR runs 0–11, so midnight and noon both read 0 and become "12" below;
            // AM_PM tells them apart.
            hourInt = cal.get(Calendar.HOUR);
            minuteInt = cal.get(Calendar.MINUTE);
            amPmInt = cal.get(Calendar.AM_PM);

            hour = hourInt + "";
            minute = minuteInt + "";

            if (hour.contentEquals("0")) {
                hour = "12";
            }

            // Only minutes are zero-padded: 9:05 in the morning gives "9:05 am".
            if (minuteInt < 10) {
                minute = "0" + minuteInt;
            }

            // Calendar.AM is 0, so any other value is treated as pm.
            if (amPmInt == 0) {
                amPm = "am";
            } else {
                amPm = "pm";
            }

            hourMinutesAmPm = Strings.build(hour, ":", minute, " ", amPm);

        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }
        return hourMinutesAmPm;

    }

    /**
     * Builds "HH:mm" with both fields zero-padded to two digits, so 9:05 gives "09:05";
     * unparseable input gives "".
     */
    private static String getMilitaryTime(String dateTime) {

        int hourInt; // 00-23
        int minuteInt; // 00-59
        String hourOfDay; // 00-23
        String minute; // 00-59
        String time = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            final Date date = sdf.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            hourInt = cal.get(Calendar.HOUR_OF_DAY);
            minuteInt = cal.get(Calendar.MINUTE);

            if (hourInt < 10) {
                hourOfDay = "0" + hourInt;
            } else {
                hourOfDay = hourInt + "";
            }

            if (minuteInt < 10) {
                minute = "0" + minuteInt;
            } else {
                minute = minuteInt + "";
            }

            time = Strings.build(hourOfDay, ":", minute);
        } catch (ParseException e) {
            Log.e(TAG, "", e);

        }
        return time;
    }

}
