/*
 * Downloads a binary property list of categories and featured entries and answers which of them
 * belong under a given category id. The constructor does all fetching and parsing up front,
 * filling the inherited dataRows with categories and a private list with featured rows. The two
 * lookup methods then only filter those lists by parent id.
 */
package com.zalralor.app_1588.categories;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesModel extends AbstractDataRowModel {
    public static final String TAG = CategoriesModel.class.getName();
    private static final long serialVersionUID = 1L;

    public static final int ID = R.string.K_ID,
  			NAME = R.string.K_NAME,
  			PARENT_ID = R.string.K_PARENT_ID,
  			CHILDREN = R.string.K_CHILDREN,
  			CONTENT_COUNT = R.string.K_CONTENT_COUNT,
  			URL = R.string.K_URL,
  			ROW_IMAGE = R.string.K_ROW_IMAGE,
  			FEATURED_IMAGE = R.string.K_FEATURED_IMAGE;
  
    /**
     * Values of a featured row's "feature" entry: "main" rows are never returned for a non-zero
     * id, and "sub" rows are left out of the top level unless their parent id is 0.
     */
    private final String FEATURE_MAIN = "main";
    private final String FEATURE_SUB = "sub";
    private final String FEATURE = "feature";

    private String allImage, displayType;

    private List<DataRow> featured = new ArrayList<DataRow>();
    private List<String> omittedKeys;

    /**
     * Throws if the download, the plist parse or the cast of the root to NSDictionary fails.
     */
    public CategoriesModel(String url) throws Exception {
        HttpClient httpClient = HttpClient.get();

        byte[] binaryData = httpClient.getBinary(url);

        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        allImage = NSUtils.parseString(rootDict, "all_image");
        displayType = NSUtils.parseString(rootDict, "displayType");
        // Keys skipped when rows are parsed from both lists.
        omittedKeys = Arrays.asList(new String[]{"entity_id", "section_id", "created", "total", "bg_image", "sequence", "ipad_image"});

        dataRows.addAll(NSUtils.parseList(rootDict, "categories", omittedKeys));
        ensureMaxImageSize(ROW_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
        featured.addAll(NSUtils.parseList(rootDict, "featured", omittedKeys));
    }

    public String getAllImage() {
        return allImage;
    }

    public String getDisplayType() {
        return displayType;
    }

    /**
     * The optional "All" row takes the requested category's own id, has no URL and has a child
     * count of "0". OnCategoryClickListener therefore treats it as a leaf and launches content for
     * that id instead of opening another category screen. A non-numeric id yields only that row,
     * or an empty list.
     */
    public List<DataRow> getCategories(String categoryId, boolean addAllCat) {
        List<DataRow> result = new ArrayList<DataRow>();
        if (addAllCat) {
            DataRow all = new DataRow(3);
            all.keys[0] = Keys.get(ID);
            all.keys[1] = Keys.get(NAME);
            all.keys[2] = Keys.get(CHILDREN);
            all.values[0] = categoryId;
            all.values[1] = App.get().getString(R.string.all);
            all.values[2] = "0";
            result.add(all);
        }
        if (Utils.isNumeric(categoryId)) {
            int parentId = Integer.parseInt(categoryId);
            for (DataRow item : dataRows) {
                if (item.getInt(PARENT_ID) == parentId) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * A row is kept when the id is 0 and its feature is not "sub", or when its parent matches the
     * id and its feature is not "main". For id 5, a row with parent 5 and feature "sub" is kept,
     * but one with feature "main" is not.
     */
    public List<DataRow> getFeatured(String categoryId) {
        List<DataRow> result = new ArrayList<DataRow>();
        if (!Utils.isNumeric(categoryId)) {
            return result;
        }
        for (DataRow item : featured) {
            if (Integer.parseInt(categoryId) == 0 && !item.getValue(FEATURE).equals(FEATURE_SUB)) {
                result.add(item);
            } else if (item.getInt(PARENT_ID) == Integer.parseInt(categoryId) && !item.getValue(FEATURE).equals(FEATURE_MAIN)) {
                result.add(item);
            }
        }
        return result;
    }
}
