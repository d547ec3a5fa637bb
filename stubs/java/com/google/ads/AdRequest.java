// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

/**
 * Stand-in: a request for an ad.
 */
public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
