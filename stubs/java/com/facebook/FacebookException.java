/*
 * Stand-in for the Facebook Android SDK's FacebookException (com.facebook.*), a sign-in service that can't be
 * had here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
