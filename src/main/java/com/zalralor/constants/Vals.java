/*
 * Shared constants: string keys, tracking labels, URL prefixes and flag values used across the
 * app, plus sizing values for layout math. Every field in an interface is implicitly public static
 * final, so implementing classes can use the names unqualified.
 */
package com.zalralor.constants;

import android.graphics.Point;

import com.zalralor.helpers.Utils;

public interface Vals {
	/**
	 * Most of these strings are keys or tracking labels; TRACK_GEO_MONITOR and TRACK_GEO_ALERT are
	 * format patterns whose %s takes one argument, as in String.format(TRACK_GEO_ALERT, id).
	 */
	public static final String USER_AGENT = "User-Agent",
	
	
	ZERO = "0",
	ONE = "1", 
	PLUS = "plus",

	TRUE = "true",
	FALSE = "false",
	
	COVERFLOW = "coverflow",
	
	DATA = "data",	
	
	TITLE = "title",
	
	POPUP_DISMISSED = "Popup-Dismissed",
	POPUP_TAPPED = "Popup-Tapped",	
	
	GOLDEN_TICKET_TAPPED = "GoldenTicket-Tapped",
	GOLDEN_TICKET_DISMISSED = "GoldenTicket-Dismissed",
	
	DEFAULT = "default",
	
	HTTP_PREFIX = "http://",
	HTTPS_PREFIX = "https://",	
    MORO_PREFIX = "moro://",  	
    
    BOTTOM = "bottom",
    TOP = "top", 
    CENTER = "center",
        
    CHECKIN = "checkin",
    
    PRO = "pro",
    
    TRACK_GEO_KEY = "Geofence",
    TRACK_GEO_MONITOR = "didStartMonitoringForRegion-%s",
    TRACK_GEO_ALERT = "alert-fired-%s",
    TRACK_GEO_REFRESH = "refresh-fences",
    
    QR = "qr",

    CORE = "core",
    
    LIST = "list",
    
    UNLOCK = "unlock",
    
    INTERNAL = "internal",
    AMP = "&",
    EMPTY = "",
    NONE = "none",
    
    TIMEZONE_LOS_ANGELES = "America/Los_Angeles",
       
    PUSH = "Push",
    BACKGROUND_IMG_RES_ID = "background_image",

    PASSED = "passed",
    
    MORO_CONNECT_APP_ID = "1219",    
    WL_CONNECT_APP_ID = "10404",
    
    SESSION_KEY = "session_key",
	AVATAR_RETRIEVED = "avatarRetrieved",
           
    
    TRACK_SHARE = "Email",   
    
    
    
    EXTERNAL = "external",
    
    
    
     
    EQ = "=",
    
    
    
    
    SALT = "ZalraLorApp",
               
    WHITE_LABEL = "whitelabel",
    
    PLIST = "plist",
    
	FANWALL_STYLE_BUBBLE = "Bubble2Style",
	FANWALL_BUBBLE_STYLE = "BubbleStyle",
    FANWALL_BUBBLE2_STYLE = "Bubble2Style",
    
    FLOW = "flow",
    
    UID = "uid",
    
    ALL = "all",
    IMAGE = "image";
    
    
	// values used in design calcs
    public static final int DIPS_SMALL = 32, 
    DIPS_MEDIUM = 64, 
    DIPS_LARGE = 128,    

    PIX_SMALL = Utils.pix(DIPS_SMALL),
    PIX_MEDIUM = Utils.pix(DIPS_MEDIUM),
    PIX_LARGE = Utils.pix(DIPS_LARGE);

    /**
     * Reference screen size of 320 by 480 for design calculations; the PIX_* values above pass the
     * DIPS sizes through Utils.pix once, when the interface is first initialized, not on each use.
     */
    public static final Point DESIGN_DIMS = new Point(320, 480);    
    
}
