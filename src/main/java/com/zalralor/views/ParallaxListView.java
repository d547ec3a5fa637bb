/*
 * A FrameLayout that stacks a ListView over a ThreadedImageView so the image moves at a different
 * rate from the list. The outer class builds the pair, passes adapter and background calls to the
 * list, and sets two values: the image's top offset and an extra header height. The image offset
 * also sets how far the list may overscroll at the top. The inner list drives the effect: its
 * scroll-offset and overscroll callbacks rewrite the image's top padding. The shared
 * overScrollEnabled flag, true when the last computed scroll offset was zero, chooses which rule
 * applies. A footer is resized after each layout so short content still fills the list.
 */
package com.zalralor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.ParallaxInterface;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.ViewBuilder;

public class ParallaxListView extends FrameLayout implements ParallaxInterface {	
	
	public static final String TAG = ParallaxListView.class.getName();
	
	 private Context mContext;
	
	   /**
	    * Top overscroll limit, set to twice the negated image offset.
	    */
	   int mMaxYOverscrollDistance = 0;
	   
	   /**
	    * True when the list's last computed scroll offset was 0, i.e. it sits at its top; selects
	    * the parallax overscroll path.
	    */
	   boolean overScrollEnabled;
	
	   private LayoutInflater mInflater;
	   
	   private InnerListView listView;    
	    
	    ThreadedImageView parallaxImage;
	    /**
	     * Top offset of the image in pixels, negative so the image starts above the view's top
	     * edge.
	     */
	    int parallaxImageOffset = -100;
	    int viewOffset = 0;
	    
	   /**
	    * Overscroll limit used whenever the list is not at its top.
	    */
	   int bottomOverscrollDistance = 35;
	    
	    View footerView;

	    
	    public ParallaxListView(Context context) {
			super(context);
			this.mContext = context;
			init();
		}
	    
