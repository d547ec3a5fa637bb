/*
 * Maps controller names from the configuration to app section names through one table of pairs.
 * buildControllerArray and buildActivityArray split that table into two parallel arrays that share
 * the same indexes. A second table lists four sections that show their items in a cover flow, with
 * each one's item type and list screen. For a section not in that table, the lookups answer false,
 * -1 or the section itself. The mapping is many-to-one: three detail controllers share
 * ITEMS_DETAIL, MY_ACCOUNT and USER_ACCOUNT share USER_ACCOUNT, and HOMEFEEDBACK and MAILINGLIST
 * share MAILING_LIST.
 */
package com.zalralor.helpers;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.Controllers;
import com.zalralor.constants.ItemTypes;

/**
 * Joins the configuration's controller names (iOS view controllers) to the app's sections, the
 * screen classes that LaunchActionHelper starts. A category controller opens the Categories screen.
 */
public final class SectionHelper {

	/**
	 * Each row is {controller, section}, and the row order is the index shared by the two built
	 * arrays. Adding, removing or moving a row here shifts both arrays together. For example, the
	 * first row puts HOME at index 0 of the controller array and its section at index 0 of the
	 * activity array.
	 */
	private static final String[][] SECTIONS = {
		{ Controllers.HOME, AppSections.HOME },
		{ Controllers.TOUR, AppSections.TOUR },
		{ Controllers.DETAIL_TOUR, AppSections.TOUR_DETAIL },
		{ Controllers.MUSIC, AppSections.MUSIC },
		{ Controllers.DETAIL_MUSIC, AppSections.MUSIC_DETAIL },
		{ Controllers.PLAYLISTS, AppSections.PLAYLIST },
		{ Controllers.STORE, AppSections.STORE },
		{ Controllers.HOMEFEEDBACK, AppSections.MAILING_LIST },
		{ Controllers.ITEMS, AppSections.ITEMS },
		{ Controllers.DETAIL_ITEM, AppSections.ITEMS_DETAIL },
		{ Controllers.VIDEOS, AppSections.VIDEOS },
		{ Controllers.DETAIL_VIDEO, AppSections.VIDEOS_DETAIL },
		{ Controllers.MR_WEB_CONTROLLER, AppSections.WEB_ACTIVITY },
		{ Controllers.ABOUT, AppSections.ABOUT },
		{ Controllers.BIO, AppSections.BIOGRAPHY },
		{ Controllers.EXTRAS, AppSections.EXTRAS_PROXY },
		{ Controllers.LOCATIONS, AppSections.LOCATIONS },
		{ Controllers.DETAIL_LOCATIONS, AppSections.LOCATIONS_DETAIL },
		{ Controllers.DETAIL_PHOTO, AppSections.PHOTOS_DETAIL },
		{ Controllers.SPEAKERS, AppSections.SPEAKERS },
		{ Controllers.DETAIL_SPEAKERS, AppSections.ITEMS_DETAIL },
		{ Controllers.PHOTOS, AppSections.PHOTOS },
		{ Controllers.DIRECTORY, AppSections.DIRECTORY },
		{ Controllers.DETAIL_DIRECTORY, AppSections.ITEMS_DETAIL },
		{ Controllers.SESSIONS, AppSections.SESSIONS },
		{ Controllers.DETAIL_SESSION, AppSections.SESSIONS_DETAIL },
		{ Controllers.TIP_CALC, AppSections.TIP_CALC },
		{ Controllers.POLLS, AppSections.POLLS },
		{ Controllers.DETAIL_POLLS, AppSections.POLLS_DETAIL },
		{ Controllers.MY_ACCOUNT, AppSections.USER_ACCOUNT },
		{ Controllers.FRIENDS, AppSections.FRIENDS },
		{ Controllers.PHOTOCARDS, AppSections.PHOTOCARDS },
		{ Controllers.USER_ACCOUNT, AppSections.USER_ACCOUNT },
		{ Controllers.MORE, AppSections.MORE },
		{ Controllers.BADGES, AppSections.BADGES },
		{ Controllers.DETAIL_BADGES, AppSections.BADGES_DETAIL },
		{ Controllers.TWITTER, AppSections.TWITTER },
		{ Controllers.DETAIL_TWITTER, AppSections.TWITTER_DETAIL },
		{ Controllers.MENUS, AppSections.MENUS },
		{ Controllers.DETAIL_MENUS, AppSections.MENUS_ITEM_DETAIL },
		{ Controllers.COMMERCE, AppSections.COMMERCE },
		{ Controllers.NEWS, AppSections.NEWS },
		{ Controllers.DETAIL_NEWS, AppSections.NEWS_DETAIL },
		{ Controllers.FEATURES, AppSections.FEATURES },
		{ Controllers.DETAIL_FEATURES, AppSections.FEATURE_DETAIL },
		{ Controllers.TOP_USERS, AppSections.TOP_USERS },
		{ Controllers.FAVORITES, AppSections.FAVORITES },
		{ Controllers.LINKS, AppSections.LINKS },
		{ Controllers.FANWALL, AppSections.FAN_WALL },
		{ Controllers.COMMENTS_REPLIES, AppSections.COMMENTS_REPLIES },
		{ Controllers.ATTENDEES, AppSections.ATTENDEES },
		{ Controllers.SPORTS_STANDINGS, AppSections.SPORTS_STANDINGS },
		{ Controllers.SPORTS_SCHEDULE, AppSections.SPORTS_SCHEDULE },
		{ Controllers.ROSTER, AppSections.ROSTER },
		{ Controllers.INTERACTIVE_MAP, AppSections.INTERACTIVE_MAP },
		{ Controllers.LIVESTREAM, AppSections.LIVESTREAM },
		{ Controllers.USTREAM, AppSections.USTREAM },
		{ Controllers.DISCOGRAPHY, AppSections.DISCOGRAPHY },
		{ Controllers.DETAIL_DISC, AppSections.DISCOGRAPHY_DETAIL },
		{ Controllers.AURASMA, AppSections.AURASMA },
		{ Controllers.WHAM, AppSections.WHAM },
		{ Controllers.QR_LAUNCH, AppSections.QR_LAUNCH },
		{ Controllers.MAILINGLIST, AppSections.MAILING_LIST },
		{ Controllers.INAPPPURCHASELIST, AppSections.INAPPPURCHASELIST },
		{ Controllers.CAT_TOPUSERS, AppSections.CATEGORIES },
		{ Controllers.CAT_BIO, AppSections.CATEGORIES },
		{ Controllers.CAT_FAVORITES, AppSections.CATEGORIES },
		{ Controllers.CAT_ITEMS, AppSections.CATEGORIES },
		{ Controllers.CAT_DISCOGRAPHY, AppSections.CATEGORIES },
		{ Controllers.CAT_PHOTOS, AppSections.CATEGORIES },
		{ Controllers.CAT_LINKS, AppSections.CATEGORIES },
		{ Controllers.CAT_LOCATIONS, AppSections.CATEGORIES },
		{ Controllers.CAT_PHOTOCARDS, AppSections.CATEGORIES },
		{ Controllers.CAT_FEATURES, AppSections.CATEGORIES },
		{ Controllers.CAT_ABOUT, AppSections.CATEGORIES },
		{ Controllers.CAT_USTREAM, AppSections.CATEGORIES },
		{ Controllers.CAT_MUSIC, AppSections.CATEGORIES },
		{ Controllers.CAT_PLAYLISTS, AppSections.CATEGORIES },
		{ Controllers.CAT_VIDEOS, AppSections.CATEGORIES },
		{ Controllers.CAT_STORE, AppSections.CATEGORIES },
		{ Controllers.CAT_NEWS, AppSections.CATEGORIES },
		{ Controllers.CAT_DIRECTORY, AppSections.CATEGORIES },
		{ Controllers.CAT_FANWALL, AppSections.CATEGORIES },
		{ Controllers.CAT_TWITTER, AppSections.CATEGORIES },
		{ Controllers.CAT_TOUR, AppSections.CATEGORIES },
		{ Controllers.CAT_HOME, AppSections.CATEGORIES },
		{ Controllers.CAT_SPEAKERS, AppSections.CATEGORIES },
		{ Controllers.CAT_ATTENDEES, AppSections.CATEGORIES },
		{ Controllers.CAT_SESSIONS, AppSections.CATEGORIES },
		{ Controllers.CAT_EXTRAS, AppSections.CATEGORIES },
		{ Controllers.CAT_POLLS, AppSections.CATEGORIES },
		{ Controllers.CAT_MENUS, AppSections.CATEGORIES },
		{ Controllers.CAT_USER_ACCOUNT, AppSections.CATEGORIES },
		{ Controllers.CAT_MAILINGLIST, AppSections.CATEGORIES },
	};

