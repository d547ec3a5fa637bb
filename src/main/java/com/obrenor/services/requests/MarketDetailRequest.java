/*
 * Downloads a gzipped market file from the event bucket and parses it into the local database
 * through the event, venue, artist and category DAOs, returning an event count. Before parsing,
 * processData reads the response's Last-Modified header, records the download in eventDAO, and
 * returns -1 without parsing when the server copy is no newer than the FILE_TIMESTAMP supplied by
 * the caller. When a FILE_STREAM is supplied, call() skips HTTP entirely and parses that stream
 * with the same parser. validateParameters fills marketId, fileTimestamp and marketFileStream, and
 * getURIPathExtensions, getParser, processData and call all read them.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.db.ArtistDAO;
import com.obrenor.app.db.CategoryDAO;
import com.obrenor.app.db.EventDAO;
import com.obrenor.app.db.VenueDAO;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.JacksonStreamParser;
import com.obrenor.services.parsers.MarketParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketDetailRequest extends AbstractS3Request<Integer> {

	private static Logger logger = LoggerFactory.getLogger(MarketDetailRequest.class);

	/**
	 * Optional millisecond timestamp of the copy already held. When it is null, the freshness
	 * check never skips parsing.
	 */
	private Long fileTimestamp;
	/**
	 * Optional local market file. When it is set, call() parses it instead of downloading.
	 */
	private InputStream marketFileStream;
	private String marketId;

	private EventDAO eventDAO;
	private VenueDAO venueDAO;
	private ArtistDAO artistDAO;
	private CategoryDAO categoryDAO;

	/**
	 * The DAOs are stored here and only attached to the parser in getParser(). Setting
	 * gZippedResponse tells the base request to treat the body as gzip-compressed.
	 */
	public MarketDetailRequest(Map<ParameterKey, Object> params,
			DataCallback<Integer> callback, EventDAO edao, VenueDAO vdao, ArtistDAO adao, CategoryDAO cdao, S3ConfigParams configParams) throws DataOperationException {
		super(params, callback, configParams);

		eventDAO = edao;
		venueDAO = vdao;
		artistDAO = adao;
		categoryDAO = cdao;
		
		gZippedResponse = true;
	}

	@Override
	protected void validateParameters(final Map parameters)
			throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.MARKET_ID };
		validateParameters(parameters, keysToValidate);

		// MARKET_ID may be any object, since only its toString() is used. FILE_TIMESTAMP must be a
		// Long and FILE_STREAM an InputStream, or these casts throw ClassCastException.
		marketId = parameters.get(ParameterKey.MARKET_ID).toString();
		fileTimestamp = (Long) parameters.get(ParameterKey.FILE_TIMESTAMP);
		marketFileStream = (InputStream) parameters.get(ParameterKey.FILE_STREAM);
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		// For example, market id 42 gives "market_v2/42.json" inside the event bucket.
		return "market_v2/" + marketId + ".json";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getEventBucket();
	}

	/**
	 * Fetches the registered MarketParser and injects the DAOs and market id it needs to write the
	 * parsed data. A missing registration surfaces as ParseException rather than a null parser.
	 */
	@Override
	protected MarketParser getParser() throws ParseException {
		MarketParser parser = (MarketParser) Parsers
				.getDataParser(MarketParser.class);
		if (parser == null) {
			throw new ParseException("No parser found for "
					+ this.getClass().getSimpleName());
		}
		parser.setEventDAO(eventDAO);
		parser.setVenueDAO(venueDAO);
		parser.setArtistDAO(artistDAO);
		parser.setCategoryDAO(categoryDAO);
		parser.setArtistDAO(artistDAO);
		parser.setMarketId(marketId);
		return parser;
	}

	/**
	 * Only a 200 response goes through the timestamp check. Other status codes go straight to the
	 * progress callback and base parsing.
	 */
	@Override
	protected Integer processData(HttpResponse response) throws ParseException, DataOperationException {
		int responseCode = response.getStatusLine().getStatusCode();
		logger.debug("MarketDetailRequest.processData() responseCode: " + responseCode);
		if (responseCode == HttpStatus.SC_OK) {
			Header[] responseHeaders = response.getAllHeaders();
			String timestamp = null;
			if (responseHeaders == null) {
				logger.debug("MarketDetailRequest.processData() responseHeaders is null continue with super.processData(response) ");
				return super.processData(response);
			} else {
				// Takes the first header named exactly "Last-Modified". The match uses equals, so
				// it is case-sensitive.
				for (Header h : responseHeaders) {
					if ("Last-Modified".equals(h.getName())) {
						timestamp = h.getValue();
						break;
					}
				}
			}
			if (timestamp == null) {
				logger.debug("MarketDetailRequest.processData() timestamp is null continue with  super.processData(response) ");
				return super.processData(response);
			}
			else {
				try {
					Date date = Utils.getFileTimestampFormatter().parse(timestamp);
					if (date == null){
						logger.debug("MarketDetailRequest.processData() date is null throw DataOperationException ");
						// When DEBUG_ENABLED is false, an unparseable date does not stop the
						// request, and the response is parsed anyway.
						if (DEBUG_ENABLED)
							throw new DataOperationException(
									"processData() unable to parse file timestamp");
					}
					else {
						long millis = date.getTime();
						// The download is recorded with the current time and the server's file
						// time before the comparison, so it is logged even when parsing is then
						// skipped.
						eventDAO.upsertMarketDownload(marketId, System.currentTimeMillis(),
								millis);
						// For example, with a stored fileTimestamp of 1000 and a server time of
						// 1000 the method returns -1. A server time of 1001 goes on to parsing.
						if (fileTimestamp != null
								&& millis <= fileTimestamp) {
							/* return here if we do not have to process the file data */
							logger.debug("MarketDetailRequest.processData() fileTimestamp != null && millis <= fileTimestamp return -1 ");
							return -1;
						}
						/*
						 * otherwise we continue with parsing data ('super.processData(response)')
						 */
					}
				} catch (java.text.ParseException e) {
					logger.debug("MarketDetailRequest.processData() ParseException ");
					e.printStackTrace();
					if (DEBUG_ENABLED)
						throw new DataOperationException(
								"processData() unable to parse file timestamp");
				} catch (SQLException se) {
					logger.debug("MarketDetailRequest.processData() SQLException ");
					se.printStackTrace();
					if (DEBUG_ENABLED)
						throw new DataOperationException(
								"processData() unable to upsert market download meta data");
				}
			}
		}
		// Reached only when the body is actually going to be parsed, so the callback sees
		// PROCESSING_DOWNLOAD just before parsing starts.
		if (callback != null){
			logger.debug("MarketDetailRequest.processData() callback.onProgress(Progress.PROCESSING_DOWNLOAD) ");
			callback.onProgress(Progress.PROCESSING_DOWNLOAD);
		}
		return super.processData(response);
	}

	@Override
	public Integer call() throws DataOperationException, ParseException {
		Integer eventCount;
		// With no local stream this falls back to the base download path. Otherwise the stream is
		// parsed directly, with no HTTP request and no Last-Modified check.
		if (marketFileStream == null) {
			eventCount = super.call();
		}
		else {
			long start = System.currentTimeMillis();
			JacksonStreamParser<Integer> parser = getParser();
			eventCount = parser.parse(marketFileStream);
			long duration = System.currentTimeMillis() - start;
			logger.debug("parsed market file in " + duration + "ms");
		}

		return eventCount;
	}
}
