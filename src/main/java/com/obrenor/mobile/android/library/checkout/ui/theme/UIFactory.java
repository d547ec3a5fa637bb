/*
 * Applies one process-wide custom theme to Android views. setCustomTheme stores a KeystoneTheme in
 * a static field, and every update method leaves the view unchanged unless a theme is set. Colors
 * are kept as strings in the theme and parsed with Color.parseColor. The parsed colors, chosen by
 * component type, go to the shared background, button and text helpers, which recolor gradient
 * layers, button faces or text. A theme must be set before these methods can have any effect.
 */
package com.obrenor.mobile.android.library.checkout.ui.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrenor.android.shared.drawable.BackgroundHelper;
import com.obrenor.android.shared.drawable.ButtonHelper;
import com.obrenor.android.shared.drawable.TextStyleHelper;
import com.obrenor.app.Utils;

public class UIFactory {
		
	/**
	 * Shared by every caller in the process; null means no theme.
	 */
	private static KeystoneTheme customTheme = null;
	
	public static void setCustomTheme(KeystoneTheme theme) {
		
		customTheme = theme;
	}
	
	public static boolean hasCustomTheme() {
		return customTheme != null;
	}
	
	// Returns -1 when the theme has no value for the key
	private static int getColor(KeystoneThemeKey color) {
		
		// Precondition: customTheme is non-null, because callers check hasCustomTheme first. An
		// entry that Utils.isEmpty rejects keeps -1.
		int keystoneColor = -1;
		
		String strColor = customTheme.getValue(color);
		if (!Utils.isEmpty(strColor)) {
			// "#FF0000" parses to 0xFFFF0000. A string that Color.parseColor cannot read throws
			// IllegalArgumentException out of every update method.
			keystoneColor = Color.parseColor(strColor);
		}		
		return keystoneColor;
	}
	
	public static void updateBackground(View view, UICompontentType type) {
		
		Drawable d = null;
		if (view != null) {
			d = view.getBackground();			
		}

		// Only a LayerDrawable background is recolored, and only when a theme is set. A null view,
		// any other background or no theme goes to the else branch, which only logs.
		if (hasCustomTheme() && d != null && d instanceof LayerDrawable) {
						
			LayerDrawable drawable = (LayerDrawable)d;
			int startColor;
			int endColor;
			// Each type picks a start/end key pair. Tab colors serve the plain and divider types,
			// navigation bar colors serve inset top, footer total and summary, odd-row colors
			// serve alt-odd, and even-row colors serve the rest.
			switch(type) {
				
			case TM_BACKGROUND: 
				startColor = getColor(KeystoneThemeKey.kTabBackgroundColorStart);
				endColor = getColor(KeystoneThemeKey.kTabBackgroundColorEnd);
				BackgroundHelper.updateBackground(drawable, startColor, endColor);			
				break;

			case TM_BACKGROUND_SECTION_DIVIDER:				
				startColor = getColor(KeystoneThemeKey.kTabBackgroundColorStart);
				endColor = getColor(KeystoneThemeKey.kTabBackgroundColorEnd);				
				BackgroundHelper.updateDividerBackground(drawable, startColor, endColor);
				break;

			case TM_BACKGROUND_DROP_DOWN:
				startColor = getColor(KeystoneThemeKey.kTableEvenColorStart);
				endColor = getColor(KeystoneThemeKey.kTableEvenColorEnd);
				BackgroundHelper.updateDropDownBackground(drawable, startColor, endColor);								
				break;

			case TM_BACKGROUND_INSET:
				startColor = getColor(KeystoneThemeKey.kTableEvenColorStart);
				endColor = getColor(KeystoneThemeKey.kTableEvenColorEnd);
				BackgroundHelper.updateInsetBackground(drawable, startColor, endColor);								
				break;
				
			case TM_BACKGROUND_INSET_TOP:				
				startColor = getColor(KeystoneThemeKey.kNavigationBarColorStart);
				endColor = getColor(KeystoneThemeKey.kNavigationBarColorEnd);
				BackgroundHelper.updateInsetTopBackground(drawable, startColor, endColor);
				break;
				
			case TM_BACKGROUND_INSET_BOTTOM:
				startColor = getColor(KeystoneThemeKey.kTableEvenColorStart);
				endColor = getColor(KeystoneThemeKey.kTableEvenColorEnd);
				BackgroundHelper.updateInsetBottomBackground(drawable, startColor, endColor);
				break;

			case TM_BACKGROUND_FOOTER_TOTAL:
				startColor = getColor(KeystoneThemeKey.kNavigationBarColorStart);
				endColor = getColor(KeystoneThemeKey.kNavigationBarColorEnd);
				BackgroundHelper.updateFooterTotalBackground(drawable, startColor, endColor);
				break;
				
			case TM_BACKGROUND_SUMMARY:
				startColor = getColor(KeystoneThemeKey.kNavigationBarColorStart);
				endColor = getColor(KeystoneThemeKey.kNavigationBarColorEnd);
				BackgroundHelper.updateBackground(drawable, startColor, endColor);								
				break;
				
			case TM_BACKGROUND_ALT_EVEN:
				startColor = getColor(KeystoneThemeKey.kTableEvenColorStart);
				endColor = getColor(KeystoneThemeKey.kTableEvenColorEnd);
				BackgroundHelper.updateBackground(drawable, startColor, endColor);								
				break;
				
			case TM_BACKGROUND_ALT_ODD:
				startColor = getColor(KeystoneThemeKey.kTableOddColorStart);
				endColor = getColor(KeystoneThemeKey.kTableOddColorEnd);
				BackgroundHelper.updateBackground(drawable, startColor, endColor);								
				break;
	
			// An unlisted type is only logged, but control still reaches the invalidate below.
			default:
				System.out.println(" -------UIFactory updateBackground() drawable:" + d );
				System.out.println(" -------UIFactory updateBackground() cannot find type:" + type.name() + " for drawable: " + d);
			}
			
			// Asks the view to redraw so the recolored layers show.
			view.invalidate();
		}
		else {
			System.out.println(" -------UIFactory updateBackground() drawable:" + d );
			System.out.println(" -------UIFactory updateBackground() type:" + type.name() );			
		}
	}

