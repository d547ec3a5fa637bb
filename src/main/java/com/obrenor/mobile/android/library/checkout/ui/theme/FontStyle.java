/*
 * Pairs each Android typeface style with the theme key that names its font, so UIFactory can look
 * up a font setting for a style and pass the style along. getFontStyle does the reverse lookup,
 * from a theme key to its style. FONT_STYLE_NORMAL and FONT_STYLE_PlAIN share Typeface.NORMAL but
 * read different keys.
 */
package com.obrenor.mobile.android.library.checkout.ui.theme;

import android.graphics.Typeface;

public enum FontStyle {

	FONT_STYLE_NORMAL(Typeface.NORMAL, KeystoneThemeKey.kFontFamilyName), 
	FONT_STYLE_PlAIN(Typeface.NORMAL, KeystoneThemeKey.kFontPlainName), 
	FONT_STYLE_BOLD(Typeface.BOLD, KeystoneThemeKey.kFontBoldName), 
	FONT_STYLE_ITALIC(Typeface.ITALIC, KeystoneThemeKey.kFontItalicName);

	
	int style;
	KeystoneThemeKey key;
	
	FontStyle(int style, KeystoneThemeKey key) {
		this.style = style;
		this.key = key;
	}
	
	public int getTypefaceStyle() {
		return style;
	}

	public KeystoneThemeKey getKeystoneThemeKey() {
		return key;
	}
	
	public boolean compareKey(KeystoneThemeKey key) {
		
		// A null key is never a match, so callers may pass keys straight from other code without
		// checking them.
		return key != null && this.key.compareTo(key) == 0 ? true : false;
	}
	
	/**
	 * A null key, or a key tied to no style such as kGlobalTextColor, leaves the starting value
	 * FONT_STYLE_NORMAL; kFontBoldName gives FONT_STYLE_BOLD.
	 */
	public static FontStyle getFontStyle(KeystoneThemeKey key) {
		
		FontStyle ft = FONT_STYLE_NORMAL;
		
		if (ft.compareKey(key)) {
			ft = FONT_STYLE_NORMAL;
		}
		else if (FONT_STYLE_BOLD.compareKey(key)) {
			ft = FONT_STYLE_BOLD;
		}
		else if (FONT_STYLE_ITALIC.compareKey(key)) {
			ft = FONT_STYLE_ITALIC;
		}
		else if (FONT_STYLE_PlAIN.compareKey(key)) {
			ft = FONT_STYLE_PlAIN;
		}
		return ft;
	}
}
