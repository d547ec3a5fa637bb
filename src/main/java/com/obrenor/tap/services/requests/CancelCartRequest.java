/*
 * Deletes the current cart with a DELETE on "cart" and needs no parameters. It reports success
 * from the status code alone, without parsing a body.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class CancelCartRequest extends AbstractTAPRequest<Boolean> {

    public CancelCartRequest(Map parameters, DataCallback<Boolean> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException{}

    @Override
    protected String getURIPathExtensions(Map parameters) {
        return "cart";
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.DELETE;
    }

    @Override
    protected Boolean processData(final HttpResponse response) throws ParseException, DataOperationException {
        // True only for 204 No Content. Any other status that reaches this method yields false
        // rather than an exception.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT;
    }
}
