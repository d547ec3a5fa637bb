package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Member;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.MemberParser;

import java.util.Map;

/**
 * Reads the member with a GET to member. MemberParser turns the response into a Member.
 */
public class SignInRequest extends AbstractMemberChangerRequest {

	/**
	 * Constructor
	 * @param parameter map with necessary parameters.
	 * @throws DataOperationException - if there is an error while setting up the request (parameters missing, etc)
	 */
	public SignInRequest(Map parameters, DataCallback<Member> cb) throws DataOperationException {
		super(parameters, cb);
	}
	
	/**
	 * There are no required parameters. 
	 */
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {}

	/**
	 * There is no GET or query string in this request.
	 */
	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "member";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected String getQueryString(Map parameters) {
		// COUNTRY_ID must be a String if present. Without it no query string is returned; with it
		// the query is standard=<id>, unencoded, e.g. standard=12.
		String cc = (String)parameters.get(ParameterKey.COUNTRY_ID);
		return cc!=null ? "standard="+cc : null;
	}

	@Override
	protected Class getParserClass() {
		return MemberParser.class;
	}
}
