/*
 * Collects integer outcome codes from several sources: activity results from 101 to 132, service
 * status codes at 200, 500 and 501, service error codes from 2000 up, HTTP redirect statuses, and
 * two boolean strings. Several values repeat across groups, so a code only has meaning together
 * with where it came from.
 */
package com.zalralor.constants;

/**
 * 
 * Constants for different result codes to find out 
 * once requesting results for an activity.
 * 
 */
public interface ResultCodes {

    /**
     * RESULT_SUCCESS is 0, which is also SERVICE_ERROR_UNKNOWN below and the value of Android's
     * Activity.RESULT_CANCELED, so a 0 alone does not say which was meant.
     */
    public static final int RESULT_SUCCESS              = 0;
    public static final int EMAIL_SUBMIT_SUCCESS        = 101;
    public static final int EMAIL_SUBMIT_FAILURE        = 102;
    public static final int TWITTER_LOGIN_SUCCESS       = 103;
    public static final int TWITTER_LOGOUT_SUCCESS      = 104;
    public static final int TWITTER_SHARE_SUCCESS       = 105;
    public static final int FACEBOOK_LOGIN_SUCCESS      = 106;
    public static final int FACEBOOK_LOGOUT_SUCCESS     = 107;
    public static final int FACEBOOK_SHARE_SUCCESS      = 108;
    public static final int FOURSQUARE_LOGIN_SUCCESS    = 109;
    public static final int FOURSQUARE_LOGOUT_SUCCESS   = 110;
    public static final int WEIBO_LOGIN_SUCCESS         = 111;
    public static final int WEIBO_LOGOUT_SUCCESS        = 112;
    public static final int WEIBO_SHARE_SUCCESS         = 113;
    public static final int RENREN_LOGIN_SUCCESS        = 114;
    public static final int RENREN_LOGOUT_SUCCESS       = 115;
    public static final int RENREN_SHARE_SUCCESS        = 116;
    public static final int RESULT_PHOTO_TAKEN          = 117;
    public static final int RESULT_PHOTO_PICKED         = 118;
    public static final int RESULT_PHOTO_POSTED         = 119;
    public static final int RESULT_COMMENT_POSTED       = 120;
    public static final int RESULT_TOUR_PHOTO_TAKEN     = 121;
    public static final int RESULT_TOUR_PHOTO_PICKED    = 122;
    public static final int RESULT_TOUR_PHOTO_POSTED    = 123;
    public static final int MAILING_LIST_AGE_FAIL      = 124;
    public static final int SHARE_TRACKED               = 125;
    public static final int SHARE_FAILED                = 126;
    public static final int FB_SHARE_SUCCESS            = 127;
    public static final int FB_SHARE_ERROR              = 128;
    public static final int FB_SHARE_CANCEL             = 129;
    public static final int ITEM_UNLOCKED               = 130;
    public static final int POLL_SUBMITTED              = 131;
    public static final int FRIENDS_DELETED             = 132;
    /**
     * SERVICE_SUCCESS, URL_NO_REDIRECT and RESULT_OK all equal 200.
     */
    public static final int SERVICE_SUCCESS                 = 200;
    public static final int SERVICE_ERROR_INVALID_APP_ID    = 500;
    public static final int SERVICE_ERROR_INVALID_DEVICE_ID = 501;
    
    /**
     * Service error codes group by range: 2000 for the sharing rate limit, 2500 to 2502 for the
     * FACEBOOK errors and 2600 for the TWITTER error.
     */
    public static final int SERVICE_ERROR_SHARING_RATE_LIMIT_EXCEEDED              = 2000;
    
    public static final int SERVICE_ERROR_FACEBOOK_GENERAL_FAILURE                 = 2500;
    public static final int SERVICE_ERROR_FACEBOOK_APP_NOT_AUTHORIZED              = 2501;
    public static final int SERVICE_ERROR_FACEBOOK_UNAUTHORIZED_SOURCE_IP          = 2502;
    
    public static final int SERVICE_ERROR_TWITTER_GENERAL_FAILURE                 = 2600;
    
    public static final int SERVICE_ERROR_UNKNOWN                          = 0;
    
    /**
     * The URL_ codes equal the HTTP status codes their names describe (200, 300 to 303 and 307),
     * so they can be compared with a connection's response code directly.
     */
    public static final int URL_NO_REDIRECT                 = 200;
    public static final int URL_MULTIPLE_CHOICES            = 300;
    public static final int URL_MOVED_PERMANENTLY           = 301;
    public static final int URL_NON_SPECIFIED_REDIRECT      = 302;
    public static final int URL_REDIRECT_SEE_OTHER          = 303;
    public static final int URL_TEMPORARY_REDIRECT          = 307;
    /**
     * TRUE and FALSE match the strings that Boolean.toString and String.valueOf return, so they
     * compare equal to a formatted boolean.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
	/**
	 * RESULT_OK is 200, unlike Android's Activity.RESULT_OK, which is -1, so the two are not
	 * interchangeable.
	 */
	public static final int RESULT_OK	= 200;
}
