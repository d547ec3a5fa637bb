package com.garvevo.mobilesdk.view.internal;

/**
 * Utility methods for formatting the size within the given screen density.
 * 
 *
 */
public class SizeFormatter {
	private float density;
	
	/**
	 * Constructor
	 * 
	 * @param density
	 */
	public SizeFormatter(float density) {
		this.density = density;
	}
	
	/**
	 * Get correct size on the device screen.
	 * Example: 300x250 on Nexus One becomes 450x375
	 * 
	 * @param size
	 * @return
	 */
	public int getDeviceCompliantSize(int size) {
		// The result is truncated, not rounded. 300 at density 1.5 gives 450.
		return (int)(size * density);
	}
	
	/**
	 * Get original size. Get the original size from device size.
	 * Example: 450x375 on Nexus One becomes 300x250
	 * 
	 * @param deviceCompliantSize
	 * @return
	 */
	public int getOriginalSize(int deviceCompliantSize) {
		// Both directions truncate, so a round trip can lose a pixel. 25 at density 1.33125 gives
		// 33, and 33 converts back to 24.
		return (int)(deviceCompliantSize / density);
	}
}
