/*
 * A width and height pair ordered by pixel area, with swapped dimensions counted as equal.
 */
package com.garvevo.mobilesdk.view.internal;

/**
 * The screen size POJO.
 * 
 *
 */
public class ScreenSize implements Comparable<ScreenSize> {
	private int width;
	private int height;
	
	/**
	 * Constructor
	 * 
	 * @param height
	 * @param width
	 */
	public ScreenSize(int height, int width) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int compareTo(ScreenSize o) {
		if ((o.height == this.height && o.width == this.width) || 
				(o.height == this.width && o.width == this.height)) {
			return 0;
		}
		// Unequal sizes never return 0: 600x512 compared with 640x480, both 307200 pixels, returns
		// 1.
		return this.height * this.width < o.height * o.width ? -1 : 1;
	}
}
