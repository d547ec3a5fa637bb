/*
 * Gathers int constants, each copied from a field of R.string, so other code can name
 * configuration keys, endpoint entries, theme colors, background images and data rows through one
 * Java name. Every value is an id, not the text itself. Turning an id into a string needs a
 * Context call such as getString(int), which ConfigHelper makes for R.string.app_id. The outer
 * interface holds general settings, and four nested interfaces split the rest into Urls,
 * ThemeColors, BackgroundImages and DataRows. There are no methods and no mutable state here, so
 * there is no call order to keep.
 */
package com.zalralor.config;

import com.zalralor.app_1588.R;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing. Any class that implements ConfigConsts can use these names
 * without the ConfigConsts prefix. Nested interfaces are also implicitly static, so they are
 * reached as ConfigConsts.Urls and so on without an instance.
 */
public interface ConfigConsts {
	
	/* ARTIST CONFIGURATION */
	public final static int FACEBOOK_APP_ID = R.string.K_FACEBOOK_APP_ID;
	/**
	 * APP_NAME reads the K_ARTIST_NAME field, so the Java name and the R.string field name differ.
	 * When tracing a value from one to the other, search by the right-hand side, not by the
	 * constant name.
	 */
	public final static int APP_NAME = R.string.K_ARTIST_NAME;
	
    /**
     * A constant and its R.string field are tied only by its own line. Pointing a constant at
     * another field moves every use of that constant with it, because code that goes through the
     * constant holds only this int.
     */
    public final static int MAX_COMMENT_POINTS = R.string.K_MAX_COMMENT_POINTS;
    public final static int PRODUCT = R.string.K_PRODUCT;
    public final static int PRICE = R.string.K_PRICE;
    public final static int COMMENTS_ENABLED = R.string.K_COMMENTS_ENABLED;
    public final static int ITEM_VIEW_DEFAULT = R.string.K_ITEM_VIEW_DEFAULT;
    public final static int HAS_BADGES = R.string.K_HAS_BADGES;
    public final static int FANWALL_STYLE = R.string.K_FANWALL_STYLE;
    public final static int SHOWS_CELL_STYLE = R.string.K_SHOWS_CELL_STYLE;
    public final static int FACEBOOK_APP_LINK_URL = R.string.K_FACEBOOK_APP_LINK_URL;
    
