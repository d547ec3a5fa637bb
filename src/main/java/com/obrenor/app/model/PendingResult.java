package com.obrenor.app.model;

import java.util.concurrent.Future;

/**
 * A data call in progress; its result comes through the call's callback. It can be cancelled.
 */
public class PendingResult<T> {

	private final Future<T> future;

	public PendingResult(Future<T> future) {
		this.future = future;
	}

	/** Cancels the call, interrupting it if it is running. */
	public void cancel() {
		future.cancel(true);
	}
}
