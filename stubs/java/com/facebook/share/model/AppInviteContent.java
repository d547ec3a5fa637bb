/*
 * Stand-in for the Facebook Android SDK's AppInviteContent (com.facebook.*), a sign-in service that can't be
 * had here: the content of an app invite.
 */
package com.facebook.share.model;

public final class AppInviteContent {

    private final String applinkUrl;

    private AppInviteContent(String applinkUrl) {
        this.applinkUrl = applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(applinkUrl);
        }
    }
}