	/** The cover-flow sections, their item type and the list screen that shows them as a list. */
	private static final Object[][] COVERFLOW_SECTIONS = {
		{ AppSections.ITEMS, ItemTypes.BOOKS, AppSections.ITEMS_LIST },
		{ AppSections.SPEAKERS, ItemTypes.SPEAKERS, AppSections.ITEMS_LIST },
		{ AppSections.DIRECTORY, ItemTypes.DIRECTORY, AppSections.DIRECTORY_LIST },
		{ AppSections.DISCOGRAPHY, ItemTypes.DISCOGRAPHY, AppSections.DISCOGRAPHY_LIST },
	};

	/**
	 * Only static lookups are offered; no instance is ever made.
	 */
	private SectionHelper() {
	}

	/**
	 * column builds a new array on every call, so a caller may change the result without touching
	 * the table.
	 */
	public static String[] buildControllerArray() {
		return column(0);
	}

	/** @return the sections of the controllers of buildControllerArray(), in the same order */
	public static String[] buildActivityArray() {
		return column(1);
	}

	/**
	 * Index 0 reads the controller column and index 1 the section column. Every row has exactly
	 * two entries, so any other index throws ArrayIndexOutOfBoundsException on the first row.
	 */
	private static String[] column(int index) {
		String[] result = new String[SECTIONS.length];
		for (int i = 0; i < SECTIONS.length; i++) {
			result[i] = SECTIONS[i][index];
		}
		return result;
	}

