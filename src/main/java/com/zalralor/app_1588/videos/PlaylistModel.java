/*
 * Downloads the videos property list in the constructor, keeps its entries as rows and applies
 * size limits to their full-size and thumbnail images. getPlaylist then selects the rows of one
 * group.
 */
package com.zalralor.app_1588.videos;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's video playlists: a videos list (VideosModel's keys) whose rows name their playlist in group_id.
 */
public class PlaylistModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = PlaylistModel.class.getName();

	public static final String GROUP_ID = "group_id";

	public PlaylistModel(final String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "videos", Arrays.asList("band_id", "created", "archive", "category_id", "type"));

		// ensureMaxImageSize is applied to the full-size key with the banner limit and to the
		// thumbnail key with the default limit.
		ensureMaxImageSize(VideosModel.FULL_SIZE, UrlUtils.BANNER_SIZE_LIMIT);
		ensureMaxImageSize(VideosModel.THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}

	/**
	 * @return the videos of the playlist, in the order listed
	 */
	public List<DataRow> getPlaylist(String groupId) {
		List<DataRow> videos = new ArrayList<DataRow>();
		for (DataRow row : dataRows) {
			// Matches by exact string equality and keeps the download order; an id that no row has
			// gives an empty list.
			if (row.getValue(GROUP_ID).equals(groupId)) {
				videos.add(row);
			}
		}
		return videos;
	}
}
