/*
 * Registers a device push token for a user by POSTing to "users/setpref/pns". The body carries the
 * user id, the device token and the push-enabled flag, and SendC2DMRegistrationIdParser turns the
 * reply into a Boolean.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.SendC2DMRegistrationIdParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendC2DMRegistrationIdRequest extends AbstractIASRequest<Boolean> {

	private static Logger logger = LoggerFactory.getLogger(SendC2DMRegistrationIdRequest.class);

	public SendC2DMRegistrationIdRequest(Map<ParameterKey, Object> params, DataCallback<Boolean> callback) 
			throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected void validateParameters(final Map parameters) throws DataOperationException {
		// The base class checks run first. After that, all three values written by buildPostData
		// must be present.
		super.validateParameters(parameters);

		ParameterKey[] keysToValidate = { ParameterKey.IAS_USER_ID, ParameterKey.C2DM_DEVICE_TOKEN, ParameterKey.PNS_ENABLED };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return "users";
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		return "setpref/pns";
	}
 
	@Override
	protected String buildPostData(final Map<ParameterKey, Object> params)
			throws DataOperationException {    	 

		// Every value is written as a quoted JSON string, including pns_enabled. For example,
		// Boolean.TRUE becomes "pns_enabled": "true" rather than the JSON literal true.
		return new StringBuilder()
		.append("{")
		.append("\"user_id\": \"").append(params.get(ParameterKey.IAS_USER_ID)).append("\",")
		.append("\"device_token\": \"").append(params.get(ParameterKey.C2DM_DEVICE_TOKEN)).append("\",")
		.append("\"pns_enabled\": \"").append(params.get(ParameterKey.PNS_ENABLED)).append("\"")			
		.append("}")
		.toString();
	}

	@Override
	protected Class getParserClass() {
		return SendC2DMRegistrationIdParser.class;
	} 
}