    public final static int IDLE_DURATION = R.string.K_IDLE_DURATION;
    public final static int ACTIVE_SINCE = R.string.K_ACTIVE_SINCE;
    public final static int HOME_VIEW_STYLE = R.string.K_HOME_VIEW_STYLE;
    public final static int LOCATION_VIEW_DEFAULT = R.string.K_LOCATION_VIEW_DEFAULT;
    public final static int CERT_TYPE = R.string.K_CERT_TYPE;
    public final static int NEWS_LIST_TYPE = R.string.K_NEWS_LIST_TYPE;
    public final static int TAB_CONTROLLER = R.string.K_TAB_CONTROLLER;
    public final static int FANWALL_AUTO_REFRESH = R.string.K_FANWALL_AUTO_REFRESH;
    /**
     * BIO_IMAGE reads K_BIO_IMG, a shorter field name than the constant.
     */
    public final static int BIO_IMAGE = R.string.K_BIO_IMG;
    public final static int BIO = R.string.K_BIO;
    public final static int TIER = R.string.K_TIER;
    public final static int DESCRIPTION = R.string.K_DESCRIPTION;
    public final static int URL = R.string.K_URL;
    /**
     * PROVIDER_SITE_ID reads K_PROVIDER_SIDE_IDENTIFIER, and the two names differ in wording as
     * well as length. The right-hand side must match the R.string field exactly as it is declared,
     * or the file does not compile.
     */
    public final static int PROVIDER_SITE_ID = R.string.K_PROVIDER_SIDE_IDENTIFIER;
    public final static int PROVIDER = R.string.K_PROVIDER;
    /**
     * HEADER_URL_LINK to FOOTER_RGBA, GRID_BACK_RGBA to FONT, CATEGORY_ID, SEARCH_ENABLED and
     * PLAYER_ENABLED read R.string fields without the K_ prefix, so for these the constant and
     * field names match exactly. The other constants in the outer interface read K_ fields.
     */
    public final static int HEADER_URL_LINK = R.string.HEADER_URL_LINK;
    public final static int HEADER_IMAGE_SMALL = R.string.HEADER_IMAGE_SMALL;
    public final static int HEADER_IMAGE_LARGE = R.string.HEADER_IMAGE_LARGE;
    /**
     * Names ending in RGBA hold only the id of a string entry. Any parsing of that string into a
     * color happens wherever the entry is read, not in this file.
     */
    public final static int FOOTER_RGBA = R.string.FOOTER_RGBA;
    /**
     * HEADER_LOGO_URL and HEADER_IMAGE_URL add a _URL suffix that their fields K_HEADER_LOGO and
     * K_HEADERIMAGE lack, and K_HEADERIMAGE has no underscore between its words.
     */
    public final static int HEADER_LOGO_URL = R.string.K_HEADER_LOGO;
    public final static int HEADER_IMAGE_URL = R.string.K_HEADERIMAGE;
    public final static int BACKGROUND_IMAGES = R.string.K_BACKGROUND_IMAGES;
    public final static int GRID_BACK_RGBA = R.string.GRID_BACK_RGBA;
    public final static int TAB_BUTTON_IMAGE_URL = R.string.TAB_BUTTON_IMAGE_URL;
    public final static int TAB_BUTTON_OVERLAY_RGBA = R.string.TAB_BUTTON_OVERLAY_RGBA;
    public final static int TAB_ICON_IMAGE_URL = R.string.TAB_ICON_IMAGE_URL;
    public final static int TAB_ICON_SHADOW_RGBA = R.string.TAB_ICON_SHADOW_RGBA;
    public final static int TAB_ICON_TEXT_RGBA = R.string.TAB_ICON_TEXT_RGBA;
    public final static int TAB_ICON_TEXT = R.string.TAB_ICON_TEXT;
    public final static int TAB_CORNER_RADIUS = R.string.TAB_CORNER_RADIUS;
    public final static int ICON_TEXT = R.string.ICON_TEXT;
    /**
     * ICON_WIDTH, ICON_HEIGHT, the insets, the button sizes and margins, COLUMNS and ROWS are ints
     * only because every id is an int. The sizes themselves live as text in string entries and
     * must be parsed by whatever reads them. Nothing here bounds them or checks their ranges.
     */
    public final static int ICON_WIDTH = R.string.ICON_WIDTH;
    public final static int ICON_HEIGHT = R.string.ICON_HEIGHT;
    public final static int INSET_BOTTOM = R.string.INSET_BOTTOM;
    public final static int INSET_TOP = R.string.INSET_TOP;
    public final static int BUTTON_HEIGHT = R.string.BUTTON_HEIGHT;
    public final static int BUTTON_WIDTH = R.string.BUTTON_WIDTH;
    public final static int BUTTON_MARGIN_X = R.string.BUTTON_MARGIN_X;
    public final static int BUTTON_MARGIN_Y = R.string.BUTTON_MARGIN_Y;
    public final static int COLUMNS = R.string.COLUMNS;
    public final static int ROWS = R.string.ROWS;
    public final static int FONT = R.string.FONT;
    /**
     * TERM breaks the run of unprefixed names around it and reads the K_TERM field.
     */
    public final static int TERM = R.string.K_TERM;
    public final static int CATEGORY_ID = R.string.CATEGORY_ID;
    
    public final static int HOME_ACTION_TYPE = R.string.K_HOME_ACTION_TYPE;
    public final static int HOME_GALLERY_STYLE = R.string.K_HOME_GALLERY_STYLE;
    public final static int MOVIE_PREVIEW_STYLE = R.string.K_MOVIE_PREVIEW_STYLE;
    public final static int MOVIE_PREVIEW_ENHANCED = R.string.K_MOVIE_PREVIEW_ENHANCED;
    
    public final static int SEARCH_ENABLED = R.string.SEARCH_ENABLED;
    
