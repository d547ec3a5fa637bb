/*
 * CacheService wraps database and setup failures in this unchecked exception and keeps the
 * original as the cause, so callers need not declare it.
 */
package com.garvevo.mobilesdk.cache;

public class CacheServiceException extends RuntimeException {
	

	private static final long serialVersionUID = -3076760512823522674L;

	public CacheServiceException() {
		super();
	}

	public CacheServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CacheServiceException(String detailMessage) {
		super(detailMessage);
	}
    public CacheServiceException(Throwable throwable) {
        super(throwable);
    }
}
