/*
 * Gathers provider keys, package names, service URLs and URL templates for ads, media, sharing and
 * sign-in. It ends with arrays that list which keys each social feature offers. Keys are lowercase
 * names compared as strings; URLs are either absolute or, for the session paths, relative.
 */
package com.zalralor.constants;

public interface Providers {
    public static final String AUTO_MIME            = "automime";
    public static final String ADMARVEL             = "admarvel";
    public static final String ADMOB                = "admob";
    public static final String SMARTADS             = "smartadserver";
    public static final String GARVEVO               = "garvevo";
    public static final String MOCEAN               = "mocean";
    /**
     * YOUTUBE_PACKAGE, AMAZON_MP3_CLIENT and USTREAM_PLAYER are Android package names, not URLs,
     * so they identify installed apps.
     */
    public static final String YOUTUBE_PACKAGE      = "com.google.android.youtube";
    public static final String TWITTER              = "twitter";
    public static final String TWITTER_URL          = "http://www.twitter.com";
    /**
     * Both video lookup templates take two %s slots, which String.format fills in order: the video
     * id first, then the token.
     */
    public static final String BC_SERVICE           = "http://api.brightcove.com/services/library?command=find_video_by_id&video_id=%s&video_fields=renditions,length,name,flvurl&media_delivery=http&token=%s";
    public static final String BC_SERVICE_JAPAN     = "http://api.brightcove.co.jp/services/library?command=find_video_by_id&video_id=%s&video_fields=renditions,length,name,flvurl&media_delivery=http&token=%s";
    public static final String AMAZON               = "amazon";
    public static final String ITUNES               = "itunes";
    public static final String ITUNES_URL           = "itms://itunes.apple.com";
    
    public static final String FOURSQUARE           = "foursquare";
    public static final String FOURSQUARE_URL       = "https://foursquare.com";
    /**
     * FOURSQUARE_SESSION_URL and FB_SESSION_URL are paths beginning with a slash and have no host,
     * so a base address must be prepended before use.
     */
    public static final String FOURSQUARE_SESSION_URL = "/services/foursquareconnect";
    
    public static final String SPOTIFY              = "spotify";
    
    public static final String YOU_TUBE             = "youtube";
    
    public static final String DAILY_MOTION         = "dailymotion";
    /**
     * CAMZONE holds a base URL, not a provider key, although it sits among the key names.
     */
    public static final String CAMZONE              = "http://media.cdn.example";
    
    public static final String FACEBOOK             = "facebook";
    public static final String FB_LOGIN_URL         = "https://www.facebook.com/login.php";
    public static final String FB_SESSION_URL       = "/services/fbandroid/facebookSession";
    public static final String FB_LOGIN_MOBILE_URL  = "https://m.facebook.com";
    
    public static final String AMAZON_MP3_CLIENT    = "com.amazon.mp3";
    public static final String AMAZON_AWS           = "https://s3.amazonaws.com";
    
    /**
     * The value ends at id=, so an app package name is appended directly to form a store link.
     */
    public static final String MARKET_APP_URL       = "market://details?id=";
    
    public static final String VIMEO                = "vimeo";
    
    public static final String RENREN               = "renren";
    
    public static final String OOYALA               = "ooyala";
    
    public static final String MORO_PRIVACY_URL     = "http://cms.example/home/privacy";
    public static final String MORO_PRIVACY_WHITELABEL_URL = "http://whitelabel.example/home/privacy";
    
    public static final String MORO_CMS_LOGIN       = "https://cms.example/login";
    public static final String MORO_CMS_LOGOUT      = "https://cms.example/logout";
    public static final String MORO_CMS_DEFAULT       = "http://cms.example/";
    
    public static final String WEIBO                = "weibo";
    
    public static final String SPOTIFY_STORE_URL    = "https://play.google.com/store/apps/details?id=com.spotify.mobile.android.ui";
    public static final String SPOTIFY_THIRD_PARTY_URL = "https://d2us6zencw9qvn.cloudfront.net/wp/u/mobile-third-party-licenses.xhtml";
    public static final String MOZES_TOS_URL        = "http://www.mozes.com/go/tos";
    public static final String TWITTER_TOS_URL        = "https://twitter.com/tos";
    public static final String TWITTER_POLICY_URL        = "https://twitter.com/privacy";
    
    public static final String USTREAM_PROTOCOL     = "http://www.ustream.tv/mobile/view";
    public static final String USTREAM_PLAYER       = "tv.ustream.ustream";
    
    /**
     * A content URI for the calendar provider's events table, queried through a ContentResolver
     * rather than fetched over HTTP.
     */
    public static final String GOOGLE_CALENDAR_EVENTS = "content://com.android.calendar/events";
    
    /**
     * NEULION is a bare host name with no scheme, unlike the full URLs above.
     */
    public static final String NEULION = "neulion.com";
    
    /**
     * Each array is built from the key constants above, so changing a key value changes the
     * matching array entry too. SHARE_SERVICES has four keys, CHECKIN_SERVICES three and
     * ONBOARDING_SERVICES five, listed in a fixed order.
     */
    public static final String[] SHARE_SERVICES = {FACEBOOK, TWITTER, WEIBO, RENREN};
    public static final String[] CHECKIN_SERVICES = {FACEBOOK, FOURSQUARE, RENREN};
    public static final String[] ONBOARDING_SERVICES = {FACEBOOK, TWITTER, FOURSQUARE, WEIBO, RENREN};
}
