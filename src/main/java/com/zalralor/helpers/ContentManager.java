package com.zalralor.helpers;

import android.content.Context;
import android.util.Log;

import com.zalralor.config.ConfigManager;
import com.zalralor.models.LegacyLockedContentModel;
import com.zalralor.models.LockedContentModel;

import java.util.HashMap;

/***************************************************************************
 * Manager class for content in the app (i.e. what is in pending state vs what is unlocked vs viewable vs non-viewable etc) 
 * <p>This is <i>different</i> than ModelManager in that ContentMananager knows explicitly about objects being shown under Media / Videos 
 * 
 * Storage mechanism (internal storage):
 * items = lockModel
 * 		key: Videos_23
 * 		 value: <lockStatusWithType> (PENDING, UNLOCKED or VIEWED)
 * 		key: Music_45
 * 		 value: <lockStatusWithType> (PENDING, UNLOCKED or VIEWED)
 * 		key: Group_45
 * 		 value: <itemGroupType> (SHARE, BUY...)
 * </p>
 * 
 **************************************************************************/
public class ContentManager {
	
	/** class name */
	public static final String TAG = ContentManager.class.getName();
	
	private FileSystemAccessor files = FileSystemAccessor.get();
	private String appId;
	private String lockedContentFile;
	private LockedContentModel lockModel;
	
	/**
	 * Group keys have the form Group_<id>. An example is Group_45.
	 */
	private String GROUP = "Group"; //prefix for identifying this value as a group string in the map
	
	/**
	 * Instantiate new instance 
	 * 
	 * @return
	 */
	public static ContentManager newInstance() {
		// Each call builds a new manager that reloads the file and checks migration again.
		// Instances do not share the in-memory model.
		return new ContentManager();
	}
	
	/**
	 * Constructor
	 * 
	 */
	private ContentManager() {
		ConfigManager confMan = ConfigManager.get();
		PreferenceManager prefMan = PreferenceManager.get();
		appId = confMan.getAppId();
		// The file name is the app id plus a fixed suffix, so each app id keeps its own lock file.
		StringBuffer sb = new StringBuffer(appId).append("lf237459283");
		lockedContentFile = sb.toString();	
		// A missing file gives an empty model. A stored object that is not a LockedContentModel
		// makes the cast throw.
		Object file = files.getReadFileToObject(lockedContentFile);
		if (file != null) {
			lockModel = (LockedContentModel)file;
		} else {
			lockModel = new LockedContentModel();
		}
		// Migration runs once per install. The flag is set only after updateFromLegacy returns, so
		// if it throws, migration is retried next time.
		if (!prefMan.getBoolean("contentManagerLegacyUpdated", false)) {
			updateFromLegacy();
			prefMan.setBoolean("contentManagerLegacyUpdated", true);
		}
	}
	
