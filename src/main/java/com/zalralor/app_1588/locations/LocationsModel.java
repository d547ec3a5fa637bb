/*
 * Downloads a property list from a URL, parses its "locations" list into data rows without the
 * "entity_id" and "created" keys, and caps the size of icon image URLs. `filterLocations` can
 * narrow the rows to those that match a keyword, and `getData` returns that subset while a filter
 * is set or all rows otherwise. The int constants are string resource ids used as row keys.
 */
package com.zalralor.app_1588.locations;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = LocationsModel.class.getName();

	public static final int LOCATIONS = R.string.K_LOCATIONS;
	public static final int ID = R.string.K_ID;
	public static final int NAME = R.string.K_NAME;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int ADDRESS = R.string.K_ADDRESS;
	public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
	public static final int CITY = R.string.K_CITY;
	public static final int STATE = R.string.K_STATE;
	public static final int COUNTRY = R.string.K_COUNTRY;
	public static final int POSTAL_CODE = R.string.K_POSTAL_CODE;
	public static final int LAT = R.string.K_LAT;
	public static final int LON = R.string.K_LON;
	public static final int PIN_COLOR = R.string.K_PIN_COLOR;
	public static final int PHONE = R.string.K_PHONE;
	public static final int STORE_HOURS = R.string.K_STORE_HOURS;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int ICON_IMGURL = R.string.K_ICON_IMGURL;
	public static final int OPENTABLE = R.string.K_OPENTABLE;
	public static final int URL = R.string.K_URL;

	public static final int KEY_TYPE = R.string.K_TYPE;
	public static final int KEY_ISLINK = R.string.K_ISLINK;
	public static final int KEY_TEXT = R.string.K_TEXT;
	public static final int KEY_OT_URL = R.string.K_OTURL;
	public static final int KEY_ICON_ID = R.string.K_ICONID;



    private List<DataRow> filteredRows;
	private List<String> omittedKeys = Arrays.asList(new String[]{"entity_id", "created"});

	/**
	 * Any network or parse failure is thrown to the caller. A plist whose root is not a dictionary
	 * fails with a `ClassCastException` at the cast.
	 */
	public LocationsModel(String url) throws Exception {
		final HttpClient client = HttpClient.get();
		final byte[] bytes = client.getBinary(url);
		
		final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(bytes);
		parseSimpleList(rootDict, "locations", omittedKeys);
		
		ensureMaxImageSize(R.string.K_ICON_IMGURL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
	@Override
	public List<DataRow> getData() {
		// `filteredRows` is null whenever no filter is active.
		return (filteredRows != null)? filteredRows : dataRows;
	}

    /**
     * A null or empty keyword clears the filter.
     */
    public void filterLocations(String keyword){
        filteredRows = null;

        if(!Utils.isEmpty(keyword)){

            filteredRows = new ArrayList<DataRow>();
            filteredRows.clear();

            for (DataRow item : dataRows) {

                // The name, description, address, city, state, country, postal code and phone are
                // joined and lower-cased, so the keyword can match any of these fields regardless
                // of case.
                String strComb = Strings.build(
                        item.getValue(R.string.K_NAME),
                        item.getValue(R.string.K_DESCRIPTION),
                        item.getValue(R.string.K_ADDRESS),
                        item.getValue(R.string.K_CITY),
                        item.getValue(R.string.K_STATE),
                        item.getValue(R.string.K_COUNTRY),
                        item.getValue(R.string.K_POSTAL_CODE),
                        item.getValue(R.string.K_PHONE)).toLowerCase();


                // Substring match on the trimmed, lower-cased keyword; for example, " Main "
                // matches "123 Main St". A keyword that passes the emptiness check but trims to
                // nothing matches every row, because `indexOf("")` is 0.
                if (strComb.indexOf(keyword.trim().toLowerCase()) > -1) {
                    filteredRows.add(item);
                }
            }
        }
    }

}
