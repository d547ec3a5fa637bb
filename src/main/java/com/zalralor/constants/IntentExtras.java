package com.zalralor.constants;

import com.zalralor.helpers.Strings;

/**
 *
 * Builds the keys for extras stored in and read
 * from an {@code Intent}, and holds action keys.
 *
 */

public final class IntentExtras {

    /**
     * Builds the key from the "com.zalralor.application." prefix. ACTION_SOCIAL_SHARE uses a
     * different prefix.
     */
    public static String get(final String extra) {
        return Strings.build("com.zalralor.application.", extra);
    }

    // ACTION keys
    public static final String ACTION_SOCIAL_SHARE     = "com.zalralor.app_1588.SOCIAL_SHARE";
}
