package com.zalralor.app_1588;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
