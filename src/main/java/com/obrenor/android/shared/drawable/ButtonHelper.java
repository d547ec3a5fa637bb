/*
 * Builds state-dependent button backgrounds. Each call creates a new StateListDrawable whose
 * entries are fresh two-layer drawables from Drawables.createLayerDrawable, sets it as the view
 * background and redraws. updateLayerDrawable also applies the text color and typeface through
 * TextStyleHelper.
 */
package com.obrenor.android.shared.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontType;

public class ButtonHelper {
	public static void updateLayerDrawable(final Button button, final int borderStartColor, final int borderEndColor, final int textColor, final FontType font, final FontStyle fontStyle) {
		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, so pressed must come before
		// focused, and both before enabled. The disabled entry reuses the enabled look, so every
		// state resolves to a drawable.
		drawable.addState(new int[] { android.R.attr.state_pressed }, getPressedButton(borderStartColor, borderEndColor));
		drawable.addState(new int[] { android.R.attr.state_focused }, getFocusButton(borderStartColor, borderEndColor));
		drawable.addState(new int[] { android.R.attr.state_enabled }, getEnableButton(borderStartColor, borderEndColor));
		drawable.addState(new int[] { -android.R.attr.state_enabled }, getEnableButton(borderStartColor, borderEndColor));
		TextStyleHelper.updateTextColor(button, textColor, font, fontStyle);
		button.setBackgroundDrawable(drawable);
		button.invalidate();
	}

    /**
     * Builds the same state list for any View and leaves its text alone.
     */
    public static void updateLayerDrawableButton(final View buttonContainerView, final int borderStartColor, final int borderEndColor){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, getPressedButton(borderStartColor, borderEndColor));
        drawable.addState(new int[] { android.R.attr.state_focused }, getFocusButton(borderStartColor, borderEndColor));
        drawable.addState(new int[] { android.R.attr.state_enabled }, getEnableButton(borderStartColor, borderEndColor));
        drawable.addState(new int[] { -android.R.attr.state_enabled }, getEnableButton(borderStartColor, borderEndColor));
        buttonContainerView.setBackgroundDrawable(drawable);
        buttonContainerView.invalidate();
    }
	
	 /**
	  * The outer layer is solid start color, and the inner layer fades from start to end color in
	  * its top half. A width of 0 means no stroke, and the 1px left and top inset shows the outer
	  * color as an edge on those sides.
	  */
	 private static Drawable getEnableButton(final int borderStartColor, final int borderEndColor) {
	   return Drawables.createLayerDrawable(
			   Drawables.getColorList(borderStartColor, borderStartColor),
			   Drawables.getColorList(borderStartColor, borderEndColor, borderEndColor), 0, borderEndColor, 
			   Drawables.getCornerRadii(10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f),
			   Drawables.getPaddingList(1, 1, 0, 0));
	 }
	 
	 /**
	  * Both layers are solid, and a 3px startColor stroke (drawn only if non-zero) outlines the
	  * outer layer.
	  */
	 private static Drawable getPressedButton(final int startColor, final int endColor) {
	   return Drawables.createLayerDrawable(
			   Drawables.getColorList(startColor, startColor),
			   Drawables.getColorList(endColor, endColor), 3, startColor, 
			   Drawables.getCornerRadii(10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f),
			   Drawables.getPaddingList(1, 1, 0, 0));
	 }
	 
	 /**
	  * Looks like the pressed state but uses the enabled inner gradient.
	  */
	 private static Drawable getFocusButton(final int startColor, final int endColor) {
	   return Drawables.createLayerDrawable(
			   Drawables.getColorList(startColor, startColor),
			   Drawables.getColorList(startColor, endColor, endColor), 3, startColor, 
			   Drawables.getCornerRadii(10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f),
			   Drawables.getPaddingList(1, 1, 0, 0));
	 }
}
