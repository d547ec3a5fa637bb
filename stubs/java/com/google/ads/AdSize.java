// Stand-in for the legacy AdMob SDK (com.google.ads, 6.x), which no registry serves: no ad is ever delivered.
package com.google.ads;

/**
 * Stand-in: the size of a banner.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
