package com.garvevo.mobilesdk.mraid;

import android.content.Context;

import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * Base of the controllers that carry out, on the MRAID view, what the ad's scripts ask for.
 */
public abstract class MRAIDController {

	protected final MRAIDViewCallback viewCallback;
	protected final Context context;

	protected MRAIDController(MRAIDViewCallback viewCallback, Context context) {
		this.viewCallback = viewCallback;
		this.context = context;
	}

	/** Stops whatever the controller listens to. */
	public abstract void stopAllListeners();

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
