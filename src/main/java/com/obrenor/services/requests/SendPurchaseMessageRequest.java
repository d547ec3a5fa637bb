/*
 * Tells the users service that a user has added an event to their own list, by POSTing to
 * "users/setshow/my". The body carries a fixed "add" action, the event's tap id, the user id, the
 * username and an optional order number. SendPurchaseMessageParser reads the reply into a Boolean.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.SendPurchaseMessageParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendPurchaseMessageRequest extends AbstractIASRequest<Boolean> {

	private static Logger logger = LoggerFactory.getLogger(SendPurchaseMessageRequest.class);

	public SendPurchaseMessageRequest(Map<ParameterKey, Object> params, DataCallback<Boolean> callback) 
			throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected void validateParameters(final Map parameters) throws DataOperationException {
		super.validateParameters(parameters);

		// ORDER_ID is not required here. buildPostData handles it being absent.
		ParameterKey[] keysToValidate = { ParameterKey.IAS_USER_ID, ParameterKey.EVENT_ID, ParameterKey.USERNAME };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return "users";
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		return "setshow/my";
	}

	@Override
	protected String buildPostData(final Map<ParameterKey, Object> params)
			throws DataOperationException {    	 
		StringBuilder sb = new StringBuilder(); 

		// The action is always "add". EVENT_ID is sent under the key tap_id.
		sb.append("{")
		.append("\"action\": \"").append("add").append("\",")
		.append("\"tap_id\": \"").append(params.get(ParameterKey.EVENT_ID)).append("\",");
		sb.append("\"user_id\": \"").append(params.get(ParameterKey.IAS_USER_ID)).append("\"");
		sb.append(",\"tickets\": [");

		// ORDER_ID must be a String if present, or the cast throws ClassCastException.
		String orderId = (String) params.get(ParameterKey.ORDER_ID);
		// The tickets array gets one entry when the order id is non-empty and stays [] otherwise.
		// For example, order "X1" gives [{"order_number": "X1"}].
		if(!Utils.isEmpty(orderId)) {
			sb.append("{");
			sb.append("\"order_number\": \"").append(orderId).append("\"");
			sb.append("}");
		}
		// close brackets 
		sb.append("]");

		// USERNAME is sent as tap_user after the tickets array. This is why it starts with a
		// comma.
		sb.append(",\"tap_user\": \"").append(params.get(ParameterKey.USERNAME)).append("\"");
		sb.append("}");

		return sb.toString();
	}

	@Override
	protected Class getParserClass() {
		return SendPurchaseMessageParser.class;
	} 
}
