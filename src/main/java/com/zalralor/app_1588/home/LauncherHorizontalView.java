/*
 * Builds a horizontally paged launcher grid of navigation buttons from the configured tab data and
 * snaps scrolling to whole pages. init() reads the display size, insets, grid size and tab count.
 * It then builds the buttons either at once or after a shared background or icon image is
 * downloaded. buttonSetup lays out one screen-wide table per page, side by side in a single row.
 * Touch events go to a gesture detector that records drag direction and fling speed; on release
 * OnViewTouchListener picks the page, scrolls to it and updates the optional PageControl. init()
 * must run before setPageControl(), since numPages stays zero until then.
 */
package com.zalralor.app_1588.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnGestureAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class LauncherHorizontalView extends HorizontalScrollView {

	public static final String TAG = LauncherHorizontalView.class.getName();
	
	/**
	 * Direction of the last drag as set in onScroll: LEFT means distanceX was positive, so the
	 * content moved toward the next page; RIGHT means it moved toward the previous one.
	 */
	private static final int DIRECTION_RIGHT = -1;
	
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_NONE = 0;
	/**
	 * Minimum fling speed, in pixels per second as GestureDetector reports it, for a release to
	 * turn exactly one page whatever the scroll position.
	 */
	private static final float VELOCITY_CRITICAL_POINT = 350;
	private int cols = 3;
	private int rows = 3;
	private int numPages;
	private int pageNumButtons;
	private int totalNumButtons;
	private int wrap = LayoutParams.WRAP_CONTENT;
	/**
	 * Index of the page the view is snapped to; the touch handling keeps it between 0 and numPages
	 * - 1.
	 */
	private int page = 0;
	/**
	 * Empty cells appended to fill a short last row; stays 0 unless init() pads.
	 */
	private int numAdditionalButtons;
	private Activity activity;
    private PageControl mPageControl;
    private DataRow launcherData;
    private RelativeLayout.LayoutParams glowParams = new RelativeLayout.LayoutParams(wrap, wrap);
    private int displayWidth;
    private ImageView glowView;
    private int glowViewHeight, glowViewWidth;
    private GestureDetector mGestureDetector;
    private int scrollX;
    private int direction;
    /**
     * Absolute horizontal speed of the current release; reset to 0 on every touch event, so only a
     * fling on this release can raise it.
     */
    private float velocity;
    
    
	/**
	 * The context must be an Activity, or the cast fails. The view stays empty until init() is
	 * called.
	 */
	public LauncherHorizontalView(Context activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = (Activity) activity;

	}

	void init(){
		mGestureDetector = new GestureDetector(new OnGestureAdapter(){
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
				if(distanceX > 0){          //going left
					direction = DIRECTION_LEFT;
				}else if(distanceX < 0){
					direction = DIRECTION_RIGHT;
				}else{
					direction = DIRECTION_NONE;
				}
				
	    		// If a scroll event already carries ACTION_UP and the nearest page differs from
	    		// page, a fling starts; the rounding is the same as in OnViewTouchListener.
	    		if(e2.getAction() == MotionEvent.ACTION_UP){
	        		if(page != (scrollX + (displayWidth / 2)) / displayWidth){
	        			Log.w(TAG, "FLINGING WITH 2500");
	        			fling(2500);
	        		}
	    		}
				return false;
			}
			@Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            // Stored without sign because onScroll already gives the direction. Returning
	            // false lets OnViewTouchListener finish the release.
	            velocity = Math.abs(velocityX);
	            return false;
	        }
		});

		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		
		WindowManager winMgr = (WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		winMgr.getDefaultDisplay().getMetrics(dm);
		
		
		// Page width is the shorter screen side, so pages keep the portrait width in either
		// orientation.
		if (dm.widthPixels < dm.heightPixels)
			displayWidth = dm.widthPixels;
		else
			displayWidth = dm.heightPixels;
		
		ConfigManager confMan = ConfigManager.get();
		launcherData = confMan.getData(R.string.K_LAUNCHER_DATA);
		List<DataRow> tabsData = confMan.getTabData();
		Point scaledInsets = Utils.deviceSizeConversion(new Point(launcherData.getInt(R.string.INSET_TOP), launcherData.getInt(R.string.INSET_BOTTOM)));
		int insetTop = Utils.pix(scaledInsets.x);
		int insetBottom = Utils.pix(scaledInsets.y);

		this.setPadding(0, insetTop, 0, insetBottom);
		
		int rgba = launcherData.getInt(R.string.GRID_BACK_RGBA);
		// A negative value leaves the background unchanged.
		if (rgba > -1) {
			this.setBackgroundColor(rgba);
		}
		
		cols = launcherData.getInt(R.string.COLUMNS);
		rows = launcherData.getInt(R.string.ROWS);
		pageNumButtons = cols*rows;
		
		totalNumButtons = tabsData.size();
		// Example: 10 tabs on a 3x3 grid give pageNumButtons 9 and numPages ceil(10 / 9) = 2.
		numPages = (int) Math.ceil((double) totalNumButtons / (double) pageNumButtons);
		
        // Continuing the example: 10 % 9 = 1 icon on the last page, which is fewer than 3 columns,
        // so 2 empty cells are added and totalNumButtons becomes 12.
        int lastPageNumIcons = totalNumButtons % pageNumButtons;
        if(lastPageNumIcons < cols){		//pad a short last row with empty buttons

            numAdditionalButtons = cols - lastPageNumIcons;
        }

        totalNumButtons += numAdditionalButtons;
        this.checkBackgroundsForUniques();
		this.setOnTouchListener(new OnViewTouchListener());
	}

	/**
	 * Collects the distinct button background and icon URLs across all tabs. If the backgrounds
	 * share one URL, or failing that the icons share one, and that image is not cached yet, it is
	 * downloaded first with buttonSetup as the completion callback. In every other case
	 * buttonSetup runs immediately.
	 */
	private void checkBackgroundsForUniques(){

		final ImageAccess imgMgr = ImageAccess.get();
		Set<String> images = new HashSet<String>();
		Set<String> icons = new HashSet<String>();
        for(DataRow row : ConfigManager.get().getTabData()){
            String url = row.getValue(R.string.TAB_BUTTON_IMAGE_URL);
            if(!Utils.isEmpty(url)){

                images.add(url);
            }

            url = row.getValue(R.string.TAB_ICON_IMAGE_URL);
            if(!Utils.isEmpty(url)){

                icons.add(url);
            }
        }
        
        // The icon check is reached only when the backgrounds do not share a single URL.
        if(images.size() == 1){
        	
        	Log.i(TAG, "Navigation button background images all the same. Retreiving the first...");
        	final String url = (String) images.toArray()[0];
        	if(!ImageAccess.exists(url)){
        	    imgMgr.put(url, true, buttonSetup);
        	    return;
        	}
        }else if(icons.size() == 1){

        	
        	Log.i(TAG, "Navigation button icons all the same. Retrieving the first...");
        	final String url = (String) icons.toArray()[0];
                
        	if(!ImageAccess.exists(url)){
        	    imgMgr.put(url, true, buttonSetup);
        	    return;
        	}
        	
        }              

		buttonSetup.run();
        
	}
	
	/**
	 * Builds one RelativeLayout of displayWidth per page, each holding a TableLayout with rows of
	 * cols buttons. All pages sit side by side in one LinearLayout, so page n starts at scroll
	 * offset n * displayWidth.
	 */
	private Runnable buttonSetup = new Runnable(){

		@Override
		public void run() {

			Log.i(TAG, "Executing button setup");
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(new FrameLayout.LayoutParams(wrap, wrap));
			
			for(int pageCount = 0; pageCount < numPages; pageCount++){		//for each page (pageCount)

				RelativeLayout rl = new RelativeLayout(activity);
				rl.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, wrap));
				
				TableLayout tl = (TableLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_grid, rl, false);
				tl.setShrinkAllColumns(true);
				
				// First tab index on this page; for example, page 1 of a 3x3 grid starts at 9.
				int buttonIndex = pageCount*pageNumButtons;  //index for data of all buttons
				
				TableRow tr = new TableRow(activity);

                List<DataRow> tabsData = ConfigManager.get().getTabData();
				for(int pos = buttonIndex; pos < pageNumButtons + buttonIndex; pos++){		//create a button for each position
					
					LauncherButton lb = new LauncherButton(activity);

					// Positions below the real tab count get a configured button; all others,
					// padding included, get an empty container so the grid keeps its shape.
					if(pos < (totalNumButtons - numAdditionalButtons)){

						if(pos < tabsData.size()){ //the tab data may have changed since init()
						
							DataRow row = tabsData.get(pos);
							lb.setOnClickListener(new OnLauncherClickListener(activity, pos));
                            if(Debug.NAVIGATION_FEEDBACK_ENABLED) lb.setOnTouchListener(new OnButtonTouchListener());
							lb.init(row);
						
						}else{
							
							lb.addContainer();
						}
					}else{		//just add an empty container to fill in the row
					 	
						lb.addContainer();
						
					}
					
					tr.addView(lb);

					// With 3 columns, positions 2, 5 and 8 close a row and start a new TableRow.
					if((pos + 1) % cols == 0){		//we're at the end of a row
						
						tl.addView(tr);
						tr = new TableRow(activity);
						
					}
				}
				
				tl.addView(tr);  //add the last row
				rl.addView(tl);
				ll.addView(rl);
			}
			
            addView(ll);
            // Scheduled only after the grid exists, so the bitmap manager is told to shut down
            // after button images have had time to load.
            shutdownBitmapManager();
			
		}
		
	};
	
	/**
	 * Waits 5 s if the preference records that home photos were retrieved before, and 20 s
	 * otherwise. It then asks the Home activity's navigation bitmap manager, if there is one, to
	 * shut down when finished. The activity must be a Home.
	 */
	private void shutdownBitmapManager(){

		boolean homePhotosRetrieved = PreferenceManager.get().getBoolean("homePhotosRetrieved");
		int msDelay = homePhotosRetrieved ? 5000 : 20000;     //wait longer until the home photos have been retrieved once
		
		new Handler().postDelayed(new Runnable(){
			
			@Override
			public void run(){
				BitmapManager mgr = ((Home) activity).getNavigationBitmapMgr();
				if(mgr != null){
					mgr.shutdownWhenFinished();	
				}
			}
		}, msDelay);
		
	}
	
	/**
	 * Shows the glow image centred under the finger on press and hides it on release or cancel. It
	 * always returns false, so the button's click still fires.
	 */
	private class OnButtonTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				
				if(glowView != null){
					
					glowView.setVisibility(View.GONE);
					return false;
					
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){

				if(glowView != null){
					
					int[] glowOffsets = new int[]{0, 0};
					v.getLocationOnScreen(glowOffsets);
					
					int y = (int) event.getRawY() - glowViewHeight / 2;		//center the glow on the touch point
					int x = (int) event.getRawX() - glowViewWidth / 2;
					
					glowParams.setMargins(x, y, 0, 0);
					glowView.setLayoutParams(glowParams);
					glowView.setVisibility(View.VISIBLE);
				}
				
			}
			
			return false;
		}
	
	}
	
	
	/**
	 * The glow ImageView must already have a drawable; its intrinsic size is cached for centring.
	 */
	void setGlowView(ImageView glow){
		
		glowView = glow;
		glowViewHeight = glowView.getDrawable().getIntrinsicHeight();
		glowViewWidth = glowView.getDrawable().getIntrinsicWidth();
	}
	
	/**
	 * Does nothing when there is only one page, leaving mPageControl null so page updates are
	 * skipped.
	 */
	void setPageControl(PageControl pageControl){
		
		if(numPages > 1){
			mPageControl = pageControl;
			mPageControl.setPageCount(numPages);
			mPageControl.setCurrentPage(page);
		}
	}
	
	
	/**
	 * Snaps to a page on release. A fast enough fling moves one page in the drag direction, held
	 * within the first and last page. Otherwise the page whose half-width band holds the scroll
	 * offset is chosen: with displayWidth 480, scrollX 700 gives (700 + 240) / 480 = 1, and
	 * scrollX 730 gives 2.
	 */
	private class OnViewTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event){
			
			boolean retval = false;
			
			// Reset before the detector runs so a fling from an earlier gesture cannot carry over.
			velocity = 0;
			mGestureDetector.onTouchEvent(event);
    		
    		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

    			scrollX = getScrollX();
    			if(velocity >= VELOCITY_CRITICAL_POINT){
    					
    				if(direction == DIRECTION_LEFT){	//dragged to next page
    					if(page < numPages - 1){
	    					page++;
	    				}
    					
    				}else if(direction == DIRECTION_RIGHT){
    					if(page > 0){
	    					page--;
    					}
    				}
    				
    			}else if(page != (scrollX + (displayWidth / 2)) / displayWidth){		//too slow for a fling, judge page by scroll position
    				
    				page = (scrollX + (displayWidth / 2)) / displayWidth;  //calculate crude position at this point
    			}
    			
    			// Scrolls even when page is unchanged, which pulls a partial drag back to the
    			// start of the page.
    			smoothScrollTo((page * displayWidth), 0);
    			
    			if(mPageControl != null) mPageControl.setCurrentPage(page);
                
    			// Consuming the release keeps HorizontalScrollView's own fling from running, so
    			// only this snap moves the view.
    			retval = true;
    		}		
			
			return retval;
		}
	}
	
}
