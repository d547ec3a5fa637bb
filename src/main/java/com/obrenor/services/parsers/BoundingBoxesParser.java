/*
 * Reads the "boundingBoxes" array into BoundingBox objects. Each box needs a city, a market_id and
 * two corner objects, southeastCoordinate and northwestCoordinate, each with latitude and
 * longitude. All reads use throwing getters, so one malformed box fails the whole list with a
 * ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.BoundingBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundingBoxesParser extends DefaultJSONParser<List<BoundingBox>> 
{

    private static Logger logger = LoggerFactory.getLogger(BoundingBoxesParser.class);
    
    @Override
    protected List<BoundingBox> parse(JSONObject json) throws ParseException 
    {
        
        List<BoundingBox> boxes = new ArrayList<BoundingBox>();
        
        try {
            // A missing or non-array boundingBoxes key throws here and yields a ParseException
            // instead of an empty list.
            JSONArray jsonArray = json.getJSONArray("boundingBoxes");
            for (int i = 0; i < jsonArray.length(); i++) {
                boxes.add(parseBoundingBox(jsonArray.getJSONObject(i)));
            }
            
            return boxes;
        } catch (JSONException e) {
            throw new ParseException(this.getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
        }
    }

    /**
     * No corner ordering is checked, so the southeast and northwest values are stored exactly as
     * given.
     */
    private BoundingBox parseBoundingBox(JSONObject json) throws JSONException {
        BoundingBox bb = new BoundingBox();
        
        bb.setCity(json.getString("city"));
        // getInt also accepts a numeric string such as "12". Fractional numbers are truncated
        // toward zero.
        bb.setMarketId(json.getInt("market_id"));
        
        JSONObject southEastJsonObject = json.getJSONObject("southeastCoordinate");
        // getDouble throws JSONException if latitude or longitude is absent or not numeric.
        bb.setSouthEastLatitude(southEastJsonObject.getDouble("latitude"));
        bb.setSouthEastLongitude(southEastJsonObject.getDouble("longitude"));
        
        JSONObject northWestJsonObject = json.getJSONObject("northwestCoordinate");
        bb.setNorthWestLatitude(northWestJsonObject.getDouble("latitude"));
        bb.setNorthWestLongitude(northWestJsonObject.getDouble("longitude"));
        
        return bb;
    }
}
