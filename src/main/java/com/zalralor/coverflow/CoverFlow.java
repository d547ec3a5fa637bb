/*
 * Lays out a Gallery's children as a cover flow. Static transformations are turned on so that the
 * Gallery asks getChildStaticTransformation for a matrix for each child as it draws. The angle
 * grows with the child's distance from the centre, measured in child widths, and is capped at 60
 * degrees. transform then pushes the child away by 2 units per degree and turns it about its own
 * vertical middle line. centre is worked out in onSizeChanged.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.zalralor.helpers.Utils;

/**
 * A gallery showing its items as a cover flow: the centred item faces the viewer, the others turn
 * away and recede the further they are from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/** The size (pixels) an item's image is fitted into. */
	public static final Point DEFAULT_SIZE = new Point(Utils.pix(160), Utils.pix(160));

	private static final int MAX_ROTATION = 60;
	private static final float RECEDE_PER_DEGREE = 2f;

	private final Camera camera = new Camera();
	/**
	 * The x of the middle of the area inside the padding; it is set only in onSizeChanged and
	 * stays 0 before the first layout.
	 */
	private int centre;

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For a width of 480 with 20 pixels of padding on each side, the centre is 440 / 2 + 20 =
		// 240.
		centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCentre = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int rotation = 0;
		// A child that is already centred, or has no width yet, keeps a rotation of 0; the width
		// test also avoids dividing by zero.
		if (childCentre != centre && childWidth > 0) {
			// With centre 240 and a child 150 wide, a child centred at 315 gets -75 / 150 * 60 =
			// -30 degrees, and one centred at 390 gets -60. Children further out are clamped on
			// the next line.
			rotation = (int) ((float) (centre - childCentre) / childWidth * MAX_ROTATION);
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		transform(child, t, rotation);
		return true;
	}

	private void transform(View child, Transformation t, int rotation) {
		camera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getLayoutParams() != null ? child.getLayoutParams().height : child.getHeight();
		int width = child.getLayoutParams() != null ? child.getLayoutParams().width : child.getWidth();
		// The child recedes in proportion to its angle, so 30 degrees pushes it 60 units away.
		camera.translate(0f, 0f, Math.abs(rotation) * RECEDE_PER_DEGREE);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		// Moving the child to the origin before the camera matrix, and back after it, makes the
		// turn pivot on the child's middle instead of its top-left corner.
		matrix.preTranslate(-(width / 2f), -(height / 2f));
		matrix.postTranslate(width / 2f, height / 2f);
		// Restoring the shared Camera means every child starts from the same untransformed state.
		camera.restore();
	}
}
