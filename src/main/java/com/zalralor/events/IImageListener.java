/*
 * A callback that receives an ImageEvent about an image.
 */
package com.zalralor.events;

public interface IImageListener {

	public void handleEvent(ImageEvent event);
}
