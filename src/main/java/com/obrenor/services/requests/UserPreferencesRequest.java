/*
 * Fetches a user's gzipped preferences file, "<userId>/user.gz", from the user bucket with a GET.
 * UserPreferencesParser parses it into UserPreferences.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.model.UserPreferences;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.UserPreferencesParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a new UserPreferencesRequest.
 * 
 * params - map that contains the request params. Accepted key is IAS_USER_ID callback - the callback that 
 * will be notified of the result          
 */
public class UserPreferencesRequest extends AbstractS3Request<UserPreferences>{

	private static Logger logger = LoggerFactory.getLogger(UserPreferencesRequest.class);



	public UserPreferencesRequest(Map<ParameterKey, Object> params, DataCallback<UserPreferences> callback, S3ConfigParams configParams) throws DataOperationException{
		super(params, callback, configParams);
		// Marks the body as gzip-compressed for the base request, to match the .gz object.
		gZippedResponse = true;
	
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET; 
	}

	/**
	 * Only IAS_USER_ID is checked, and no base-class validation is called here.
	 */
	@Override
	protected void validateParameters(final Map parameters) throws DataOperationException{
		ParameterKey[] keysToValidate = { ParameterKey.IAS_USER_ID};
		validateParameters(parameters, keysToValidate);
		
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getUserBucket();
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		// For example, user "u1" gives "u1/user.gz".
		String userId = parameters.get(ParameterKey.IAS_USER_ID).toString();
		return userId + "/user.gz" ;
	}

	@Override
	protected Class getParserClass() {
		return UserPreferencesParser.class;
	} 
}
