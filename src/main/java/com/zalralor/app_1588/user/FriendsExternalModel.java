package com.zalralor.app_1588.user;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's friends on an outside service (Twitter, Facebook, Weibo, Renren), as the backend's
 * friends-find reply lists them.
 */
public class FriendsExternalModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = FriendsExternalModel.class.getName();

	private static final String SERVICE = "service";
	private static final String INVITE_SENT = "inviteSent";

	public FriendsExternalModel(byte[] binaryData) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "friends", Collections.<String>emptyList());
		for (DataRow row : dataRows) {
			row.addValue(SERVICE, "");
			row.addValue(INVITE_SENT, "false");
		}
	}

	public void setService(String service) {
		for (DataRow row : dataRows) {
			row.updateValue(SERVICE, service);
		}
	}

	public static String getService(DataRow row) {
		return row.getValue(SERVICE);
	}

	/**
	 * @param excludeFriends leave out the users who are friends in the app already
	 * @param excludeInvited leave out the users who were invited already
	 */
	public List<DataRow> getExternalFriendsFiltered(boolean excludeFriends, boolean excludeInvited) {
		List<DataRow> friends = new ArrayList<DataRow>();
		for (DataRow row : dataRows) {
			if (excludeFriends && Utils.isTrue(row.getValue(R.string.K_IS_FRIEND))) continue;
			if (excludeInvited && Utils.isTrue(row.getValue(INVITE_SENT))) continue;
			friends.add(row);
		}
		return friends;
	}
}
