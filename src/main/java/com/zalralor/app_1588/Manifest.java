/*
 * Holds permission name strings under the app package as constants for code that needs them.
 */
package com.zalralor.app_1588;

public final class Manifest { 
    public final static class permission {
    	
    	public static final String C2D_MESSAGE = "com.zalralor.app_1588.permission.C2D_MESSAGE";
        
        public static final String MAPS_RECEIVE= "com.zalralor.app_1588.permission.MAPS_RECEIVE";
    }
}
