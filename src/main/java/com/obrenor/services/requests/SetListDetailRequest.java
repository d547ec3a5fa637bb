/*
 * Fetches one setlist's detail JSON from the setlist bucket with a GET and parses it into a
 * SetList with SetListParser. The requested id is then stamped onto the result as its server id.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.model.SetList;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.SetListParser;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a new SetListDetailRequest.
 * 
 * params - map that contains the request params. Accepted key is
 * SETLIST_ID; callback - the callback that will be notified of the result
 */
public class SetListDetailRequest extends AbstractS3Request<SetList> {

	private static Logger logger = LoggerFactory.getLogger(SetListDetailRequest.class);

	/**
	 * Id kept from the constructor's params so processData can assign it after parsing.
	 */
	private String setlistId;

	public SetListDetailRequest(Map<ParameterKey, Object> params, DataCallback<SetList> callback, S3ConfigParams configParams) throws DataOperationException {
		super(params, callback, configParams);
		// This reads the id straight from the constructor's map, so it must be a String. A missing
		// key leaves the field null.
		setlistId = (String) params.get(ParameterKey.SETLIST_ID);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected void validateParameters(final Map parameters)
			throws DataOperationException {

		final ParameterKey[] keysToValidate = { ParameterKey.SETLIST_ID, };

		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getSetlistBucket();
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		// For example, id "s9" gives "detail/s9.json".
		final String setlistId = parameters.get(ParameterKey.SETLIST_ID)
				.toString();
		return "detail/" + setlistId + ".json";
	}

	@Override
	protected Class getParserClass() {
		return SetListParser.class;
	}

	/**
	 * The parsed object gets the id it was requested by, so callers can match it to its source. A
	 * null parse result is passed through unchanged.
	 */
	@Override
	protected SetList processData(HttpResponse response) throws ParseException,
			DataOperationException {
		SetList setlist = super.processData(response);
		if (setlist != null) {
			setlist.setServerId(setlistId);
		}
		return setlist;
	}
}
