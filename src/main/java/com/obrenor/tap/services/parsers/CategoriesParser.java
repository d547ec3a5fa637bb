/*
 * Streams a category tree with Jackson into a CategoryMap. parse finds the "categories" array and
 * passes it to parseCategories, which reads each parent's id and name. On reaching a parent's
 * "subcategories" array, it calls parseSubCategories, which adds the parent followed by every
 * child into one shared map. Unknown keys are logged and skipped, and an absent "categories" key
 * leaves an empty map.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryMap;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CategoriesParser extends JacksonByteParser<CategoryMap> {

    @Override
    public CategoryMap parse(JsonParser json) throws ParseException {
        CategoryMap categoryMap = new CategoryMap();

        try {
            json.nextToken(); // move to the first key json key 'categories'
            while (json.nextToken() != JsonToken.END_OBJECT) { // continue till end
                String fieldname = json.getCurrentName();
                json.nextToken(); // go to value
                if ((fieldname == null) && (json.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("CategoriesParser ", fieldname, json.getText());
                    break;
                }

                if ("categories".equals(fieldname)) {
                    // Replaces the initial empty map, so a second "categories" key would discard
                    // the first one's entries.
                    categoryMap = parseCategories(json);
                } else {
                    JacksonParserHelper.printUnknownTag("CategoriesParser.parse ", fieldname, json.getText());
                    json.skipChildren();
                }
            }// end outer while loop


        } catch (JsonParseException e) {
            throw new ParseException("JsonParseException:" + e.getMessage());
        } catch (IOException e) {
            throw new ParseException("IOException:" + e.getMessage());
        }

        return categoryMap;
    }// end parse

    private CategoryMap parseCategories(JsonParser jp) throws JsonParseException,IOException {
        CategoryMap categoryMap = new CategoryMap();
        // parentId and parentlabel persist across array elements, so a category lacking an id or
        // name reuses the previous one's values. The defaults of -1 and an empty label apply only
        // until a value is read.
        int parentId = -1;
        String parentlabel = "";

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();
                jp.nextToken(); // move to value
                if ((fieldname == null) && (jp.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("CountryListParser ", fieldname, jp.getText());
                    break;
                }

                if ("id".equals(fieldname)) {
                    parentId = jp.getIntValue();
                } else if ("name".equals(fieldname)) {
                    parentlabel = jp.getText();
                } else if ("subcategories".equals(fieldname)) {
                    // Uses the id and name read so far, so in each category object "id" and "name"
                    // must come before "subcategories" for the parent to be recorded correctly. A
                    // parent with no subcategories key is never added.
                    parseSubCategories(jp, categoryMap, parentId, parentlabel);
                } else {
                    JacksonParserHelper.printUnknownTag("CategoriesParser.parseCategories ", fieldname, jp.getText());
                    jp.skipChildren();
                }

            } // end inner while loop
        }
        return categoryMap;
    }
    /**
     * Adds the parent, marked through setParentCategory, before its children, then builds one
     * Category per array element with the parent's id as its parent id. For parent 5 with children
     * 7 and 9, the map gains 5, then 7 and 9, both pointing at 5.
     */
    private void parseSubCategories(JsonParser jp, CategoryMap categoryMap, int parentId, String parentLabel) throws JsonParseException, IOException {
        Category categoryParent = new Category(parentId, parentLabel);
        categoryParent.setParentCategory();
        categoryMap.addCategory(categoryParent);

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            Category category = new Category();
            category.setParentId(categoryParent.getId());
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = jp.getCurrentName();
                jp.nextToken(); // move to value
                // Ends the current object early when the stream runs out.
                if ((fieldname == null) && (jp.getText() == null)) {
                    break;
                }

                if ("id".equals(fieldname)) {
                    category.setId(jp.getIntValue());
                } else if ("name".equals(fieldname)) {
                    category.setLabel(jp.getText());
                } else {
                    JacksonParserHelper.printUnknownTag("parseCategory", fieldname, jp.getText());
                    jp.skipChildren();
                }

            } // end inner while loop
            categoryMap.addCategory(category);
        }
    }

}
