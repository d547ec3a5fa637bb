/*
 * Stand-in for the Facebook Android SDK's AppInviteDialog (com.facebook.*), a sign-in service that can't be
 * had here. There is no Facebook app signed in on this device: the dialog can't be shown (canShow() is
 * false) and show() opens nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
