/*
 * Feeds a grid of square photo cells. setItems copies the rows and starts a background thread that
 * finds, for each row, a local file path to a thumbnail or to a size-capped full image. Each path
 * is posted to the main thread and appended to cachedBitmapPath, with notifyDataSetChanged posted
 * every few rows, so the adapter count grows as paths arrive. getView loads the bitmap at the same
 * index, and for locked rows it layers the photo under a dark rectangle with a centered lock icon.
 * setOrientation picks the column count and spacing that getImageWidth uses.
 */
package com.zalralor.app_1588.photos;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {

	public static final String TAG = PhotosGridAdapter.class.getName();
	
	/**
	 * Column counts are static, so values written by any instance's constructor apply to all
	 * instances.
	 */
	public static int NUM_COLUMNS_HORIZONTAL = 5;
	public static int NUM_COLUMNS_VERTICAL = 3;
	
	public static int HORIZONTAL_SPACING = Utils.pix(3);
	public static int VERTICAL_SPACING = Utils.pix(3);
	
	private Activity activity;
	private PhotosHelper helper;
    private BitmapDrawable lockIcon;
    /**
     * Until setOrientation is called this is 0, which is not landscape, so the portrait column
     * count and spacing apply.
     */
    private int orientation;
	
	private Handler handler = new Handler();
	private Runnable callback;
	private List<DataRow> photos = new ArrayList<DataRow>();
	
	/**
	 * Local file paths, added on the main thread in row order. Index i matches photos index i, and
	 * the size of this list is the adapter count.
	 */
	private List<String> cachedBitmapPath = new ArrayList<String>();
	
	// Incremented on each setItems() so an older loader thread stops and its results are dropped.
	private volatile int generation;
	
	private int displayWidth = Utils.getDeviceWidth();
	
	public PhotosGridAdapter(Activity activity, PhotosHelper helper) {
		this.activity = activity;
		this.helper = helper;

		DataRow rec = ConfigManager.get().getData(R.string.K_PHOTO_GRID_SIZE);
		if(rec != null){
			// Landscape uses the device height as the available width and portrait uses the device
			// width. Example: height 1280, spacing 3, cell width 200 after Utils.pix gives 1277 /
			// 200 = 6 columns.
			int hor = pixelColumnCount( Utils.getDeviceHeight() - HORIZONTAL_SPACING, Utils.pix(rec.getInt(R.string.K_WIDTH)));
			int vert = pixelColumnCount( Utils.getDeviceWidth() - HORIZONTAL_SPACING, Utils.pix(rec.getInt(R.string.K_WIDTH)));
			
			// A result of 0, which means the cell is wider than the screen, keeps the previous
			// static value.
			NUM_COLUMNS_HORIZONTAL = (hor > 0) ? hor : NUM_COLUMNS_HORIZONTAL;
			NUM_COLUMNS_VERTICAL = (vert > 0) ? vert : NUM_COLUMNS_VERTICAL;
		}
	}

	/**
	 * Posted through the handler from the loader thread, so the grid refreshes on the main thread.
	 */
	private Runnable imagesReady = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	
	
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		View view = null;

		// With no rows, a blank TextView fills the cell.
		if (photos.isEmpty()) {
			view = new TextView(activity);
		} else {

			DataRow row = photos.get(i);
			int imageWidth = getImageWidth();

            ImageView iview = null;
            // A recycled TextView can't serve as an image cell, so a new ImageView is made. A
            // recycled ImageView keeps the size it was given when created and has its old bitmap
            // cleared first.
            if (convertView == null || convertView instanceof TextView) {
				
				iview = new ImageView(activity);
				view = iview;
				iview.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
				iview.setAdjustViewBounds(false);
			} else {
				iview = (ImageView) convertView;
				view = iview;
				iview.setImageBitmap(null);
			}
			
			iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
			// photos and cachedBitmapPath share the index i, which relies on setItems filling both
			// in the same row order.
			if (helper.isLocked(row))
				configureLockedView(iview, i);
			else
				iview.setImageBitmap(ImageAccess.getImageByPath(cachedBitmapPath.get(i)));
			


		}

		
		return view;
	}

	private int getImageWidth() {
        
		//spacing between columns
		int columnCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? NUM_COLUMNS_HORIZONTAL : NUM_COLUMNS_VERTICAL;
        int spacing;
        // Example: portrait, 3 columns, width 720 gives spacing (3 - 1) * 10 = 20, then (720 - 20)
        // / 3 = 233 pixels; integer division drops the remainder.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        	spacing = (columnCount - 1) * 7;
        else
        	spacing = (columnCount - 1) * 10;
        
		// Device width minus space between images.
		int widthNoSpaces = this.displayWidth - spacing;
		// The width of the image if there were no spaces between.
		int widthPerImage = widthNoSpaces / columnCount;
		
		return widthPerImage;
	}
	
	@Override
	public int getCount() {
		// This counts resolved paths, not rows, so the grid shows only as many cells as the loader
		// has posted.
		return cachedBitmapPath.size();
	}

	@Override
	public Object getItem(int i) {
		Object o = null;
		// An out-of-range index yields null instead of throwing.
		try {
			o = cachedBitmapPath.get(i);
		} catch (Exception e) {			
		}
		
		return o;
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids are not stable across setItems calls.
		return i;
	}

	public void setPhotosFinishedCallback(Runnable callback) {
		this.callback = callback;
	}
	
	public void setOrientation(int orientation){
		this.orientation = orientation;
		// The width is read again because rotation swaps the device width.
		displayWidth = Utils.getDeviceWidth();
	}
	
	@SuppressWarnings("deprecation")
	private void configureLockedView(ImageView iview, int index) {
		Resources resources = App.get().getResources();
		// The photo and the dark rectangle become the background layers. The lock icon is the
		// foreground, drawn unscaled in the center by CENTER.
		BitmapDrawable photo = new BitmapDrawable(
				resources, ImageAccess.getImageByPath(cachedBitmapPath.get(index)));
		
		ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(Color.BLACK);
		background.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);
		
		if (lockIcon == null)
			lockIcon = (BitmapDrawable)resources.getDrawable(R.drawable.lock_icon);
		
		Drawable[] drawables = {photo, background};
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		iview.setBackgroundDrawable(layerDrawable);
		iview.setScaleType(ImageView.ScaleType.CENTER);
		iview.setImageDrawable(lockIcon);
	}

	public void setItems(List<DataRow> photos) {
		
		this.photos.clear();
		this.photos.addAll(photos);
		// Clearing the paths drops getCount to 0, but no refresh is posted here; the first
		// imagesReady post redraws the grid.
		cachedBitmapPath.clear();
		// A snapshot, so the thread is not affected by later changes to the caller's list or to
		// this.photos.
		final List<DataRow> rows = new ArrayList<DataRow>(photos);
		// Example: if setItems runs twice, the first thread holds gen 1 while generation is 2. It
		// stops at its next row, and any paths it already queued are dropped.
		final int gen = ++generation;
		
		Thread t = ThreadFactory.newThread(new Runnable() {
			public void run() {
				int cnt = rows.size();
				for (int i = 0; i < cnt; i++) {
					if (gen != generation)
						return;
					DataRow row = rows.get(i);
					String thumUrl = row.getValue(R.string.K_THUMBNAIL);
					String fullUrl = row.getValue(R.string.K_FULLSIZE);
					
					// Get the path of the thumbnail if it was downloaded.
					String img = ImageAccess.getImagePath(thumUrl);
					
					// If the thumbnail is missing or too small, use the path of a size-capped full image instead.
					Point imgDims = UrlUtils.getImageDimensions(thumUrl);
					// Runs on the loader thread, reading the orientation and displayWidth fields
					// that setOrientation writes on the main thread.
					int imageWidth = getImageWidth();
					// Example: a 150-pixel-wide thumbnail for a 233-pixel cell gets the capped
					// full image path instead. When the dimensions are unknown (null), a
					// downloaded thumbnail is kept.
					if (Utils.isEmpty(img) || (imgDims != null && imgDims.x < imageWidth))
						img = ImageAccess.getImagePath(UrlUtils.capSize(fullUrl, imageWidth, imageWidth, "swpng"));
					
					final String path = img;
					handler.post(new Runnable() {
						public void run() {
							// A second check on the main thread drops paths that were queued
							// before a newer setItems changed the generation.
							if (gen == generation)
								cachedBitmapPath.add(path);
						}
					});
					
					// Refresh the grid every 10 images and after the last one
					if (i % 10 == 0 || i == cnt - 1) {
						handler.post(imagesReady);
					}
				}
		
				// Reached only when the loop finishes without a generation change, since a
				// superseded load returns early.
				if (callback != null)
					handler.post(callback);
			}
		
		}, Strings.build(new String[]{TAG, "->", "setItems()"}));
		t.start();
	}

	private int pixelColumnCount(int deviceWidth, int gridWidthPix){
		// Number of grid cells of the given width that fit in the given width
		int colCount = deviceWidth / gridWidthPix;
		return colCount;
	}
}
