package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CertificateParser;

import java.util.Map;

/**
 * Fetches the TAP certificate for a member. Credentials are required.
 */
public class CertificateRequest extends AbstractTAPRequest<TAPCertificate> {
	
	/**
	 * CertificateRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param callback an optional callback for the service call; can be null
	 */
	public CertificateRequest(Map params, DataCallback<TAPCertificate> callback)
			throws DataOperationException{
		super(params, callback);
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		// USERNAME and PASSWORD must both be present, or validation fails before the request is
		// built.
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "certificate";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected Class getParserClass() {
		return CertificateParser.class;
	}
}
