/*
 * Base class for requests to the TAP REST service. It fixes the scheme, host and base path that
 * the URL is built from. It also builds the headers: auth token and auth data from the shared
 * AuthManager, an optional service token, Basic credentials, language, and a JSON content type for
 * POST and PUT. Subclasses supply the method, path extension, parameter checks and parser. Error
 * responses with a JSON content type are handed to the TAP error parser, whose result is thrown.
 * Any other error body becomes a generic DataOperationException carrying the status code and body.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.DataParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.services.parsers.TAPErrorParser;
import com.obrenor.services.requests.AbstractHttpRequest;
import com.obrenor.tap.services.TAPWebService;
import com.obrenor.tap.services.auth.AuthManager;
import com.obrenor.tap.services.auth.AuthToken;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTAPRequest<T> extends AbstractHttpRequest<T> {

	private static Logger logger = LoggerFactory.getLogger(AbstractTAPRequest.class);
	
	/**
	 * The callback goes to the superclass before init processes the parameter map.
	 */
	public AbstractTAPRequest(Map<ParameterKey, Object> parameters, DataCallback<T> cb) throws DataOperationException {
		super(cb);
		init(parameters);
	}

	@Override
	protected String getURIScheme() {
		return "https";
	}

	@Override
	protected String getURIHost() {
		return TAPWebService.getURIHost();
	}
	
	@Override
	protected String getURIPath() {
		return "tap/endpoint/restv1";
	}
	
	@Override
	protected Map<String, String> buildHeaderMap(Map<ParameterKey, Object> parameters) throws DataOperationException {
		Map<String, String> headerMap = new HashMap<String, String>();
		logger.debug("AbstractTAPRequest.getAuthToken() start");
		// The auth token is fetched from the AuthManager singleton each time headers are built.
		// Both auth headers come from that one token object.
		AuthToken authToken = AuthManager.getInstance().getAuthToken();
		logger.debug("AbstractTAPRequest.getAuthToken() done.");
		headerMap.put("X-TM-API-AuthToken", authToken.getAuthToken());
		headerMap.put("X-TM-API-AuthData", authToken.authDataForHeader());
		String serviceToken = (String) parameters.get(ParameterKey.SERVICE_TOKEN);
		// The service-token header is added only when the value is non-empty, so a blank token
		// sends no header.
		if (!Utils.isEmpty(serviceToken)) {
			headerMap.put("X-TM-API-SERVICETOKEN", serviceToken);
		}
		String username = (String) parameters.get(ParameterKey.USERNAME);
		String password = (String) parameters.get(ParameterKey.PASSWORD);
		// The Basic Authorization header needs both values. With only a username, or only a
		// password, no credentials are sent.
		if (username != null && password != null) {
			headerMap.put("Authorization", Utils.createBASICAuthCredentials(username, password));
		}
		String language = (String) parameters.get(ParameterKey.LANGUAGE);
		if (language != null)
		    headerMap.put("Accept-Language", language);
		headerMap.put("Accept", "application/json");
		// Content-Type is declared only for methods that carry a body. GET and DELETE send just
		// the Accept header.
		if (RequestMethod.POST.equals(getMethod()) || RequestMethod.PUT.equals(getMethod())) {
		    headerMap.put("Content-Type", "application/json");
        }
		return headerMap;
	}

	@Override
	protected void handleError(String contentType, byte[] data, int responseCode, String responseMessage, String hosts) throws ParseException, DataOperationException {
		// Only an exact "application/json" match is parsed. A type with a charset suffix falls
		// through to the generic exception. The bytes are decoded with the platform default
		// charset.
		if("application/json".equals(contentType)) {
            @SuppressWarnings("unchecked")
            DataParser<String, DataOperationException> errorParser =
            	(DataParser<String, DataOperationException>)Parsers.getDataParser(TAPErrorParser.class);
            logResponse(data, responseCode, responseMessage, hosts);
			// The error parser returns a DataOperationException built from the body, and that
			// exception is thrown here instead of being returned.
			throw errorParser.parse(new String(data));
		} else {
			throw new DataOperationException("status code:" + Integer.toString(responseCode) + ", body:" + new String(data), false);
		}
	}
}
