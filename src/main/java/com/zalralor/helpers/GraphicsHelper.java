package com.zalralor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;

import java.io.IOException;

public class GraphicsHelper {
	
	/**
	 * Declared above the static block so it exists before that block fills it. Static initializers
	 * run in source order, so moving this below the block would replace the loaded metrics with an
	 * empty instance.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();

	public static final String TAG = GraphicsHelper.class.getName();
	public static final int WHITE_THRESHHOLD = 235; // out of 255

    private GraphicsHelper() {}

	/**
	 * Make a tinted version of a png ninepatch
	 * @param ninePatch The ninepatch id
	 * @param color The color multiplied over the ninepatch, or -1 for none
	 * @return The resulting ninepatch drawable
	 */
	public static Drawable tintNinePatch(int ninePatch, int color) {
		Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), ninePatch);
		final byte[] chunk = bitmap.getNinePatchChunk();
		final NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
		// Padding comes from the chunk so the drawable keeps the content area declared in the
		// nine-patch.
		final Rect rect = new Rect(npc.mPaddings);
		NinePatchDrawable npDrawable = new NinePatchDrawable(App.get().getResources(), bitmap, chunk, rect, null);
        // -1 is opaque white, and multiplying by white leaves the image unchanged, so using it as
        // the no-tint marker loses nothing.
        if (color != -1) {
            npDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
		return npDrawable;
	}

    public static void darkenImageView(ImageView view, int color) {
        view.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.DARKEN));
    }


    /**
	 * Tint the passed icon
	 * @param iconResId The icon to tint
	 * @param color The color applied to it
	 * @return A new copy of a bitmap drawable
	 */
    @SuppressLint("NewApi")
    public static BitmapDrawable tintDrawableResource(int iconResId, int color) {
    	Resources rez = App.get().getResources();
    	Bitmap bitmap = BitmapFactory.decodeResource(rez, iconResId);
    	bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
    	// The reference now holds only the alpha mask, so the recycle below frees this mask, not
    	// the first decoded bitmap.
    	bitmap = bitmap.extractAlpha();
    	final Paint paint = new Paint();  
		paint.setColor(color);  
		// Canvas needs a mutable bitmap, hence the mutable ARGB_8888 copy.
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(!Versions.preKitKat() && !copy.isPremultiplied()) {
            copy.setPremultiplied(true);
        }
		final Canvas canvas = new Canvas(copy);  
		// An alpha-only bitmap is drawn in the paint's color, so every opaque pixel of the icon
		// takes the tint.
		canvas.drawBitmap(bitmap, 0, 0, paint);
		BitmapDrawable tinted = new BitmapDrawable(copy);
		bitmap.recycle();
		return tinted;
	}

	
	/**
	 * Build the bitmap scaled to the loaded width
	 * @param bitmap The original bitmap
	 * @param width The intended final width
	 * @return The new scaled bitmap
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width) {
		int origW = bitmap.getWidth();
		int origH = bitmap.getHeight();
		// Keeps the aspect ratio, e.g. 400x300 to width 200 gives ratio 0.5 and 200x150.
		float ratio =  (float)width / (float)origW;
		int finalWidth = (int)(origW * ratio);
		int finalHeight = (int)(origH * ratio);
		return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
	}
	
	
	/**
	 * Return a bitmap scaled to the desired width
	 * @param resId The bitmap to scale
	 * @param width The intended final width
	 * @return The new bitmap
	 */
	public static Bitmap getScaledBitmap(int resId, int width) {
		return getScaledBitmap(BitmapFactory.decodeResource(App.get().getResources(), resId), width);
	}
	
	
	/**
	 * Build the bitmap scaled to the device width
	 * @param bitmap The original bitmap
	 * @return The new scaled bitmap
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap) {
		int origW = bitmap.getWidth();
		int origH = bitmap.getHeight();
		int screenW = metrics.widthPixels;
		float ratio =  (float)screenW / (float)origW;
		int finalWidth = (int)(origW * ratio);
		int finalHeight = (int)(origH * ratio);
		return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
	}

	
	/**
	 * Build the bitmap scaled to the loaded width and height
	 * @param bitmap The original bitmap
	 * @param width The intended final width
	 * @param height The intended final height
	 * @return The new scaled bitmap
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return bmp;
	}
	
	
	/**
	 * Determine if the photo passed requires rotating based on the image file
	 * @param bitmap The bitmap to be rotated if necessary
	 * @param imagePath The image path on disk
	 * @return Either the same bitmap returned, or possibly a rotated version of it
	 */
	public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String imagePath) {
		int rotate = 0;
    	try {
    		ExifInterface exif = new ExifInterface(imagePath);
    		// A missing tag defaults to 1, normal orientation. Only the three pure rotations are
    		// handled; mirrored orientations and read failures leave rotate at 0 and the input
    		// bitmap is returned unchanged.
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    		Log.d("orientation", "" + orientation);
    		switch (orientation) {
    		    case ExifInterface.ORIENTATION_ROTATE_270:
    		        rotate = 270;
    		        break;
    		    case ExifInterface.ORIENTATION_ROTATE_180:
    		        rotate = 180;
    		        break;
    		    case ExifInterface.ORIENTATION_ROTATE_90:
    		        rotate = 90;
    		        break;
    		    case ExifInterface.ORIENTATION_UNDEFINED:
    		        break;
    		}
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		}
    	Log.i("io", "Rotate: " + rotate);
    	return rotate !=0  ? rotateBitmap(bitmap, rotate) : bitmap;
	}

	
	/**
	 * Get a bitmap that has been rotated by the correct degrees
	 * @param bitmap The bitmap in question
	 * @param degrees The degrees to spin the image
	 * @return The rotated copy of the original bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(degrees);
	    // The result is a new bitmap sized to the rotated bounds, so 90 or 270 degrees swaps width
	    // and height. The input is not recycled.
	    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	    return rotatedBitmap;
	}
    
    
    /**
     * Get a rotated bitmap cropped from the top left corner of the original to the given size
     * @param bitmap The original bitmap
     * @param degrees The degrees to spin the image
     * @param width The width of the area taken from the original bitmap
     * @param height The height of the area taken from the original bitmap
     * @return The cropped and rotated copy of the original bitmap
     */
    public static Bitmap cropRotateBitmap(Bitmap bitmap, int degrees, int width, int height) {
 	    Matrix matrix = new Matrix();
 	    matrix.postRotate(degrees);
 	    // width and height must fit inside the source bitmap or createBitmap throws.
 	    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
 	    return rotatedBitmap;
 	}

    
    /**
     * Composite the supplied bitmaps into one final piece of art
     * @param image The image inserted into the frame
     * @param photoFrameBg The frame pattern over the photo
     * @return The combined image into a single bitmap
     */
    public static Bitmap compositePhotocardBitmaps(Bitmap image, Bitmap photoFrameBg) {
		int width = photoFrameBg.getWidth();
		int height = photoFrameBg.getHeight();
		// RGB_565 has no alpha, so any area covered by neither the photo nor the frame stays
		// black.
		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(finalBitmap);
		// Scaled to the frame width with its aspect kept; a photo taller than the frame is clipped
		// at the bottom.
		image = getScaledBitmap(image, width);
		canvas.drawBitmap(image, 0, 0, null);
		// The frame is drawn after the photo so it sits on top.
		canvas.drawBitmap(photoFrameBg, 0, 0, null);
    	return finalBitmap;
    }
    

    public static Bitmap makeRefelctedImageView(Bitmap bitmap, int gap, float percent) {
    	
    	Bitmap reflectionBitmap = null;
    	try {
            final int reflectionGap = gap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
 
            Matrix matrix = new Matrix();
            // Flips vertically so the bottom slice appears mirrored under the image; with height
            // 200 and percent 0.3 that slice is 60 rows.
            matrix.preScale(1, -1);
            //percent of the original height of the image
            int reflectionHeight = (new Double(height * percent)).intValue();
 
            //create bitmap with 'reflectionHeight' flipped.
            Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height -reflectionHeight, width, reflectionHeight, matrix, false);
            //create empty bitmap of original size + reflection
            reflectionBitmap = Bitmap.createBitmap(width, (height + reflectionHeight), Bitmap.Config.ARGB_8888);
            //draw original image and set the new bitmap as the canvas. This will be returned
            Canvas canvas = new Canvas(reflectionBitmap);
            //draw original image
            canvas.drawBitmap(bitmap, 0, 0, null);
            //add spacing using a rect drawn with the default paint
            Paint deafaultPaint = new Paint();
            canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
 
            //draw reflection image below the gap
            canvas.drawBitmap(reflectionImage, 0,  height + reflectionGap, null);
 
            reflectionImage.recycle();
 
            //create a LinearGradient in memory
            Paint paint = new Paint();
            LinearGradient shader = new LinearGradient(0,
                    height,
                    0,
                    reflectionBitmap.getHeight() + reflectionGap,
                    getShaderWithAlpha(), 0x00ffffff, Shader.TileMode.CLAMP);
            // With DST_IN applied below, the reflection keeps only the gradient's alpha, fading
            // from about half opacity to fully transparent at the end color 0x00ffffff.
            paint.setShader(shader);
            //set porterduff xfermode so gradient can work on the mask
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            //draw a rect using the paint with our linear gradient
            canvas.drawRect(0, height, width,
                    reflectionBitmap.getHeight() + reflectionGap, paint);
 
        } catch (Exception e) {
        	// Any failure returns null, so callers must handle a missing reflection.
        	Log.e(TAG, "", e);
        	reflectionBitmap = null;
        }
        return reflectionBitmap;
    }
    
    
    private static int getShaderWithAlpha() {
    	
        // Only the RGB of this color is kept; the alpha is replaced, giving 0x7DFFFFFF.
        int startColor = 0x55FFFFFF;
        int sred = Color.red(startColor);
        int sgreen = Color.green(startColor);
        int sblue = Color.blue(startColor);
        int salpha = 0x7D;
        return Color.argb(salpha, sred, sgreen, sblue);
    }
    
    
	/**
	 * Round the corner based on user supplied pixels
	 * @param bitmap The original bitmap to be rounded
	 * @param roundPx The radius applied to the round corners
	 * @return The rounded bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth(),
				bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
	 
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
	 
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The mask is drawn first and only its alpha matters: SRC_IN then keeps bitmap pixels only
		// where the rounded rect was painted.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
	 
		return output;
	}

	
	/**
	 * Round the corner based on user supplied pixels
	 * @param bitmap The original bitmap to be rounded
	 * @param round The array of radius applied to the round corners
	 * @return The rounded bitmap  
	 */    
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float[] round) {
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
     
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // round needs at least four radii, in the order top left, top right, bottom right, bottom
        // left.
        final float radiusLT = round[0];
        final float radiusRT = round[1];
        final float radiusRB = round[2];
        final float radiusLB = round[3];     

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawARGB(0, 0, 0, 0);    
        canvas.drawCircle(radiusLT, radiusLT, radiusLT, paint);
        canvas.drawCircle(width - radiusRT, radiusRT, radiusRT, paint);
        canvas.drawCircle(width - radiusRB, height - radiusRB, radiusRB, paint);
        canvas.drawCircle(radiusLB, height - radiusLB, radiusLB, paint);
        // Each rect reaches the center so that, together with the corner circles, they fill the
        // whole shape without gaps.
        final RectF rectT = new RectF(radiusLT, 0, width - radiusRT, height / 2);
        final RectF rectR = new RectF(width / 2, radiusRT, width, height - radiusRB);
        final RectF rectB = new RectF(radiusLB, height / 2, width - radiusRB, height);
        final RectF rectL = new RectF(0, radiusLT, width / 2, height - radiusLB);       
        canvas.drawRect(rectT, paint);
        canvas.drawRect(rectR, paint);
        canvas.drawRect(rectB, paint);
        canvas.drawRect(rectL, paint);

        final Rect imageRect = new Rect(0, 0, width, height);
        // The bitmap is drawn only where the mask is white, so the corners outside the circles
        // stay transparent.
        paint.setXfermode(new AvoidXfermode(Color.WHITE, 255, AvoidXfermode.Mode.TARGET));
        canvas.drawBitmap(bitmap, imageRect, imageRect, paint);
     
        return output;
    }
    

	/**
	 * Take in rgb values and return a hexadecimal value for use in css
	 * @param a alpha
	 * @param r red
	 * @param g green
	 * @param b blue
	 * @return A string with the hex value of the color
	 */
	public static String RgbToHex(int a, int r, int g, int b) {
	    int color = Color.argb(a, r, g, b);
	    // Hex is always 8 long if using a
	    StringBuffer colorStr = new StringBuffer(Integer.toHexString(color));
	    // Integer.toHexString drops leading zeros, which shortens the string only when alpha is
	    // below 16; e.g. argb(0, 0, 0x12, 0x34) gives "1234", padded to "#00001234".
	    if (a < 16) {
	    	while (colorStr.length() < 8) {
	    		colorStr.insert(0, "0");
	    	}
	    }
	    return colorStr.insert(0,"#").toString();
	}
	

	public static String RgbToHex(int color) {
		// Hex is always 8 long if using a
		StringBuffer colorStr = new StringBuffer(Integer.toHexString( color));
		int a = Color.alpha(color);
		// Same padding rule as above; an alpha of 16 or more already yields eight digits.
		if (a < 16) {
			while (colorStr.length() < 8) {
				colorStr.insert(0, "0");
			}
		}
		return colorStr.insert(0,"#").toString();
	}


	/**
	 * Remove the alpha channel from the color, if it has one
	 * @param color The color to process
	 * @return The string representation of the hex value
	 */
	public static String removeAlpha(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		color = Color.rgb(red, green, blue);
		
		String c = Integer.toHexString(color);
		// Color.rgb forces alpha to 0xFF, so the hex string is always eight digits starting with
		// "ff"; e.g. 0x00123456 becomes "#123456".
		c = "#" + c.substring(2);
		return c;
	}
	
	
	/**
	 * Convert an RGBA float value into an int to process
	 * @param r The red value
	 * @param g The green value
	 * @param b The blue value
	 * @param alpha The alpha float
	 * @return The rgba int value
	 */
	public static int rgbFloatToInt(float r, float g, float b, float alpha) {
		// Adding 0.5 rounds to nearest, e.g. 0.5 gives 128. Inputs outside 0..1 wrap through the
		// 0xFF mask, e.g. 1.2 gives 306 & 0xFF = 50.
		int red   = (int)(255.0f * r + 0.5);
		int green = (int)(255.0f * g + 0.5);
		int blue  = (int)(255.0f * b + 0.5);
		int a     = (int)(255.0f * alpha + 0.5);
		int value = ( (a & 0xFF) << 24) | ( (red & 0xFF) << 16) | ( (green & 0xFF) << 8) | ( (blue  & 0xFF) << 0);
		return value;
	}

	
	/**
	 * Alter the alpha value of any color
	 * @param color The color value
	 * @param alpha The new alpha value
	 * @return The color with alpha applied
	 */
	public static int changeAlpha(int color, int alpha) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color. argb(alpha, red, green, blue);
	}

	
	/**
	 * Alter the lightness of the supplied color
	 * @param color The color value
	 * @param lightness The lightness value
	 * @return The color with adjusted lightness
	 */
	public static int changeLightness(int color, float lightness) {
		float[] value = new float[3];
		lightness = Math.abs(lightness);
		Color.colorToHSV(color, value);
		// Moves the value toward the middle: with lightness 0.2, V 0.3 becomes 0.5 and V 0.8
		// becomes 0.6. The sign of lightness is ignored, and HSVToColor returns an opaque color,
		// so the input alpha is dropped.
		if (value[2] < 0.5) {
			value[2] += lightness;
		} else {
			value[2] -= lightness;
		}
		return Color.HSVToColor(value);
	}
	
	
	public static int getScaledWidthBasedOnDisplay(int width) {
		
		WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay(); 
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		// The shorter side is used so the result is the same in portrait and landscape. Widths are
		// relative to a 320 px base, e.g. 100 on a 720x1280 display gives 100 * 720 / 320 = 225;
		// multiplying before dividing keeps integer precision.
		displayWidth = displayWidth > displayHeight ? displayHeight : displayWidth;
		int newWidth = (width * displayWidth) / 320;
		return newWidth;
	}
	
	
    /**
     * Get the scale ratio for the given offset, halving the size for each step away from zero
     * in either direction
     * @param offset The ratio to be scaled by
     * @return The float value of the size ratio scale requested
     */
    public static float getScale(int offset) {
    	// Offset 0 gives 1, 1 or -1 gives 0.5, 3 or -3 gives 0.125.
    	float ratio = 1 / (float)Math.pow(2, Math.abs(offset));
    	ratio = Math.max(0, ratio);
    	return ratio;
    }

	
	/**
	 * Find out how bright an int color is
	 */
	public static int getBrightness(int c) {
		// The weights sum to 1.0, so the result stays in 0..255 and white gives 255. Alpha is
		// ignored.
		int brightness = (int)Math.sqrt(Color.red(c) * Color.red(c) * .241 +
				Color.green(c) * Color.green(c) * .691 +
				Color.blue(c) * Color.blue(c) * .068);
		return brightness;
	}
	
	/**
	 * Pick a reasonable text color, white or black, depending on the brightness of the global text color
	 * @return The color to overlay
	 */
	public static int getHighlightColor() {
		int color = ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
		// Colors brighter than 200 on that 0..255 scale get white, all others black.
		color = GraphicsHelper.getBrightness(color) > 200 ? Color.WHITE : Color.BLACK;
		return color;
	}
	
	
	/**
	 * Change the brightness of a color, uses HSV
	 * @param startColor The color to change
	 * @param change The value to increase or decrease the color by
	 * @return The new color
	 */
	public static int getHsvChange(int startColor, float change) {
		int R = Color.red(startColor);
		int G = Color.green(startColor);
		int B = Color.blue(startColor);
		int A = Color.alpha(startColor);
		float[] hsv = new float[3];
		Color.RGBToHSV(R, G, B, hsv);
		hsv[2] += change;
		// HSVToColor returns an opaque color, so the original alpha is reapplied afterwards.
		int preAlpha = Color.HSVToColor(hsv);
		return GraphicsHelper.changeAlpha(preAlpha, A);
	}
	
	
	public static float getDensity() {
		return metrics.density;
	}
	
	
	public static int getDPI() {
		return metrics.densityDpi;
	}
    
    
    static {
   		// Metrics are read once, when this class is first used, so getDensity, getDPI and the
   		// device-width scaling keep those values after rotation or display changes.
   		WindowManager winMgr = (WindowManager)App.get().getSystemService(Context.WINDOW_SERVICE);
	    winMgr.getDefaultDisplay().getMetrics(metrics);
	}


}
