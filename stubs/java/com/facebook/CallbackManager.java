/*
 * Stand-in for the Facebook Android SDK's CallbackManager (com.facebook.*), a sign-in service that can't be
 * had here: the factory makes the stand-in CallbackManagerImpl.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
