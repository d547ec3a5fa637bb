package com.zalralor.batchdownload;

/** What a batch transaction fetches: a feed (parsed into a model) or an image. */
public enum Type {
	DataFeed, Image
}