	/**
	 * Recolors only the gradient of a plain View and sets no text color or font. Java picks an
	 * overload by the argument's declared type, so a Button held in a View variable reaches this
	 * method.
	 */
	public static void updateButton(View v, UICompontentType type) {
		
		if (hasCustomTheme()) {
			int startColor;
			int endColor;

			switch(type) {
			case TM_BUTTON_NEUTRAL:
				startColor = getColor(KeystoneThemeKey.kButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kButtonColorEnd);								
				break;
				
			case TM_BUTTON_POSITIVE: 
				startColor = getColor(KeystoneThemeKey.kPositiveButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kPositiveButtonColorEnd);				
				break;

			case TM_BUTTON_NEGATIVE:
				startColor = getColor(KeystoneThemeKey.kNegativeButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kNegativeButtonColorEnd);
				break;
				
			// A type that is not a button type leaves the view untouched and skips the helper
			// call.
			default:
				return;				
			}

			ButtonHelper.updateLayerDrawableButton(v, startColor, endColor);			
		}
	}	

	public static void updateButton(Button button, UICompontentType type) {
		
		if (hasCustomTheme()) {
			// Read before the switch, so it is fetched even for types that then return early.
			int textColor = getColor(KeystoneThemeKey.kButtonTextColor);
			int startColor;
			int endColor;

			switch(type) {
			case TM_BUTTON_NEUTRAL:
				startColor = getColor(KeystoneThemeKey.kButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kButtonColorEnd);								
				break;
				
			case TM_BUTTON_POSITIVE: 
				startColor = getColor(KeystoneThemeKey.kPositiveButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kPositiveButtonColorEnd);				
				break;

			case TM_BUTTON_NEGATIVE:
				startColor = getColor(KeystoneThemeKey.kNegativeButtonColorStart);
				endColor = getColor(KeystoneThemeKey.kNegativeButtonColorEnd);
				break;
				
			default:
				return;				
			}

			// Button text always uses the default typeface in bold, whatever the theme's font keys
			// hold.
			ButtonHelper.updateLayerDrawable(button, startColor, endColor, textColor, FontType.FONT_NORMAL, FontStyle.FONT_STYLE_BOLD);
		}
	}
	
	public static void updateTextColor(TextView tv, FontColor colorKey) {
		
		// FONT_STYLE_NORMAL reads kFontFamilyName, so text drawn this way uses the theme's global
		// font.
		updateTextColor(tv, colorKey, FontStyle.FONT_STYLE_NORMAL);
	}
	
	public static void updateTextColor(TextView tv, FontColor colorKey, FontStyle fontstyle) {
		
		if (hasCustomTheme()) {
			
			int textColor = getColor(colorKey.getKeystoneThemeKey());		
			// The family comes from the theme entry for the style's key. For example,
			// FONT_STYLE_BOLD with kFontBoldName set to "monospace" gives FONT_MONOSPACE.
			FontType fonttype = getFontType(fontstyle);
			TextStyleHelper.updateTextColor(tv, textColor, fonttype, fontstyle);			
		}
	}
	
	public static FontType getFontType(FontStyle fontstyle) {
		
		FontType fonttype = FontType.FONT_NORMAL;
		
		// Precondition: a custom theme is set, since customTheme is used here without a check. A
		// null style, or an empty or unknown entry, gives FONT_NORMAL.
		if (fontstyle != null) {
			
			KeystoneThemeKey key = fontstyle.getKeystoneThemeKey();
			String strFont = customTheme.getValue(key);
			if (!Utils.isEmpty(strFont)) {
				fonttype = FontType.getFontType(strFont);
			}
		}
		return fonttype;
	}
}
