package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.CreditCard;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CreditCardInfoParser;

import java.util.List;
import java.util.Map;

/**
 * CreditCardInfoRequest
 */
public class CreditCardInfoRequest extends AbstractTAPRequest<List<CreditCard>> {

	/**
	 * CreditCardInfoRequest() constructor
	 *
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public CreditCardInfoRequest(Map params, DataCallback<List<CreditCard>> cb) throws DataOperationException{
		// No key is read from params, so an empty map is accepted.
		super(params, cb);
	}

	/**
	 * No params to validate
	 *
	 * @param params parameters passed into the service call
	 */
	@Override
	protected void validateParameters(Map params) throws DataOperationException {
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		// Fixed path. No credentials are checked here, unlike member/billing, which requires
		// USERNAME and PASSWORD.
		return "cards";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected Class getParserClass() {
		return CreditCardInfoParser.class;
	}
}
