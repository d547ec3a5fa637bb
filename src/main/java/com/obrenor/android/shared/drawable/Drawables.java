/*
 * Builds two-layer backgrounds from rectangular, top-to-bottom linear GradientDrawables: an outer
 * layer that may carry a stroke and an inner layer inset from it. createDrawable makes each layer,
 * createLayerDrawable assembles a new LayerDrawable, and updateLayerDrawable swaps layers of an
 * existing one by id. The get* helpers only pack their arguments into the arrays these methods
 * take.
 */
package com.obrenor.android.shared.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

public class Drawables {
	public static void updateLayerDrawable(final LayerDrawable layer, final int layerId1, final int layerId2, final int[] outterGradiant, final int[] innerGradiant,
			final int outterWidth, final int outterColor, final int[] layerInset) {
		// Eight zero radii give square corners.
		updateLayerDrawable(layer, layerId1, layerId2, outterGradiant, innerGradiant, outterWidth, outterColor, new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f }, layerInset);
	}
	
	public static void updateLayerDrawable(final LayerDrawable layer, int layerId1, int layerId2, int[] outterGradiant, int[] innerGradiant, int outterWidth, int outterColor,
			float[] cornerRadii, int[] layerInset) {
		// A null layer is ignored, and each id is looked up on its own, so a missing id skips only
		// that layer.
		if (layer != null) {
			Drawable drawable1 = layer.findDrawableByLayerId(layerId1);

			if (drawable1 != null) {
				GradientDrawable d = createDrawable(outterGradiant, outterWidth, outterColor, cornerRadii);
				layer.setDrawableByLayerId(layerId1, d);
			}

			Drawable drawable2 = layer.findDrawableByLayerId(layerId2);

			if (drawable2 != null) {
				// Width 0 fails createDrawable's stroke check, so the inner layer never gets an
				// outline.
				GradientDrawable d = createDrawable(innerGradiant, 0, 0, cornerRadii);
				layer.setDrawableByLayerId(layerId2, d);

				if (layerInset != null && layerInset.length == 4) {
					// The inset goes to layer index 1, not to layerId2. It is applied only when
					// the inner layer was found and exactly four values are given; otherwise the
					// current inset stays.
					layer.setLayerInset(1, layerInset[0], layerInset[1], layerInset[2], layerInset[3]);
				}
			}
		}
	}

	public static LayerDrawable createLayerDrawable(final int[] outterGradiant,final int[] innerGradiant, final int outterWidth, final int outterColor, final float[] cornerRadii, final int[] layerInset) {
		Drawable[] layers = new Drawable[2];
		
		GradientDrawable outterLayer = createDrawable(outterGradiant, outterWidth, outterColor, cornerRadii);
		// Index 0 is drawn first, so the inner layer at index 1 covers it except where the inset
		// exposes it.
		layers[0] = outterLayer;

		GradientDrawable innerLayer = createDrawable(innerGradiant, 0, 0, cornerRadii);
		layers[1] = innerLayer;

		LayerDrawable layer = new LayerDrawable(layers);

		if (layerInset != null && layerInset.length == 4) {
			layer.setLayerInset(1, layerInset[0], layerInset[1], layerInset[2], layerInset[3]);
		}

		return layer;
	}

	public static GradientDrawable createDrawable(final int[] innerGradiant, final int outterWidth, final int outterColor, final float[] outerRadii) {
		GradientDrawable drawable;
		drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, innerGradiant);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		drawable.setCornerRadii(outerRadii);
		// A stroke needs a positive width and a non-zero color, so color 0 (fully transparent)
		// means no outline.
		if(outterWidth > 0 && outterColor != 0)
			drawable.setStroke(outterWidth, outterColor);
		return drawable;
	}
	
	/**
	 * The order matches setLayerInset: left, top, right, bottom. For example, (1, 1, 0, 0)
	 * uncovers one pixel on the left and top.
	 */
	public static int[] getPaddingList(final int mLeft, final int mTop, final int mRight, final int mBottom){
		int[] padding = new int[] {mLeft, mTop, mRight, mBottom};
		return padding;
	}
	public static int[] getColorList(final int topColor, final int middleColor, final int bottomColor){
		 int[] outterGradiant = new int[] { topColor, middleColor, bottomColor };
		 return outterGradiant;
	}
	
	public static	int[] getColorList(final int topColor, final int bottomColor){
		 int[] outterGradiant = new int[] { topColor, bottomColor };
		 return outterGradiant;
	}
	
	 public static float[] getCornerRadii(float rXTopLeft, final float rYTopLeft,
				float rXTopRight, final float rYTopRight, float rXLowerLeft, final float rYLowerLeft,
				float rXLowerRight, final float rYLowerRight) {
			// Values stay in argument order as x/y pairs, the layout setCornerRadii reads.
			float[] radii = new float[] { rXTopLeft, rYTopLeft, rXTopRight, rYTopRight, rXLowerLeft, rYLowerLeft,
					rXLowerRight, rYLowerRight };
			return radii;
	}
	
}
