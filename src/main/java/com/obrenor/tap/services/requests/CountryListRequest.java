package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Country;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CountryListParser;

import java.util.List;
import java.util.Map;

/**
 * CountryListRequest
 */
public class CountryListRequest extends AbstractTAPRequest<List<Country>> {
	
	/**
	 * CountryListRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param cb an optional callback for the service call; can be null
	 */
	public CountryListRequest(Map params, DataCallback<List<Country>> cb) throws DataOperationException{
		super(params, cb);
	}

	/**
	 * Empty on purpose: the country list takes no parameters, so any map, including an empty one,
	 * is accepted.
	 */
	@Override
	protected void validateParameters(Map params)
	throws DataOperationException {
		// no parameters to validate
	}
	
	@Override
	protected String getURIPathExtensions(Map params) {
		// Fixed path. No value from params is used.
		return "countries";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected Class getParserClass() {
		 return CountryListParser.class;
	}
}
