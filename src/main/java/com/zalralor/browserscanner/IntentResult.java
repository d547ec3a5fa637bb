package com.zalralor.browserscanner;

/** What the barcode scanner read: its contents, or nothing when cancelled. */
public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
