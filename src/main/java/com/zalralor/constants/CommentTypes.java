/*
 * Defines the lowercase type keys that tag which kind of content a comment belongs to.
 */
package com.zalralor.constants;

/**
 * 
 * Constants for different types of comments.
 * 
 */

public interface CommentTypes {
    public static final String PHOTOS = "photos";
    public static final String ITEM = "item";
    public static final String VIDEO = "video";
    public static final String SHOW = "show";
    public static final String SHOW_PHOTOS = "showphotos";
    public static final String MUSIC = "music";
    public static final String NEWS = "news";
    public static final String ROSTER = "roster";
    public static final String TWITTER = "twitter";
    public static final String DISCOGRAPHY = "discography";
    public static final String USTREAM = "ustream";
    public static final String FAN_WALL = "fanwall";
    public static final String MENUS = "menus";
	/**
	 * The key is plural, "locations", though the field name is singular; SHOW_PHOTOS likewise
	 * joins two words with no separator.
	 */
	public static final String LOCATION = "locations";
}
