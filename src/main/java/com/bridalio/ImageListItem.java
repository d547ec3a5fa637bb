/*
 * Pairs an id with an image; image is typed Object, though the constructor takes a Bitmap.
 */
package com.bridalio;

import android.graphics.Bitmap;

public class ImageListItem {
	
	String id;
	Object image; 
	
	public ImageListItem()
	{
		
	}
	
	public ImageListItem(String in_id, Bitmap in_image)
	{
		image= in_image;
		id = in_id;
	}
	

}
