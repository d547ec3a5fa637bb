/*
 * Reads the SDK release version from the version.properties classpath resource and caches it in
 * one lazily created instance. Callers get "DEBUG" when the file or key is missing or loading
 * fails.
 */
package com.garvevo.mobilesdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionProvider
{

    private final static String DEBUG_VERSION = "DEBUG";
    private static VersionProvider INSTANCE;
    private String version = null;

    public static String getSDKVersion()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new VersionProvider();
        }

        // version stays null when loading threw, so callers still receive DEBUG.
        return (INSTANCE.version == null) ? DEBUG_VERSION : INSTANCE.version;
    }

    private VersionProvider()
    {
        InputStream is = null;

        try
        {

            is = VersionProvider.class.getClassLoader().getResourceAsStream("version.properties");
            Properties properties = new Properties();
            // When the resource is absent, getResourceAsStream gives null and load throws, which
            // lands in the catch below.
            properties.load(is);

            this.version = properties.getProperty("sdk.release.version", DEBUG_VERSION);

        }
        catch (Exception exc)
        {
            Log.e(VersionProvider.class.getSimpleName(), "Failed to load SDK version.", exc);
        }
        finally
        {

            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    // do nothing
                }
            }

        }
    }

}
