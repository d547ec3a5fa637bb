/*
 * Builds one shared configuration object at startup, then answers feature, tab and service
 * questions and builds server URLs for the rest of the app. The private constructor, reached only
 * through get(), loads the stored configuration model from disk and keeps its first row as root.
 * It then rewrites image URLs in root for this device and fills three lookup tables for section
 * controllers, icons and titles. Feature flags, tab lists and service lists are read from root and
 * configModel. The URL builders join string resource ids, appId, deviceId and call arguments
 * through Strings.build, with DS between the values. nullify() drops the instance so the next
 * get() rebuilds everything from disk.
 */
package com.zalralor.config;

import android.net.Uri;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.constants.Providers;
import com.zalralor.exceptions.AppInitException;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class ConfigManager implements ConfigConsts.Urls {

	public static final String TAG = ConfigManager.class.getName();
	/**
	 * Category id that several URL builders treat as "no category": links, locations and music
	 * leave the category segment out when given this value, and news leaves it out only for this
	 * value.
	 */
	public static final String ROOT_CATEGORY_ID = "0";
	
	/* Singleton instance, cleared by nullify() */
	private static ConfigManager confMan;

	/**
	 * Deserialized configuration loaded from disk in beginClientConfig; also the source of the
	 * social service list used by the commenting, sharing and service-list methods.
	 */
	private ConfigModel configModel;
	/**
	 * First row of configModel, set in beginClientConfig before initData runs. Every flag, value
	 * and tab lookup below reads from it, and initData rewrites some of its image values in place.
	 */
	private DataRow root;
	/**
	 * Taken first in the constructor because initData and getTabData write preferences through it.
	 */
	private PreferenceManager prefMan;

	/**
	 * Separator placed between every path segment the URL builders join.
	 */
	private final String DS = "/";
	
	/**
	 * Controller name to drawable id. It is filled only for core configurations, so on other
	 * configurations every icon lookup misses.
	 */
	private final Hashtable<String, Integer> activityIcons = new Hashtable<String, Integer>();
	/**
	 * Controller name to activity name, filled by index pairing in mapSections and handed out live
	 * by getControllerToSectionMap.
	 */
	private final Hashtable<String, String> controllerToSectionMap = new Hashtable<String, String>();
	/**
	 * English default section title to string resource id, used when a title needs a localized
	 * resource.
	 */
	private final Hashtable<String, Integer> sectionTitles = new Hashtable<String, Integer>();
	
	/**
	 * Copied once from ConfigHelper in the constructor and placed in most URLs that follow.
	 */
	private String appId;
	/**
	 * Copied once from ConfigHelper in the constructor; the empty default only stands until
	 * setDeviceId runs.
	 */
	private String deviceId = "";

	/**
	 * Runs each setup step once, in an order the later steps depend on. prefMan must exist before
	 * beginClientConfig, because initData stores the certificate type through it. isCore reads
	 * root, so it can only be checked after beginClientConfig has loaded the configuration. An
	 * AppInitException from any step leaves the object unbuilt, and get() handles it.
	 */
	private ConfigManager() throws AppInitException {

		long startMs = System.currentTimeMillis();
		Log.i(TAG, "Configuration Manager starting");

		prefMan = PreferenceManager.get();
		mapSections();
		setAppId();
		setDeviceId();
		initSectionTitles();
		// Loads configModel and root; everything after this line that reads root depends on it
		// succeeding.
		beginClientConfig();

		// A configuration without launcher data counts as core, and only core configurations get
		// section icons.
		if (isCore()) {
			initActivityIcons();
		}
		
		long endMs = System.currentTimeMillis();
		Log.i(TAG, Strings.build("Configuration Manager finished: duration -> ", String.valueOf(endMs - startMs),
				"ms"));
	}
	
	/**
	 * Lazily creates the single instance. When construction throws AppInitException, the error is
	 * logged, confMan stays null and null is returned, so the next call tries to build it again
	 * from scratch.
	 */
	public static ConfigManager get() {
		
		if (confMan == null) {
			try {
				confMan = new ConfigManager();
			} catch (AppInitException e) {
				Log.e(TAG, "Application Initialization Exception", e);
			}
		}
		return confMan;
	}
	
	/**
	 * Clears the shared instance so the next get() reloads the configuration from disk and
	 * rebuilds all tables.
	 */
	public static void nullify () {
		confMan = null;
	}
 
	/**
	 * appId and deviceId are read once here; later changes in ConfigHelper are not seen until
	 * nullify() and a new get().
	 */
	private void setAppId() {
		appId = ConfigHelper.get().getAppId();
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	private void setDeviceId() {
		deviceId = ConfigHelper.get().getDeviceId();
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Two guarded stages. Any failure in the first stage, including a null model, is logged and
	 * rethrown as AppInitException. Any failure in initData is wrapped the same way. The theme
	 * manager receives the model only after both stages succeed.
	 */
	void beginClientConfig() throws AppInitException {

		Log.i(TAG, "Configuration Manager beginClientConfig()");

		// Retrieve config locally
		try {
			// Reads the object stored under the name "dynamic_config" and casts it to ConfigModel;
			// a stored object of another type throws ClassCastException, which the catch below
			// converts.
			configModel = (ConfigModel) FileSystemAccessor.get().getReadFileToObject("dynamic_config");
			// A null model throws here, inside the try, so the catch below logs it and replaces it
			// with its own AppInitException message.
			if (configModel == null) {
				throw new AppInitException("Failed to retrieve configuration from both network and disk. Aborting.");
			}
			// Only the first row of the model is kept as root; all other lookups go through it.
			root = configModel.getFirst();
		} catch (Exception e) {
			Log.e(TAG, "Exception retreiving configuration locally", e);
			throw new AppInitException("retrieveConfigLocally() failed");
		}

		// Initialize MoRo data
		try {
			// Runs after root is set, because initData reads and rewrites values in root.
			initData();
		} catch (Exception e) {
			Log.e(TAG, "Exception initializing MoRo data", e);
			throw new AppInitException("error initializing data retrieved from config");
		}

		// Handed over last so the theme sees the image URLs already rewritten by initData.
		ThemeManager.get().setConfiguration(configModel);

	}

	/**
	 * Stores the certificate type and rescales the background and launcher
	 * header image URLs of the configuration for this device
	 */
	private void initData() {

		// Falls back to the bundled cert_type resource whenever the configuration's value is
		// reported empty by Utils.isEmpty, so a certificate type is always stored.
		String certType = root.getValue(R.string.K_CERT_TYPE);
		if (Utils.isEmpty(certType)) {
			certType = App.get().getString(R.string.cert_type);
		}
		prefMan.setString("certType", certType);

		// The theme data child is dereferenced directly, so the configuration must contain it;
		// only the background image row inside it may be missing.
		DataRow bgImages = root.getChild(R.string.K_THEME_DATA).getChild(R.string.K_BACKGROUND_IMAGES);
		if (bgImages != null) {

			Log.i(TAG, "Beginning background image optimizations");

			String gridBg = Keys.get(R.string.K_GRID_BG);
			String val = "";

			// Values are replaced in place while iterating the key list; no keys are added or
			// removed, so the loop walks the same keys it started with.
			for (String key : bgImages.keys) {

				// The grid background key is matched ignoring case, so a key stored as "GridBG"
				// still matches a lower-case key text. The grid image gets width-based scaling,
				// and every other background is scaled to 0.7 of the device size.
				if (key.equalsIgnoreCase(gridBg)) {

					val = bgImages.getValue(key);
					val = UrlUtils.changeWidthScaledBackground(val);
					bgImages.updateValue(key, val);

				} else {

					val = UrlUtils.scalePercentDeviceSize(bgImages.getValue(key), 0.7f);
					bgImages.updateValue(key, val);

				}
			}
		}

		// Launcher data is present only on non-core configurations (see isCore); when it is there,
		// its small header image gets the same width-based rewrite as the grid background.
		DataRow launcher = root.getChild(R.string.K_LAUNCHER_DATA);
		if (launcher != null) {
			String header = launcher.getValue(R.string.HEADER_IMAGE_SMALL);
			header = UrlUtils.changeWidthScaledBackground(header);
			launcher.updateValue(R.string.HEADER_IMAGE_SMALL, header);
		}
	}

	/**
	 * Returns the child row of root for the given key resource; whether a missing child yields
	 * null depends on DataRow.getChild.
	 */
	public DataRow getData(final int kRes) {
		return root.getChild(kRes);
	}

	/**
	 * Translates the resource id to its key text through Keys before the lookup, and turns a
	 * missing value into an empty string so callers never receive null.
	 */
	public String getValue(final int kRes) {
		String val = root.getValue(Keys.get(kRes));
		return val == null ? "" : val;
	}

	/**
	 * Same lookup as the single-argument form, but a missing value yields defaultValue instead of
	 * an empty string.
	 */
	public String getValue(final int kRes, final String defaultValue) {
		String val = root.getValue(Keys.get(kRes));
		return val == null ? defaultValue : val;
	}

	/**
	 * Passes the resource id straight to DataRow, with no Keys translation and no default.
	 */
	public int getInt(final int kRes) {
		return root.getInt(kRes);
	}

	/**
	 * Core means root has no launcher data child; the constructor uses this to decide whether to
	 * build the icon table.
	 */
	public boolean isCore() {
		return !root.hasChild(R.string.K_LAUNCHER_DATA);
	}

	public String getAppName() {
		return root.getValue(R.string.K_ARTIST_NAME);
	}
	
	/**
	 * Only the exact value "1" enables the feature; "true", "yes" or a missing value all count as
	 * disabled.
	 */
	public boolean isCommentFeatureEnabled() {
		return "1".equals(root.getValue(R.string.K_COMMENTS_ENABLED)) ;
	}
	
	/**
	 * Needs both the comments flag and at least one configured social service; with the flag "1"
	 * but an empty service list this returns false.
	 */
	public boolean isCommentingEnabled() {
		return isCommentFeatureEnabled() && configModel.getSocialServices().size() > 0;
	}
	
	/**
	 * Only the exact value "1" enables sharing; any other text counts as off.
	 */
	public boolean isSharingFeatureEnabled() {
		return "1".equals(root.getValue(R.string.K_SHARING_ENABLED)) ;
	}
	
	/**
	 * Like isCommentingEnabled, the flag alone is not enough: at least one social service must
	 * also be configured.
	 */
	public boolean isSharingEnabled() {
		return isSharingFeatureEnabled() && configModel.getSocialServices().size() > 0; 
	}
	
	/**
	 * Maps a category controller name to its section controller name by exact comparison, for
	 * example "ShowsCategoriesViewController" gives "TourBusViewController" and
	 * "AccountCategoriesViewController" gives "MRUserViewController". Any other name yields an
	 * empty string. It reads no instance state, so it works before get() has been called.
	 */
	public static String getSectionForCategory(final String controller) {
		String res = "";
		
		if(Utils.isEqual(controller, "BandCategoriesViewController")) {
			res = "BandViewController";
		} else if(Utils.isEqual(controller, "PhotosCategoriesViewController")) {
			res = "PhotosViewController";
		} else if(Utils.isEqual(controller, "NewsCategoriesViewController")) {
			res = "NewsViewController";
		} else if(Utils.isEqual(controller, "TwitterCategoriesViewController")) {
			res = "MRTwitterViewController";
		} else if(Utils.isEqual(controller, "MusicCategoriesViewController")) {
			res = "MusicViewController";
		} else if(Utils.isEqual(controller, "ShowsCategoriesViewController")) {
			res = "TourBusViewController";
		} else if(Utils.isEqual(controller, "VideosCategoriesViewController")) {
			res = "VideosViewController";
		} else if(Utils.isEqual(controller, "FeedbackCategoriesViewController")) {
			res = "FeedbackViewController";
		} else if(Utils.isEqual(controller, "StoreCategoriesViewController")) {
			res = "StoreViewController";
		} else if(Utils.isEqual(controller, "FanWallCategoriesViewController")) {
			res = "FanWallViewController";
		} else if(Utils.isEqual(controller, "BioCategoriesViewController")) {
			res = "BioViewController";
		} else if(Utils.isEqual(controller, "DiscCategoriesViewController")) {
			res = "DiscViewController";
		} else if(Utils.isEqual(controller, "ProfileCategoriesViewController")) {
			res = "ProfileViewController";
		} else if(Utils.isEqual(controller, "AccountCategoriesViewController")) {
			res = "MRUserViewController";
		} else if(Utils.isEqual(controller, "AboutCategoriesViewController")) {
			res = "AboutViewController";
		} else if(Utils.isEqual(controller, "AttendeesCategoriesViewController")) {
			res = "AttendeesViewController";
		} else if(Utils.isEqual(controller, "ItemsCategoriesViewController")) {
			res = "ItemsViewController";
		} else if(Utils.isEqual(controller, "SessionsCategoriesViewController")) {
			res = "SessionsViewController";
		} else if(Utils.isEqual(controller, "PlaylistsCategoriesViewController")) {
			res = "PlaylistsViewController";
		} else if(Utils.isEqual(controller, "SpeakersCategoriesViewController")) {
			res = "SpeakersViewController";
		} else if(Utils.isEqual(controller, "DirectoryCategoriesViewController")) {
			res = "DirectoryViewController";
		} else if(Utils.isEqual(controller, "UstreamCategoriesViewController")) {
			res = "UstreamViewController";
		} else if(Utils.isEqual(controller, "ExtrasCategoriesViewController")) {
			res = "ExtrasViewController";
		} else if(Utils.isEqual(controller, "TopUsersCategoriesViewController")) {
			res = "TopUsersViewController";
		} else if(Utils.isEqual(controller, "FavoritesCategoriesViewController")) {
			res = "FavoritesViewController";
		} else if(Utils.isEqual(controller, "LocationsCategoriesViewController")) {
			res = "LocationsViewController";
		} else if(Utils.isEqual(controller, "MenusCategoriesViewController")) {
			res = "MenusViewController";
		} else if(Utils.isEqual(controller, "PhotocardsCategoriesViewController")) {
			res = "MRPhotocardsViewController";
		} else if(Utils.isEqual(controller, "MRPollListCategoriesViewController")) {
			res = "MRPollListViewController";
		} else if(Utils.isEqual(controller, "FeaturesCategoriesViewController")) {
			res = "FeaturesViewController";
		}
		
		return res;
	}
	
	/**
	 * Builds url to get more data for a section.
	 * 
	 * @param clazz : section controller name
	 * @param catId : category id
	 * @return : url for the given section controller and category, or an
	 *         empty string if the controller is not supported
	 */
	public String getCategorizedSectionUrl(final String clazz, final String catId) {
		// Dispatches on the exact controller name. Directory, Items and Speakers all use the items
		// URL with section ids 6, 1 and 5, so ("SpeakersViewController", "12") produces the items
		// path followed by /appId/deviceId/5/12. News always requests page 1, Locations passes no
		// coordinates, and Tours and Sessions share the tours URL.
		if (!Utils.isEmpty(clazz)) {

			if ("DiscViewController".equals(clazz)) {
				return getDiscographyUrl(catId);
			} else if ("DirectoryViewController".equals(clazz)) {
				return getItemsUrl(6, catId);
			} else if ("ItemsViewController".equals(clazz)) {
				return getItemsUrl(1, catId);
			} else if ("SpeakersViewController".equals(clazz)) {
				return getItemsUrl(5, catId);
			} else if ("VideosViewController".equals(clazz)) {
				return getVideosUrl(catId);
			} else if ("MusicViewController".equals(clazz)) {
				return getMusicUrl(catId);
			} else if ("PhotosViewController".equals(clazz)) {
				return getPhotosUrl(catId);
			} else if ("MRPhotocardsViewController".equals(clazz)) {
				return getPhotocardsUrl(catId);
			}  else if ("LocationsViewController".equals(clazz)) {
				return getLocationsUrl(null, null, catId);
			} else if ("NewsViewController".equals(clazz)) {
				return getNewsUrl(1, catId);
			} else if ("TourBusViewController".equals(clazz)) {
				return getToursUrl(catId);
			} else if ("SessionsViewController".equals(clazz)) {
				return getToursUrl(catId);
			}

		}
		return "";
	}
	
	/**
	 * Returns the tab entries of the configuration, without the band,
	 * playlists and livestream tabs and, when social is disabled, without
	 * the social tabs. Also records whether a music tab is present.
	 * 
	 * @return List<DataRow>
	 */
	public List<DataRow> getTabData() {

		// Makes three passes over the configured tabs. The first drops the band, playlists and
		// livestream controllers. The second records in preferences whether a music tab remains.
		// The third, only when social features are off, also drops the social controllers. A new
		// list is returned on each call, and each call rewrites the music preference.
		List<DataRow> items = root.getChildren(R.string.K_TAB_DATA);
		List<DataRow> list = new ArrayList<DataRow>();

		// Remove band, playlists and livestream tabs
		DataRow tab;
		// Tabs are copied into a new list rather than removed, so the children list read from root
		// is left unchanged.
		Iterator<DataRow> it = items.iterator();
		while (it.hasNext()) {
			tab = it.next();
			String clazz = tab.getValue(R.string.K_TAB_CONTROLLER);
			if (clazz.contentEquals("BandViewController") || (clazz.equals("PlaylistsViewController")) || (clazz.equals("LivestreamViewController"))) {
				continue;
			}
			list.add(tab);
		}

		// Check to see if we have a Music tab
		boolean hasMusicSection = false;
		// Runs after the first filter but before the social filter; neither filter touches music
		// controllers, so the flag matches the returned list either way.
		it = list.iterator();
		while (it.hasNext()) {
			tab = it.next();
			String clazz = tab.getValue(R.string.K_TAB_CONTROLLER);
			if (clazz.contentEquals("MusicViewController") || clazz.contentEquals("MusicCategoriesViewController")) {
				hasMusicSection = true;
			}
		}
		
		// Stored on every call, including calls made indirectly through hasSection.
		prefMan.setBoolean("has_music_section", hasMusicSection);
		
		
		// Debug.SOCIAL_ENABLED is read on each call, so the same configuration can yield different
		// tab lists depending on that flag.
		if (!Debug.SOCIAL_ENABLED) {
			List<DataRow> filtered = new ArrayList<DataRow>();
			it = list.iterator();
			while (it.hasNext()) {
				tab = it.next();
				String clazz = tab.getValue(R.string.K_TAB_CONTROLLER);
				if (!clazz.contentEquals("FanWallViewController") && 
						!clazz.contentEquals("MyAccountViewController")
						&& !clazz.contentEquals("MRUserViewController")
						&& !clazz.contentEquals("TopUsersViewController")
						&& !clazz.contentEquals("FriendsViewController")) {
					filtered.add(tab);
				}
			}
			return filtered;
		}

		return list;
	}
	
	
	/**
	 * Checks the filtered tab list, not the raw configuration, so "BandViewController" is never
	 * found, and "FanWallViewController" is not found while social features are off. The loop does
	 * not stop at the first match, and each call runs getTabData, which also rewrites the music
	 * preference.
	 */
	public boolean hasSection(String className) {
		boolean val = false;
		List<DataRow> items = getTabData();
		
		for(DataRow row : items) {
			String temp = row.getValue(R.string.K_TAB_CONTROLLER);
			if (!Utils.isEmpty(temp) && temp.equals(className)) {
				val = true;
			} 
		}
		
		return val;
	}

	/**
	 * Get the list of social services
	 * 
	 * @return : Returns the list of social services defined by the configuration.
	 */
	public List<String> getShareServices() {

		// Result order follows Providers.SHARE_SERVICES, not the configuration. Configured
		// services absent from that list are dropped, and each kept name is capitalized before it
		// is returned.
		List<String> services = new ArrayList<String>();
		List<String> configServices = configModel.getSocialServices();

		for (String element : Providers.SHARE_SERVICES) {
			if (configServices.contains(element)) {
				services.add(Strings.capitalize(element));
			}
		}

		return services;
	}
	
	/**
	 * Get the list of social services for on boarding
	 * 
	 * @return : Returns the list of social services defined by the configuration.
	 */
	public List<String> getOnBoardingServices() {

		// Same filtering as getShareServices, against the onboarding provider list; the result is
		// empty when none of the configured services appear in it.
		List<String> onBoardServices = new ArrayList<String>();
		List<String> configServices = configModel.getSocialServices();

		for (String element : Providers.ONBOARDING_SERVICES) {
			if (configServices.contains(element)) {
				onBoardServices.add(Strings.capitalize(element));
			}
		}

		return onBoardServices;
	}
	
	/**
	 * Get the list of social services for check in
	 * 
	 * @return : Returns the list of social services defined by the configuration.
	 */
	public List<String> getCheckinServices() {

		// Same filtering again, against the check-in provider list, keeping that list's order.
		List<String> checkinServices = new ArrayList<String>();
		List<String> configServices = configModel.getSocialServices();

		for (String element : Providers.CHECKIN_SERVICES) {
			if (configServices.contains(element)) {
				checkinServices.add(Strings.capitalize(element));
			}
		}

		return checkinServices;
	}

	/**
	 * Width and height are appended as decimal text after appId, so (320, 480) ends the URL with
	 * /appId/320/480.
	 */
	public String getApplicationImageUrl(int dWidth, int dHeight) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.application_image_url), DS, appId, DS, String.valueOf(dWidth),
				DS, String.valueOf(dHeight));
	}

	/**
	 * Ends with a fixed "1" segment after the profile id.
	 */
	public String getAthleteProfileUrl(final String pId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.athlete_detail_url), DS, appId, DS, deviceId, DS, pId, DS,
				"1");
	}
	
	public String getAttendeesUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.attendees_url), DS, appId, DS, deviceId, DS, cId);
	}
	
	public String getBadgesUrl(final String clientId) {
		// Ends with a fixed "true" segment after the client id.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.badges_url), DS, appId, DS, deviceId, DS, clientId, DS, "true");
	}
	
	public String getBadgesPreviewUrl(final String attId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.badges_detail_url), DS, appId, DS, deviceId, DS, attId);
	}

	public String getBandUrl() {
		// Uses the fixed "plist" segment after deviceId, as several list URLs below do.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.band_url), DS, appId, DS, deviceId, DS, "plist");
	}
	
	public String getBaseUrl() {
		// Resolves the base URL resource to text through the application context; getCommerceUrl
		// and getGeoFencingUrl pass this text instead of the resource id.
		return App.get().getString(R.string.base_url);
	}
	
	public String getCategoriesUrl(String cat) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.categories_url), DS, appId, DS, cat);
	}
	
	public String getCheckinUrl(String type, String locId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.checkin_checkin_url), DS, appId, DS, deviceId, DS, type, DS, locId);
	}
	
	public String getCheckinLocationsUrl(String type, String lat) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.checkin_locations_url), DS, appId, DS, deviceId, DS, type, DS, lat);
	}

	/**
	 * Negative page numbers select named listings: -1 location, -2 photoslocation, -3 photos, -4
	 * recentlocation. Any other page, including 0 and other negatives, is written as its decimal
	 * text, so 3 becomes "3" and -5 becomes "-5".
	 */
	public String getCommentsUrl(String clazz, String guid, final String cId, int page) {
		String pg = "";
		if (page == -1) {
			pg = "location";
		} else if (page == -2) {
			pg = "photoslocation";
		} else if (page == -3) {
			pg = "photos";
		} else if (page == -4) {
			pg = "recentlocation";
		} else {
			try {
				pg = new Integer(page).toString();
			} catch (Exception e) {
				Log.w(TAG, e.toString(), e);
				pg = "1";
			}
		}

		// An empty type segment replaces clazz whenever Utils.isEmpty reports it empty, so
		// toLowerCase is only applied to a real value; "News" becomes "news".
		String type = Utils.isEmpty(clazz) ? "" : clazz;
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.comments_url), DS, appId, DS, type.toLowerCase(), DS, guid, DS, cId, DS, pg, DS, deviceId);
	}
	
	public String getMyCommentsUrl(int page) {
		// Uses the secure base URL resource, unlike the read-only comment listing above.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.my_comments_url), DS, appId, DS, deviceId, DS, new Integer(page).toString());
	}


	public String getCommentsPostUrl(String clazz, String guid, final String cId) {
		String type = Utils.isEmpty(clazz) ? "" : clazz;
		// Same type handling as getCommentsUrl, but with no page segment; deviceId comes last.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.comments_post_url), DS, appId, DS, type.toLowerCase(), DS, guid, DS, cId, DS, deviceId);
	}
	
	public String getCommentsDeleteUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.comments_delete_url), DS, appId, DS, deviceId, DS, id);
	}

	public String getCommerceUrl() {
		return Strings.build(getBaseUrl(), Integer.valueOf(R.string.commerce_url), DS, appId);
	}

	public String getDiscographyUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.discography_url), DS, appId, DS, deviceId, DS, "plist", DS, cId);
	}

	public String getDiscographyDetailUrl(final String alId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.discography_detail_url), DS, appId, DS, alId, DS, deviceId);
	}
	
	public String getExtrasUrl(final String exId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.extras_url), DS, appId, DS, deviceId, DS, exId);
	}

	public String getFacebookLoginUrl() {
		// The login, logout and verify builders for this service use a separate base URL resource;
		// logout carries only deviceId and verify puts the account id before deviceId.
		return Strings.build(Integer.valueOf(R.string.base_facebook_url), Integer.valueOf(R.string.facebook_login_url), DS, appId, DS, deviceId);
	}

	public String getFacebookLogoutUrl() {
		return Strings.build(Integer.valueOf(R.string.base_facebook_url), Integer.valueOf(R.string.facebook_logout_url), DS, deviceId);
	}

	public String getFacebookVerifyUrl(final String fbId) {
		return Strings.build(Integer.valueOf(R.string.base_facebook_url), Integer.valueOf(R.string.facebook_verify_url), DS, fbId, DS, deviceId);
	}

	public String getFavoritesUrl(String action, String favoriteId) {

		// The favorite id is appended only for the "remove" action with a non-null id; any other
		// action, or "remove" with a null id, ends at deviceId. action itself must not be null,
		// since equals is called on it.
		if (action.equals("remove") && favoriteId != null) {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.favorites_url), DS,action, DS, appId, DS, deviceId, DS, favoriteId);
		} else {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.favorites_url), DS, action, DS, appId, DS, deviceId);
		}
	}

	/**
	 * Builds the same URL as the id-less branch of getFavoritesUrl for whatever action is passed.
	 */
	public String getFavoritesRemoveUrl(String action) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.favorites_url), DS, action, DS, appId, DS, deviceId);
	}

	public String getFeaturesUrl(String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.features_url), DS, appId, DS, deviceId, DS, cId);
	}
	
	public String getFeaturesDetailUrl(final String fId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.features_detail_url), DS, appId, DS, deviceId, DS, fId);
	}
	
	public String getFlagCommentUrl(String cmtId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.flag_comment_url), DS, appId, DS, cmtId);
	}

	public String getFlagUrl(String code) {
		
		// A null country code becomes an empty name, and any code is lower-cased before ".png" is
		// added, so "US" yields "us.png".
		String val = code;
				
		// If the country code is null, set empty string
		if (val == null) val = "";
		
		return  Strings.build("http://cdn.example/img/flags/png/", val.toLowerCase(), ".png");
	}
	
	public String getFoursquareLoginUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.foursquare_login_url), DS, appId, DS, deviceId);
	}
	
	public String getFoursquareLogoutUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.foursquare_logout_url), DS, deviceId);
	}

	public String getFoursquareVerifyUrl(String token) {
		// The segment before the token is empty, so the URL contains two separators in a row at
		// that point.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.foursquare_verify_url), DS, "", DS, token, DS, deviceId);
	}
	
	public String getFriendsAddUrl(String friendId) { 
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_add_url), DS, appId, DS, deviceId, DS, friendId);
	}
	
	public String getFriendsBlockUrl(String friendId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.friends_block_url), DS, appId, DS, deviceId, DS, friendId);
	}
	
	public String getFriendsBlockedListUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_blocked_url), DS, appId, DS, id);
	}
	
	public String getFriendsDeleteUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.friends_delete_url), DS, appId, DS, deviceId);
	}
	
	public String getFriendsDeleteUrl(String userId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.friends_delete_url), DS, appId, DS, deviceId, DS, userId);
	}
	
	public String getFriendsFindUrl(String social) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_find_url), DS, appId, DS, deviceId, DS, social);
	}
	
	public String getFriendsFollowersListUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_followers_url), DS, appId, DS, id);
	}
	
	public String getGoldenTicketDetailUrl (String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.goldenticket_detail_url), DS, appId, DS, deviceId, DS, id);
	}
	
	public String getGoldenTicketPostUrl (String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.goldenticket_post_url), DS, appId, DS, deviceId, DS, id);
	}
	
	public String getFriendsFollowingListUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_following_url), DS, appId, DS, id);
	}
	
	public String getFriendsInviteUrl(String social) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.friends_invite_url), DS, appId, DS, deviceId, DS, social);
	}
	
	public String getFriendsUnblockUrl(String friendId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.friends_unblock_url), DS, appId, DS, deviceId, DS, friendId);
	}

	public String getHomePicturesUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.home_pictures_url), DS, appId, DS, deviceId, DS, "plist");
	}

	public String getGeoFencingUrl() {
		return Strings.build(getBaseUrl(), Integer.valueOf(R.string.geofencing_url), DS, appId, DS, deviceId);
	}

	public String getItemsUrl(final int secId, final String cId) {
		// The section id is written as decimal text before the category id;
		// getCategorizedSectionUrl passes 1, 5 or 6 here.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.items_url), DS, appId, DS, deviceId, DS, Integer.toString(secId), DS, cId);
	}

	public String getItemsDetailUrl(final String itId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.items_detail_url), DS, appId, DS, itId, DS, deviceId);
	}

	public String getInAppPurchaseUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.inapppurchase_url), DS, appId, DS, deviceId);
	}
	
	public String getLikeUrl(String action, String guid, final String secId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.likes_url), DS, action, DS, appId, DS, deviceId, DS, guid, DS, secId);
	}

	public String getLinksUrl(final String cId) {
		// The category segment is added only when cId is non-empty and not "0"; both
		// getLinksUrl("0") and getLinksUrl("") end at "plist".
		if (!Utils.isEmpty(cId) && !ROOT_CATEGORY_ID.equals(cId)) {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.links_url), DS, appId, DS, deviceId, DS, "plist", DS, cId);
		} else {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.links_url), DS, appId, DS, deviceId, DS, "plist");
		}
	}
	
	public String getLivestreamChannelUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.livestream_channel_url), DS, appId);
	}

	/**
	 * Starts from base/appId/deviceId and adds optional parts in a fixed order: coordinates first,
	 * then category. For example ("1.5", "2.5", "7") ends with /1.5/2.5/7, while (null, null, "0")
	 * adds nothing.
	 */
	public String getLocationsUrl(final String lat, final String lon, final String cId) {
		String url = Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.locations_url), DS, appId, DS, deviceId);
		
		boolean catId = !Utils.isEmpty(cId) && !cId.equals(ROOT_CATEGORY_ID);
		// Coordinates are added only as a pair; a latitude without a longitude leaves both out.
		boolean location = !Utils.isEmpty(lat) && !Utils.isEmpty(lon);
		
		if (location) url = Strings.build(url, DS, lat, DS, lon);
		if (catId) url = Strings.build(url, DS, cId);
		
		return url;
	}
	
	public String getLocationsDetailUrl(final String curPId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.locations_detail_url), DS, appId, DS, curPId, DS, deviceId);
	}
	
	public String getInteractiveMapUrl(String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.interactive_map_url), DS, appId, DS, deviceId, DS, cId);
	}
	
	public String getLocationLoggerUrl() {
		// Only the base and logger path, with no appId or deviceId.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.location_logger_url));
	}
	
	public String getMailingListPostUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.mailing_list_post_url), DS, appId, DS, deviceId);
	}
	
	/**
	 * Passes an empty category, so outside the section and itemDetail actions the result ends with
	 * a trailing separator after deviceId.
	 */
	public String getMenusUrl(final String action, final String pId) {
		return getMenusUrl(action, pId, "");
	}

	public String getMenusUrl(final String action, final String pId, final String cId) {
		// For "section" or "itemDetail" with a non-null pId, the id replaces deviceId and the
		// category. Otherwise deviceId and cId are used, so ("list", "5") gives
		// .../list/appId/deviceId/ and pId is ignored. action must not be null.
		boolean actionEdge = action.equals("section") || action.equals("itemDetail");
		
		if (actionEdge && pId != null) {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.menus_url), DS, action, DS, appId, DS, pId);
		} else {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.menus_url), DS, action, DS, appId, DS, deviceId, DS, cId);
		}
	}
	
	public String getMessagesUrl(String id) {
		
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.messages_get_url), DS, appId, DS, deviceId, DS, id);
	}

	public String getMessagesDeleteUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.messages_delete_url), DS, appId, DS, deviceId, DS, id);
	}
	
	public String getMessagesPostUrl(String toId, String messageId) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.messages_post_url), DS, appId, DS, deviceId, DS, toId, DS, messageId);
	}
	
	/**
	 * The joined base and music path is used as a format string, with "appId/deviceId" as its
	 * single argument.
	 */
	public String getMusicUrl(final String cId) {

		String baseMusicUrl = Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.music_url));
		baseMusicUrl = String.format(baseMusicUrl, Strings.build(appId, DS, deviceId));
		
		// The category is appended only when non-empty and not "0", so getMusicUrl("0") and
		// getMusicUrl("4") differ only by a final /4.
		if (!Utils.isEmpty(cId) && !cId.equals(ROOT_CATEGORY_ID)) {
			baseMusicUrl = Strings.build(baseMusicUrl, DS, cId);
		}
		return baseMusicUrl;
	}

	public String getMusicAutoplayUrl() {
		// Formatted the same way as getMusicUrl, with no category.
		String baseMusicUrl =  Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.music_autoplay_url));
		return  String.format(baseMusicUrl, Strings.build(appId, DS, deviceId));
	}
	
	public String getMusicDetailUrl(final String guid) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.music_detail_url), DS, appId, DS, guid, DS, deviceId);
	}

	public String getNewsUrl(final int page, final String cId) {
		// The reverse of the links and music rule: the category is omitted only when cId is
		// exactly "0". getNewsUrl(2, "0") ends with /plist/2 and getNewsUrl(2, "7") ends with
		// /plist/2/7, while an empty cId still takes the second branch.
		if (!Utils.isEmpty(cId) && cId.equals(ROOT_CATEGORY_ID)) {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.news_page_url), DS, appId, DS, deviceId, DS, "plist", DS, Integer.toString(page));
		} else {
			return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.news_page_url), DS, appId, DS, deviceId, DS, "plist", DS, Integer.toString(page), DS, cId);
		}
	}

	public String getNewsDetailUrl(final String guid) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.news_detail_url), DS, appId, DS, deviceId, DS, guid);
	}
	
	public String getPhotosUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.photos_url), DS, appId, DS, deviceId, DS, "plist", DS, cId);
	}
	
	public String getPhotosDetailUrl(final String phId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.photos_detail_url), DS, appId, DS, phId, DS, deviceId);
	}
	
	public String getPhotocardsUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.photocards_url), DS, appId, DS, deviceId, DS, cId);
	}
	
	public String getPhotocardsGalleryUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.photocards_gallery_url), DS, appId, DS, deviceId, DS, cId);
	}
	
	public String getPhotocardsPostUrl(final String cId) {
		// The root category id fills the slot after appId, ahead of deviceId and the card id.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.post_show_photos_url), DS, appId, DS, ROOT_CATEGORY_ID, DS, deviceId, DS, cId);
	}
	
	public String getPlaylistUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.playlist_url), DS, appId, DS, deviceId);
	}
	
	public String getPollsUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.polls_url), DS, appId, DS, deviceId, DS, cId);
	}

	public String getPollsDetailUrl(final String pId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.polls_detail_url), DS, appId, DS, deviceId, DS, pId);
	}
	
	public String getPollsPostUrl(final String pId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.polls_post_url), DS, appId, DS, deviceId, DS, pId);
	}
	
	public String getPushServiceDeleteUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.push_service_delete_url), DS, deviceId);
	}
	
	public String getPushServiceSaveUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.push_service_save_url), DS, deviceId);
	}

	public String getRecentActivityUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.recent_activity_url), DS, appId, DS, deviceId);
	}

	public String getRenrenLoginUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.renren_login_url), DS, appId, DS, deviceId);
	}

	public String getRenrenLogoutUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.renren_logout_url), DS, deviceId);
	}

	public String getRenrenVerifyUrl() {
		// Both segments before deviceId are filled with the root category id "0".
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.renren_verify_url), DS, ROOT_CATEGORY_ID, DS, ROOT_CATEGORY_ID, DS, deviceId);
	}
	
	public String getRosterUrl(final String pId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.roster_url), DS, appId, DS, deviceId, DS, pId);
	}
	
	public String getSearchUrl(final String query, final String filter) {
		
		// An empty filter falls back to "all".
		String qFilter = !Utils.isEmpty(filter) ? filter : "all";
		
		// The query is percent-encoded with Uri.encode, so "red shoes" is sent as "red%20shoes"
		// and a slash in the query cannot add a path segment.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.search_url), DS, appId, DS, qFilter, DS, Uri.encode(query));
	}

	public String getSessionTrackingUrl() {
		// Built from the tracking URL resource alone, with no base URL in front.
		return Strings.build(Integer.valueOf(R.string.session_tracking_url), DS, appId, DS, deviceId);
	}
	
	public String getShareUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.share_url), DS, appId, DS, deviceId);
	}

	public String getShareMessageUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.share_url), DS, appId, DS, deviceId, DS, "1");
	}
	
	public String getSharePictureUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.share_picture_url), DS, appId, DS, deviceId);
	}
	
	/**
	 * Uses the deviceId argument, which shadows the stored field. The type segment is appended
	 * only when non-empty, otherwise the URL ends at the device id.
	 */
	public String getSocialAccountUrl(String deviceId, String type) {
		return !Utils.isEmpty(type) ? Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.social_account_url), DS, deviceId, DS, type) : Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.social_account_url), DS, deviceId);
	}
	
	public String getSportsGameDetailUrl(final String sId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.sports_game_detail_url), DS, appId, DS, deviceId, DS, sId, DS, "1");
	}

	public String getSportsScheduleUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.sports_schedule_url), DS, appId, DS, deviceId, DS, "1");
	}

	public String getSportsStandingsUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.sports_standings_url), DS, appId, DS, deviceId, DS, "1");
	}

	public String getStatusPostUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.status_post_url), DS, appId, DS, deviceId);
	}

	public String getStoreUrl() {
		
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.store_url), DS, appId, DS, deviceId);
	}


	public String getSubmitEmailUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.submit_email_url), DS, appId, DS, deviceId);
	}
	
	public String getTopUsersUrl(String filter, int page) {
		
		// The page number comes before the filter in the path, for example
		// .../appId/deviceId/2/week.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.top_users_url), DS, appId, DS, deviceId, DS, String.valueOf(page), DS, filter);		
		
	}

	public String getToursUrl(final String cId) {
		// Always requests the "plist" form and the fixed segment "1" before the category; sessions
		// use this same URL.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.tours_url), DS, appId, DS, deviceId, DS, "plist", DS, "1", DS, cId);
	}
	
	public String getMyToursUrl(String ids) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.my_tours_url), DS, appId, DS, deviceId, DS, ids);
	}

	public String getToursDetailUrl(final String itId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.tours_detail_url), DS, appId, DS, itId, DS, deviceId);
	}
	
	public String getToursGoingUrl(final String tid) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.tours_going_users_url), DS, appId, DS, tid);
	}
	
	public String getToursGoingPostUrl(final String showId) {
		// Carries only deviceId and the show id, with no appId; removal below is built the same
		// way.
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.post_going_url), DS, deviceId, DS, showId);
	}

	public String getToursRemoveGoingUrl(final String showId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.remove_going_url), DS, deviceId, DS, showId);
	}
	
	public String getToursGoingUploadPhotoUrl(final String showId) {
		// Uses the secure base with the photo post path; the show id sits between appId and
		// deviceId.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.post_show_photos_url), DS, appId, DS, showId, DS, deviceId);
	}
	
	public String getTourPhotosUrl(final String showId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.show_photos_url), DS, appId, DS, showId, DS, deviceId);
	}
	
	public String getTrackingUrl(final String type, final String key) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.track_url), DS, appId, DS, deviceId, DS, type, DS, key);
	}
	
	public String getTrackingLoggerUrl(final String type, final String key) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.track_logger_url), DS, appId, DS, deviceId, DS, type, DS, key);
	}

	public String getTwitterNewsUrl(final int page, final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.twitter_news_url), DS, appId, DS, deviceId, DS, "plist", DS, Integer.toString(page), DS, cId);
	}

	public String getTwitterAccountUrl(String userName) {
		// Built from the separate account URL resource and the user name, with no base URL, appId
		// or deviceId.
		return Strings.build(Integer.valueOf(R.string.twitter_url), DS, userName);
	}

	public String getTwitterResetUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.twitter_reset_url), DS, deviceId);
	}

	public String getTwitterVerifyUrl(final String uName, final String pw) {
		// Both user name and password are placed as path segments ahead of deviceId.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.twitter_verify_url), DS, uName, DS, pw, DS, deviceId);
	}

	public String getUpdatesUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.updates_url), DS, appId, DS, deviceId, DS, "1");
	}

	public String getUserAccountUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.account_url), DS, appId, DS, deviceId);
	}

	public String getUserProfileUrl(String id) {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.profile_url), DS, appId, DS, deviceId, DS, id);
	}
	
	public String getUserProfileUpdateUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.profile_update_url), DS, appId, DS, deviceId);
	}

	public String getUstreamUrl() {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.ustream_url), DS, appId);
	}

	public String getVideosUrl(final String cId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.videos_url), DS, appId, DS, deviceId, DS, "plist", DS, cId);
	}
	
	public String getVideosDetailUrl(final String vidId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.videos_detail_url), DS, appId, DS, vidId, DS, deviceId);
	}
	
	public String getVideosPlayCountUrl(final String vidId) {
		return Strings.build(Integer.valueOf(R.string.base_url), Integer.valueOf(R.string.videos_play_url), DS, appId, DS, vidId, DS, deviceId);
	}
	
	public String getWeiboLoginUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.weibo_login_url), DS, appId, DS, deviceId);
	}
	
	public String getWeiboLogoutUrl() {
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.weibo_logout_url), DS, deviceId);
	}
	
	public String getWeiboVerifyUrl(String token) {
		// The root category id "0" fills the segment before the token.
		return Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.weibo_verify_url), DS, ROOT_CATEGORY_ID, DS, token, DS, deviceId);
	}

	/**
	 * Section and category controllers of the same feature map to the same drawable, so a category
	 * screen shows the same icon as its section. Favorites resolves its drawable by name through
	 * MenuHelper rather than a compiled id. Only the controller names listed here get icons.
	 */
	private void initActivityIcons() {
		activityIcons.put("AboutViewController", R.drawable.info);
		activityIcons.put("AboutCategoriesViewController", R.drawable.info);
		
		activityIcons.put("MRUserViewController", R.drawable.accounts);
		activityIcons.put("AccountCategoriesViewController", R.drawable.accounts);
		activityIcons.put("MyAccountViewController", R.drawable.accounts);
		
		activityIcons.put("AttendeesViewController", R.drawable.attendees);
		activityIcons.put("AttendeesCategoriesViewController", R.drawable.attendees);
		
		activityIcons.put("BioViewController", R.drawable.bio);
		activityIcons.put("BioCategoriesViewController", R.drawable.bio);
		
		activityIcons.put("DirectoryViewController", R.drawable.directory);
		activityIcons.put("DirectoryCategoriesViewController", R.drawable.directory);
		
		activityIcons.put("DiscViewController", R.drawable.discogs);
		activityIcons.put("DiscCategoriesViewController", R.drawable.discogs);
		
		activityIcons.put("ExtrasViewController", R.drawable.books);
		activityIcons.put("ExtrasCategoriesViewController", R.drawable.books);
		
		activityIcons.put("FanWallViewController", R.drawable.fanwall);
		activityIcons.put("FanWallCategoriesViewController", R.drawable.fanwall);
		
		activityIcons.put("FavoritesViewController", MenuHelper.getResId("ab_favorite_icon"));
		
		activityIcons.put("BandViewController", R.drawable.home);
		activityIcons.put("BandCategoriesViewController", R.drawable.home);
		
		activityIcons.put("ItemsViewController", R.drawable.books);
		activityIcons.put("ItemsCategoriesViewController", R.drawable.books);
		
		activityIcons.put("ProfileViewController", R.drawable.links);
		activityIcons.put("ProfileCategoriesViewController", R.drawable.links);
		
		activityIcons.put("LocationsViewController", R.drawable.locations);
		activityIcons.put("LocationsCategoriesViewController", R.drawable.locations);
		
		activityIcons.put("FeedbackViewController", R.drawable.mailing);
		activityIcons.put("HomeFeedbackView", R.drawable.mailing);
		activityIcons.put("FeedbackCategoriesViewController", R.drawable.mailing);
		
		activityIcons.put("MenusViewController", R.drawable.menus);
		activityIcons.put("MenusCategoriesViewController", R.drawable.menus);
		
		activityIcons.put("MusicViewController", R.drawable.music);
		activityIcons.put("MusicCategoriesViewController", R.drawable.music);
		
		activityIcons.put("NewsViewController", R.drawable.news);
		activityIcons.put("NewsCategoriesViewController", R.drawable.news);
		
		activityIcons.put("PlaylistsViewController", R.drawable.video);
		activityIcons.put("PlaylistsCategoriesViewController", R.drawable.video);
		
		activityIcons.put("PhotosViewController", R.drawable.photos);
		activityIcons.put("PhotosCategoriesViewController", R.drawable.photos);
		
		activityIcons.put("QRCodeViewController", R.drawable.qrcodeicon);
		
		activityIcons.put("SessionsViewController", R.drawable.sessions);
		activityIcons.put("SessionsCategoriesViewController", R.drawable.sessions);
		
		activityIcons.put("SpeakersViewController", R.drawable.speakers);
		activityIcons.put("SpeakersCategoriesViewController", R.drawable.speakers);
		
		activityIcons.put("StoreViewController", R.drawable.store);
		activityIcons.put("StoreCategoriesViewController", R.drawable.store);
		
		activityIcons.put("TipCalcViewController", R.drawable.tip);
		
		activityIcons.put("TopUsersViewController", R.drawable.topusers);
		
		activityIcons.put("TourBusViewController", R.drawable.tour);
		activityIcons.put("ShowsCategoriesViewController", R.drawable.tour);
		
		activityIcons.put("UstreamViewController", R.drawable.ustream);
		activityIcons.put("UstreamCategoriesViewController", R.drawable.ustream);
		
		activityIcons.put("VideosViewController", R.drawable.video);
		activityIcons.put("VideosCategoriesViewController", R.drawable.video);
		
		activityIcons.put("LivestreamViewController", R.drawable.livestream);
		activityIcons.put("MRPhotocardsViewController", R.drawable.photos);
	}
	

	/**
	 * Returns -1 for any unlisted controller, and for every controller on a non-core
	 * configuration, where the table is never filled. clazz must not be null, because Hashtable
	 * rejects null keys.
	 */
	public int getSectionIconResId(String clazz) {
		return activityIcons.containsKey(clazz) ? activityIcons.get(clazz) : -1;
	}
	
	/**
	 * Keys are exact, case-sensitive English titles, so "Home" matches and "home" returns -1; a
	 * null title is rejected by Hashtable.
	 */
	public int getDefaultSectionTitleResId(String title) {
		return sectionTitles.containsKey(title) ? sectionTitles.get(title) : -1;
	}
	
	private void initSectionTitles() {
		sectionTitles.put("Home", R.string.home);
		sectionTitles.put("Music", R.string.music);
		sectionTitles.put("Fan Wall", R.string.fan_wall);
		sectionTitles.put("News", R.string.news);
		sectionTitles.put("Shows", R.string.shows);
		sectionTitles.put("Photos", R.string.photos);
		sectionTitles.put("Videos", R.string.videos);
		sectionTitles.put("Store", R.string.store);
		sectionTitles.put("Discography", R.string.discography);
		sectionTitles.put("Biography", R.string.biography);
		sectionTitles.put("Links", R.string.links);
		sectionTitles.put("Mailing List", R.string.mailing_list);
		// "Subscribe" and "Mailing List" share one resource, so both titles localize to the same
		// text.
		sectionTitles.put("Subscribe", R.string.mailing_list);
		sectionTitles.put("Copyright", R.string.copyright);
		sectionTitles.put("Accounts", R.string.accounts);
		sectionTitles.put("More", R.string.more);
		sectionTitles.put("Attendees", R.string.attendees);
		sectionTitles.put("Books", R.string.books);
		sectionTitles.put("Speakers", R.string.speakers);
		sectionTitles.put("Playlists", R.string.playlist);
		sectionTitles.put("Directory", R.string.directory);
		sectionTitles.put("Ustream", R.string.ustream);
		sectionTitles.put("Favorites", R.string.favorites);
		sectionTitles.put("Top Users", R.string.top_users);
		sectionTitles.put("Categories", R.string.categories);
		sectionTitles.put("WebView", R.string.website);
		sectionTitles.put("Show Photos", R.string.show_photos);
		sectionTitles.put("Locations", R.string.locations);
		sectionTitles.put("Menus", R.string.menus);
		sectionTitles.put("Tip Calculator", R.string.tip_calculator);
		sectionTitles.put("Livestream", R.string.livestream);
		sectionTitles.put("QR Scanner", R.string.qr);
		sectionTitles.put("Features", R.string.features);
		sectionTitles.put("Badges", R.string.badges);
		sectionTitles.put("Roster", R.string.roster);
		sectionTitles.put("PhotoCards", R.string.photocards);
		sectionTitles.put("Map", R.string.map);
		sectionTitles.put("Maps", R.string.maps);
	}
	

	/**
	 * Returns the live table rather than a copy, so changes made by a caller are seen by every
	 * other user of this instance.
	 */
	public Hashtable<String, String> getControllerToSectionMap() {
		return controllerToSectionMap;
	}
	
	/**
	 * Pairs the two arrays by index: controller i maps to activity i. A repeated controller name
	 * keeps the activity of its last occurrence, and the activity array must be at least as long
	 * as the controller array.
	 */
	private void mapSections() {
		final String[] CONTROLLERS = SectionHelper.buildControllerArray();
		final String[] ACTIVITIES = SectionHelper.buildActivityArray();
		
		for (int i = 0; i < CONTROLLERS.length; i++) {
			controllerToSectionMap.put(CONTROLLERS[i], ACTIVITIES[i]);
		}
	}
	
	
}
