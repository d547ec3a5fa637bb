/*
 * A Gallery that shares its touch input with the TouchImageView currently on screen, so pages can
 * be zoomed and panned as well as swiped. Each touch event goes to the image view and to a
 * ScaleGestureDetector whose listener forwards pinch steps, and the Gallery still handles it as
 * usual. The isScrolling flag is set by onScroll and cleared by a fling or finger-up; while it is
 * set, pinch scaling is blocked. An image that is panning stops the gallery from scrolling. The
 * current image comes from setCurrentSelectedImage or, lazily, from an AbstractGalleryAdapter, and
 * lastImageView holds the previous one so its pan state and size can be reset.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Gallery;

import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;

/**
 * This is a touch-savvy gallery. Incoming touch events are
 * also forwarded to the current TouchImageView.
 * <p>
 * Notable modifications include:
 * Scrolling is disabled when the associated TouchImageView
 * is panning.
 * Fling animation duration is decreased and scroll
 * animation duration is increased.
 */
public class MoroGallery extends Gallery
        implements GestureDetector.OnDoubleTapListener {

    public static final String TAG = MoroGallery.class.getName();

    /**
     * Animation lengths in milliseconds, set just before a fling and a scroll respectively.
     */
    private static final int FLING_ANIM_DURATION = 250;
    private static final int SCROLL_ANIM_DURATION = 650;

    private TouchImageView imageView, lastImageView;
    private AbstractGalleryAdapter adapter;
    private ScaleGestureDetector mScaleDetector;
    private boolean isScrolling = false;

    public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public MoroGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public MoroGallery(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setCallbackDuringFling(false);
        // Spacing between edges.
        setSpacing(Utils.pix(40));
        setUnselectedAlpha(255);

        // May still be null while the view is being built; hasAdapter repeats the lookup later.
        adapter = (AbstractGalleryAdapter) getAdapter();

        // Uses the application context from App.get rather than this view's context.
        mScaleDetector = new ScaleGestureDetector(App.get(), new ScaleListener());
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float distanceX, float distanceY) {

        setAnimationDuration(SCROLL_ANIM_DURATION);

        boolean wasScrolled = true;

        // With no current image view, true is returned and the gallery does not move. Otherwise it
        // scrolls only while the image is not panning, and clears the previous image's panning
        // flag first.
        if (hasImageView()) {
            setScrolling(true);
            if (!imageView.panning) {
                if (lastImageView != null) {
                    lastImageView.panning = false;
                }
                wasScrolled = super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
        return wasScrolled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {

        boolean wasFlung = false;

        // Horizontal speeds under 750 are ignored, so the gallery stays where the scroll left it.
        // Faster flings move exactly one item by simulating a D-pad key press, instead of
        // Gallery's distance-based fling.
        if (Math.abs(velocityX) < 750f) {
            wasFlung = false;
        } else {
            setAnimationDuration(FLING_ANIM_DURATION);
            setScrolling(false);
            // isScrollingLeft is true when the finger ended to the right of where it started; that
            // maps to DPAD_LEFT.
            int kEvent = (isScrollingLeft(e1, e2))
                    ? KeyEvent.KEYCODE_DPAD_LEFT
                    : KeyEvent.KEYCODE_DPAD_RIGHT;
            onKeyDown(kEvent, null);
            wasFlung = true;
        }
        return wasFlung;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            // Lifting the finger ends the scroll state, so pinch scaling works again.
            case MotionEvent.ACTION_UP:
                setScrolling(false);
                break;
            default:
                break;
        }

        if (hasImageView())
            imageView.myTouch(event);

        // The first image seen becomes lastImageView, which gives setCurrentSelectedImage
        // something to reset.
        if (lastImageView == null)
            lastImageView = imageView;

        mScaleDetector.onTouchEvent(event);

        /** Always call super */
        return super.dispatchTouchEvent(event);
    }

    private boolean hasAdapter() {
        // Caches the adapter only when it is an AbstractGalleryAdapter; any other adapter leaves
        // this false.
        if (adapter == null && getAdapter() instanceof AbstractGalleryAdapter) {
            adapter = (AbstractGalleryAdapter) getAdapter();
        }
        return (adapter != null);
    }

    private boolean hasImageView() {
        // Looked up once, then kept until setCurrentSelectedImage replaces it.
        if (imageView == null) {
            if (hasAdapter()) {
                if (adapter.getCurrentView() != null) {
                    imageView = adapter.getCurrentView().getImageView();
                }
            }
        }
        return (imageView != null);
    }

    public void setCurrentSelectedImage(TouchImageView image) {
        imageView = image;
        // During a scroll only imageView changes. Otherwise the old image loses its panning flag,
        // its onMeasure is re-run with its stored width and height, and lastImageView moves on to
        // the new image.
        if (!isScrolling && (lastImageView != null)) {
            lastImageView.panning = false;
            lastImageView.onMeasure((int) lastImageView.width, (int) lastImageView.height);
            lastImageView = imageView;
        }
    }

    private void setScrolling(boolean choice) {
        isScrolling = choice;
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Pinch steps are dropped while the gallery is scrolling, so a swipe and a zoom don't
            // act at the same time.
            if (hasImageView() && !isScrolling) {
                imageView.myScaleBegin();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (hasImageView() && !isScrolling) {
                imageView.myScale(detector);
            }
            return true;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap starts the image's zoom animation; all three tap callbacks report the event
        // as handled.
        if (hasImageView()) {
            imageView.startZoomAnimation();
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
