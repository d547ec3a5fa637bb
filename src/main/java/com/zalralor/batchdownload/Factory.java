package com.zalralor.batchdownload;

/**
 * Makes the batch transactions, numbering them in the order they are made; the numbering restarts
 * (resetIdGenerator) when a level starts, so that each id is the transaction's index in its level.
 */
public final class Factory {

	private static int nextId;

	private Factory() {
	}

	public static synchronized Transaction newTransaction(String url, String feedType) {
		Transaction trx = newTransaction(url, Type.DataFeed);
		trx.setFeedType(feedType);
		return trx;
	}

	public static synchronized Transaction newTransaction(String url, Type type) {
		Transaction trx = new Transaction();
		trx.id = nextId++;
		trx.type = type;
		trx.setUrl(url);
		return trx;
	}

	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}
}
