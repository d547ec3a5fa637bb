/*
 * Deletes a stored member payment method with a DELETE to member/billing/{id}, after username,
 * password and payment method id are checked. No parser class is named. Instead, processData is
 * overridden to judge the outcome by the status code alone.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;

import java.util.Map;

import org.apache.http.HttpResponse;

public class DeletePaymentMethodRequest extends AbstractTAPRequest<Boolean> {
	
	public DeletePaymentMethodRequest(Map params, DataCallback<Boolean> cb)
			throws DataOperationException{
		super(params, cb);
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD, ParameterKey.PAYMENT_METHOD_ID};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "member/billing/"+(String) params.get(ParameterKey.PAYMENT_METHOD_ID);
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.DELETE;
	}
	@Override
	protected Boolean processData(HttpResponse response)
			throws ParseException, DataOperationException {
		// Only status 204 counts as deleted. Any other code, including 200, yields false, and the
		// response body is never read.
		int status = response.getStatusLine().getStatusCode();
		boolean deleted = (status == 204);
		return deleted;
	}
}
