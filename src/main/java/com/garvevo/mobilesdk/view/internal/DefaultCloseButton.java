/*
 * An image button that picks a close-button bitmap pair by the display's pixel area, loads both
 * from bundled assets, and shows the pressed image while it is pressed. Every constructor funnels
 * into init(), which builds a ScreenSize from the default display, tests it against the four
 * thresholds, copies the two PNGs out through AssetsUtils, puts them into a state list and pins
 * the button to its parent's top-right corner. If copying fails, the button is made invisible
 * instead.
 */
package com.garvevo.mobilesdk.view.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.utils.AssetsUtils;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Default close button image.
 * 
 *
 */
public class DefaultCloseButton extends ImageButton {
	private static final LogUtil log = LogUtil.getInstance(DefaultCloseButton.class);
	
	/**
	 * Thresholds are given height first, but ScreenSize orders by area, so only the product counts
	 * unless both dimensions match exactly; XLARGE covers 691200 pixels.
	 */
	private static final ScreenSize XLARGE = new ScreenSize(960, 720);
	private static final ScreenSize LARGE = new ScreenSize(640, 480);
	private static final ScreenSize NORMAL = new ScreenSize(470, 320);
	private static final ScreenSize SMALL = new ScreenSize(426, 320);
	
	/**
	 * Each constant is the square pixel size of a bitmap pair, and the patterns below insert it
	 * twice, so SIZE_50 yields bitmaps/50x50_inactive.png and bitmaps/50x50_active.png.
	 */
	private enum ButtonResource {
		SIZE_18(18),
		SIZE_25(25),
		SIZE_33(33),
		SIZE_50(50),
		SIZE_100(100);
		
		private static final String MRAID_CLOSE_IMG_SOURCE = "bitmaps/{0}x{1}_inactive.png";
		private static final String MRAID_CLOSE_IMG_ALIAS = "/bitmaps/{0}x{1}_inactive.png";
		private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "bitmaps/{0}x{1}_active.png";
		private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/bitmaps/{0}x{1}_active.png";
		
		private int size;
		
		private ButtonResource(int size) {
			this.size = size;
		}
		
		public String getSimpleResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE, size, size);
		}
		
		public String getSimpleResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS, size, size);
		}
		
		public String getPressedResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE_PRESSED, size, size);
		}
		
		public String getPressedResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS_PRESSED, size, size);
		}
	}
	
	private AssetsUtils assetsUtils;

	/**
	 * Constructor
	 */
	public DefaultCloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Constructor
	 */
	public DefaultCloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Constructor
	 */
	public DefaultCloseButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		try {
			this.assetsUtils =  new AssetsUtils(getContext());
			
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager mgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			mgr.getDefaultDisplay().getMetrics(metrics);
			int height = mgr.getDefaultDisplay().getHeight();
			int width = mgr.getDefaultDisplay().getWidth();
			log.d(height + "x" + width + ", dpi: " + metrics.densityDpi);
			// Thresholds are tested from largest down and the first reached wins: 1280x720 (921600
			// pixels) gets SIZE_100, 800x480 (384000) falls below XLARGE but reaches LARGE for
			// SIZE_50, and 320x240 (76800) is below SMALL and gets SIZE_18.
			ScreenSize currentScreen = new ScreenSize(height, width);
			
			ButtonResource buttonResource = null;
			if (currentScreen.compareTo(XLARGE) >= 0) {
				buttonResource = ButtonResource.SIZE_100;
			} else if (currentScreen.compareTo(LARGE) >= 0) {
				buttonResource = ButtonResource.SIZE_50; 
			} else if (currentScreen.compareTo(NORMAL) >= 0) {
				buttonResource = ButtonResource.SIZE_25; 
			} else if (currentScreen.compareTo(SMALL) >= 0) {
				buttonResource = ButtonResource.SIZE_25;
			} else {
				buttonResource = ButtonResource.SIZE_18;
			}
			log.d("Button size: " + buttonResource.size);
			
			// Inactive
			String btn = this.assetsUtils.copyTextFromJarIntoAssetDir(
					buttonResource.getSimpleResourceAlias(), buttonResource.getSimpleResourceSource());
			// The returned string is decoded as a file path, so the asset must be copied out
			// before BitmapFactory can read it.
			Bitmap closeBtnBitmap = BitmapFactory.decodeFile(btn);
			BitmapDrawable closeDrawable = new BitmapDrawable(closeBtnBitmap);
			
			// Active
			String btnPressed = this.assetsUtils.copyTextFromJarIntoAssetDir(
					buttonResource.getPressedResourceAlias(), buttonResource.getPressedResourceSource());
			Bitmap closeBtnPressedBitmap = BitmapFactory.decodeFile(btnPressed);
			BitmapDrawable closePressedDrawable = new BitmapDrawable(closeBtnPressedBitmap);
			
			// Set the "selector"
			StateListDrawable closeBtnSelector = new StateListDrawable();
			// The pressed entry goes first because a state list uses the first entry that matches,
			// and a pressed button also matches the plain enabled set.
			closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET, closePressedDrawable);
			closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, closeDrawable);
			
			setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			setImageDrawable(closeBtnSelector);
			
			float densityModifier = getContext().getResources().getDisplayMetrics().density;
			// The view is always 50 dp square whatever bitmap size was chosen; at density 1.5 this
			// is 75.5, truncated to 75 pixels, so adding 0.5 rounds to nearest.
			int btnSizeInPixels = (int)((50 * densityModifier) + 0.5f);
			RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(btnSizeInPixels, btnSizeInPixels);
			closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// These margins are raw pixels, not scaled by density.
			closeBtnLP.topMargin = 5;
			closeBtnLP.rightMargin = 5;
			
			setLayoutParams(closeBtnLP);
		} catch (IOException e) {
			log.e("Failed to load close btn.", e);
			// Layout parameters are never set on this path, and INVISIBLE still takes layout
			// space, unlike GONE.
			setVisibility(View.INVISIBLE);
		}
	}
}