    public final static int PLAYER_ENABLED = R.string.PLAYER_ENABLED;
    public final static int ANDROID_UPDATE_CHECK = R.string.K_ANDROID_UPDATE_CHECK;
    public final static int OFFLINE_MODE = R.string.K_OFFLINE_MODE;
    /**
     * HAS_RADIO reads K_HAS_RADIO_INPUT and HAS_ONBOARDING reads K_ONBOARDING, so neither Java
     * name matches its field name.
     */
    public final static int HAS_RADIO = R.string.K_HAS_RADIO_INPUT;
    public final static int HAS_ONBOARDING = R.string.K_ONBOARDING;
    
    public final static int SHARING_ENABLED = R.string.K_SHARING_ENABLED;
    public final static int HAS_MOZES = R.string.K_HAS_MOZES; 
    
    /**
     * SESSION_LOG_FLAG, SESSION_LOG_MAX_RECORDS and SESSION_LOG_FREQUENCY are three independent
     * ids. Nothing here ties them together or limits their values, so any range or consistency
     * rule belongs to the code that reads the strings.
     */
    public final static int SESSION_LOG_FLAG = R.string.K_SESSION_LOG_FLAG;
    public final static int SESSION_LOG_MAX_RECORDS = R.string.K_SESSION_LOG_MAX_RECORDS;
    public final static int SESSION_LOG_FREQUENCY = R.string.K_SESSION_LOG_FREQUENCY;
    
    public final static int ROADIE_LINK = R.string.K_ROADIE_LINK;
    public final static int TAB_DEFAULT_NAME = R.string.K_TAB_DEFAULT_NAME;
    
    public final static int TAB_DISPLAY_NAME = R.string.K_TAB_DISPLAY_NAME;
    
    public final static int TRANSITION_DURATION = R.string.K_TRANSITION_DURATION;
    public final static int TRANSITION_STYLE = R.string.K_TRANSITION_STYLE;
    
    public final static int EVENT_TABLE_VIEW_CELL = R.string.K_EVENT_TABLE_VIEW_CELL;
    public final static int IMAGE_EVENT_TABLE_VIEW_CELL = R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL;
    
