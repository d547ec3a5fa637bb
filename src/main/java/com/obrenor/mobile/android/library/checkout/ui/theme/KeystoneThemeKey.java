package com.obrenor.mobile.android.library.checkout.ui.theme;

/**
 * Each constant's string equals its own name and is the map key in KeystoneTheme, so changing a
 * string leaves entries stored under the old one unread.
 */
public enum KeystoneThemeKey {
	
	//-----------Text
	// The global text color
	kGlobalTextColor("kGlobalTextColor"),
	// The global alt text color
	kAltTextColor("kAltTextColor"),
	// The global link color
	kLinkTextColor("kLinkTextColor"),
	// The text color of the navigation bar
	kNavigationBarTextColor("kNavigationBarTextColor"),
	// The text color of text inputs
	kInputTextColor("kInputTextColor"),
	// The text color of buttons
	kButtonTextColor("kButtonTextColor"),
	// The color of titlebar labels
	kTitlebarTextColor("kTitlebarTextColor"),
			
	// The background gradient color of the tab bar UI element
	kTabBackgroundColorStart("kTabBackgroundColorStart"),
	/**
	 * Every End key is read together with its Start key as one gradient by UIFactory.
	 */
	kTabBackgroundColorEnd("kTabBackgroundColorEnd"),
	
	// The background gradient color of the navigation bar UI element
	kNavigationBarColorStart("kNavigationBarColorStart"),
	kNavigationBarColorEnd("kNavigationBarColorEnd"),
	
	// The default table background color
	kTableBackgroundColorStart("kTableBackgroundColorStart"),
	kTableBackgroundColorEnd("kTableBackgroundColorEnd"),
	
	// The table alternate (stripes) even background color
	kTableEvenColorStart("kTableEvenColorStart"),
	kTableEvenColorEnd("kTableEvenColorEnd"),
	
	// The table alternate (stripes) odd background color
	kTableOddColorStart("kTableOddColorStart"),
	kTableOddColorEnd("kTableOddColorEnd"),
	
	// The default button color
	kButtonColorStart("kButtonColorStart"),
	kButtonColorEnd("kButtonColorEnd"),
	
	// The color of a positive button
	kPositiveButtonColorStart("kPositiveButtonColorStart"),
	kPositiveButtonColorEnd("kPositiveButtonColorEnd"),
	
	// The color of a negative button
	kNegativeButtonColorStart("kNegativeButtonColorStart"),
	kNegativeButtonColorEnd("kNegativeButtonColorEnd"),
	
	// The global font
	kFontFamilyName("kFontFamilyName"),
	
	// The plain, bold and italic fonts
	kFontPlainName("kFontPlainName"),
	kFontBoldName("kFontBoldName"),
	kFontItalicName("kFontItalicName");
	
	String key;
	
	KeystoneThemeKey(String key) {
		this.key = key;
	}
	
	/**
	 * KeystoneTheme looks values up by this string, never by the constant itself.
	 */
	public String getKey() {
		return key;
	}
}
