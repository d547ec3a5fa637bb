/*
 * Public, non-final static boolean switches that any code can read or change at runtime; only
 * SOCIAL_ENABLED and MUSIC_ENABLED start true.
 */
package com.zalralor.helpers;

public class Debug  {

    public static boolean PARALLAX_ENABLED = false;
    public static boolean RANDOM_DEVICE_ID = false;
    public static boolean NAVIGATION_FEEDBACK_ENABLED = false;
    public static boolean SOCIAL_ENABLED = true;
    public static boolean MUSIC_ENABLED = true;
    public static boolean DEBUG = false;

}
