/*
 * Downloads the live-stream property list from the given URL in the constructor and keeps its
 * livestream entries as data rows. The constructor throws on a download or parse failure.
 */
package com.zalralor.app_1588.videos;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

/**
 * The app's live-stream channels: livestream[] rows, each naming its channel (short name) in "channel".
 */
public class LivestreamModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LivestreamModel.class.getName();

	public static final String CHANNEL = "channel";

	public LivestreamModel(final String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "livestream", Collections.<String>emptyList());
	}
}
