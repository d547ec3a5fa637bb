package com.zalralor.app_1588.polls;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Class PollsModel.
 */
public class PollsModel extends AbstractDataRowModel {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	public static final String TAG = PollsModel.class.getName();
	
	/** The Constant ID. */
	static final int ID = R.string.K_ID;
	
	/** The Constant TITLE. */
	static final int TITLE  = R.string.K_TITLE;
	
	/** The Constant HEADER. */
	static final int HEADER  = R.string.K_HEADER_IMAGE;

	/** The Constant BODY. */
	static final int BODY  = R.string.K_BODY;
	
	/** The Constant PAST. */
	static final int PAST  = R.string.K_PAST;

	/** The Constant CATEGORY_ID. */
	static final int CATEGORY_ID  = R.string.K_CATEGORY_ID;
	
	/** The Constant DESCRIPTION. */
	static final int DESCRIPTION = R.string.K_DESCRIPTION;
	
	/** The Constant START_DATE. */
	static final int START_DATE = R.string.K_START_DATE;

	/** The Constant END_DATE. */
	static final int END_DATE = R.string.K_END_DATE;

	/** The Constant SHARE_POINTS. */
	static final int SHARE_POINTS = R.string.K_SHARE_POINTS;

	/** The Constant COMPLETE_POINTS. */
	static final int COMPLETE_POINTS = R.string.K_COMPLETE_POINTS;
	
	/** The Constant URLS. */
	static final int URLS = R.string.K_URLS;
	
	/** The Constant TYPE. */
	static final int TYPE = R.string.K_TYPE;
	
	/** The Constant ANSWERS. */
	static final int ANSWERS = R.string.K_ANSWERS;

	/** The Constant RESULTS_PERCENTAGE. */
	static final int RESULTS_PERCENTAGE = R.string.K_RESULTS_PERCENTAGE;
	
	/** The Constant QUESTIONS. */
	static final int QUESTIONS = R.string.K_QUESTIONS;
	
	/** The Constant ONE_X. */
	static final int ONE_X = R.string.K_ONE_X;
	
	/** The Constant QUESTION_ID. */
	static final int QUESTION_ID = R.string.K_QUESTION_ID;
	
	/** The Constant QUESTION_TYPE_SINGLE. */
	static final String QUESTION_TYPE_SINGLE = "single";
	
	/** The Constant QUESTION_TYPE_MULTIPLE. */
	static final String QUESTION_TYPE_MULTIPLE = "multiple";

	/** The Constant QUESTION_TYPE_FREE. */
	static final String QUESTION_TYPE_FREE = "free";
	
	/** The Constant ACTIVE_POLLS_KEY. */
	private final String ACTIVE_POLLS_KEY = "0";
	
	/** The Constant PREVIOUS_POLLS_KEY. */
	private final String PREVIOUS_POLLS_KEY = "1";
	
	/** The omitted keys. */
	private List<String> omittedKeys = Arrays.asList("entity_id", "sequence", "created");

	/**
	 * Instantiates a new polls model.
	 *
	 * @param feedUrl the feed url
	 * @throws Exception the exception
	 */
	public PollsModel(String feedUrl ) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary( feedUrl);
		// The feed root must be a property-list dictionary, or this cast throws. Network, parse
		// and cast failures all escape the constructor, so no model is built.
		NSDictionary root = (NSDictionary)PropertyListParser.parse(binaryData);
		// Rows come from the "polls" entry. The listed keys are passed as omitted so those fields
		// are left out of each row.
		super.parseSimpleList(root, "polls", omittedKeys);
	}
	
	/**
	 * Builds the grouped data.
	 *
	 * @param groupByAttr the group by attr
	 * @return the linked hash map
	 */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData( int groupByAttr ) {
		LinkedHashMap<String, List<DataRow>> ordered = new LinkedHashMap<String, List<DataRow>>();
		LinkedHashMap<String, List<DataRow>> all = super.buildGroupedData( groupByAttr );
		// A null result from the superclass yields an empty map, never null.
		if ( all != null ) {
			// Only group keys "0" and "1" survive. They are renamed to localized headings, and any
			// other group value is dropped. Inserting active before previous fixes their display
			// order, because LinkedHashMap keeps insertion order.
			if ( all.containsKey( ACTIVE_POLLS_KEY ) ) {
				List<DataRow> active_polls = all.get( ACTIVE_POLLS_KEY );
				ordered.put( App.get().getString( R.string.active_polls ), active_polls );
			}
			if ( all.containsKey( PREVIOUS_POLLS_KEY ) ) {
				List<DataRow> previous_polls = all.get( PREVIOUS_POLLS_KEY );
				ordered.put( App.get().getString( R.string.previous_polls ), previous_polls );
			}
		}
		return ordered;
	}
	
	/**
	 * Gets the headers.
	 *
	 * @return the headers
	 */
	List<DataRow> getHeaders() {
		// Collects whole poll rows, not the URL rows. A poll is included only when its header
		// child exists and has a URLS child.
		List<DataRow> urls = new ArrayList<DataRow>();
		for ( DataRow row : dataRows ) {
			DataRow dr = row.getChild( HEADER );
			if ( dr != null ) {
				DataRow urlsRow = dr.getChild( URLS );
				if ( urlsRow != null ) {
					urls.add( row );
				}
			}
		}
		return urls;
	}

}
