/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook.*), a sign-in service that can't be had
 * here. Nothing is set up and nothing is ever signed in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}
