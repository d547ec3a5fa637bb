/*
 * Lists the member's saved payment methods with a GET to member/billing, after username and
 * password are checked. MemberBillingParser parses the reply. An optional country id adds a
 * standard query parameter.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.MemberBillingParser;

import java.util.List;
import java.util.Map;

/**
 * MemberBillingRequest
 */
public class MemberBillingRequest extends AbstractTAPRequest<List<PaymentMethod>> {
	
	/**
	 * MemberBillingRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public MemberBillingRequest(Map params, DataCallback<List<PaymentMethod>> cb) throws DataOperationException{
		super(params, cb);
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "member/billing";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected String getQueryString(Map params) {
		// COUNTRY_ID is optional and not validated. A value of DE yields standard=DE, while a
		// missing one returns null, so no query string is supplied.
		String countryCode = (String) params.get(ParameterKey.COUNTRY_ID);
		return countryCode != null ? "standard=" + countryCode : null;
	}
	
	@Override
	protected Class getParserClass() {
		return MemberBillingParser.class;
	}
}
