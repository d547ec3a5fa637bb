package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.PaymentIdParser;

import java.util.Map;

import org.json.JSONObject;

public class AddPaymentMethodRequest extends AbstractTAPRequest<PaymentMethod> {

	public AddPaymentMethodRequest(Map parameters, DataCallback<PaymentMethod> cb) throws DataOperationException {
		super(parameters, cb);
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// ADDRESS_LINE2 and REGION_ABBREV are deliberately absent here, since buildPostData
		// includes them only when they are non-empty. USERNAME and PASSWORD also produce the Basic
		// Authorization header in the base class.
		ParameterKey[] keysToValidate = {ParameterKey.USERNAME, ParameterKey.PASSWORD,
				ParameterKey.CITY, ParameterKey.COUNTRY_ID, ParameterKey.ADDRESS_LINE1, ParameterKey.POSTCODE,
				ParameterKey.PAYMENT_TYPE, ParameterKey.EXPIRE_MONTH, ParameterKey.EXPIRE_YEAR,
				ParameterKey.CARD_ISSUER, ParameterKey.TAP_CERT, ParameterKey.CARD_NUMBER,
				ParameterKey.FNAME, ParameterKey.LNAME, ParameterKey.HOME_PHONE};
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "member/billing";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Class getParserClass() {
		return PaymentIdParser.class;
	}

	// Escapes a value for use inside a JSON string literal (without the surrounding quotes)
	private static String escape(Object value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		// For example, the value ab"c quotes to "ab\"c", and stripping the first and last
		// characters leaves ab\"c. A null value becomes the text null.
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {

		StringBuilder sb = new StringBuilder();
		// Result shape: {"billing_method": {"address": {city, country{id}, line1, [line2],
		// postal_code, [region{abbrev}]}, "type", "card": {expire_month, expire_year, issuer,
		// encryption_key, number}, first_name, last_name, home_phone}}.
		sb.append("{\"billing_method\": {\"address\": {\"city\": \"");
		sb.append(escape(parameters.get(ParameterKey.CITY)));
        sb.append("\",\"country\": {\"id\": ");
		// The value is appended unquoted and unescaped, so it must be numeric for the body to stay
		// valid JSON.
		sb.append(parameters.get(ParameterKey.COUNTRY_ID));
		sb.append("},\"line1\": \"");
		sb.append(escape(parameters.get(ParameterKey.ADDRESS_LINE1)));
		
		String str = (String) parameters.get(ParameterKey.ADDRESS_LINE2);
		// The quote that closes the previous value is written at the start of each following
		// append, so when line2 is skipped the line1 string is still terminated by the postal_code
		// append.
		if (!Utils.isEmpty(str)) {
            sb.append("\",\"line2\": \"");
			sb.append(escape(str));
		}
		sb.append("\",\"postal_code\": \"");
		sb.append(escape(parameters.get(ParameterKey.POSTCODE)));
		// The closing quote is added here so the region block can follow with a leading comma, or
		// the address can close directly.
		sb.append("\"");
		
		// NOTE: Only include the region info if supplied
		str = (String) parameters.get(ParameterKey.REGION_ABBREV);
		if (!Utils.isEmpty(str)) { 
			sb.append(",\"region\": {\"abbrev\": \"");
			sb.append(escape(parameters.get(ParameterKey.REGION_ABBREV)));
			sb.append("\"}");
		}
        // The leading brace closes the address object, whether or not a region was written.
        sb.append("},\"type\": \"");
		sb.append(escape(parameters.get(ParameterKey.PAYMENT_TYPE)));
        sb.append("\",\"card\": {\"expire_month\": ");
		// Expiry month and year are written as bare numbers, like the country id.
		sb.append(parameters.get(ParameterKey.EXPIRE_MONTH));
        sb.append(",\"expire_year\": ");
		sb.append(parameters.get(ParameterKey.EXPIRE_YEAR));
        sb.append(",\"issuer\": \"");
		sb.append(escape(parameters.get(ParameterKey.CARD_ISSUER)));
        TAPCertificate cert = (TAPCertificate) parameters.get(ParameterKey.TAP_CERT);
        sb.append("\",\"encryption_key\": \"");
		// The certificate is cast without a null check. Its id is written raw, without escaping.
		sb.append(cert.getId());
        sb.append("\",\"number\": \"");
		try {
			// Any failure during encryption, including a missing certificate or card number, is
			// wrapped in a DataOperationException, and no body is returned.
			sb.append(Utils.getEncryptedCreditCardData(cert, (String) parameters.get(ParameterKey.CARD_NUMBER)));
		} catch (Exception e) {
			throw new DataOperationException("AddPaymentMethodRequest: unable to encrypt credit card number.", e);
		}
        // The first brace closes the card object, and the names follow as siblings inside
        // billing_method.
        sb.append("\"},\"first_name\": \"");
		sb.append(escape(parameters.get(ParameterKey.FNAME)));
        sb.append("\",\"last_name\": \"");
		sb.append(escape(parameters.get(ParameterKey.LNAME)));
        sb.append("\",\"home_phone\": \"");
		sb.append(escape(parameters.get(ParameterKey.HOME_PHONE)));
        // Closes billing_method and then the outer object.
        sb.append("\"}}");
        return sb.toString();
	}
}
