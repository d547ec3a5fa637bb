/*
 * Stand-in for the Facebook Android SDK's CallbackManagerImpl (com.facebook.*), a sign-in service that can't
 * be had here. No Facebook screen is ever opened, so no activity result is Facebook's.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Login, Share, AppInvite;

        private static final int OFFSET = 0xface;

        public int toRequestCode() {
            return OFFSET + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
