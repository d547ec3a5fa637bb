/*
 * Holds the fields of one auth token and measures its age from the moment of construction. Expiry
 * is computed from the creation time plus ttl, converted to milliseconds with AuthManager's
 * current time unit. authDataForHeader joins the version, key and keyid into a semicolon-separated
 * string.
 */
package com.obrenor.tap.services.auth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthToken {

	private static Logger logger = LoggerFactory.getLogger(AuthToken.class);
	private long createdAt;

	private String authTokenProtocolVersion;
	private String authToken;
	private String key;
	private String keyid;
	private int ttl;

	public AuthToken() {
		// The ttl clock starts here, so a token built by the parser ages from parse time.
		createdAt = System.currentTimeMillis();
	}

	public AuthToken(String authTokenProtocolVersion, String authToken,
			String key, String keyid, int ttl) {
		createdAt = System.currentTimeMillis();

		this.authTokenProtocolVersion = authTokenProtocolVersion;
		this.authToken = authToken;
		this.key = key;
		this.keyid = keyid;
		this.ttl = ttl;
	}
	
	/**
	 * For version 2.1.1, key k and keyid 7 this yields "version=2.1.1;key=k;keyid=7;seq=1"; seq is
	 * always 1, the token string is not included, and null fields appear as "null".
	 */
	public String authDataForHeader() {
		StringBuilder builder = new StringBuilder();
		builder.append("version=").append(this.authTokenProtocolVersion);
		builder.append(";key=").append(this.key);
		builder.append(";keyid=").append(this.keyid);
		builder.append(";seq=1");
		return builder.toString();
		
	}

	public void setAuthTokenProtocolVersion(String s) {
		this.authTokenProtocolVersion = s;
	}

	public String getAuthTokenProtocolVersion() {
		return this.authTokenProtocolVersion;
	}

	public void setAuthToken(String s) {
		logger.debug("authToken set");
		this.authToken = s;
	}

	public String getAuthToken() {
		return this.authToken;
	}

	public void setKey(String s) {
		this.key = s;
	}

	public String getKey() {
		return this.key;
	}

	public void setKeyid(String s) {
		this.keyid = s;
	}

	public String getKeyid() {
		return this.keyid;
	}


	/**
	 * time-to-live, in AuthManager's time unit
	 */
	public void setTtl(int i) {
		this.ttl = i;
	}

	public int getTtl() {
		return this.ttl;
	}

	/**
	 * Returns the number of milliseconds remaining before the AuthToken
	 * expires based on its ttl and when it was created.
	 */
	public long getMillisRemaining() {
		// far holds the number of milliseconds per unit; reading the unit through getInstance
		// creates the manager, and starts its first fetch, if none exists yet.
		double far = 1.0;

		switch(AuthManager.getInstance().getTimeUnit()) {
		case DAYS:
			far = 86400000.0; // 86.4M
			break;
		case HOURS:
			far = 3600000.0; // 3.6M
			break;
		case MICROSECONDS:
			far = 0.001;
			break;
		case MILLISECONDS:
			far = 1.0;
			break;
		case MINUTES:
			far = 60000.0; // 60K
			break;
		case NANOSECONDS:
			far = 0.000001;
			break;
		case SECONDS:
			far = 1000.0;
			break;
		default:
			far = 1.0;
			break;
		}
		// The product is computed in double, so a large ttl cannot overflow int; for example, ttl
		// 3600 in SECONDS read 3,000,000 ms after creation leaves 600,000.
		return (long)(createdAt + ttl * far - System.currentTimeMillis());
	}

	/**
	 * Returns whether or not this AuthToken has expired based on its
	 * TTL and when it was created.
	 */
	public boolean isExpired() {
		// A remaining time of exactly zero counts as expired.
		return getMillisRemaining() <= 0;
	}
}
