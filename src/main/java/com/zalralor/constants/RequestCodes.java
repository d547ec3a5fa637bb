/*
 * Each code is unique, running from 200 to 221 with FB_SHARE at the bottom of the range, so a
 * result handler can switch on the code without collisions.
 */
package com.zalralor.constants;

/**
 * 
 * Constants for different request codes used for 
 * requesting activity results. 
 * 
 */
public interface RequestCodes {
    public static final int TWITTER_SHARE           = 201;
    public static final int EMAIL                   = 202;
    public static final int SHARE                   = 203;
    public static final int EMAIL_THEN_SHARE        = 204;
    public static final int WEIBO_SHARE             = 205;
    public static final int RENREN_SHARE            = 206;
    public static final int COMMENT                 = 207;
    public static final int CHECKIN                 = 208;
    public static final int TOUR_GOING              = 209;
    public static final int INVITE                  = 210;
    public static final int LOGIN                   = 211;
    public static final int TERMINATE               = 212;
    public static final int POLL                    = 213;
    public static final int UNLOCK                  = 214;
    public static final int EDIT                    = 215;
    /**
     * The codes up to 221 form one contiguous run, so a new code needs a value not already taken,
     * such as 222.
     */
    public static final int AGE_GATE                = 216;
    public static final int SPOTIFY_STAR            = 217;
    public static final int SPOTIFY_OPEN            = 218;
    public static final int SPOTIFY_PLAYLIST        = 219;
    public static final int SPOTIFY_PLAY            = 220;
	public static final int LOGIN_FOURSQUARE = 221;

    /**
     * Written in hexadecimal, so searches for the decimal value miss it; it sits just below
     * TWITTER_SHARE.
     */
    public static final int FB_SHARE                = 0xC8;//200
}
