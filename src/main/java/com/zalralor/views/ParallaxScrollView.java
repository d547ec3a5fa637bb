/*
 * Wraps a ScrollView so that an image sits behind the scrolled content and moves with a parallax
 * effect. The constructor builds the inner scroll view and its vertical LinearLayout, places the
 * image according to Debug.PARALLAX_ENABLED, and then sets inflateComplete so that later addView
 * and removeView calls go into that LinearLayout. While scrolling, the inner view moves the image
 * by rewriting its top padding. computeVerticalScrollOffset tracks the normal scroll position and
 * flags when the top is reached, and overScrollBy then moves the image during top overscroll. The
 * setters feed parallaxOffset and overScrollOffset into the top overscroll limit.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.ParallaxInterface;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Versions;

public class ParallaxScrollView extends FrameLayout implements ParallaxInterface {
    public static final String TAG = ParallaxScrollView.class.getName();
    private ScrollView scrollView;
    private LayoutInflater mInflater;
    private Context mContext;
    
    LinearLayout linearLayout;
    View offsetView;
    ThreadedImageView parallaxImage;
    
    /**
     * True only while the inner scroll view reports a scroll offset of 0.
     * computeVerticalScrollOffset writes it, and overScrollBy reads it to choose the top or bottom
     * overscroll limit.
     */
    boolean overScrollEnabled = false;
    boolean inflateComplete = false;
    /**
     * Stays 0, so no top overscroll is allowed, until setParallaxImageOffset or
     * setOverscrollOffset recomputes it.
     */
    int mMaxYOverscrollDistance = 0;
    int bottomOverscrollDistance = 35;
    
    /**
     * Top padding applied to the image at rest; a negative value pulls the image up by that many
     * pixels.
     */
    int parallaxOffset = -100;
    int viewOffset = 0;
    int overScrollOffset = 0;
    
    public ParallaxScrollView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    private void init() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout view = (FrameLayout) mInflater.inflate(R.layout.parallax_base, null, false);
        
        // InnerScrollView creates linearLayout (and offsetView) in its constructor
        scrollView = new InnerScrollView(mContext);
        scrollView.setSmoothScrollingEnabled(true);
        if (Versions.minGingerbread())
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
        
        // With parallax on, the inflated base layout holding the image is added first and the
        // scroll view after it, so FrameLayout draws the content over the image. Otherwise the
        // image simply becomes the first row of the scrolling column.
        if (Debug.PARALLAX_ENABLED) {
            parallaxImage = (ThreadedImageView) view.findViewById(R.id.parallaxImage);
            super.addView(view);
        } else {
            parallaxImage = new ThreadedImageView(mContext);
            linearLayout.addView(parallaxImage);
        }
        
        super.addView(scrollView);
        
        inflateComplete = true;
    }
    
    /**
     * Until init finishes, children go to this FrameLayout itself. After that they land in the
     * scrolling LinearLayout, and this includes children declared in XML, which are added after
     * construction. The other addView overloads and removeView follow the same rule.
     */
    @Override
    public void addView(View child) {
        if (inflateComplete)
            linearLayout.addView(child);
        else
            super.addView(child);
    }
    @Override
    public void addView(View child, int index) {
        if (inflateComplete)
            linearLayout.addView(child, index);
        else
            super.addView(child, index);
    }
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (inflateComplete)
            linearLayout.addView(child, index, params);
        else
            super.addView(child, index, params);
    }
    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        if (inflateComplete)
            linearLayout.addView(child, params);
        else
            super.addView(child, params);
    }
    @Override
    public void removeView(View child) {
        if (inflateComplete)
            linearLayout.removeView(child);
        else
            super.removeView(child);
    }
    
    public ThreadedImageView getParallaxImage() {
        return parallaxImage;
    }
    
    /**
     * The limit is twice the image's upward pull minus the overscroll offset. For example,
     * parallaxOffset -100 and overScrollOffset 20 give 100 * 2 - 20 = 180 pixels.
     */
    private void calculateMaxYOverscrollDistance() {
        mMaxYOverscrollDistance = (-parallaxOffset) * 2 - overScrollOffset;
    }
    
    /**
     * Applies the padding immediately, so the image moves before any scroll happens.
     */
    public void setParallaxImageOffset(int _offset) {
        parallaxOffset = _offset;
        parallaxImage.setPadding(0, parallaxOffset, 0, 0);
        
        calculateMaxYOverscrollDistance();
    }
    
    public void setOverscrollOffset(int _offset) {
        overScrollOffset = _offset;
        calculateMaxYOverscrollDistance();
    }
    
    /**
     * Sets the height of the space above the content: the blank offsetView in parallax mode, or
     * the in-column image otherwise.
     */
    public void setViewOffset(int _viewOffset) {
        viewOffset = _viewOffset;
        if (Debug.PARALLAX_ENABLED) {
            offsetView.setMinimumHeight(viewOffset);
        } else {
            parallaxImage.setMinimumHeight(viewOffset);
        }
    }
    
    private class InnerScrollView extends ScrollView {
        
        public InnerScrollView(Context context) {
            super(context);
            init();
        }
        public InnerScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }
        public InnerScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }
        
        private void init() {
            linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            
            if (Debug.PARALLAX_ENABLED) {
                offsetView = new View(mContext);
                linearLayout.addView(offsetView);
            }
            
            addView(linearLayout);
        }

        /**
         * Serves as a per-scroll hook. Away from the top, the image's padding follows the scroll
         * offset one to one, so offset 50 with parallaxOffset -100 gives -150. The padding is set
         * before the flag changes, so the frame that first reaches 0 still resets the image to
         * parallaxOffset. From then on overScrollBy moves it.
         */
        @Override
        protected int computeVerticalScrollOffset() {
            int offset = super.computeVerticalScrollOffset();
            if (!overScrollEnabled && parallaxImage != null)
                parallaxImage.setPadding(0, -offset + parallaxOffset, 0, 0);
            
            if (offset == 0)
                overScrollEnabled = true;
            else
                overScrollEnabled = false;
            
            return offset;
        }
        
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            
            if (!Debug.PARALLAX_ENABLED)
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            
            // During top overscroll scrollY is negative, so half of it is added back to the
            // padding. For example, scrollY -80 with parallaxOffset -100 gives 40 - 100 = -60.
            if (overScrollEnabled) {
                // at the top: move the image at half the scroll speed
                if (parallaxImage != null)
                    parallaxImage.setPadding(0, (-scrollY / 2) + parallaxOffset, 0, 0);
                
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
            } else {
                // Away from the top, only the fixed bottomOverscrollDistance of 35 pixels is
                // allowed.
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bottomOverscrollDistance, isTouchEvent);
            }
            
        }
        
        /**
         * Reporting zero strength turns off the fading edges at both ends.
         */
        @Override
        protected float getTopFadingEdgeStrength() {
            return 0;
        }
        @Override
        protected float getBottomFadingEdgeStrength() {
            return 0;
        }
    }
}