	    public ParallaxListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			init();
		}
	    
	    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.mContext = context;
			init();
		}
	    
	    
	    private void init() {
	    	mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	    	FrameLayout view = (FrameLayout) mInflater.inflate(R.layout.parallax_base, null, false);
	    	
	        listView = new InnerListView(mContext);
	        
	        listView = (InnerListView) ViewBuilder.listView(listView, null, null, false, false);
	        
	        // A zero cache colour hint lets the image behind show through the list while it
	        // scrolls.
	        listView.setCacheColorHint(0);
	        
	        listView.setId(android.R.id.list);
	        	        
	        footerView = new View(mContext);
	        // A non-selectable footer whose height setFooterHeight sets after each layout.
	        listView.addFooterView(footerView, null, false);
	        
	        // add parallax image to view
	        parallaxImage = (ThreadedImageView) view.findViewById(R.id.parallaxImage);
	        
	        // The image frame is added first, so the list is drawn on top of it.
	        super.addView(view);
	        super.addView(listView);
	    }
	    
	    
	    public ListView getListView() {
	    	return listView;
	    }
	    

		@Override
		public void setBackgroundColor(int color) {
			// Only the list gets the colour; this frame's own background is left as it was.
			if (listView != null) {
				listView.setBackgroundColor(color);
			}
		}
	    
	    /**
		 * Set a tint on the parallax image.
		 */
		public void setTint(int alpha) {
			// Lays a full-size, single-colour drawable over the image, using the theme text colour
			// and the given alpha (0 to 255).
			GradientDrawable gd = new GradientDrawable();
			gd.setAlpha(alpha);
			gd.setColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
			parallaxImage.setChildImage(gd);
			parallaxImage.setChildImageSize(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			parallaxImage.processChildImage();
		}
		
	    
		public ListAdapter getAdapter() {
			return listView != null ? listView.getAdapter() : null;
		}
		
	    public void setAdapter(ListAdapter adapter) {
	        if (listView != null) {
	        	listView.setAdapter(adapter);
	        }
	    }
	    
	    
	    @Override
	    public ThreadedImageView getParallaxImage() {
	        return parallaxImage;
	    }

	    
	    /**
	     * Sets the Y offset of the parallax image. The list may overscroll at the top
	     * by twice the negated offset.
	     * @param _parallaxImageOffset the offset in pixels, expected to be negative
	     */
	    @Override
	    public void setParallaxImageOffset(int _parallaxImageOffset) {
	        // Example: an offset of -100 moves the image up 100 px, lets the list overscroll 200
	        // px at the top, and gives a 1x100 transparent overscroll header.
	        mMaxYOverscrollDistance = -_parallaxImageOffset * 2;
	        parallaxImageOffset = _parallaxImageOffset;
	        parallaxImage.setPadding(0, _parallaxImageOffset, 0, 0);
	        
	        // Overscroll headers need API 9 or later, so older versions get none.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {     
	            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	            Bitmap bitmap = Bitmap.createBitmap(1, -parallaxImageOffset, conf); // this creates a 1px width
	                    
	            Drawable d = new BitmapDrawable(getResources(), bitmap);
	            d.setAlpha(0);
	            
	            listView.setOverscrollHeader(d);
	        }
	    }
	    
	    
	    
	    @Override
	    public void setViewOffset(int _viewOffset) {
	        viewOffset = _viewOffset;
	        
	        // Each call adds another non-selectable header of that minimum height.
	        View headerView = new View(mContext);
	        headerView.setMinimumHeight(viewOffset);
	        listView.addHeaderView(headerView, null, false);
	    }
	    
	    
	    class InnerListView extends ListView {
	    	
	    	InnerListView(Context context) {
				super(context);
			}
			
			/**
			 * Dynamically sets footer view to fill/overflow the list view's height
			 */
			void setFooterHeight() {
				int childHeight = 0;
				for (int i = 0; i < getChildCount(); i++) {
					childHeight += getChildAt(i).getMeasuredHeight();
				}
				
				// Example: a list 800 px tall with children totalling 600 and a 1 px divider gives
				// 201, so the footer becomes 211 px and the list stays slightly scrollable. If the
				// children already fill the list, the footer keeps its last size.
				int difference = getMeasuredHeight() - childHeight + getDividerHeight();
				
				if (difference > 0) {
					footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, difference + 10));
				} 
			}
			
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				// Runs after every layout, because child heights are only known once layout has
				// happened.
				setFooterHeight();
			}
	    	
	    	 @Override
	         protected int computeVerticalScrollOffset() {
	             int offset = super.computeVerticalScrollOffset();
	             // Away from the top, the image rises with the list: offset 50 with image offset
	             // -100 gives padding -150. The flag is read before the line below updates it, so
	             // this uses the state from the previous call.
	             if (!overScrollEnabled && parallaxImage != null) {
	                 parallaxImage.setPadding(0, -offset + parallaxImageOffset, 0, 0);  
	             }
	             
	             overScrollEnabled = (offset == 0) ? true  : false;
	             
	             return offset;
	         }
	         
	         
	         @TargetApi(Build.VERSION_CODES.GINGERBREAD)		 
			@Override
		    protected boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX,
		            final int scrollY, final int scrollRangeX, final int scrollRangeY,
		            final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {
		        
		        // With this debug switch off, the list overscrolls with the limits passed in and
		        // the image is not moved.
		        if (!Debug.PARALLAX_ENABLED) {
		        	return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		        }
		        
		        if (overScrollEnabled) {
		        	
		         
		        	if (parallaxImage != null) {
		        		// scrollY is negative when the list is pulled past its top, and the image
		        		// moves half as far. With scrollY -60, the padding is 60/2 - 100 = -70.
		        		parallaxImage.setPadding(0, -scrollY / 2 + parallaxImageOffset, 0, 0);
		        	}

			        // At the top the overscroll limit is mMaxYOverscrollDistance; everywhere else
			        // it is bottomOverscrollDistance.
			        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
		        }
		        else {		        	
		        	return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bottomOverscrollDistance, isTouchEvent);
		        }
		    }
		    
		     
			@Override
		    protected float getTopFadingEdgeStrength() {
		        // Fading edges are off at both ends, so no fade is drawn over the image.
		        return 0;
		    }
		  
		    
		    
			@Override
		    protected float getBottomFadingEdgeStrength() {
		        return 0;
		    }
	    }

}
