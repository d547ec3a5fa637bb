/*
 * A GET to the TAP events path listing a venue's events from a start date, up to 100 rows, parsed
 * by EventListParser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Venue;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.EventListParser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Retrieves the events of a venue from a date on.
 */
public class VenueEventsRequest extends AbstractTAPRequest<List<Event>> {

	public VenueEventsRequest(Map parameters, DataCallback<List<Event>> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// Both are required because the query string dereferences both.
		ParameterKey[] keysToValidate = { ParameterKey.VENUE, ParameterKey.DATE };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "events";
	}

	@Override
	protected String getQueryString(Map parameters) {
		// The casts assume the VENUE value is a Venue and the DATE value a Date; other types throw
		// ClassCastException here.
		Venue venue = (Venue) parameters.get(ParameterKey.VENUE);
		Date date = (Date) parameters.get(ParameterKey.DATE);
		// Only the date part is sent, in the year-month-day formatter's form, and the row count is
		// fixed at 100.
		return "venue_id=" + venue.getId() + "&start_date=" + Utils.getYearMonthDayDateFormatter().format(date) + "&rows=100";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		return EventListParser.class;
	}
}
