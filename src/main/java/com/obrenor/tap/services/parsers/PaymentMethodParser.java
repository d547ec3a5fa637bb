/*
 * Turns the "payments" array of an org.json response into PaymentMethod objects, in array order.
 * Each entry sets the type and a PaymentCard holding a brand and an issuer. Any missing key aborts
 * the parse with ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PaymentType;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodParser extends DefaultJSONParser<List<PaymentMethod>>
{
	@Override
	protected List<PaymentMethod> parse(JSONObject json) throws ParseException
	{
		List<PaymentMethod> paymentOptions = new ArrayList<PaymentMethod>();

		try
		{
			JSONArray jsonArray = json.getJSONArray("payments");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				paymentOptions.add(parsePaymentMethod(jsonArray.getJSONObject(i)));
			}

			return paymentOptions;
		}
		catch (JSONException e)
		{
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}

	}

	private PaymentMethod parsePaymentMethod(JSONObject json) throws JSONException
	{
		PaymentMethod pm = new PaymentMethod();
		// The type string is mapped through PaymentType.getValue.
		pm.setType(PaymentType.getValue(json.getString("type")));
		PaymentCard card = new PaymentCard();
		// The entry's top-level "name" becomes the card brand, and the issuer comes from the
		// nested "card" object.
		card.setBrand(json.getString("name"));
		card.setIssuer(json.getJSONObject("card").getString("issuer"));
		pm.setPaymentCard(card);

		return pm;
	}
}
