package com.zalralor.app_1588.news;

/**
 * The Twitter tab of News: NewsList shows the model's twitter rows for newsType twitter.
 */
public class TwitterList extends NewsList {
}
