/*
 * Requests a captcha with a GET on "security/captcha", parsed into a Captcha by CaptchaParser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CaptchaParser;

import java.util.Map;

public class CaptchaRequest extends AbstractTAPRequest<Captcha>{

    public CaptchaRequest(Map parameters, DataCallback<Captcha> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        // Username and password are required because the base header builder turns them into the
        // Basic Authorization header sent with this GET.
        ParameterKey[] keysToValidate = { ParameterKey.USERNAME, ParameterKey.PASSWORD };
        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPathExtensions(Map parameters) {
        return "security/captcha";
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.GET;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class getParserClass() {
        return CaptchaParser.class;
    }
}