    public final static int WIDTH = R.string.K_WIDTH;
    public final static int HEIGHT = R.string.K_HEIGHT;
    public final static int COPYRIGHT = R.string.K_COPYRIGHT;
    public final static int RANDOMIZE = R.string.K_RANDOMIZE;
    public final static int CUSTOM_TERMS = R.string.K_CUSTOM_TERMS;
    public final static int CUSTOM_MESSAGE = R.string.K_CUSTOM_MESSAGE;
    /**
     * HAS_GENRE reads K_HAS_GENRE_LIST, another case where the constant drops part of its field
     * name.
     */
    public final static int HAS_GENRE = R.string.K_HAS_GENRE_LIST;
    public final static int CUSTOM_FIELD_NAME = R.string.K_CUSTOM_FIELD_NAME;
    public final static int TOP_USER_TEXT = R.string.K_TOP_USER_TEXT;    
    public final static int QR_INFO_TEXT = R.string.K_QR_INFO_TEXT;
    
    
    /**
     * Urls holds one id per endpoint entry. The constants use lowerCamelCase, while the R.string
     * fields use lower snake_case without a K_ prefix, so a field name is often the constant name
     * split at its capitals, with the exceptions noted below. ConfigHelper does not go through
     * this interface. It reads R.string.base_url and R.string.dynamic_config_url directly, which
     * are the same fields that baseUrl and dynamicConfigUrl hold here.
     */
    public interface Urls {
    	public final static int baseUrl = R.string.base_url;
        public final static int baseSSLUrl = R.string.base_ssl_url;
        public final static int baseFacebookUrl = R.string.base_facebook_url;
        public final static int applicationImageUrl = R.string.application_image_url;
        public final static int categoriesUrl = R.string.categories_url;
        public final static int dynamicConfigUrl = R.string.dynamic_config_url;
        public final static int foursquareLoginUrl = R.string.foursquare_login_url;
        public final static int foursquareLogoutUrl = R.string.foursquare_logout_url;
        /**
         * foursquareVerifyUrl is written static final rather than final static. Java treats both
         * orders the same, as it does for the later entries written this way.
         */
        public static final int foursquareVerifyUrl = R.string.foursquare_verify_url;
        public final static int twitterUrl = R.string.twitter_url;
        /**
         * newsUrl reads news_page_url, not a field named news_url.
         */
        public final static int newsUrl = R.string.news_page_url;
        public final static int newsDetailUrl = R.string.news_detail_url;
        public final static int musicUrl = R.string.music_url;
        public final static int musicDetailUrl = R.string.music_detail_url;
        public final static int discographyUrl = R.string.discography_url;
        public final static int discographyDetailUrl = R.string.discography_detail_url;
        public final static int videosUrl = R.string.videos_url;
        /**
         * videoPlaysUrl reads videos_play_url, so the plural sits on a different word in each
         * name.
         */
        public final static int videoPlaysUrl = R.string.videos_play_url;
        public final static int videosDetailUrl = R.string.videos_detail_url;
        public final static int toursUrl = R.string.tours_url;
        public final static int toursDetailUrl = R.string.tours_detail_url;
        public final static int photosUrl = R.string.photos_url;
        public final static int photosDetailUrl = R.string.photos_detail_url;
        public final static int homePicturesUrl = R.string.home_pictures_url;
        public final static int showPhotosUrl = R.string.show_photos_url;
        public final static int photocardsUrl = R.string.photocards_url;
        public final static int photocardsGalleryUrl = R.string.photocards_gallery_url;
        public final static int bandUrl = R.string.band_url;
        public final static int linksUrl = R.string.links_url;
        public final static int postShowPhotoUrl = R.string.post_show_photos_url;
        public final static int messagesGetUrl = R.string.messages_get_url;
        public final static int messagesPostUrl = R.string.messages_post_url;
        public final static int messagesDeletetUrl = R.string.messages_delete_url;
        public final static int updatesUrl = R.string.updates_url;
        /**
         * userProfileUrl and userProfileUpdateUrl drop the user part on the field side, reading
         * profile_url and profile_update_url. userAccountUrl below does the same with account_url.
         */
        public final static int userProfileUrl = R.string.profile_url;
        public final static int userProfileUpdateUrl = R.string.profile_update_url;
		public final static int facebookLoginUrl = R.string.facebook_login_url;
		public final static int facebookLogoutUrl = R.string.facebook_logout_url;
		public final static int facebookVerifyUrl = R.string.facebook_verify_url;
		public final static int twitterResetUrl = R.string.twitter_reset_url;
		public final static int twitterVerifyUrl = R.string.twitter_verify_url;
		public final static int twitterNewsUrl = R.string.twitter_news_url;
		public final static int myToursUrl = R.string.my_tours_url;
		public final static int favoritesUrl = R.string.favorites_url;
		public final static int goldenTicketDetailUrl = R.string.goldenticket_detail_url;
		public final static int itemsUrl = R.string.items_url;
		public final static int itemsDetailUrl = R.string.items_detail_url;
        public final static int locationsUrl = R.string.locations_url;
        public final static int locationsDetailUrl = R.string.locations_detail_url;
        public final static int searchUrl = R.string.search_url;
        public final static int commentsUrl = R.string.comments_url;
        public final static int commentsPostUrl = R.string.comments_post_url;
        public final static int commentsDeleteUrl = R.string.comments_delete_url;
        public final static int myCommentsUrl = R.string.my_comments_url;
        /**
         * badgesPreviewUrl reads badges_detail_url, while badgesUrl further down reads badges_url.
         * These are two distinct entries.
         */
        public final static int badgesPreviewUrl = R.string.badges_detail_url;
        public final static int topUsersUrl = R.string.top_users_url;
        public final static int featuresUrl = R.string.features_url;
        public final static int featuresDetailUrl = R.string.features_detail_url;
        public final static int pollsUrl = R.string.polls_url;
        public final static int pollsDetailUrl = R.string.polls_detail_url;
        public final static int pollsPostUrl = R.string.polls_post_url;
        public final static int socialAccountUrl = R.string.social_account_url;
        public final static int shareUrl = R.string.share_url;
        public final static int userAccountUrl = R.string.account_url;
        public final static int badgesUrl = R.string.badges_url;
        public final static int sharePictureUrl = R.string.share_picture_url;
        /**
         * checkinUrl reads checkin_checkin_url and checkinLocationsUrl reads
         * checkin_locations_url, so both share the checkin_ field prefix.
         */
        public final static int checkinUrl = R.string.checkin_checkin_url;
        
