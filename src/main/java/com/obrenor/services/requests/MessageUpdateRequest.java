/*
 * Posts a change of status for one inbox message to "users/inbox/status", turning the message's
 * ActionType into the action word the server expects. The reply is read by MessageUpdateParser
 * into a Boolean.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Message;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.MessageUpdateParser;

import java.util.Map;

public class MessageUpdateRequest extends AbstractIASRequest<Boolean> {

	public MessageUpdateRequest(Map<ParameterKey, Object> params, DataCallback<Boolean> callback) throws DataOperationException {
		super(params, callback);
	}	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	/**
	 * On top of the base class checks it requires a user id, a message id and an action, so
	 * buildPostData can assume all three keys are present.
	 */
	@Override
	protected void validateParameters(final Map parameters)	throws DataOperationException {
		super.validateParameters(parameters);

		ParameterKey[] keysToValidate = { ParameterKey.IAS_USER_ID,
				ParameterKey.MESSAGE_ID, ParameterKey.ACTION};

		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return "users";
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		return "inbox/status";
	}

	@Override
	protected Class getParserClass() {
		return MessageUpdateParser.class;
	}   

	@Override
	protected String buildPostData(final Map<ParameterKey, Object> params) throws DataOperationException {
		// ACTION must hold a Message.ActionType. A null value makes the switch throw
		// NullPointerException.
		Message.ActionType actionType = (Message.ActionType) params.get(ParameterKey.ACTION);
		String action; 
		switch(actionType){
		case MARK_AS_READ:
			action = "read";
			break;
		case DELETE:
			action = "delete";
			break;
		// Only MARK_AS_READ and DELETE map to a server action, and any other constant is rejected
		// with DataOperationException.
		default:
			throw new DataOperationException("unable to determine whether the message should be deleted or marked as read.");
		}

		// For example, user "u", message "m" and MARK_AS_READ give {"user_id": "u","message_id":
		// "m","action": "read"}.
		return new StringBuilder()
		.append("{")
		.append("\"user_id\": \"").append(params.get(ParameterKey.IAS_USER_ID)).append("\",")
		.append("\"message_id\": \"").append(params.get(ParameterKey.MESSAGE_ID)).append("\",")
		.append("\"action\": \"").append(action).append("\"")			
		.append("}")
		.toString();
	}

}
