/*
 * Reads the integer "billing_method.id" and returns a PaymentMethod whose only field set is that
 * id, as a string: 42 becomes "42". A missing or non-numeric id raises ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.PaymentMethod;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentIdParser extends DefaultJSONParser<PaymentMethod>
{
	@Override
	protected PaymentMethod parse(JSONObject json) throws ParseException
	{
		PaymentMethod method = new PaymentMethod();
		try
		{
			JSONObject paymentIdJSON = json.getJSONObject("billing_method");
			method.setId(Integer.toString(paymentIdJSON.getInt("id")));
		}
		catch (JSONException e)
		{
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}
		return method;
	}

}