        public final static int checkinLocationsUrl = R.string.checkin_locations_url;
		public final static int submitEmailUrl = R.string.submit_email_url;
		public final static int mailingListPostUrl = R.string.mailing_list_post_url;
		public final static int pushServiceSaveUrl = R.string.push_service_save_url;
		public final static int pushServiceDeleteUrl = R.string.push_service_delete_url;
		public final static int friendsAddUrl = R.string.friends_add_url;
		public final static int friendsDeleteUrl = R.string.friends_delete_url;
		public final static int friendsFindUrl = R.string.friends_find_url;
		public final static int friendsInviteUrl = R.string.friends_invite_url;
		/**
		 * friendsFollowingListUrl, friendsFollowersListUrl and friendsBlockedListUrl drop List on
		 * the field side, reading friends_following_url, friends_followers_url and
		 * friends_blocked_url.
		 */
		public final static int friendsFollowingListUrl = R.string.friends_following_url;
		public final static int friendsFollowersListUrl = R.string.friends_followers_url;
		public final static int friendsBlockUrl = R.string.friends_block_url;
		public final static int friendsUnblockUrl = R.string.friends_unblock_url;
		public final static int friendsBlockedListUrl = R.string.friends_blocked_url;
		public final static int likesUrl = R.string.likes_url;
		public final static int statusPostUrl = R.string.status_post_url;
		public final static int recentActivityUrl = R.string.recent_activity_url;
		public final static int renrenLoginUrl = R.string.renren_login_url;
		public final static int renrenLogoutUrl = R.string.renren_logout_url;
		public final static int renrenVerifyUrl = R.string.renren_verify_url;
		public final static int weiboLoginUrl = R.string.weibo_login_url;
		public final static int weiboLogoutUrl = R.string.weibo_logout_url;
		public final static int weiboVerifyUrl = R.string.weibo_verify_url;
		public final static int storeUrl = R.string.store_url;
		public static final int sessionTrackingUrl = R.string.session_tracking_url;
		public static final int attendeesUrl = R.string.attendees_url;
		public static final int flagCommentUrl = R.string.flag_comment_url;
		/**
		 * inAppPurchaseUrl reads inapppurchase_url, which has no separators, and
		 * goldenTicketDetailUrl and goldenTicketPostUrl likewise read goldenticket_ fields.
		 */
		public static final int inAppPurchaseUrl = R.string.inapppurchase_url;
		public static final int locationLoggerUrl = R.string.location_logger_url;
		public static final int interactiveMapUrl = R.string.interactive_map_url;
		public static final int trackUrl = R.string.track_url; 
		public static final int trackLoggerUrl = R.string.track_logger_url; 
		public static final int commerceUrl = R.string.commerce_url; 
		public static final int musicAutoplayUrl = R.string.music_autoplay_url; 
		public static final int playlistUrl = R.string.playlist_url; 
		public static final int extrasUrl = R.string.extras_url; 
		public static final int ustreamUrl = R.string.ustream_url; 
		public static final int livestreamChannelUrl = R.string.livestream_channel_url; 
		public static final int athleteDetailUrl = R.string.athlete_detail_url; 
		public static final int sportsScheduleUrl = R.string.sports_schedule_url; 
		public static final int menusUrl = R.string.menus_url; 
		public static final int sportsStandingsUrl = R.string.sports_standings_url; 
		public static final int sportsGameDetailUrl = R.string.sports_game_detail_url;
		public static final int rosterUrl = R.string.roster_url; 
		public static final int geoFencingUrl = R.string.geofencing_url;
		public static final int goldenTicketPostUrl = R.string.goldenticket_post_url;
		public static final int toursGoingUsersUrl = R.string.tours_going_users_url;  
		public static final int postGoingUrl = R.string.post_going_url; 
		public static final int removeGoingUrl = R.string.remove_going_url; 
    }
    
