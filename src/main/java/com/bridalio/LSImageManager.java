/*
 * Holds one ImageLoader in a static field reachable through the class.
 */
package com.bridalio;

public class LSImageManager 
{
	static ImageLoader imageLoader;
}
