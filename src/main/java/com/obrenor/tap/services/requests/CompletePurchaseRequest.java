/*
 * Completes the cart purchase with a PUT to the cart path, once username, password and language
 * are present. The username is taken from the parameter map at construction and handed to the
 * parser before it is returned. Most requests here only name a parser class, but this one fetches
 * its parser and configures it itself.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Order;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;
import com.obrenor.tap.services.parsers.CompletePurchaseParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CompletePurchaseRequest
 */
public class CompletePurchaseRequest extends AbstractTAPRequest<Order> {
	private static Logger logger = LoggerFactory.getLogger(CompletePurchaseRequest.class);
	
	private String username = null;
	
	/**
	 * CompletePurchaseRequest constructor
	 * 
	 * @param params parameters to be passed into the service call
	 * @param callback an optional callback for the service call; can be null
	 */
	public CompletePurchaseRequest(Map params, DataCallback<Order> callback)
	throws DataOperationException{
		super(params, callback);
		// Captured here because getParser receives no parameter map. It is null if the key is
		// absent.
		this.username = (String)params.get(ParameterKey.USERNAME);
	}

	@Override
	protected void validateParameters(Map params)
	throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.USERNAME, ParameterKey.PASSWORD, ParameterKey.LANGUAGE};
		validateParameters(params, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map params) {
		return "cart";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.PUT;
	}
	
	@Override
	protected CompletePurchaseParser getParser() throws ParseException {
		// A null from Parsers.getDataParser becomes a ParseException, so setUsername is never
		// called on null.
		CompletePurchaseParser parser = (CompletePurchaseParser) Parsers.getDataParser(CompletePurchaseParser.class);
		if(null == parser){
			throw new ParseException("No parser found for "+this.getClass().getSimpleName());
		}
		parser.setUsername(username);
		return parser;
	}
}
