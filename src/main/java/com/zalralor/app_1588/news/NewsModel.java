/*
 * Fetches a binary property list from a URL and turns its "news" array into DataRows through the
 * base model. The rows are then split into official, buzz and twitter lists, and twitter rows are
 * split again into official and reply. The counts read from the root dictionary decide which lists
 * get filled and are what the count getters report, separate from the list sizes. All the work
 * happens in the constructor, so a network or parse failure surfaces as its exception.
 */
package com.zalralor.app_1588.news;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsModel.class.getName();

	/**
	 * These alias the resource key ids, so callers can name row fields through the model.
	 */
	public static final int ID = R.string.K_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int PUB_DATE = R.string.K_PUB_DATE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int FULLPOST = R.string.K_FULLPOST;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int TYPE = R.string.K_TYPE;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;

	private String featuredImageUrl = "";
	private int newsOfficialCount = 0;
	private int twitterOfficialCount = 0;
	private int twitterMentionsCount = 0;
	private int newsBuzzCount = 0;

	private List<DataRow> official = new ArrayList<DataRow>();
	private List<DataRow> buzz = new ArrayList<DataRow>();
	private List<DataRow> twitterAll = new ArrayList<DataRow>();
	private List<DataRow> twitterOfficial = new ArrayList<DataRow>();
	private List<DataRow> twitterMentions = new ArrayList<DataRow>();

	/**
	 * Root keys the base parser leaves out of each row.
	 */
	private List<String> omittedKeys = Arrays.asList("entity_id", "category_id", "timeago");

	public enum NewsTypes {official, buzz, twitter}
	public enum TwitterTypes {all, official, reply}

	public NewsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// The cast assumes the root of the property list is a dictionary.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

		featuredImageUrl = NSUtils.parseString(rootDict, "featured_image");
		newsOfficialCount = NSUtils.parseInt(rootDict, "o_cnt", 0);
		newsBuzzCount = NSUtils.parseInt(rootDict, "b_cnt", 0);
		twitterOfficialCount = NSUtils.parseInt(rootDict, "t_cnt", 0);
		twitterMentionsCount = NSUtils.parseInt(rootDict, "r_cnt", 0);

		parseSimpleList(rootDict, "news", omittedKeys);
		// Runs over every parsed row before the split; the split lists hold the same DataRow
		// objects, so they see the adjusted image values.
		ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
		ensureMaxImageSize(FULLSIZE, UrlUtils.DEFAULT_SIZE_LIMIT);

		// Lists are filled only when the header count is positive, so a count of 0 leaves a list
		// empty even if rows of that type were sent.
		if (newsOfficialCount > 0) {
			official.addAll(parseDataRows(NewsTypes.official));
		}
		if (newsBuzzCount > 0) {
			buzz.addAll(parseDataRows(NewsTypes.buzz));
		}
		if (twitterOfficialCount > 0 || twitterMentionsCount > 0) {
			// A fresh list replaces twitterAll, whereas official and buzz are appended to.
			twitterAll = new ArrayList<DataRow>(parseDataRows(NewsTypes.twitter));
			parseTwitterRows(twitterAll);
		}
	}

	private List<DataRow> parseDataRows(NewsTypes type) {
		List<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : dataRows) {
			String val = item.getValue(R.string.K_TYPE);
			// Matches a row's type against the enum constant's name, for example "buzz".
			if (!Utils.isEmpty(val) && val.equals(type.toString())) {
				result.add(item);
			}
		}
		return result;
	}

	private void parseTwitterRows(List<DataRow> allTwitter) {
		for (DataRow row : allTwitter) {
			String val = row.getValue("twitter_type");
			if (!Utils.isEmpty(val)) {
				// Rows with an empty or unknown twitter_type stay only in twitterAll.
				if (val.equals(TwitterTypes.official.toString())) {
					twitterOfficial.add(row);
				} else if (val.equals(TwitterTypes.reply.toString())) {
					twitterMentions.add(row);
				}
			}
		}
	}

	//============= GETTERS ===================

	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	/**
	 * Any type other than official or buzz, including twitter, returns twitterAll.
	 */
	public List<DataRow> getNews(NewsTypes type) {
		return type.equals(NewsTypes.official) ? official : 
			type.equals(NewsTypes.buzz) ? buzz : 
				twitterAll;
	}

	public List<DataRow> getTwitterNews(TwitterTypes type) {
		return type.equals(TwitterTypes.official) ? twitterOfficial : 
			type.equals(TwitterTypes.reply) ? twitterMentions :
				twitterAll;
	}

	public String getType(final DataRow row) {
		// Uses DataRow equality through contains; a twitter row that is in neither the official
		// nor the reply list gives "".
		return official.contains(row) ? NewsTypes.official.toString() : 
			buzz.contains(row) ? NewsTypes.buzz.toString() : 
				twitterOfficial.contains(row) || twitterMentions.contains(row) ? 
						NewsTypes.twitter.toString() :
							"";
	}

	public int getNewsCount(NewsTypes type) {
		// Counts come from the header, not from the list sizes: twitter adds t_cnt and r_cnt, so 5
		// and 3 give 8.
		return type.equals(NewsTypes.buzz) ? newsBuzzCount : 
			type.equals(NewsTypes.twitter) ? twitterOfficialCount + twitterMentionsCount :
					newsOfficialCount;
	}

	public int getTwitterCount(TwitterTypes type) {
		return type.equals(TwitterTypes.official) ? twitterOfficialCount : 
			type.equals(TwitterTypes.reply) ? twitterMentionsCount :
			twitterOfficialCount + twitterMentionsCount;
	}

	@Override
	public boolean equals(Object o) {
		boolean same = false;
		// Compares the base model's rows and the featured image URL only; the counts and split
		// lists are not part of equality.
		if(o != null && o instanceof NewsModel){
			boolean dataRowsSame = super.equals(o);
			if (dataRowsSame) {
				NewsModel model = (NewsModel) o;
				same = featuredImageUrl.equals(model.getFeaturedImageUrl());
			}
		}
		return same;
	}
}
