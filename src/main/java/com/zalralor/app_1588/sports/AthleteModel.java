/*
 * Builds the athlete list for a roster: the constructor reads binary property-list data from the
 * given URL, parses it into a dictionary and hands that to the inherited parseSimpleList with the
 * "players" key and a list of keys to leave out.
 */
package com.zalralor.app_1588.sports;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AthleteModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = AthleteModel.class.getName();
	
	public static final int PLAYER_ID = R.string.K_PLAYER_ID;
	public static final int HEADSHOT = R.string.K_HEADSHOT;
	public static final int FIRST_NAME = R.string.K_FIRST_NAME;
	public static final int LAST_NAME = R.string.K_LAST_NAME;
	public static final int NUMBER = R.string.K_NUMBER;

	private List<String> omittedKeys =
			Arrays.asList(new String[] {"position", "height", "weight", "age"});
	
	public AthleteModel(String url) throws Exception {
		HttpClient httpClient = HttpClient.get();
		
		byte[] binaryData;
		binaryData = httpClient.getBinary(url);
		// The cast throws ClassCastException if the plist root is not a dictionary; this and any
		// fetch or parse failure propagate out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		
		parseSimpleList(rootDict, "players", omittedKeys);
	}
	
}
