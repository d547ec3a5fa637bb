package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.UpsellParser;

import java.util.List;
import java.util.Map;

/**
 * Fetches upsell offers for the cart with a GET to cart/offer/upsells. No parameters are needed,
 * and UpsellParser builds the List<Upsell>.
 */
public class UpsellOptionsRequest extends AbstractTAPRequest<List<Upsell>> {

	/**
	 * Constructor
	 * @param parameters - map containing necessary parameters
	 * @param cb - callback to receive the response
	 * @throws DataOperationException - if there is an error while setting up the request.
	 */
	public UpsellOptionsRequest(Map<ParameterKey, Object> parameters, DataCallback<List<Upsell>> cb) throws DataOperationException {
		super(parameters, cb);
	}

	/*
	 * (non-Javadoc)
	 * @see com.obrenor.tap.services.requests.AbstractTAPRequest#getMethod()
	 */
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	/*
	 * There are no required parameters.
	 */
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.obrenor.tap.services.requests.AbstractTAPRequest#getURIPathExtensions(java.util.Map)
	 */
	@Override
	protected String getURIPathExtensions(Map parameters) {
		// Fixed path; the parameter map is ignored.
		return "cart/offer/upsells";
	}

	/*
	 * (non-Javadoc)
	 * @see com.obrenor.tap.services.requests.AbstractTAPRequest#getParserClass()
	 */
	@Override
	protected Class getParserClass() {
		return UpsellParser.class;
	}

}
