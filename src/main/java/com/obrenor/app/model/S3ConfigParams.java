/*
 * Groups the host name and the bucket names for artists, events, messages, preferences, set lists
 * and users, all fixed at construction, plus a user agent that can be set later. Only the user
 * agent has a setter.
 */
package com.obrenor.app.model;

public class S3ConfigParams {

    private String artistBucket;

    private String eventBucket;

    private String messageBucket;

    private String prefBucket;

    private String setlistBucket;

    private String userBucket;

    private String hostName;

    /**
     * Not taken by the constructor, so it stays null until setUserAgent is called.
     */
    private String userAgent;

    /**
     * Stores the arguments in the order given, host name first, with no checks for null or empty
     * values.
     */
    public S3ConfigParams(String hostName, String artistBucket, String eventBucket,
                          String messageBucket, String prefBucket, String setlistBucket, String userBucket) {

        this.hostName = hostName;
        this.artistBucket = artistBucket;
        this.eventBucket = eventBucket;
        this.messageBucket = messageBucket;
        this.prefBucket = prefBucket;
        this.setlistBucket = setlistBucket;
        this.userBucket = userBucket;
    }

    public String getArtistBucket() {
        return artistBucket;
    }

    public String getEventBucket() {
        return eventBucket;
    }

    public String getMessageBucket() {
        return messageBucket;
    }

    public String getPrefBucket() {
        return prefBucket;
    }

    public String getSetlistBucket() {
        return setlistBucket;
    }

    public String getUserBucket() {
        return userBucket;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
