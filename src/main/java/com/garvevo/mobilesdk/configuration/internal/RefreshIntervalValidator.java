package com.garvevo.mobilesdk.configuration.internal;

/**
 * Keeps refresh intervals (in seconds) in the range the SDK supports: none or zero turns refreshing off, any other
 * value is at least {@link #MIN_REFRESH_INTERVAL}.
 */
public class RefreshIntervalValidator {

	public static final int MIN_REFRESH_INTERVAL = 10;

	public Integer getRefreshIntervalFor(Integer refreshInterval) {
		if (refreshInterval == null) {
			return null;
		}
		if (refreshInterval <= 0) {
			return 0;
		}
		return Math.max(refreshInterval, MIN_REFRESH_INTERVAL);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RefreshIntervalValidator;
	}

	@Override
	public int hashCode() {
		return RefreshIntervalValidator.class.hashCode();
	}
}
