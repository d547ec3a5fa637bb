/*
 * Parses the server response bytes with PropertyListParser and fills the inherited rows from the
 * "apps" entry through parseSimpleList, leaving out the keys in omittedKeys.
 */
package com.zalralor.app_1588.moroconnect;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

class MoroConnectModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	static final String TAG = MoroConnectModel.class.getName();
	
	MoroConnectModel(byte[] json) throws Exception {
		// A root that is not a dictionary throws ClassCastException here, which getApps catches as
		// a data error.
		final NSDictionary dict = (NSDictionary) PropertyListParser.parse(json);
		parseSimpleList(dict, "apps", omittedKeys);
	}

	static final int ID = R.string.K_ID;
    static final int NAME = R.string.K_NAME;
    static final int ICON_IMG = R.string.K_ICON_IMG;
    static final int LOADER_IMG = R.string.K_LOADER_IMG;
    static final int TIER = R.string.K_TIER;

	/**
	 * Field initializers run after super() and before the constructor body, so this list is
	 * already set when parseSimpleList reads it.
	 */
	private List<String> omittedKeys = Arrays.asList("gloss_effect");

}
