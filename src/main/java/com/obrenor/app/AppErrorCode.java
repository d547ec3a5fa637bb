package com.obrenor.app;

/**
 * Class that contains a list of error codes specific to this application.
 * 
 */
public class AppErrorCode
{
    /**
     * Error codes are strings, so compare them with equals, not ==.
     */
    public static final String UNKNOWN_ERROR = "null_error";
    public static final String NO_CONNECTIVITY = "android_4000";
}
