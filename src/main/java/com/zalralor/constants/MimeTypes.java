/*
 * Lists MIME type strings for intents and content typing.
 */
package com.zalralor.constants;

/**
 * 
 * Constants of common mime types.
 * 
 */
public interface MimeTypes {
    public static final String JPEG             = "image/jpeg";
    public static final String PNG              = "image/png";
    public static final String MPEG_AUDIO       = "audio/mpeg";
    /**
     * CALENDAR, CONTACT and SMS are Android content-provider item and directory types rather than
     * standard media types.
     */
    public static final String CALENDAR         = "vnd.android.cursor.item/event";
    public static final String CONTACT          = "vnd.android.cursor.item/person";
    public static final String SMS              = "vnd.android-dir/mms-sms";
    public static final String ANDROID_APK      = "application/vnd.android.package-archive";
    public static final String TEXT_PLAIN       = "text/plain";
    public static final String TEXT_HTML        = "text/html";
    /**
     * IMAGE and VIDEO use a wildcard subtype, so they match any image or video format rather than
     * one file type.
     */
    public static final String IMAGE            = "image/*";
    public static final String VIDEO            = "video/*";
    public static final String GZIP             = "application/x-gzip";
}
