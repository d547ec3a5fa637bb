package com.zalralor.helpers;

public class Keys {
	public static final long serialVersionUID = 1L;


	/**
	 * Retrive the string resource for the given id;
	 * @param resId
	 * @return
	 */
	public static String get(int resId){
		// Context.getString throws Resources.NotFoundException for an unknown resId.
		return App.get().getString(resId);
	}


}//#end of class
