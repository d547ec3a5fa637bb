/*
 * Restyles an existing two-layer LayerDrawable in place by passing fixed gradients, stroke widths,
 * corner radii and insets to Drawables.updateLayerDrawable. Each method replaces the layers
 * registered under outterLayerId and innerLayerId, so the drawable must already contain those ids;
 * any layer it lacks is left unchanged.
 */
package com.obrenor.android.shared.drawable;

import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.obrenor.mobile.android.library.R;

public class BackgroundHelper {
	/**
	 * These are mutable, and changing them points every method here at different layers.
	 */
	public static int	outterLayerId	= R.id.outterlayer;
	public static int	innerLayerId	= R.id.innerlayer;
	private final static int BG_COLOR_GRAY_SHADE = Color.parseColor("#C0C0C0");

	/**
	 * Square corners, no stroke (width 0) and zero inset, so the inner borderColor-to-bgColor
	 * gradient covers the outer layer's full bounds.
	 */
	public static void updateBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(borderColor, borderColor),
				Drawables.getColorList(borderColor, bgColor), 0, bgColor, Drawables.getPaddingList(0, 0, 0, 0));
	}
	
	/**
	 * The outer layer fades from the fixed gray to bgColor and carries a 1px bgColor stroke, and
	 * the 2px inset leaves that ring visible around the inner layer.
	 */
	public static void updateDropDownBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(BG_COLOR_GRAY_SHADE, bgColor),
				Drawables.getColorList(borderColor, bgColor), 1, bgColor, Drawables.getCornerRadii(5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f), Drawables.getPaddingList(2, 2, 2, 2));
	}

	public static void updateDividerBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId,
				Drawables.getColorList(borderColor, bgColor, borderColor),
				Drawables.getColorList(borderColor, bgColor, borderColor), 0, bgColor,
				Drawables.getCornerRadii(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f),
				Drawables.getPaddingList(0, 0, 0, 0));
	}

	/**
	 * The inner stops borderColor, bgColor, bgColor confine the fade to the top half, and the left
	 * 1, top 1, right 2, bottom 2 inset exposes more outer color on the right and bottom.
	 */
	public static void updateFooterTotalBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(borderColor, borderColor),
				Drawables.getColorList(borderColor, bgColor, bgColor), 0, bgColor,
				Drawables.getCornerRadii(5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f), Drawables.getPaddingList(1, 1, 2, 2));
	}

	/**
	 * A 1px stroke in bgColor is drawn only when bgColor is non-zero, because createDrawable skips
	 * color 0.
	 */
	public static void updateInsetBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(borderColor, borderColor),
				Drawables.getColorList(borderColor, bgColor), 1, bgColor,
				Drawables.getCornerRadii(10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f),
				Drawables.getPaddingList(4, 4, 5, 5));
	}
	/**
	 * Only the first four radii are 10, and setCornerRadii reads those as the top-left and
	 * top-right corners.
	 */
	public static void updateInsetTopBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(borderColor, bgColor),
				Drawables.getColorList(borderColor, bgColor), 1, bgColor, 
				Drawables.getCornerRadii(10.0f, 10.0f, 10.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f),
				Drawables.getPaddingList(0, 0, 1, 1));
	}
	
	/**
	 * The last four radii round only the bottom corners.
	 */
	public static void updateInsetBottomBackground(final LayerDrawable layer, final int borderColor, final int bgColor) {
		Drawables.updateLayerDrawable(layer, outterLayerId, innerLayerId, Drawables.getColorList(borderColor, borderColor),
				Drawables.getColorList(borderColor, bgColor), 1, bgColor, 
				Drawables.getCornerRadii(0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 10.0f, 10.0f, 10.0f),
				Drawables.getPaddingList(5, 5, 6, 6));
	}
}
