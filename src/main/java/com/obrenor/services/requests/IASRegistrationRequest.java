/*
 * Registers a user's device with the IAS users service. It POSTs a JSON body of user id, device,
 * OS and version to the register path, and IASRegistrationParser turns the reply into a String.
 * validateParameters adds those four keys to the base IAS checks.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.IASRegistrationParser;

import java.util.Map;

public class IASRegistrationRequest extends AbstractIASRequest<String> {

    public IASRegistrationRequest(Map<ParameterKey, Object> parameters, DataCallback<String> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        // Runs the base IAS checks before requiring the four registration keys.
        super.validateParameters(parameters);
        ParameterKey[] keysToValidate = new ParameterKey[]{
                ParameterKey.IAS_USER_ID, ParameterKey.DEVICE, ParameterKey.OS, ParameterKey.VERSION
        };
        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPath() {
        return "users";
    }

    @Override
    protected String getURIPathExtensions(Map parameters) {
        // Fixed path with no parameters, so the request goes to the users register endpoint.
        return "register";
    }

    @Override
    protected Class getParserClass() {
        return IASRegistrationParser.class;
    }

    /*
     * JSON
     * ----
     *
     *      {"user_id": "keyijhyoftheuser",
     *      "device": "my iPad",
     *      "os": "iOS",
     *      "version": "7.0.3"
     *      }
     */

    @Override
    protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
        // Each value is joined in by plain string concatenation with no escaping. For example, an
        // OS of "Android" gives "os": "Android", and a null entry would appear as the text null
        // inside its quotes.
        return "{\"user_id\": \"" + parameters.get(ParameterKey.IAS_USER_ID) + "\","
                + "\"device\": \"" + parameters.get(ParameterKey.DEVICE) + "\","
                + "\"os\": \"" + parameters.get(ParameterKey.OS) + "\","
                + "\"version\": \"" + parameters.get(ParameterKey.VERSION) + "\"}";
    }

}
