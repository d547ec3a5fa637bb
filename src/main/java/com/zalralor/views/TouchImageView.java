package com.zalralor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view that can be zoomed by pinching or double-tapping and then panned. In a gallery
 * (MoroGallery) the gallery forwards its touches here (myTouch, myScale...) and does not scroll
 * while the image is panning; elsewhere the view handles its own touches.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** True while a zoomed image is being dragged. */
	public boolean panning;
	/** The measured size of the view. */
	public float width, height;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float saveScale = MIN_SCALE;
	private boolean zoomEnabled;
	private boolean inGallery;
	private boolean scaling;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				myScaleBegin();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				myScale(detector);
				return true;
			}
		});
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to others; in a gallery the touches arrive
				// through myTouch and myScale instead.
				if (!zoomEnabled || inGallery) {
					return false;
				}
				// Both see every event: the detector tracks pinches, myTouch the drags.
				scaleDetector.onTouchEvent(event);
				myTouch(event);
				return true;
			}
		});
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		setScaleType(zoomEnabled ? ScaleType.MATRIX : ScaleType.FIT_CENTER);
	}

	/** In a gallery, touches come from the gallery instead of the view's own listener. */
	public void setInGallery(boolean inGallery) {
		this.inGallery = inGallery;
	}

	/** Drags a zoomed image, keeping it over the view. */
	public void myTouch(MotionEvent event) {
		if (!zoomEnabled) {
			return;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			scaling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only when zoomed and not mid-pinch, so a pinch does not also pan.
			if (!scaling && saveScale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			// Updated on every move, so each drag step is the delta since the previous event.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of the first two fingers lifts, the drag continues from the other, so the
			// image does not jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			scaling = false;
			break;
		case MotionEvent.ACTION_UP:
			scaling = false;
			break;
		default:
			break;
		}
		// A zoomed image counts as panning even while it is not moving.
		panning = saveScale > MIN_SCALE;
	}

	public void myScaleBegin() {
		scaling = zoomEnabled;
	}

	public void myScale(ScaleGestureDetector detector) {
		if (zoomEnabled) {
			zoomTo(saveScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		}
	}

	/** Double tap: zooms in around the middle, or back out when zoomed. */
	public void startZoomAnimation() {
		if (!zoomEnabled) {
			return;
		}
		// Toggles: any zoom above 1 goes back to 1, otherwise to 2.
		final float target = saveScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
		final float start = saveScale;
		final long begin = System.currentTimeMillis();
		post(new Runnable() {
			public void run() {
				// Linear over 200 ms, reposted each frame until t reaches 1; from 1 to 2 the scale
				// is 1.5 after 100 ms.
				float t = Math.min(1f, (System.currentTimeMillis() - begin) / 200f);
				zoomTo(start + (target - start) * t, width / 2, height / 2);
				if (t < 1f) {
					post(this);
				}
			}
		});
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// The scale stays within 1 to 3, and the matrix gets the ratio to the current scale: at
		// 2.5 a request for 4 applies 3 / 2.5 = 1.2.
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		float factor = scale / saveScale;
		saveScale = scale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
		panning = saveScale > MIN_SCALE;
	}

	/** Centres an image smaller than the view and keeps a larger one from leaving gaps at the edges. */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] m = new float[9];
		matrix.getValues(m);
		float imgW = d.getIntrinsicWidth() * m[Matrix.MSCALE_X];
		float imgH = d.getIntrinsicHeight() * m[Matrix.MSCALE_Y];
		float dx = fix(m[Matrix.MTRANS_X], width, imgW);
		float dy = fix(m[Matrix.MTRANS_Y], height, imgH);
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Returns the shift to apply. Content no larger than the view is centred: view 100, content
	 * 60, trans 0 gives 20. Larger content leaves no gap: content 150, trans 10 gives -10, trans
	 * -70 gives 20.
	 */
	private static float fix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	/** Measures the view and fits the image into it, unzoomed. */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Taken from the measure specs; the drag limits and the double-tap centre use these.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		Drawable d = getDrawable();
		// Without zoom the FIT_CENTER scale type lays out the image; an image with no intrinsic
		// size would give an infinite scale.
		if (!zoomEnabled || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float fitScale = Math.min(width / d.getIntrinsicWidth(), height / d.getIntrinsicHeight());
		// Every measure resets to the fitted scale, so a new layout drops any zoom.
		matrix.setScale(fitScale, fitScale);
		saveScale = MIN_SCALE;
		panning = false;
		fixTranslation();
		setImageMatrix(matrix);
	}
}
