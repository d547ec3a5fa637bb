/*
 * Downloads a binary property list from the given URL in the constructor and turns it into track
 * rows, album rows and a header image URL. Tracks are parsed into the inherited dataRows with some
 * keys dropped, image URLs are capped to size limits, and each track is then matched against the
 * device's media store so tracks already on the device get a save_location value. A root that is
 * not a dictionary leaves the model without data, and a failure after the header is read is
 * logged, keeping whatever was parsed before it. Getters expose the header, the URL, the autoplay
 * tracks and albums by title.
 */
package com.zalralor.app_1588.music;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MusicModel extends AbstractDataRowModel {
	public static final String TAG = MusicModel.class.getName();

	private static final long serialVersionUID = 1L;

	/**
	 * Row keys given as string resource ids, passed to getValue and ensureMaxImageSize.
	 */
	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int ARTIST = R.string.K_ARTIST;
	public static final int ALBUM = R.string.K_ALBUM;
	public static final int URL = R.string.K_URL;
	public static final int PLAYS = R.string.K_PLAYS;
	public static final int LIKES = R.string.K_LIKES;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int IMAGE_URL = R.string.K_IMAGE_URL;
	public static final int LABEL = R.string.K_LABEL;
	public static final int STREAMFORMAT = R.string.K_STRAMFORMAT;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULL_SIZE = R.string.K_FULLSIZE;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;
	public static final int HIDDEN = R.string.K_HIDDEN;
	public static final int SEVEN_DIGITAL_URL = R.string.K_7DIGITAL_URL;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int SPOTIFY_ID = R.string.K_SPOTIFY_ID;
	public static final int CATEGORY_ID = R.string.CATEGORY_ID;
	public static final int LYRICS = R.string.K_LYRICS;
	public static final int AUTOPLAY = R.string.K_AUTOPLAY;
	public static final int ONE_X = R.string.K_ONE_X;

	/**
	 * Keys dropped from each track row while parsing.
	 */
	private List<String> omittedKeys = Arrays.asList("comment_type",
			"name", "link", "duration", "img");

	/**
	 * Keys dropped from each album row while parsing.
	 */
	private List<String> omittedAlbumKeys = Arrays.asList("entity_id",
			"created", "description", "release_year", "record_label",
			"url_itunes", "url_linkshare", "sequence", "amazon_url",
			"7digital_url", "image_width", "image_height");

	private List<DataRow> albums = new ArrayList<DataRow>();
	private String url;
	private String headerImage;

	public MusicModel(String url) throws Exception {
		this.url = url;
		HttpClient client = HttpClient.get();
		// Download and parse errors here propagate out of the constructor, unlike failures inside
		// the try below.
		NSObject musicObj = PropertyListParser.parse(client.getBinary(url));
		if (musicObj instanceof NSDictionary) {
			NSDictionary rootDict = (NSDictionary) musicObj;
			headerImage = NSUtils.parseString(rootDict, "header");
			headerImage = UrlUtils.capSize(headerImage, UrlUtils.BANNER_SIZE_LIMIT.x, UrlUtils.BANNER_SIZE_LIMIT.y);
			try {
				parseSimpleList(rootDict, "tracks", omittedKeys);
				albums.addAll(NSUtils.parseList(rootDict, "albums", omittedAlbumKeys));
				// Size caps run after parsing so they reach every track row; the library lookup
				// comes last and only adds keys.
				ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
				ensureMaxImageSize(FULL_SIZE, UrlUtils.DEFAULT_SIZE_LIMIT_LARGE);
				updateLibrary();
			} catch (Exception e) {
				Log.d(TAG, "no music data", e);
			}
		}
	}

	/**
	 * @return the tracks flagged for autoplay
	 */
	public List<DataRow> getStartUpMusic() {
		List<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : dataRows) {
			// Only an autoplay value of exactly "1" counts; the returned list is new, though it
			// holds the same row objects.
			if (Utils.isEqual(item.getValue(AUTOPLAY), "1")) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Marks tracks that are already present in the device's media library.
	 */
	private void updateLibrary() {
		// When external storage is not mounted the lookup is skipped, so no row gets a
		// save_location.
		if (Utils.isStorageMounted()) {
			for (DataRow item : dataRows) {
				String path = getSongPath(item.getValue(ARTIST), item.getValue(TITLE));
				if (path != null) {
					item.addValue("save_location", path);
				}
			}
		}
	}

	public String getHeader() {
		return headerImage;
	}

	/**
	 * Titles are the map keys, so albums sharing a title keep only the last one, and a null title
	 * is stored under the null key.
	 */
	public HashMap<String, DataRow> getAlbumData() {
		HashMap<String, DataRow> albumMap = new HashMap<String, DataRow>();
		if (albums != null) {
			for (DataRow row : albums) {
				String title = row.getValue("title");
				albumMap.put(title, row);
			}
		}
		return albumMap;
	}

	/**
	 * Queries external audio for music entries whose title, and artist when one is given, match
	 * with SQL LIKE. Because of LIKE, % and _ in names act as wildcards and ASCII letters match
	 * regardless of case.
	 */
	private String getSongPath(String artist, String song) {
		final Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		final String[] columns = { android.provider.MediaStore.Audio.Media.TITLE,
				android.provider.MediaStore.Audio.AudioColumns.DATA,
				android.provider.MediaStore.Audio.Media.ARTIST };
		List<String> whereArgs = new ArrayList<String>();
		String where = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
		if (!Utils.isEmpty(artist)) {
			where += " AND "
					+ android.provider.MediaStore.Audio.Media.ARTIST
					+ " like ?";
			whereArgs.add(artist);
		}
		where += " AND " + android.provider.MediaStore.Audio.Media.TITLE
				+ " like ?";
		// String.valueOf turns a null title into the text "null".
		whereArgs.add(String.valueOf(song));
		String songPath = null;
		try {
			cursor = App.get().getContentResolver().query(allsongsuri, columns, where,
					whereArgs.toArray(new String[whereArgs.size()]), null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					if (cursor.moveToFirst()) {
						// Takes the first row with a non-null data path; further rows are read
						// only while the path is still null.
						do {
							songPath = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.DATA));
						} while (cursor.moveToNext() && songPath == null);
					}
				}
				cursor.close();
			}
		} catch (SQLiteException se) {
			// media store unavailable; treat the song as not stored locally
		}
		return songPath;
	}

	public String getUrl() {
		return url;
	}
}
