/*
 * Checks parts of the ad request against length and character limits. URLBuilder reads the public
 * limits directly and calls the alias, key and value checks while building the fixed URL and the
 * extra parameters.
 */
package com.garvevo.mobilesdk.adprovider.net;

public class URLValidator {

    private static final int MAX_LENGTH_VALUE = 48;

    private static final int MAX_LENGTH_KEY = 16;

    public static final int MAX_LENGTH_URL = 4096;

    public static final int MAX_VALUES_PER_KEY = 128;

    public static final int MAX_KEYS_PER_TAG = 32;

    /**
     * Accepts one or more ASCII letters, digits, or the characters ( ) ' * ! + . _ - $ and comma,
     * so spaces, colons and semicolons are rejected.
     */
    private static final String KV_VALID_REGEX = "[\\d)('*!\\+\\._\\-\\$\\,)a-zA-Z]+";

    /**
     * The null check comes first, so matches is never called on null.
     */
    private boolean isValidString(String subject) {
        return (subject != null && subject.matches(KV_VALID_REGEX));
    }

    public boolean isValidAlias(String alias) {
        return alias != null && !alias.equals("");
    }

    public boolean isValidKey(String key) {
        return isValidString(key) && key.length() <= MAX_LENGTH_KEY;
    }

    public boolean isValidValue(String value) {
        return isValidString(value) && value.length() <= MAX_LENGTH_VALUE;
    }

    public boolean isValidURL(String url) {
        return url != null && url.length() <= MAX_LENGTH_URL;
    }
}
