/*
 * Turns an org.json response into a list of PaymentMethod, one for each entry of the
 * "billing_methods" array. parsePaymentMethod builds each entry and uses parseAddress and
 * parseCreditCard for its nested "address" and "card" objects. Required keys are read with get
 * methods, which throw JSONException when a key is missing or mistyped. parse turns that exception
 * into a ParseException prefixed with the class name. Optional keys use opt methods, which fall
 * back to defaults instead of throwing.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Address;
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

public class MemberBillingParser extends DefaultJSONParser<List<PaymentMethod>>
{
	@Override
	protected List<PaymentMethod> parse(JSONObject json) throws ParseException
	{
		List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();

		try
		{
			JSONObject result = json;
			// A missing array fails the whole parse, while an empty array yields an empty list.
			JSONArray jsonArray = result.getJSONArray("billing_methods");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// The list keeps the array order.
				paymentMethods.add(parsePaymentMethod(jsonArray.getJSONObject(i)));
			}

			return paymentMethods;
		}
		catch (JSONException e)
		{
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}

	}

	/**
	 * id, first_name, last_name, address, card, type and home_phone are all required, so any one
	 * of them missing aborts the parse.
	 */
	private static PaymentMethod parsePaymentMethod(JSONObject methodJSON) throws JSONException
	{
		PaymentMethod method = new PaymentMethod();
		method.setId(methodJSON.getString("id"));
		method.setFirstName(methodJSON.getString("first_name"));
		method.setLastName(methodJSON.getString("last_name"));
		method.setAddress(parseAddress(methodJSON.getJSONObject("address")));
		method.setPaymentCard(parseCreditCard(methodJSON.getJSONObject("card")));
		// The type string is mapped to the enum by PaymentType.getValue.
		method.setType(PaymentType.getValue(methodJSON.getString("type")));
		method.setHomePhone(methodJSON.getString("home_phone"));
		
		return method;
	}
	
	private static Address parseAddress(JSONObject addressJSON) throws JSONException
	{
		Address address = new Address();
		address.setStreetLine1(addressJSON.getString("line1"));
		// line2 is optional, so its absence does not throw.
		String line2 = addressJSON.optString("line2");
		if (line2 != null)
		{
			address.setStreetLine2(line2);
		}
		address.setCity(addressJSON.getString("city"));
		
		JSONObject regionJSON = addressJSON.getJSONObject("region");
		if (regionJSON != null) {
			// The abbreviation comes in one of two shapes: a nested object
			// {"abbrev":{"abbrev":"CA"}} or a plain string {"abbrev":"CA"}. Both set the region to
			// "CA".
			JSONObject abbrevJSON = regionJSON.optJSONObject("abbrev");
			if (abbrevJSON != null) {
				address.setRegion(abbrevJSON.optString("abbrev"));
			} else {
				String region = regionJSON.optString("abbrev");
				if (region != null) {
					address.setRegion(region);
				}
			}
		}
		address.setPostCode(addressJSON.getString("postal_code"));

		JSONObject countryJSON = addressJSON.getJSONObject("country");
		// Only the numeric id of the country object is kept.
		int countryId = countryJSON.getInt("id");
		address.setCountryId(countryId);
		return address;
	}
	
	private static PaymentCard parseCreditCard(JSONObject ccJSON) throws JSONException
	{
		PaymentCard cc = new PaymentCard();
		// brand is optional, and the other card fields are required.
		cc.setBrand(ccJSON.optString("brand"));
		cc.setIssuer(ccJSON.getString("issuer"));
		cc.setExpirationMonth(ccJSON.getInt("expire_month"));
		cc.setExpirationYear(ccJSON.getInt("expire_year"));
		// cin_validated is an integer flag: 1 maps to true, and any other number maps to false.
		cc.setCinValidated(ccJSON.getInt("cin_validated") == 1);
		cc.setNumber(ccJSON.getString("number"));
		return cc;
	}

}
