/*
 * Builds a POST to the users service under "setpref/location2" that reports a user's location.
 * validateParameters requires a user id, latitude and longitude, and buildPostData writes them as
 * a hand-assembled JSON object along with any optional fields that are present. The reply is
 * handed to Location2parser to produce a LocationResponse.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.LocationResponse;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.Location2parser;

import java.util.Map;

/**
 * Creates a new Location2Request
 *
 * params - map that contains the request params. accepted keys are: userId, long, lat  callback - the
 * callback that will be notified of the result
 *
 * @throws  error if the params map being passed has missing values
 *
 */
public class Location2Request extends AbstractIASRequest<LocationResponse> {
	public Location2Request(Map<ParameterKey, Object> params,
			DataCallback<LocationResponse> callback)
			throws DataOperationException {
		super(params, callback);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	/**
	 * Runs the base class checks first and then requires IAS_USER_ID, LAT and LONG, so a request
	 * missing any of them fails with DataOperationException.
	 */
	@Override
	protected void validateParameters(final Map parameters)
			throws DataOperationException {
		super.validateParameters(parameters);

		ParameterKey[] keysToValidate = { ParameterKey.IAS_USER_ID,
				ParameterKey.LAT, ParameterKey.LONG };

		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return "users";
	}

	/**
	 * Returns a fixed path whatever the parameters hold, so every location update goes to the same
	 * endpoint.
	 */
	@Override
	protected String getURIPathExtensions(final Map parameters) {
		return "setpref/location2";
	}

	/**
	 * The JSON is concatenated by hand, so each value goes in through its toString(). For example,
	 * user "u", LONG 2.5 and LAT 1.5 with no optional keys give {"user_id":
	 * "u","long":2.5,"lat":1.5}.
	 */
	@Override
	protected String buildPostData(final Map<ParameterKey, Object> params)
			throws DataOperationException {
		StringBuilder sb = new StringBuilder();

		/*
		 * json body example: { "user_id": "jane.doe@mail.example", "long":
		 * 67.89, "lat": 123.499, "postal_code": "10006", "units": "M", "market_id":
		 * 11122, "os": "Android", "version": "1.0.0", "loctype": "geoip" }
		 */

		sb.append("{");

		sb.append("\"user_id\": \"");
		sb.append(params.get(ParameterKey.IAS_USER_ID));
		sb.append("\"");

		// Longitude and latitude are written without quotes, so they appear as JSON numbers as
		// long as the values are numeric objects.
		sb.append(",\"long\":");
		sb.append(params.get(ParameterKey.LONG));

		sb.append(",\"lat\":");
		sb.append(params.get(ParameterKey.LAT));

		// Each optional field is written only when its key maps to a non-null value, so absent
		// keys leave no trace in the body. Each one starts with a comma because user_id is always
		// written first.
		if (params.get(ParameterKey.DEVICE) != null) {
			sb.append(",\"device\": \"");
			sb.append(params.get(ParameterKey.DEVICE));
			sb.append("\"");
		}

		if (params.get(ParameterKey.POSTCODE) != null) {
			sb.append(",\"postal_code\": \"");
			sb.append(params.get(ParameterKey.POSTCODE));
			sb.append("\"");
		}

		if (params.get(ParameterKey.UNIT) != null) {
			sb.append(",\"units\": \"");
			sb.append(params.get(ParameterKey.UNIT));
			sb.append("\"");
		}

		// market_id, radius and country_id are written unquoted as numbers, while device,
		// postal_code, units, os, version and loctype are quoted strings.
		if (params.get(ParameterKey.MARKET_ID) != null) {
			sb.append(",\"market_id\":");
			sb.append(params.get(ParameterKey.MARKET_ID));
		}

		if (params.get(ParameterKey.OS) != null) {
			sb.append(",\"os\": \"");
			sb.append(params.get(ParameterKey.OS));
			sb.append("\"");
		}

		if (params.get(ParameterKey.VERSION) != null) {
			sb.append(",\"version\": \"");
			sb.append(params.get(ParameterKey.VERSION));
			sb.append("\"");
		}

		if (params.get(ParameterKey.LOCATION_TYPE) != null) {
			sb.append(",\"loctype\": \"");
			sb.append(params.get(ParameterKey.LOCATION_TYPE));
			sb.append("\"");
		}

		if (params.get(ParameterKey.RADIUS) != null) {
			sb.append(",\"radius\":");
			sb.append(params.get(ParameterKey.RADIUS));
		}

		if (params.get(ParameterKey.COUNTRY_ID) != null) {
			sb.append(",\"country_id\": ");
			sb.append(params.get(ParameterKey.COUNTRY_ID));
		}

		sb.append("}");

		return sb.toString();
	}

	@Override
	protected Class getParserClass() {
		return Location2parser.class;
	}
}
