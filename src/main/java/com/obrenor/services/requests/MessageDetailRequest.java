package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Message;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.MessageDetailParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Creates a new MessageDetailRequest
 * 
 * params - map that contains the request params.  accepted key is: 
 * MESSAGE_ID, callback - the callback that will be notified of the result
 * 
 * @throws  error if the params map being passed has missing values
 *    
 */
public class MessageDetailRequest extends AbstractS3Request<Message> {

	private static Logger logger = LoggerFactory.getLogger(MessageDetailRequest.class);

	/**
	 * Fetches one message from the message bucket. The object key is the message id itself.
	 */
	public MessageDetailRequest(Map<ParameterKey, Object> params, DataCallback<Message> callback,
			S3ConfigParams configParams) throws DataOperationException{
		super(params, callback, configParams);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected void validateParameters(final Map parameters) throws DataOperationException{
		ParameterKey[] keysToValidate = {ParameterKey.MESSAGE_ID}; 
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getMessageBucket();
	}

	@Override
	protected String getURIPathExtensions(final Map parameters) {
		// For example, MESSAGE_ID 42 gives the path "42". toString accepts any id type; the key is
		// required by validateParameters.
		return parameters.get(ParameterKey.MESSAGE_ID).toString();
	}

	@Override
	protected Class getParserClass() {
		return MessageDetailParser.class;
	} 
}
