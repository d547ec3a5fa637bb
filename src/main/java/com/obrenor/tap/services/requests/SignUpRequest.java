/*
 * Registers a new member with a POST to the member path and returns a Member. validateParameters
 * requires name, email, password, postcode, language and country id. buildPostData writes them as
 * one JSON member object. processData either parses the reply or, on a 204 with no body, builds
 * the Member from the stored request parameters. Only the parsed path notifies listeners through
 * fireMemberChanged.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Member;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.tap.services.parsers.MemberParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;

public class SignUpRequest extends AbstractMemberChangerRequest {

	/**
	 * Holds the constructor's map so that processData, which receives only the response, can still
	 * read the registration values when the reply has no body.
	 */
	private Map parameters;

	/**
	 * Constructor
	 * @param parameters containing registration info (user, pw, etc)
	 * @throws DataOperationException - if there is an error while setting up the request (parameters missing, etc)
	 */
	public SignUpRequest(Map parameters, DataCallback<Member> cb) throws DataOperationException {
		super(parameters, cb);
		this.parameters = parameters;
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "member";
	}
	
	/**
	 * Use a POST request.
	 */
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}
	
	/**
	 * Takes care of building a JSON stream using parameters for POST submission
	 */
	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
		
		// These are the six keys validateParameters requires. Each is turned to text and, apart
		// from the fixed keys, escaped before quoting.
		String language = parameters.get(ParameterKey.LANGUAGE).toString();
		String postcode = parameters.get(ParameterKey.POSTCODE).toString();
		String name = parameters.get(ParameterKey.NAME).toString();
		String email = parameters.get(ParameterKey.EMAIL).toString();
		String password = parameters.get(ParameterKey.PASSWORD).toString();
		String countryId = parameters.get(ParameterKey.COUNTRY_ID).toString();
		
		// Produces
		// {"member":{"preferred_lang":"en","postal_code":"...","first_name":"...","email":"...","password":"...","country":{"id":"..."}}}.
		// The country id is nested in its own object and written as a quoted string.
		return new StringBuilder()
				.append("{")
				.append("\"")
				.append("member")
				.append("\"")
				.append(":")
				.append("{")
				.append("\"")
				.append("preferred_lang")
				.append("\"")				
				.append(":")
				.append("\"")
				.append(escapeJson(language))
				.append("\"")
				.append(",")
				
				.append("\"")
				.append("postal_code")
				.append("\"")				
				.append(":")
				.append("\"")
				.append(escapeJson(postcode))
				.append("\"")
				.append(",")
				
				.append("\"")
				.append("first_name")
				.append("\"")				
				.append(":")
				.append("\"")
				.append(escapeJson(name))
				.append("\"")
				.append(",")
				
				.append("\"")
				.append("email")
				.append("\"")				
				.append(":")
				.append("\"")
				.append(escapeJson(email))
				.append("\"")
				.append(",")
				
				.append("\"")
				.append("password")
				.append("\"")				
				.append(":")
				.append("\"")
				.append(escapeJson(password))
				.append("\"")
				.append(",")		
				
				.append("\"")
				.append("country")
				.append("\"")
				.append(":")
				.append("{")		
					.append("\"")
					.append("id")
					.append("\"")
					.append(":")
					.append("\"")
					.append(escapeJson(countryId))
					.append("\"")
				.append("}")
			.append("}")
			.append("}")
				
		.toString();
	}
	
	/**
	 * Escapes a value for use inside a JSON string literal.
	 */
	private static String escapeJson(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	@Override
	protected Member processData(InputStream stream, int status, Header[] responseHeaders) throws IOException, ParseException, DataOperationException {
		Member member = null;
		
		// 204 (no content): build the member from the request parameters
		if (204 == status) {	
			// On a 204 the Member is filled from the same parameters that were sent, so it holds
			// the password and form fields rather than anything from the server.
			member = new Member();
			member.setEmail(parameters.get(ParameterKey.EMAIL).toString());
			member.setPassword(parameters.get(ParameterKey.PASSWORD).toString());
			// The country id must be numeric text here, or Integer.valueOf throws
			// NumberFormatException.
			member.setCountry(Integer.valueOf(parameters.get(ParameterKey.COUNTRY_ID).toString()));
			member.setPostcode(parameters.get(ParameterKey.POSTCODE).toString());
			member.setLanguage(parameters.get(ParameterKey.LANGUAGE).toString());
			member.setFirstName(parameters.get(ParameterKey.NAME).toString());
		} else {
			// otherwise the response holds a member object
			member = super.processData(stream, status, responseHeaders);		
			fireMemberChanged(member, true);
		}		
		return member;
	}
	
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {		
		ParameterKey[] keysToValidate = { ParameterKey.NAME, 
										  ParameterKey.EMAIL, 
										  ParameterKey.PASSWORD,
										  ParameterKey.POSTCODE,
										  ParameterKey.LANGUAGE,
										  ParameterKey.COUNTRY_ID
		};		
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected Class getParserClass() {
		return MemberParser.class;
	}

}
