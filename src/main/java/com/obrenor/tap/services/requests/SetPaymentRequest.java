package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the cart's payment with a POST to cart/payment. The card block is included only when a CIN
 * is supplied.
 */
public class SetPaymentRequest extends AbstractTAPRequest<Cart>{
	
	private static Logger logger = LoggerFactory.getLogger(SetPaymentRequest.class);

	/**
	 * Constructor
	 * @param parameters - map containing necessary parameters
	 * @param cb - callback to receive the response
	 * @throws DataOperationException - if there is an error while setting up the request.
	 */
	public SetPaymentRequest(Map parameters, DataCallback<Cart> cb) throws DataOperationException {
		super(parameters, cb);
	}

	/**
	 * Validate parameters
	 * @param parameters
	 * @throws DataOperationException
	 */
	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { 	ParameterKey.PAYMENT_METHOD_ID,
											ParameterKey.AMOUNT
		};
		
		validateParameters(parameters, keysToValidate);
	}
	
	@Override
	protected String getURIPathExtensions(Map parameters) {
		return "cart/payment";
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.POST;
	}
	
	/**
	 * Takes care of building a JSON stream using parameters for POST submission
	 */
	@Override
	protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {

		StringBuilder sb = new StringBuilder();
		String billingMethodId = parameters.get(ParameterKey.PAYMENT_METHOD_ID).toString();
		// Amount is appended unquoted, so its text must be a valid JSON number, e.g. 25.50 gives
		// "amount":25.50.
		String amount = parameters.get(ParameterKey.AMOUNT).toString();
		// CARD_CIN is optional but, if present, must be a String.
		String cin = (String) parameters.get(ParameterKey.CARD_CIN);

		sb.append("{");
		sb	.append("\"billing_method\":")
				.append("{")
					.append("\"id\":")
					.append("\"").append(escapeJson(billingMethodId)).append("\"")
				.append("},");
		sb	.append("\"payment\":")
				.append("{")
					.append("\"amount\":")
					.append(amount);
		
		// the card block is only sent when a CIN is given
		if (Utils.isEmpty(cin)) {
			// Without a CIN the body is {"billing_method":{"id":"B1"},"payment":{"amount":25.50}}.
			sb.append("}")
			.append("}");
		} else {		
			// TAP_CERT is not among the validated keys. When a CIN is given, it must be present or
			// cert.getId() throws NullPointerException.
			TAPCertificate cert = (TAPCertificate) parameters.get(ParameterKey.TAP_CERT);
			
			sb	.append(", \"card\":")
					.append("{")
						.append("\"encryption_key\":")
						.append("\"").append(escapeJson(cert.getId())).append("\",")
						.append("\"cin\":")
						.append("\"");
			try {
				// The encrypted text is appended without escaping. Any failure here, runtime
				// exceptions included, surfaces as DataOperationException.
				sb.append(Utils.getEncryptedCreditCardData(cert, cin));
			} catch (Exception e) {
				throw new DataOperationException("SetPaymentRequest: unable to encrypt credit cin number.", e);
			}
			// Closes the cin string, the card, the payment and the root object.
			sb	.append("\"}")
			.append("}")
			.append("}");
		}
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
		return CartParser.class;
	}
	
}
