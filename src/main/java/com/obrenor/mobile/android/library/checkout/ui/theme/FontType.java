/*
 * Maps a font family name read from the theme onto one of Android's built-in typefaces, matching
 * the name without regard to case.
 */
package com.obrenor.mobile.android.library.checkout.ui.theme;

import android.graphics.Typeface;

public enum FontType {

	FONT_NORMAL(Typeface.DEFAULT, "normal"), 
	FONT_SANS(Typeface.SANS_SERIF, "sans"), 
	FONT_SERIF(Typeface.SERIF, "serif"), 
	FONT_MONOSPACE(Typeface.MONOSPACE, "monospace");

	
	Typeface tf;
	String id;
	
	FontType(Typeface tf, String id) {
		this.tf = tf;
		this.id = id;
	}

	public Typeface getTypeface() {
		return this.tf;
	}
	
	public boolean compareId(String id) {
		
		return id != null ? this.id.equalsIgnoreCase(id) : false;
	}
	
	/**
	 * FONT_NORMAL is the fallback, so null, unknown names and "normal" itself all give it; "SERIF"
	 * gives FONT_SERIF.
	 */
	public static FontType getFontType(String type) {
		
		FontType ft = FONT_NORMAL;
		
		if (FONT_SANS.compareId(type)) {
			ft = FONT_SANS;
		}
		else if (FONT_SERIF.compareId(type)) {
			ft = FONT_SERIF;
		}
		else if (FONT_MONOSPACE.compareId(type)) {
			ft = FONT_MONOSPACE;
		}
		return ft;
	}
}
