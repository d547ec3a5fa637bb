package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.PaymentIdParser;

import java.util.Map;

public class UpdatePaymentMethodRequest extends AbstractTAPRequest<PaymentMethod> {
	
	/**
	 * Constructor
	 * @param parameters - map containing necessary parameters
	 * @param cb - callback to receive the response
	 * @throws DataOperationException - if there is an error while setting up the request.
	 */
	public UpdatePaymentMethodRequest(Map parameters, DataCallback<PaymentMethod> cb) throws DataOperationException {
		super(parameters, cb);
	}
	
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		// These keys are required. ADDRESS_LINE2 and REGION_ABBREV are optional because
		// buildPostData checks them with Utils.isEmpty.
		ParameterKey[] keysToValidate = { 	ParameterKey.USERNAME, 
											ParameterKey.PASSWORD,
											ParameterKey.PAYMENT_METHOD_ID,
											ParameterKey.CITY, 
											ParameterKey.COUNTRY_ID, 
											ParameterKey.ADDRESS_LINE1,
											ParameterKey.POSTCODE,
											ParameterKey.PAYMENT_TYPE,
											ParameterKey.EXPIRE_MONTH,
											ParameterKey.EXPIRE_YEAR,
											ParameterKey.FNAME, 
											ParameterKey.LNAME, 
											ParameterKey.HOME_PHONE,
		};
		validateParameters(parameters, keysToValidate);
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		// The cast needs the payment method id to be stored as a String.
		return "member/billing/" + (String) parameters.get(ParameterKey.PAYMENT_METHOD_ID);
	}

	@Override
	protected RequestMethod getMethod() {
		// This PUT request will update existing payment methods (need a PUT)
		return RequestMethod.PUT;
	}
	
	/**
	 * Sets up the body data for the request.
	 */
	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
		
		 StringBuilder sb = new StringBuilder();
		 
		 // The country id is appended without quotes or escaping, so it appears in the JSON
		 // exactly as its text.
		 sb	.append("{\"billing_method\": ")
		 		.append("{\"address\": ")
		 				.append("{\"city\": \"")
		 				.append(escapeJson(parameters.get(ParameterKey.CITY)))
		 				.append("\",")
		 				.append("\"country\": ")
		 						.append("{")
		 						.append("\"id\": ")
		 						.append(parameters.get(ParameterKey.COUNTRY_ID))
		 						.append("}")
		 				.append(",\"line1\": \"")
		 				.append(escapeJson(parameters.get(ParameterKey.ADDRESS_LINE1)))
		 				;
		 		String addressLine2 = (String) parameters.get(ParameterKey.ADDRESS_LINE2);
		 		if (!Utils.isEmpty(addressLine2)) {
		 			sb.append("\",\"line2\": \"")
		 			.append(escapeJson(addressLine2));
		 		}
		 		sb.append("\",")
				.append("\"postal_code\": \"")
				.append(escapeJson(parameters.get(ParameterKey.POSTCODE)))
				.append("\"");
				// The region object is written only for a non-empty abbreviation, and the value is
				// cast to String for the check.
				if (!Utils.isEmpty((String) parameters.get(ParameterKey.REGION_ABBREV))){
					sb.append(",\"region\": {\"abbrev\": " +
							"\"")
						.append(escapeJson(parameters.get(ParameterKey.REGION_ABBREV)))
						.append("\"}");
				}
				// Closes the address object. Expire month and year are appended raw, like the
				// country id, so they must be text that forms valid JSON values.
				sb.append("},")
		 		.append("\"type\": \"")
		 		.append(escapeJson(parameters.get(ParameterKey.PAYMENT_TYPE)))
		 		.append("\",")
		 		.append("\"card\": ")
		 				.append("{")
		 				.append("\"expire_month\": ")
		 				.append(parameters.get(ParameterKey.EXPIRE_MONTH))
		 				.append(",")
		 				.append("\"expire_year\": ")
		 				.append(parameters.get(ParameterKey.EXPIRE_YEAR))
		 				.append("}")
		 				.append(",")
		 		.append("\"first_name\": \"")
		 		.append(escapeJson(parameters.get(ParameterKey.FNAME)))
		 		.append("\",")
		 		.append("\"last_name\": \"")
		 		.append(escapeJson(parameters.get(ParameterKey.LNAME)))
		 		.append("\",")
		 		.append("\"home_phone\": \"")
		 		.append(escapeJson(parameters.get(ParameterKey.HOME_PHONE)))
		 		.append("\"")
		 .append("}")
		 .append("}");
		 
		return sb.toString();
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
	protected Class getParserClass() {
		return PaymentIdParser.class;
	}

}
