/*
 * POSTs the captcha id and the user's solution as a small hand-built JSON body to security/captcha
 * and reads the reply with VerifyCaptchaParser.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.VerifyCaptchaParser;

import java.util.Map;

/**
 * Sends the user's answer to a captcha; the reply holds the service token that later cart calls send.
 */
public class VerifyCaptchaRequest extends AbstractTAPRequest<String> {

	public VerifyCaptchaRequest(Map parameters, DataCallback<String> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.CAPTCHA_ID, ParameterKey.CAPTCHA_SOLUTION };
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "security/captcha";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}

	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
		// Builds {"captcha":{"captcha_id":...,"solution":...}} by concatenation, each value
		// escaped first so a quote in the answer can't end the string.
		return "{\"captcha\":{\"captcha_id\":\"" + escapeJson(parameters.get(ParameterKey.CAPTCHA_ID))
				+ "\",\"solution\":\"" + escapeJson(parameters.get(ParameterKey.CAPTCHA_SOLUTION)) + "\"}}";
	}

	private static String escapeJson(Object value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote
		// isn't doubled again: a"b becomes a\"b. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	protected Class getParserClass() {
		return VerifyCaptchaParser.class;
	}
}
