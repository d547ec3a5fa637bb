/*
 * Three setup steps an activity implements; LSFullscreenVideo calls all three from onCreate.
 */
package com.bridalio;

public interface ActivityFunctions {
	public void setInterfaceListeners();
	public void makeInterface();
	public void objectsInitializations();
}
