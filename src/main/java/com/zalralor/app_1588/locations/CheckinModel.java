/*
 * Turns a property-list byte payload into a check-in result. The constructor does all the work in
 * one pass: it parses the root dictionary, reads its message and error strings, and fills the
 * score and badge row lists. The package-private getters then return those lists and strings as
 * they are.
 */
package com.zalralor.app_1588.locations;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckinModel extends AbstractDataRowModel{
	private static final long serialVersionUID = 1L;
	public static final String TAG = CheckinModel.class.getName();
	public static final int NAME = R.string.K_NAME;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int MESSAGE = R.string.K_MESSAGE;
	public static final int POINTS = R.string.K_POINTS;
	public static final int ICON = R.string.K_ICON;
	
	private List<DataRow> scores = new ArrayList<DataRow>();
	private List<DataRow> badges = new ArrayList<DataRow>();
	private String message;
	private String error;
	/**
	 * The same key list is handed to parseList for both the scores and the badges lists.
	 */
	private List<String> omittedKeys = Arrays.<String>asList("id");
	
	public CheckinModel(byte[] items) throws Exception{
		// If the parsed root is not a dictionary, the cast throws ClassCastException and it
		// escapes the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(items);
		message = NSUtils.parseString(rootDict, "message");
		error = NSUtils.parseString(rootDict, "error");
		// When a key is absent nothing is added, so each list stays empty rather than null and
		// callers can iterate it without a check.
		if (NSUtils.hasChildDict(rootDict, "scores"))
			scores.addAll(NSUtils.parseList(rootDict, "scores", omittedKeys));
		
		if (NSUtils.hasChildDict(rootDict, "badges"))
			badges.addAll(NSUtils.parseList(rootDict, "badges", omittedKeys));
		
	}

	List<DataRow> getScores() {
		return scores;
	}

	List<DataRow> getBadges() {
		return badges;
	}

	String getMessage() {
		return message;
	}

	String getError() {
		return error;
	}

}