    /**
     * ThemeColors keeps one id per color entry. The MP_ constants read K_MUSIC_PLAYER_ fields, and
     * EVEN, ODD and SEPARATOR read K_MUSIC_TABLE_ fields, so the short Java names leave out the
     * part of the field name that places them.
     */
    public interface ThemeColors {
    	public final static int GLOBAL = R.string.K_GLOBAL_TEXT_COLOR;
    	public final static int ALT = R.string.K_ALT_TEXT_COLOR;
    	public final static int NAVIGATION = R.string.K_NAVIGATION_BAR_COLOR;
    	public final static int NAVIGATION_TEXT = R.string.K_NAVIGATION_ITEM_TITLE_COLOR;
    	public final static int TAB_BACKGROUND = R.string.K_TAB_BACKGROUND_COLOR;
    	public final static int EVEN = R.string.K_MUSIC_TABLE_EVEN_COLOR;
    	public final static int ODD = R.string.K_MUSIC_TABLE_ODD_COLOR;
    	public final static int SEPARATOR = R.string.K_MUSIC_TABLE_SEPARATOR_COLOR;
    	/**
    	 * WINDOW reads K_TABLE_BACKGROUND_COLOR, so the constant name and the field name share no
    	 * words.
    	 */
    	public final static int WINDOW = R.string.K_TABLE_BACKGROUND_COLOR;
    	public final static int MP_TIME = R.string.K_MUSIC_PLAYER_TIME;
    	public final static int MP_LABEL = R.string.K_MUSIC_PLAYER_LABEL;
    	public final static int MP_PROGRESS_BACKGROUND = R.string.K_MUSIC_PLAYER_PROGRESS_BACKGROUND;
    	public final static int MP_PROGRESS = R.string.K_MUSIC_PLAYER_PROGRESS;
    	public final static int LINK = R.string.K_LINK_COLOR;
		public final static int LIGHT_BACKGROUND = R.string.K_LIGHT_BACKGROUND;
    }
    
    /**
     * BackgroundImages pairs each short name with a K_..._BG field. TOP_USER reads K_TOPUSER_BG,
     * which has no underscore inside. LAUNCHER and MAILING_LIST also appear in DataRows with
     * different fields, so always qualify them with their interface name. A class implementing
     * both nested interfaces would find those simple names ambiguous.
     */
    public interface BackgroundImages {
        public final static int ABOUT = R.string.K_ABOUT_BG;
        public final static int CATEGORIES = R.string.K_CATEGORIES_BG;
        public final static int EVENTS = R.string.K_EVENTS_BG;
        public final static int FAVORITES = R.string.K_FAVORITES_BG;
        public final static int GRID = R.string.K_GRID_BG;
        public final static int LAUNCHER = R.string.K_LAUNCHER_BG;
        public final static int TIPCALC = R.string.K_TIPCALC_BG;
        public final static int LOCATIONS = R.string.K_LOCATIONS_BG;
        public final static int MAILING_LIST = R.string.K_MAILING_LIST_BG;
        public final static int MORE = R.string.K_MORE_BG;
        public final static int MUSIC = R.string.K_MUSIC_BG;
        public final static int NEWS = R.string.K_NEWS_BG;
        public final static int USER_PROFILE = R.string.K_USER_PROFILE_BG;
        public final static int VIDEOS = R.string.K_VIDEOS_BG;
        public final static int WALL = R.string.K_WALL_BG;
        public final static int COMMENTS = R.string.K_COMMENTS_BG;
        public final static int MENUS = R.string.K_MENUS_BG;
        public final static int TOP_USER = R.string.K_TOPUSER_BG;
        public final static int POLLS = R.string.K_POLLS_BG;
    }
    
    /**
     * Four DataRows constants read K_..._DATA fields: TABS, which reads the singular K_TAB_DATA,
     * plus THEME, LAUNCHER and AD. The other five do not carry that suffix, and IA_PURCHASE reads
     * K_IA_PURCHASE_ANDROID.
     */
    public interface DataRows {
        public final static int TABS = R.string.K_TAB_DATA;
        public final static int THEME = R.string.K_THEME_DATA;
        public final static int LAUNCHER = R.string.K_LAUNCHER_DATA;
        public final static int PHOTO_GRID_SIZE = R.string.K_PHOTO_GRID_SIZE;
        public final static int AD = R.string.K_AD_DATA;
        public final static int FACEBOOK = R.string.K_FACEBOOK;
        public final static int SLIDESHOW = R.string.K_SLIDESHOW;
        public final static int IA_PURCHASE = R.string.K_IA_PURCHASE_ANDROID;
        public final static int MAILING_LIST = R.string.K_MAILING_LIST;
        
    }

}