	/**
	 * Update locked content from legacy locked contents.(if they exists)
	 * Fixes the legacy storage of unlocked content (the first letter of each legacy file suffix is the module). 
	 * To let persist old locked content for upgraders
	 * <p>No legacy state for IAP store
	 * 
	 */
	private void updateFromLegacy() {
		Context context = App.get();
		// The model is written only if at least one legacy entry was copied.
		boolean updateLockModel = false;

		//Videos
		StringBuffer sb = new StringBuffer(appId).append("vlf237459283");
		// Legacy ids become section keys such as Videos_23, the same format getItemKey produces.
		Object file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel = (LegacyLockedContentModel)file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long id : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey("Videos", Long.toString(id)), legacyLockedContent.get(id));
				}
				updateLockModel = true;
			}
		}
		// The legacy file is deleted whether or not it existed or held entries, so it cannot be
		// migrated twice.
		context.deleteFile(sb.toString());
		
		//Music
		sb = new StringBuffer(appId).append("mlf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel = (LegacyLockedContentModel)file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long id : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey("Music", Long.toString(id)), legacyLockedContent.get(id));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		
		//Photos
		sb = new StringBuffer(appId).append("plf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel = (LegacyLockedContentModel)file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long id : legacyLockedContent.keySet()) {
					lockModel.put(getItemKey("Photos", Long.toString(id)), legacyLockedContent.get(id));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		
		//Groups
		sb = new StringBuffer(appId).append("glf237459283");
		file = files.getReadFileToObject(sb.toString());
		if (file != null) {
			LegacyLockedContentModel legacyLockModel = (LegacyLockedContentModel)file;
			HashMap<Long, Integer> legacyLockedContent = legacyLockModel.getItemMap();
			if (legacyLockedContent.size() > 0) {
				for (Long id : legacyLockedContent.keySet()) {
					// Group ids use the group key format, so id 45 becomes Group_45.
					lockModel.put(getGroupKey(Long.toString(id)), legacyLockedContent.get(id));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		
		if (updateLockModel) {
			files.putObjectToFile(lockedContentFile, lockModel);
		}
	}

	/**
	 * Get state of item keyed by content id
	 * 
	 * @param itemId The item id from the JSON server
	 * @param group The item's group. (can be null)
	 * @param section The item section just like 'Videos'
	 * @param hiddenStatus The status obtained from JSON item
	 * 
	 * <h2>Logic is as follows... how many buttons are showing for locked item: 
	 * <p>1) If the <strong>item</strong> is locked (T/F)</p> 
	 * <p>2) If the <strong>item</strong> has a buy-price (T/F)</p> 
	 * <p>3) If the <strong>group</strong> fields exist for item The <strong>group</strong> is having a price (T/F)</p> 
	 * <p>X) If the <strong>item</strong> is preview-able (NA)</p>
	 * </h2>
	 * 
	 * This is pretty complex because if '1' is true then that trumps all. If '1' is false but '2' is true then show only 
	 * 'buy' button. 'Share' should always be shown if '2' is false. 
	 * 
	 */
	public int getItemState(String itemId, String group, String section, String hiddenStatus) {
		int intHiddenStatus;
		// An empty or "0" hiddenStatus means unlocked and returns 0 without consulting the model.
		if (!Utils.isEmpty(hiddenStatus) && !"0".equals(hiddenStatus)) {
			if (!Utils.isEmpty(itemId) && !Utils.isEmpty(section)) {
				String itemKey = getItemKey(section, itemId);
				// A stored item state takes precedence over both the group state and hiddenStatus.
				if (!Utils.isEmpty(itemKey) && lockModel.containsKey(itemKey)) {
					return ((Integer)lockModel.getItem(itemKey)).intValue();
				}
			}
			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				intHiddenStatus = getGroupState(group);
				// A group state of 3 is reported as 1 for the item. A group absent from the model
				// also yields 1.
				if (intHiddenStatus == 3) {
					intHiddenStatus = 1;
				}
			} else {
				// Integer.valueOf throws NumberFormatException when hiddenStatus is not numeric.
				intHiddenStatus = Integer.valueOf(hiddenStatus);
			}
		} else {
			intHiddenStatus = 0;
		}
		return intHiddenStatus;
	}
	
	/**
	 * Get the group's state
	 * 
	 * @param group The group id to check in the locked map
	 * 
	 */
	public int getGroupState(String group) {
		String groupKey = getGroupKey(group);
		// Returns 1 when the group is empty, "0", or not in the model.
		return !Utils.isEmpty(group) && !"0".equals(group) && lockModel.containsKey(groupKey) ? ((Integer)lockModel.getItem(groupKey)).intValue() : 1;
	}
	
	/**
	 * Update unlock state of item after a content is successfully shared or paid for in app <br />
	 * If already shared and has been paid, good to go..<br />
	 * If already shared and not paid..not possible<br />
	 * If already paid, good to go...no-effect<br />
	 * If not paid not possible, not (state, group) = (2, 3)<br />
	 * ...IF YOU MANAGE TO DO above somehow it will just set it to shared...only backend code would break that part
	 * (that's show true unlock state)
	 * 
	 * @param itemId The item id unlocked 
	 * @param group The id of the group 
	 * @param section The section like Videos etc
	 * @param hiddenStatus The lock type of the share button unlocked
	 * 
	 * @return If operation succeeded
	 * 
	 */
	public boolean unlockItem(String itemId, String group, String section, String hiddenStatus) {
		
		try {
			String itemKey = getItemKey(section, itemId);
			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				String groupKey = getGroupKey(group);
				if (lockModel.containsKey(groupKey)) {
					Integer groupLockStatus = (Integer)lockModel.getItem(groupKey);
					// A stored group 3 becomes 2, and a stored 2 returns true without writing the
					// file. Any other value falls through and the unchanged model is saved.
					if (groupLockStatus.intValue() == 3) { 
						//when has-bought item for the first time
						lockModel.put(groupKey, 2);
					} else if (groupLockStatus.intValue() == 2) {
						//when has-shared for the first time
						return true;
					}
				} else {
					// With no group entry, e4m_share stores 3 for the group and 2 for the item.
					// Any other status stores 2 for the group.
					if ("e4m_share".equals(hiddenStatus)) {
						//Show divider 'Unlock' with content locked with buy
						lockModel.put(groupKey, 3);
						//If its a 'Buy' item, does not affect UI unless group is clicked 
						lockModel.put(itemKey, 2);
					} else {
						lockModel.put(groupKey, 2);
					}
				}
			} else {
				// When group is null or does not exist, Can be a 'Buy' only item
				lockModel.put(itemKey, 2);
			}
			// Any exception during update or write is logged and reported as false.
			return files.putObjectToFile(lockedContentFile, lockModel);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return false;
	}
	
	/**
	 * Put product id in to the locked map as 'unlocked'
	 * 
	 * @param productId The product id to add to map as 'locked'
	 * @param purchaseTime The long value of the time of 'purchase' (when it happened)
	 * 
	 */
	public boolean unlockInApp(String productId, Long purchaseTime) {
		// The purchase time is stored under the bare product id, with no section prefix.
		lockModel.put(productId, purchaseTime);
		return files.putObjectToFile(lockedContentFile, lockModel);
	}
	
	/**
	 * See if the product id is in the locked map and returns true if it is.
	 * 
	 * @param productId Product id to check
	 * @param daysParam How many days this was purchased for. 0 if forever
	 * 
	 */
	public boolean isIapUnlocked(String productId, String daysParam) {
		try {
			if (lockModel.containsKey(productId)) {
				//0 -> forever
				if (Utils.isEmpty(daysParam) || "0".equals(daysParam)) {
					return true;
				}
				// If the entry under productId is not a Long, the cast throws, and the exception
				// is logged and returns false.
				Long purchaseTime = (Long)(lockModel.getItem(productId));
				int days = Integer.parseInt(daysParam);
				// For daysParam "30" this gives 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which
				// is more than an int holds. The 24L keeps the arithmetic in long.
				long daysTimestamp = days * 24L * 60 * 60 * 1000;
				return !DateUtil.hasExpired(purchaseTime + daysTimestamp);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return false;
	}
	
	/**
	 * Mark item as viewed. It gets added to the 'locked' model if not found and its state set to 'VIEWED' using <code>.put()</code>
	 * 
	 * @param id The item id to mark as viewed
	 */
	public boolean markViewed(String id) {
		// Viewed is stored as 4 under the bare id, which is the value hasBeenViewed checks for.
		lockModel.put(id, 4);
		return files.putObjectToFile(lockedContentFile, lockModel);
	}
	
	/**
	 * Returns true if item has been viewed 
	 * 
	 * @param id The item id to check
	 */
	public boolean hasBeenViewed(String id) {
		// equals(4) compares with an Integer, so a Long 4 under the same id does not count as
		// viewed.
		return lockModel.containsKey(id) && lockModel.getItem(id).equals(4);
	}
	
	/** 
	 * Append the GROUP string with id and return
	 * 
	 * @param id The id to append to the GROUP field name
	 * 
	 */
	private String getGroupKey(String id) {
		return Strings.build(new String[]{GROUP, "_", id});
	}
	
	/**
	 * Section Videos with id 23 gives Videos_23, the same format the legacy migration writes.
	 */
	private String getItemKey(String section, String id) {
		return Strings.build(new String[]{section, "_", id});
	}
	
}
