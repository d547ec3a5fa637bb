/*
 * Reads the "upsells" array of a response into Upsell objects. Each element is mapped by
 * parseUpsell, which fills only the parts whose sub-objects are present: description texts,
 * quantity limits and a price built from the "totals" block. Non-object elements are skipped, so
 * the result can be shorter than the array. A missing "upsells" array is an error and surfaces as
 * ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Price;
import com.obrenor.app.model.Upsell;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpsellParser extends DefaultJSONParser<List<Upsell>> {
    @Override
    protected List<Upsell> parse(JSONObject json) throws ParseException {
        List<Upsell> upsellList = new ArrayList<Upsell>();
        try {
            // Unlike the optional lookups below, getJSONArray throws when "upsells" is missing, so
            // the response must contain the array.
            JSONArray upsellsArray = json.getJSONArray("upsells");

            for (int i = 0; i < upsellsArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, and parseUpsell
                // turns that null into a skipped entry.
                JSONObject upsellJSON = upsellsArray.optJSONObject(i);
                Upsell upsell = parseUpsell(upsellJSON);
                if (upsell != null) {
                    upsellList.add(upsell);
                }
            }

            return upsellList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(this.getClass().getSimpleName()+".parse(JSONObject) " + e.getMessage());
        }
    }

    /**
     * Returns null only for a null input. Otherwise it always returns an Upsell, even for an empty
     * object, with unset fields left at the model's defaults.
     */
    private Upsell parseUpsell(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        Upsell upsell = new Upsell();
        // optString returns an empty string, not null, when "id" is absent.
        upsell.setId(json.optString("id"));

        String typeString = json.optString("type");
        if (typeString != null) {
            // When "type" is absent, optString has already supplied an empty string, so valueOfRaw
            // receives "" rather than being skipped.
            Upsell.Type type = Upsell.Type.valueOfRaw(typeString);
            upsell.setType(type);
        }

        JSONObject descriptionJSON = json.optJSONObject("description");
        if (descriptionJSON != null) {
            upsell.setTitle(descriptionJSON.optString("upsell"));
            upsell.setSummary(descriptionJSON.optString("short"));
            upsell.setDetail(descriptionJSON.optString("long"));
        }

        JSONObject quantitiesJSON = json.optJSONObject("quantities");
        if (quantitiesJSON != null) {
            // optInt returns 0 for a missing key, so an absent limit, exact, multiple or minimum
            // is stored as 0.
            upsell.setMaxQuantity(quantitiesJSON.optInt("limit"));
            upsell.setExactQuantity(quantitiesJSON.optInt("exact"));
            upsell.setQuantityMultiple(quantitiesJSON.optInt("multiple"));
            upsell.setMinQuantity(quantitiesJSON.optInt("minimum"));
        }

        JSONObject priceJSON = json.optJSONObject("totals");
        if (priceJSON != null) {
            Price price = new Price();
            // optDouble returns NaN when "grand" is missing, so the price amount can be NaN while
            // the currency is still set.
            price.setAmount(priceJSON.optDouble("grand"));
            price.setCurrency(priceJSON.optString("currency_code"));
            upsell.setPrice(price);
        }

        return upsell;
    }
}
