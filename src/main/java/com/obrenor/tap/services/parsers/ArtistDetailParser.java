/*
 * Builds an Artist from the nested "artist" object. The id, bio flag and name are required, while
 * images and categories are optional. An image location is chosen from the images array. When
 * categories are present, they are parsed into a list, and the image URL is passed with them to
 * CategoryImageHelper, whose result replaces the stored URL. A JSONException from any required key
 * is printed and rethrown as a ParseException.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryImageHelper;
import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the Artist Detail JSON object
 *
 */

public class ArtistDetailParser extends DefaultJSONParser<Artist> {
	
	@Override
	protected Artist parse(JSONObject json) throws ParseException {

        try {
            Artist artist = new Artist();
            JSONObject artistJSON = json.getJSONObject("artist");
            // The numeric id is stored as its decimal string, so 42 becomes "42"; a missing or
            // non-numeric id throws.
            artist.setTapId(Integer.toString(artistJSON.getInt("id")));
            artist.setHasBio(artistJSON.getBoolean("has_bio"));
            artist.setArtistName(artistJSON.getString("name"));

            if (artistJSON.has("images")) {
                JSONArray imagesJSON = artistJSON.getJSONArray("images");
                // Each entry overwrites imageURL until an ARTIST_PAGE entry is reached. With types
                // [THUMB, ARTIST_PAGE, LARGE] the second location wins, with no ARTIST_PAGE the
                // last one is used, and an empty array leaves an empty URL.
                String imageURL = "";
                // prefer the ARTIST_PAGE image, otherwise keep the last one
                for(int i = 0; i < imagesJSON.length(); i++) {
                    JSONObject jsonObj = imagesJSON.getJSONObject(i);
                    imageURL = jsonObj.getString("location");
                    if(jsonObj.getString("type").equals("ARTIST_PAGE")) {
                        break;
                    }
                }
                artist.setImageUrl(imageURL);
            }

            JSONArray categoryArray = artistJSON.optJSONArray("categories");
            if (categoryArray != null) {
                List<Category> list = new ArrayList<Category>();
                for (int i = 0; i < categoryArray.length(); i++) {
                    Category category = new Category();
                    JSONObject categoryJSON = categoryArray.getJSONObject(i);
                    // optInt returns 0 when the category has no id.
                    int parentId = categoryJSON.optInt("id");
                    category.setParentId(parentId);
                    JSONArray subCategoryArray = categoryJSON.optJSONArray("subcategories");
                    if (subCategoryArray != null) {
                        for (int j = 0; j < subCategoryArray.length(); j++) {
                            JSONObject subCategoryJSON = subCategoryArray.getJSONObject(j);
                            int subId = subCategoryJSON.optInt("id");
                            String subCategoryName = subCategoryJSON.optString("name");
                            // Each subcategory overwrites label and id, so a category with several
                            // subcategories keeps only the last one's values, and one with none
                            // keeps only its parent id.
                            category.setLabel(subCategoryName);
                            category.setId(subId);
                        }
                    }
                    list.add(category);
                }
                artist.setCategories(list);
                // This must follow setCategories, since it reads the list back through
                // getCategories; the converted URL replaces the one chosen above.
                String newUrl = CategoryImageHelper.getConvertedImageURL(artist.getImageUrl(), artist.getCategories());
                artist.setImageUrl(newUrl);
            }

            return artist;
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
        }

	}

}
