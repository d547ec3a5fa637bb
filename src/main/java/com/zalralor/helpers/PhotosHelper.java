package com.zalralor.helpers;

import com.zalralor.models.DataRow;

/** The lock state of photos (ContentManager, section "Photos") and their thumbnail URLs. */
public class PhotosHelper {

	private ContentManager contentManager;

	public PhotosHelper() {
		refreshContentManager();
	}

	/** @return the URL of the thumbnail of a full-size image (the full image capped to thumbnail size) */
	public static String fullsizeToThumbnail(String fullsizeUrl) {
		return UrlUtils.capSize(fullsizeUrl, UrlUtils.DEFAULT_SIZE_LIMIT.x, UrlUtils.DEFAULT_SIZE_LIMIT.y);
	}

	/** Re-reads the unlocked content, after an item was unlocked elsewhere. */
	public void refreshContentManager() {
		contentManager = ContentManager.newInstance();
	}

	public boolean isLocked(DataRow photo) {
		return contentManager.getItemState(photo.getValue("guid"), photo.getValue("unlock_group_id"), "Photos",
				photo.getValue("hidden")) == 1;
	}

	public void unlockItem(DataRow photo) {
		contentManager.unlockItem(photo.getValue("guid"), photo.getValue("unlock_group_id"), "Photos",
				photo.getValue("unlock_method"));
	}
}
