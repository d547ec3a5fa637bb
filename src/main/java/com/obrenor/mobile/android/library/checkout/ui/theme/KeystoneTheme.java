package com.obrenor.mobile.android.library.checkout.ui.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds theme values as strings keyed by KeystoneThemeKey.getKey(); UIFactory reads them as colors
 * or font names.
 */
public class KeystoneTheme {
	
	Map<String, String> mapTheme;
	
	public KeystoneTheme() {
		
		mapTheme = new HashMap<String, String>();
	}
	
	/**
	 * A null map leaves mapTheme null, so later getValue or setter calls throw
	 * NullPointerException.
	 */
	public KeystoneTheme(Map<String, String> map) {
		
		setMap(map);
	}
	
	/**
	 * The map is kept by reference, so setters write into the caller's map; null keeps the current
	 * one.
	 */
	public void setMap(Map<String, String> map) {

		if (map != null) {
			this.mapTheme = map;
		}
	}
	
	/**
	 * Returns null when the key has no entry; a null key throws NullPointerException.
	 */
	public String getValue(KeystoneThemeKey key) {
		
		return mapTheme.get(key.getKey());
	}
	
	//-----------Text
	
	// The global text color
	public void setkGlobalTextColor(String s) {
		
		// Values are stored unparsed; an invalid color string fails only later, when UIFactory
		// passes it to Color.parseColor.
		mapTheme.put(KeystoneThemeKey.kGlobalTextColor.getKey(), s);
	}

	// The global alt text color
	public void setkAltTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kAltTextColor.getKey(), s);
	}

	// The global link color
	public void setkLinkTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kLinkTextColor.getKey(), s);
	}

	// The text color of the navigation bar
	public void setkNavigationBarTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kNavigationBarTextColor.getKey(), s);
	}

	// The text color of text inputs
	public void setkInputTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kInputTextColor.getKey(), s);
	}

	// The text color of buttons
	public void setkButtonTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kButtonTextColor.getKey(), s);
	}

	// The color of titlebar labels
	public void setkTitlebarTextColor(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTitlebarTextColor.getKey(), s);
	}

	//-----------BACKGROUND
	
	// The background gradient color of the tab bar UI element
	
	public void setkTabBackgroundColorStart(String s) {
		
		// Start and End form a gradient pair; if one is missing UIFactory uses -1, which is opaque
		// white.
		mapTheme.put(KeystoneThemeKey.kTabBackgroundColorStart.getKey(), s);
	}

	public void setkTabBackgroundColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTabBackgroundColorEnd.getKey(), s);
	}

	// The background gradient color of the navigation bar UI element
	public void setkNavigationBarColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kNavigationBarColorStart.getKey(), s);
	}

	public void setkNavigationBarColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kNavigationBarColorEnd.getKey(), s);
	}

	//-----------TABLE
	
	// The default table background color
	public void setkTableBackgroundColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableBackgroundColorStart.getKey(), s);
	}

	public void setkTableBackgroundColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableBackgroundColorEnd.getKey(), s);
	}

	// The table alternate (stripes) even background color
	public void setkTableEvenColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableEvenColorStart.getKey(), s);
	}

	public void setkTableEvenColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableEvenColorEnd.getKey(), s);
	}

	// The table alternate (stripes) odd background color
	public void setkTableOddColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableOddColorStart.getKey(), s);
	}

	public void setkTableOddColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kTableOddColorEnd.getKey(), s);
	}

	//-----------BUTTON
	
	// The default button color
	public void setkButtonColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kButtonColorStart.getKey(), s);
	}

	public void setkButtonColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kButtonColorEnd.getKey(), s);
	}

	// The color of a positive button
	public void setkPositiveButtonColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kPositiveButtonColorStart.getKey(), s);
	}

	public void setkPositiveButtonColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kPositiveButtonColorEnd.getKey(), s);
	}

	// The color of a negative button
	public void setkNegativeButtonColorStart(String s) {
		
		mapTheme.put(KeystoneThemeKey.kNegativeButtonColorStart.getKey(), s);
	}

	public void setkNegativeButtonColorEnd(String s) {
		
		mapTheme.put(KeystoneThemeKey.kNegativeButtonColorEnd.getKey(), s);
	}

	//-----------FONT
	
	// The global font
	public void setkFontFamilyName(String s) {
		
		// Font values are matched case-insensitively against "sans", "serif" and "monospace"; any
		// other name gives the default typeface.
		mapTheme.put(KeystoneThemeKey.kFontFamilyName.getKey(), s);
	}

	// The bold font
	public void setkFontBoldName(String s) {
		
		mapTheme.put(KeystoneThemeKey.kFontBoldName.getKey(), s);
	}
	
	// The plain font
	public void setkFontPlainName(String s) {
		
		mapTheme.put(KeystoneThemeKey.kFontPlainName.getKey(), s);
	}
	
	// The italic font
	public void setkFontItalicName(String s) {
		
		mapTheme.put(KeystoneThemeKey.kFontItalicName.getKey(), s);
	}

}
