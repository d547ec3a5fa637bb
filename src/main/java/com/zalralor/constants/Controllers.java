/*
 * Lists the controller identifiers for each section as plain strings. The values mostly end in
 * ViewController, while the field names use a short form, with DETAIL_ for a single-item screen
 * and CAT_ for the matching categories screen. Code that resolves a controller does so by the
 * string value, so only the value must stay in step with whatever produces or reads it. Because
 * the fields are compile-time constants, classes using them hold copied values until they are
 * recompiled.
 */
package com.zalralor.constants;

/**
 * 
 * A list of constants for controllers.
 * 
 */
public interface Controllers {
    
    /**
     * HOME maps to "BandViewController" and CAT_HOME below maps to "BandCategoriesViewController".
     * Field names and values do not share a stem in every pair, so search by value when tracing
     * where a controller is used.
     */
    public static final String HOME               = "BandViewController";
    public static final String TOUR               = "TourBusViewController";
    public static final String DETAIL_TOUR        = "TourBusDetailViewController";
    public static final String MUSIC              = "MusicViewController";
    public static final String DETAIL_MUSIC       = "MusicDetailViewController";
    public static final String PLAYLISTS          = "PlaylistsViewController";
    public static final String STORE              = "StoreViewController";
    /**
     * Unlike most entries, the value has no Controller suffix, so a check for a ViewController
     * suffix would not match it.
     */
    public static final String HOMEFEEDBACK       = "HomeFeedbackView";
    public static final String ITEMS              = "ItemsViewController";
    public static final String DETAIL_ITEM        = "ItemDetailViewController";
    public static final String VIDEOS             = "VideosViewController";
    public static final String DETAIL_VIDEO       = "VideoDetailViewController";
    /**
     * The value uses the MR prefix and ends in Controller rather than ViewController. MR-prefixed
     * values recur for the polls, photocards, user account, badges, twitter, map, aurasma and
     * pay-wall entries.
     */
    public static final String MR_WEB_CONTROLLER  = "MRWebController";
    public static final String ABOUT              = "AboutViewController";
    public static final String BIO                = "BioViewController";
    public static final String EXTRAS             = "ExtrasViewController";
    public static final String LOCATIONS          = "LocationsViewController";
    public static final String DETAIL_LOCATIONS   = "LocationsDetailViewController";
    public static final String DETAIL_PHOTO       = "PhotoViewController";
    public static final String SPEAKERS           = "SpeakersViewController";
    public static final String DETAIL_SPEAKERS    = "SpeakersDetailViewController";
    public static final String PHOTOS             = "PhotosViewController";
    public static final String DIRECTORY          = "DirectoryViewController";
    public static final String DETAIL_DIRECTORY   = "DirectoryDetailViewController";
    public static final String SESSIONS           = "SessionsViewController";
    /**
     * Each DETAIL_ constant pairs with a list constant of the same section, e.g. SESSIONS above.
     * The pairing is by naming only; nothing in this interface ties the two together.
     */
    public static final String DETAIL_SESSION     = "SessionsDetailViewController";  
    public static final String DETAIL_REVIEWS     = "ReviewsDetailViewController";
    public static final String TIP_CALC           = "TipCalcViewController";
    public static final String POLLS              = "MRPollListViewController";
    public static final String DETAIL_POLLS       = "MRPollDetailViewController";
    public static final String MY_ACCOUNT         = "MyAccountViewController";
    public static final String FRIENDS            = "FriendsViewController";
    public static final String PHOTOCARDS         = "MRPhotocardsViewController";
    public static final String USER_ACCOUNT       = "MRUserViewController";
    /**
     * The value is just "More", with no controller suffix, and equals AppSections.MORE, so the
     * same string names both a section and a controller.
     */
    public static final String MORE               = "More";
    public static final String BADGES             = "MRAchievementViewController";
    public static final String DETAIL_BADGES      = "MRAchievementDetailViewController";
    public static final String TWITTER            = "MRTwitterViewController";
    public static final String DETAIL_TWITTER     = "TwitterDetailViewController";
    public static final String MENUS              = "MenusViewController";
    public static final String DETAIL_MENUS       = "MenusDetailViewController";
    public static final String COMMERCE	          = "CommerceViewController";
    public static final String NEWS               = "NewsViewController";
    public static final String DETAIL_NEWS        = "NewsDetailViewController";
    public static final String FEATURES           = "FeaturesViewController";
    public static final String DETAIL_FEATURES    = "FeaturesDetailViewController";
    public static final String TOP_USERS          = "TopUsersViewController";
    public static final String CAT_TOPUSERS       = "TopUsersCategoriesViewController";
    public static final String FAVORITES          = "FavoritesViewController";
    /**
     * LINKS maps to "ProfileViewController" and CAT_LINKS to "ProfileCategoriesViewController", so
     * the Links section and its categories are identified by Profile values.
     */
    public static final String LINKS              = "ProfileViewController";
    public static final String CAT_BIO            = "BioCategoriesViewController";
    public static final String FANWALL            = "FanWallViewController";
    public static final String CAT_FAVORITES      = "FavoritesCategoriesViewController";
    public static final String COMMENTS_REPLIES	  = "CommentsRepliesViewController";
    public static final String ATTENDEES 		  = "AttendeesViewController";
    /**
     * The sports entries use an MRS prefix in their values, covering standings, game schedule,
     * player view and roster.
     */
    public static final String SPORTS_STANDINGS   = "MRSStandingsViewController";
    public static final String SPORTS_SCHEDULE    = "MRSGameScheduleViewController";
    public static final String SPORTS_PLAYER_VIEW = "MRSPlayerViewController";
    public static final String ROSTER             = "MRSRosterViewController";
    public static final String INTERACTIVE_MAP    = "MRStaticMapViewController";
    public static final String LIVESTREAM         = "LivestreamViewController";
    public static final String USTREAM            = "UstreamViewController";
    /**
     * DISCOGRAPHY and its detail and category entries use the shorter stem Disc in their values.
     */
    public static final String DISCOGRAPHY        = "DiscViewController";
    public static final String DETAIL_DISC        = "DiscDetailViewController";
    public static final String AURASMA            = "MRAurasmaViewController";
    public static final String WHAM               = "MRWCViewController";
    public static final String QR_LAUNCH 		  = "QRCodeViewController";
    /**
     * Most CAT_ values, here and at CAT_TOPUSERS, CAT_BIO and CAT_FAVORITES above, insert
     * Categories before ViewController in the section's value, so FeaturesViewController becomes
     * FeaturesCategoriesViewController. CAT_TOUR, CAT_PHOTOCARDS, CAT_TWITTER and CAT_USER_ACCOUNT
     * do not follow that rule, so a value cannot be derived from its section's value in every
     * case.
     */
    public static final String CAT_ITEMS          = "ItemsCategoriesViewController";
    public static final String CAT_DISCOGRAPHY    = "DiscCategoriesViewController";
    public static final String CAT_PHOTOS         = "PhotosCategoriesViewController";
    public static final String CAT_LINKS          = "ProfileCategoriesViewController";
    public static final String CAT_LOCATIONS      = "LocationsCategoriesViewController";
    public static final String CAT_PHOTOCARDS     = "PhotocardsCategoriesViewController";
    public static final String CAT_FEATURES       = "FeaturesCategoriesViewController";
    public static final String CAT_ABOUT          = "AboutCategoriesViewController";
    public static final String CAT_USTREAM        = "UstreamCategoriesViewController"; 
    public static final String CAT_MUSIC          = "MusicCategoriesViewController";
    public static final String CAT_PLAYLISTS      = "PlaylistsCategoriesViewController";
    public static final String CAT_VIDEOS         = "VideosCategoriesViewController";
    public static final String CAT_STORE          = "StoreCategoriesViewController";
    public static final String CAT_NEWS           = "NewsCategoriesViewController";
    public static final String CAT_DIRECTORY      = "DirectoryCategoriesViewController";
    public static final String CAT_FANWALL        = "FanWallCategoriesViewController";
    public static final String CAT_TWITTER        = "TwitterCategoriesViewController";
    /**
     * Tour categories use the stem Shows, while TOUR itself maps to TourBusViewController.
     */
    public static final String CAT_TOUR           = "ShowsCategoriesViewController";
    public static final String CAT_HOME           = "BandCategoriesViewController";
    public static final String CAT_SPEAKERS       = "SpeakersCategoriesViewController"; 
    public static final String CAT_ATTENDEES      = "AttendeesCategoriesViewController";
    public static final String CAT_SESSIONS       = "SessionsCategoriesViewController";
    public static final String CAT_EXTRAS         = "ExtrasCategoriesViewController";
    public static final String CAT_POLLS          = "MRPollListCategoriesViewController";
    public static final String CAT_MENUS          = "MenusCategoriesViewController";
    public static final String CAT_USER_ACCOUNT   = "AccountCategoriesViewController";
    /**
     * MAILINGLIST and CAT_MAILINGLIST use the Feedback stem, not MailingList.
     */
    public static final String MAILINGLIST            = "FeedbackViewController";
    public static final String CAT_MAILINGLIST        = "FeedbackCategoriesViewController";
    /**
     * The in-app purchase list maps to an MRPayWall value.
     */
    public static final String INAPPPURCHASELIST      = "MRPayWallListViewController";

}