	/**
	 * A linear scan over the four cover-flow rows that returns the whole matching row, so callers
	 * can read columns 1 and 2 from it.
	 */
	private static Object[] coverflowSection(String section) {
		for (Object[] row : COVERFLOW_SECTIONS) {
			// The table key is the receiver of equals, so a null section matches no row instead of
			// throwing.
			if (row[0].equals(section)) {
				return row;
			}
		}
		return null;
	}

	/** @return whether the section shows its items in a cover flow (and has a list screen too) */
	public static boolean isCoverfowItem(String section) {
		// True only for ITEMS, SPEAKERS, DIRECTORY and DISCOGRAPHY, the four sections in
		// COVERFLOW_SECTIONS.
		return coverflowSection(section) != null;
	}

	/** @return the item type of a cover-flow section, or -1 */
	public static int getItemType(String section) {
		Object[] row = coverflowSection(section);
		// The type is unboxed from the row's Integer. For example, DIRECTORY gives
		// ItemTypes.DIRECTORY, while HOME is not in the table and gives -1.
		return row == null ? -1 : (Integer) row[1];
	}

	/** @return the list screen of a cover-flow section, or the section itself */
	public static String getItemListActivity(String section) {
		Object[] row = coverflowSection(section);
		// For example, ITEMS and SPEAKERS both give ITEMS_LIST and DISCOGRAPHY gives
		// DISCOGRAPHY_LIST. Any other section, such as HOME, comes back unchanged, so callers can
		// pass any section without checking it first.
		return row == null ? section : (String) row[2];
	}
}
