/*
 * Maps each text role that can be themed to the theme key whose value holds its color string.
 * UIFactory.updateTextColor reads that key through getKeystoneThemeKey and parses the string into
 * a color.
 */
package com.obrenor.mobile.android.library.checkout.ui.theme;

public enum FontColor {

	GLOBAL_TEXT_COLOR(KeystoneThemeKey.kGlobalTextColor), 
	ALT_TEXT_COLOR(KeystoneThemeKey.kAltTextColor), 
	LINK_TEXT_COLOR(KeystoneThemeKey.kLinkTextColor), 
	NAVIGATION_TEXT_COLOR(KeystoneThemeKey.kNavigationBarTextColor), 
	INPUT_TEXT_COLOR(KeystoneThemeKey.kInputTextColor), 
	BUTTON_TEXT_COLOR(KeystoneThemeKey.kButtonTextColor), 
	TITLEBAR_TEXT_COLOR(KeystoneThemeKey.kTitlebarTextColor);

	
	KeystoneThemeKey key;
		
	FontColor(KeystoneThemeKey key) {
		this.key = key;
	}
	
	public KeystoneThemeKey getKeystoneThemeKey() {
		return this.key;
	}
}
