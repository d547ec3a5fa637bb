/*
 * Lists a user's inbox messages by POSTing the user id to the inbox/list path of the IAS users
 * service. InboxParser turns the reply into a List of Message. The class overrides logRequest with
 * an empty body, so no request logging happens for it.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Message;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.InboxParser;

import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxMessagesRequest extends AbstractIASRequest<List<Message>>{
    private static Logger logger = LoggerFactory.getLogger(InboxMessagesRequest.class);

    public InboxMessagesRequest(Map<ParameterKey, Object> parameters, DataCallback<List<Message>> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected RequestMethod getMethod() {
        // Uses POST even though it only reads, because the user id travels in the JSON body and
        // not in the path.
        return RequestMethod.POST;
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        // The base checks run first; only IAS_USER_ID is added on top.
        super.validateParameters(parameters);
        ParameterKey[] keysToValidate = new ParameterKey[]{
                ParameterKey.IAS_USER_ID
        };

        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPath() {
        return "users";
    }

    @Override
    protected String getURIPathExtensions(Map parameters) {
        return "inbox/list";
    }

    @Override
    protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
        // For example, user "u1" gives {"user_id": "u1"}. The id is inserted without escaping.
        return "{\"user_id\": \"" + parameters.get(ParameterKey.IAS_USER_ID) + "\"}";
    }

    @Override
    protected Class getParserClass() {
        return InboxParser.class;
    }

    // This request is deliberately not logged.
    @Override
    protected void logRequest(HttpUriRequest httpUriRequest, HttpClient httpClient) { }
}
