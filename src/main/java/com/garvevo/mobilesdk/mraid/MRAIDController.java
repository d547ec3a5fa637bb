package com.garvevo.mobilesdk.mraid;

/**
 * Holds the {@link Dimensions} that the MRAID view, its controllers and the ad providers pass around.
 */
public class MRAIDController {

	/**
	 * A position and size, in pixels.
	 */
	public static class Dimensions {
		public int x;
		public int y;
		public int width;
		public int height;

		@Override
		public String toString() {
			return "Dimensions [x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
		}
	}
}
