/*
 * Reads the "member" object of an org.json response into a Member. email and country.id are
 * required and throw when missing, which becomes a ParseException. The other fields fall back to
 * org.json defaults, for example an empty string, or 0 for "market".
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Member;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberParser extends DefaultJSONParser<Member>
{

	@Override
	protected Member parse(JSONObject json) throws ParseException
	{
		Member member = new Member();
		
		try
		{
			JSONObject memberJSON = json.getJSONObject("member");
			member.setEmail(memberJSON.getString("email"));
			member.setFirstName(memberJSON.optString("first_name"));
			member.setLastName(memberJSON.optString("last_name"));
			member.setPostcode(memberJSON.optString("postal_code"));
			// An absent market becomes 0.
			member.setMarketId(memberJSON.optInt("market"));
			member.setLanguage(memberJSON.optString("preferred_lang"));

			JSONObject countryJSON = memberJSON.getJSONObject("country");
			// Only the country's numeric id is stored.
			int countryId = countryJSON.getInt("id");
			member.setCountry(countryId);
		}
		catch (JSONException e)
		{
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}

		return member;
	}

}
