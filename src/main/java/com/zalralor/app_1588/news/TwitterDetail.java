package com.zalralor.app_1588.news;

/**
 * One tweet, by guid, with its comments: the news detail shows it (the news feed carries the tweets).
 */
public class TwitterDetail extends NewsDetail {
}
