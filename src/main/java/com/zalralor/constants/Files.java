/*
 * Collects the file, flag and path names the app uses for its stored data and bundled templates,
 * plus the extensions it matches media and packages against.
 */
package com.zalralor.constants;

/**
 * 
 * Constants for a few different file formats and utilities. 
 * 
 */
public interface Files {

    public static final String CACHE_PRESENT_FLAG           = "moroCachePresent";
    public static final String DATA_PRESENT_FLAG            = "moroDataPresent";
    /**
     * Changing any of these stored names points the app at a different entry, so data written
     * under the old name is no longer read.
     */
    public static final String PHOTO_LOCK_STATUS            = "plf237459283";
    public static final String LOCKED_CONTENT_FILE          = "lf237459283";
    public static final String GROUP_LOCK_STATUS            = "glf237459283";
    public static final String VIDEOS_LOCK_STATUS           = "vlf237459283";
    public static final String TRACK_LOCK_STATUS            = "mlf237459283";
    /**
     * Relative paths, such as this one and the htmltemplates entries, carry no leading slash;
     * SD_TMP alone is an absolute path.
     */
    public static final String INFOPLIST_PATH               = "configuration/infoplist.xml";
    public static final String RECENT_ACTIVITY              = "recent_activity";
    public static final String SD_TMP                       = "/sdcard/tmp";
    public static final String NEWS_HTML                    = "htmltemplates/news_detail.html";
    public static final String DYNAMIC_CONFIG               = "dynamic_config";
    public static final String DEFAULT_HTML                 = "htmltemplates/web_detail.html";
    /**
     * Each extension keeps its leading dot, so it can be appended to a base name or tested with
     * endsWith directly. _3GP needs the underscore because a Java identifier cannot start with a
     * digit.
     */
    public static final String APK                          = ".apk";
    public static final String JPG                          = ".jpg";
    public static final String PNG                          = ".png";
    public static final String MP4                          = ".mp4";
    public static final String M4V                          = ".m4v";
    public static final String _3GP                         = ".3gp";
    public static final String M3U8                         = ".m3u8";
}
