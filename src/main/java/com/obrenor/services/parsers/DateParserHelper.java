package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.DateRange;
import com.obrenor.app.model.Event;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONObject;

/**
 * Reads the dates of the TAP and S3 replies. A date is an ISO 8601 date-time such as
 * <code>2014-06-21T20:00:00Z</code> (GMT; the 'Z' is optional, the 'T' is read where the resources' pattern has
 * one), or an object
 * <code>{"format": "datetime", "value": "2014-06-21T20:00:00Z", "timezone": "Europe/London"}</code>; an event
 * date whose format is not "datetime" (e.g. <code>{"format": "text", "value": "TBA"}</code>) is kept as text.
 * A date range is two dates with a '/' between them.
 */
public class DateParserHelper {

	private static final String FORMAT = "format";
	private static final String VALUE = "value";
	private static final String TIMEZONE = "timezone";
	private static final String DATETIME = "datetime";

	/** A date-time in the data storage zone (GMT). */
	public static Date parseDate(String text) throws ParseException {
		return parseGMTISO8601Date(text);
	}

	/** A date object's date, or null if it holds none. */
	public static Date parseDate(JSONObject json) throws ParseException {
		if (json == null || !DATETIME.equals(json.optString(FORMAT, DATETIME))) {
			return null;
		}
		String value = json.optString(VALUE);
		return Utils.isEmpty(value) ? null : parseDate(value);
	}

	/** Reads a date object from the parser (at its START_OBJECT) as milliseconds; 0 if it holds no date. */
	public static long parseDateAsMillis(JsonParser parser) throws ParseException, IOException {
		String format = DATETIME;
		String value = null;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if (FORMAT.equals(name)) {
				format = parser.getText();
			} else if (VALUE.equals(name)) {
				value = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
		if (!DATETIME.equals(format) || Utils.isEmpty(value)) {
			return 0;
		}
		return parseDate(value).getTime();
	}

	public static DateRange parseDateRange(String text) throws ParseException {
		if (Utils.isEmpty(text)) {
			throw new ParseException("No date range");
		}
		String[] parts = text.split("/");
		if (parts.length == 1) {
			return new DateRange(parseDate(parts[0]));
		}
		return new DateRange(parseDate(parts[0]), parseDate(parts[1]));
	}

	/** Reads an event's date object from the parser (at its START_OBJECT) into the event. */
	public static void parseEventDate(JsonParser parser, Event event) throws ParseException, IOException {
		String format = DATETIME;
		String value = null;
		String timezone = null;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if (FORMAT.equals(name)) {
				format = parser.getText();
			} else if (VALUE.equals(name)) {
				value = parser.getText();
			} else if (TIMEZONE.equals(name)) {
				timezone = parser.getText();
			} else {
				parser.skipChildren();
			}
		}
		setEventDate(event, format, value, timezone);
	}

	public static void parseEventDate(String text, Event event) throws ParseException {
		event.setStartDate(parseDate(text));
	}

	public static void parseEventDate(JSONObject json, Event event) throws ParseException {
		if (json != null) {
			setEventDate(event, json.optString(FORMAT, DATETIME), json.optString(VALUE, null), json.optString(TIMEZONE, null));
		}
	}

	private static void setEventDate(Event event, String format, String value, String timezone) throws ParseException {
		if (!Utils.isEmpty(timezone)) {
			event.setTimeZone(timezone);
		}
		if (DATETIME.equals(format)) {
			event.setStartDate(parseDate(value));
		} else {
			event.setEventDateText(value);
		}
	}

	public static Date parseGMTISO8601Date(String text) throws ParseException {
		return parse(Utils.getGMTISO8601DateFormatter(), text);
	}

	public static Date parseISO8601Date(String text) throws ParseException {
		return parse(Utils.getISO8601DateFormatter(), text);
	}

	private static Date parse(DateFormat format, String text) throws ParseException {
		if (Utils.isEmpty(text)) {
			throw new ParseException("No date");
		}
		String normal = text.trim();
		if (!((SimpleDateFormat) format).toPattern().contains("'T'")) {
			normal = normal.replace("T", ""); // a pattern without it (RawResources')
		}
		if (normal.endsWith("Z")) {
			normal = normal.substring(0, normal.length() - 1);
		}
		try {
			synchronized (format) {
				return format.parse(normal);
			}
		} catch (java.text.ParseException e) {
			throw new ParseException("Unable to parse date " + text, e);
		}
	}
}
