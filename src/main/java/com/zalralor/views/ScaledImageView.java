/*
 * Lays out its drawable through an image matrix each time its frame is set. It scales the drawable
 * up until it covers the view, centres it horizontally, and aligns it to the top or bottom edge
 * chosen by setAlignCrop.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ScaledImageView extends ImageView
{
	private AlignCrop alignCrop;		

	public enum AlignCrop {
	    AlignBottomCropTop,
	    AlignTopCropBottom,
	}

	public static final String TAG = ScaledImageView.class.getName();
	
	public ScaledImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public ScaledImageView(Context context) 
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
	}
	
	public void setAlignCrop(AlignCrop alignCrop) {
		this.alignCrop = alignCrop;
	}
	
	@Override 
	public boolean setFrame(int l, int t, int r, int b)
	{
		try
		{
			Drawable d = getDrawable();
			
			if (d != null)
			{
				final float viewWidth = r - l;
				final float viewHeight = b - t;
				
				final float drawableWidth = d.getIntrinsicWidth();
				final float drawableHeight = d.getIntrinsicHeight();
				
				// Scaling happens only when the view exceeds the drawable in some dimension, and
				// the larger ratio is used so both dimensions are covered. For a 400x300 view and
				// a 200x200 drawable, the ratios are 2 and 1.5, so the drawable becomes 400x400.
				// AlignBottomCropTop then shifts it by 300 - 400 = -100, which hides the top 100
				// pixels.
				float usedScale = 1;
				if(viewWidth > drawableWidth || viewHeight > drawableHeight)
				{
					final float wScale = viewWidth / drawableWidth;
					final float hScale = viewHeight / drawableHeight;
					
					usedScale = Math.max(wScale, hScale);
				}
				
				final float newWidth = drawableWidth * usedScale;
				final float newHeight = drawableHeight * usedScale;
				
				Matrix matrix = getImageMatrix();
				matrix.setScale(usedScale, usedScale, 0, 0);
				
				// With no AlignCrop set, the image keeps its scale at the top-left corner with no
				// shift.
				if (this.alignCrop == AlignCrop.AlignBottomCropTop) {
					matrix.postTranslate((viewWidth - newWidth) / 2, viewHeight - newHeight);
				} else if (this.alignCrop == AlignCrop.AlignTopCropBottom) {
					matrix.postTranslate((viewWidth - newWidth) / 2, 0);
				}
				setImageMatrix(matrix);
			}
		}
		catch(Exception e) 			
		{
			// Errors are only logged, and the frame is still applied below.
			Log.i(TAG , "Error setting frame in ScaledImageView.", e);
		}		
		
		return super.setFrame(l, t, r, b);
	}
}
