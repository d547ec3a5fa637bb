package com.zalralor.helpers;

import android.graphics.Point;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UrlUtils {
    public static final String TAG = UrlUtils.class.getName();
    public static final Point BANNER_SIZE_LIMIT = new Point(640, 480);
    public static final Point DEFAULT_SIZE_LIMIT = new Point(200, 200);
    public static final Point DEFAULT_SIZE_LIMIT_LARGE = new Point(640, 640);
    /**
     * Both blank URLs are excluded by isMoroImageUrl, so no rewriting method here ever alters
     * them.
     */
    public static final String BLANK_IMAGE_URL = "http://cdn.images.example/i/1-1/ca/aHR0cDovL21vYmlsZXJvYWRpZS5jb20vaW1nLzF4MS5wbmc,";
	public static final String BLANK_IMAGE_ENCODED_URL = "http://cdn.images.example/i/1-1/ca/aHR0cDovL2Nkbi5tYmxyZC5jb20vaS8xLTEvY2EvYUhSMGNEb3ZMMjF2WW1sc1pYSnZZV1JwWlM1amIyMHZhVzFuTHpGNE1TNXdibWMs";

	/**
	 * Caps the image size to the max dimensions, while maintaining the images original aspect ratio.
	 * <br/>
	 * Assumes the dimensions ("W-H") are the second path segment of the image url
	 * and the scale type is the third.
	 */
	public static String capSize(String originalUrl, int maxX, int maxY) {
		// Uses "spng" as the scale type written into the capped URL.
		return capSize(originalUrl, maxX, maxY, "spng");
	}
	
	/**
	 * Caps the image size to the max dimensions, while maintaining the images original aspect ratio.
	 * <br/>
	 * Assumes the dimensions ("W-H") are the second path segment of the image url
	 * and the scale type is the third.
	 */
	public static String capSize(String originalUrl, int maxX, int maxY, String scaleType) {
		String newUrl = originalUrl;
		if(isMoroImageUrl(newUrl)) {
			String origUrl = new String(newUrl);	
			StringBuffer finalUrl = new StringBuffer();
			try {
				String[] parts = origUrl.split("/");
				String[] imgSize = parts[4].split("-");
				BigDecimal imgW = new BigDecimal(imgSize[0]);
				BigDecimal imgH = new BigDecimal(imgSize[1]);
				// Stays null when the image already fits both limits, in which case the URL is
				// returned as is.
				BigDecimal percentWillCrop = null;
				
				BigDecimal sizeLimitH = new BigDecimal(maxY);
				BigDecimal sizeLimitW = new BigDecimal(maxX);
				
				// Each over-limit side gets the fraction it must shrink by, rounded to three
				// places; the larger fraction wins so both sides end up inside the limits.
				if(imgH.compareTo(sizeLimitH) == 1) {
					percentWillCrop = (imgH.subtract(sizeLimitH)).divide(imgH, 3, RoundingMode.HALF_UP);
				}
				if(imgW.compareTo(sizeLimitW) == 1) {
					BigDecimal percentW = (imgW.subtract(sizeLimitW)).divide(imgW, 3, RoundingMode.HALF_UP);
					if(percentWillCrop == null || percentW.compareTo(percentWillCrop) == 1) {
						percentWillCrop = percentW;
					}
				}

				if(percentWillCrop != null) {
					// Applying one fraction to both sides keeps the aspect ratio. Example:
					// 1000-500 with a 200x200 limit gives height 0.600 and width 0.800, so 0.800
					// is used and the size becomes 200-100.
					imgW = imgW.subtract(imgW.multiply(percentWillCrop).setScale(0, RoundingMode.HALF_UP));
					imgH = imgH.subtract(imgH.multiply(percentWillCrop).setScale(0, RoundingMode.HALF_UP));
					// Index 1 is the empty piece between the two slashes after the scheme; keeping
					// it empty preserves "//" when the pieces are rejoined.
					parts[1] = "";
					parts[4] = String.valueOf(imgW) + "-" + String.valueOf(imgH);
					parts[5] = scaleType;
					// Joins the pieces with "/" between them, with no separator before the first
					// piece.
					int i=0;
					for(String part : parts) {
						if(i>0) {
							finalUrl.append("/");
						}
						finalUrl.append(part);
						i++;
					}
					newUrl = finalUrl.toString();
				}
			} catch (Exception e) {
				Log.e(TAG, "failed to cap size for URL: " + origUrl, e);
			} 
		}
		return newUrl;		
	}
	
	/**
	 * Changes the scale type of the image url.
	 * <br/>
	 * Assumes the dimensions ("W-H") are the second path segment of the image url
	 * and the scale type is the third.
	 */
	public static String changeScaleType(String originalUrl, String newScaleType) {
		String newUrl = originalUrl;
		if(isMoroImageUrl(newUrl)) {
			String origUrl = new String(newUrl);	
			StringBuffer finalUrl = new StringBuffer();
			try {
				String[] parts = origUrl.split("/");
				String[] imgSize = parts[4].split("-");
				// Re-emits the first two numbers of the size piece, so any extra "-"-separated
				// parts after them are dropped.
				parts[1] = "";
				parts[4] = imgSize[0] + "-" + imgSize[1];
				parts[5] = newScaleType;
				int i=0;
				for(String part : parts) {
					if(i>0) {
						finalUrl.append("/");
					}
					finalUrl.append(part);
					i++;
				}
				Log.v(TAG, "Image Url Old: " + newUrl);
				newUrl = finalUrl.toString();
				Log.v(TAG, "Image Url New: " + newUrl);
				
			} catch (Exception e) {
				Log.e(TAG, "failed to change scale type for URL: " + origUrl, e);
			} 
		}
		return newUrl;		
	}
	
	
	/**
	 * Changes the image size to the designated dimensions.
	 * <br/>
	 * Assumes the dimensions ("W-H") are the second path segment of the image url.
	 */
	public static String changeDimensions(String originalUrl, int width, int height) {
		String newUrl = originalUrl;
		if(isMoroImageUrl(newUrl)) {
			String origUrl = new String(newUrl);	
			try {
				StringBuffer finalUrl = new StringBuffer();
				String[] parts = origUrl.split("/");
				// Only the size piece changes here; the scale type after it is kept.
				parts[1] = "";
				parts[4] = String.valueOf(width) + "-" + String.valueOf(height);
				int i=0;
				for(String part : parts) {
					if(i>0) {
						finalUrl.append("/");
					}
					finalUrl.append(part);
					i++;
				}
				Log.v(TAG, "Image Url Old: " + newUrl);
				newUrl = finalUrl.toString();
				Log.v(TAG, "Image Url New: " + newUrl);
			} catch (Exception e) {
				Log.e(TAG, "failed to change scale type for URL: " + origUrl, e);
			}
		}
		return newUrl;		
	}

	
	/**
	 * Fits the URL's stated size into w by h via calculateMaxFit, then forces the "spng" scale
	 * type; a URL without readable dimensions is returned unchanged.
	 */
	public static String maxFitToSize(String url, int w, int h) {
		String newUrl = url;
		Point imgSize = getImageDimensions(url);
		if(imgSize != null) {
			Point fitInSize = calculateMaxFit(imgSize.x, imgSize.y, w, h);
			newUrl = changeDimensions(newUrl, fitInSize.x, fitInSize.y);
			newUrl = changeScaleType(newUrl, "spng");
		}
		return newUrl;
	}
	
	/**
	 * Returns the largest size with the original aspect ratio that fills the box along one side;
	 * it scales up as well as down, e.g. 100x50 into 200x200 gives 200x100. origW, origH and
	 * sizeToFitInH must be nonzero, or BigDecimal.divide throws ArithmeticException.
	 */
	public static Point calculateMaxFit(int origW, int origH, int sizeToFitInW, int sizeToFitInH) {
		BigDecimal bd_origW = new BigDecimal(origW);
		BigDecimal bd_origH = new BigDecimal(origH);
		BigDecimal bd_sizeToFitInW = new BigDecimal(sizeToFitInW);
		BigDecimal bd_sizeToFitInH = new BigDecimal(sizeToFitInH);
				
		final BigDecimal origAspectRatio = bd_origW.divide(bd_origH, 4, BigDecimal.ROUND_HALF_UP);
		final BigDecimal fitInAspectRatio = bd_sizeToFitInW.divide(bd_sizeToFitInH, 4, BigDecimal.ROUND_HALF_UP);
		final BigDecimal scale  = new BigDecimal(1);
		final Point imgSize = new Point(sizeToFitInW, sizeToFitInH);
		

		// A box relatively wider than the image makes height the limiting side. Example: 600x800
		// (ratio 0.7500) into 200x200 (1.0000) scales by 200/800 = 0.2500, so width becomes 150
		// and the result is 150x200.
		if(fitInAspectRatio.compareTo(origAspectRatio) == 1) {
			final BigDecimal scaledDown =bd_sizeToFitInH.divide(bd_origH, 4, BigDecimal.ROUND_HALF_UP); 
			bd_origW  = new BigDecimal(origW);
			imgSize.x = (int)Math.floor(bd_origW.multiply(scaledDown).doubleValue());
		} else {// use width ratio to determine scale size
			// Otherwise width limits: 800x600 into 200x200 scales by 0.2500, flooring height to
			// 150, giving 200x150.
			bd_origH  = new BigDecimal(origH);
			final BigDecimal scaleDownFactor = bd_sizeToFitInW.divide(bd_origW, 4, BigDecimal.ROUND_HALF_UP);
			imgSize.y = (int)Math.floor(bd_origH.multiply(scaleDownFactor).doubleValue());
		}

		return imgSize;
	}
	
	/**
	 * Returns null when the URL fails isMoroImageUrl, the size piece has no "-", or either number
	 * fails to parse as an int.
	 */
	public static Point getImageDimensions(String url) {
		Point pt = null;
		if(isMoroImageUrl(url)) {
			try {
				String parts[] = url.split("/");
				String imgSize[] = parts[4].split("-");
				if(imgSize.length > 1) {
					pt = new Point(Integer.valueOf(imgSize[0]), Integer.valueOf(imgSize[1]));
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		return pt;
	}
	
	/**
	 * Build url using moroapp request format.
	 */
	public static String buildMoroUrl(String controller, String categoryId, String id, String dataType) {
		String url = Strings.build("moro://", controller);
		// The first non-empty parameter is introduced with "?" and each later one with "&", so
		// empty arguments leave no stray separators.
		String nextParam = "?";
		if(!Utils.isEmpty(categoryId)) {						
			url = Strings.build(url, nextParam, "category_id=", categoryId);
			nextParam = "&";
		}
		if(!Utils.isEmpty(id)) {				
			url = Strings.build(url, nextParam, "id=", id);
			nextParam = "&";
		}		
		
		if(!Utils.isEmpty(dataType)) {				
			url = Strings.build(url, nextParam, "data_type=", dataType);
		}
		return url;
	}
	
	
	/**
	 * Scales the dimensions of the image url by the given factor.
	 * <br/>
	 * Expects the dimensions ("W-H") as the second path segment of the image url
	 * and the scale type as the third.
	 */
	public static String scalePercent(String url, float scalePercent) {
		String origUrl = url;
		if(!isMoroImageUrl(url)) {
			return url;
		}
		try {
			String parts[] = url.split("/");
			
			Point imgSize = getImageDimensions(url);
			if(imgSize != null) {
				// Casting to int truncates: 401-301 at 0.5 becomes 200-150. The scale type is
				// forced to "spng".
				final double dWidth = (imgSize.x * scalePercent);
				final double dHeight = (imgSize.y * scalePercent);
				parts[1] = "";
				parts[4] = Strings.build(String.valueOf((int)dWidth), "-", String.valueOf((int)dHeight));
				parts[5] = "spng";
				int i = 0;
				StringBuffer finalUrl = new StringBuffer();
				for(String part:parts) {					
					if(i > 0) {
						finalUrl.append("/");
					}
					finalUrl.append(part);
					i++;
				}
				
				url= finalUrl.toString();
			}

		} catch (Exception e) {
			Log.e(TAG, "Failed to scale image URL: " + url, e);
			url = origUrl;
		}
		
		return url;
	}
	
	/**
	 * Sizes the image to a fraction of the device's width and height, ignoring the image's own
	 * ratio; a URL that fails isMoroImageUrl comes back unchanged because both called methods
	 * check it.
	 */
	public static String scalePercentDeviceSize(String imgUrl, float percentOfScreen1to1) {
		final double newWidth = (Utils.getDeviceWidth() * percentOfScreen1to1);
		final double newHeight = (Utils.getDeviceHeight() * percentOfScreen1to1);
		imgUrl = changeDimensions(imgUrl, (int)newWidth, (int)newHeight);
		imgUrl = changeScaleType(imgUrl, "spng");
		return imgUrl;
	}
	
	
	/**
	 * Checks that the url is on an "mblrd" host and has numeric dimensions ("W-H")
	 * as its second path segment. The blank image urls never count.
	 */
	public static boolean isMoroImageUrl(String url) {
		boolean isMoroImgUrl = false;
		// Empty input and the two blank URLs skip the checks and yield false without logging.
		if(!Utils.isEmpty(url) && 
		  !url.equalsIgnoreCase(BLANK_IMAGE_URL) &&
		  !url.equalsIgnoreCase(BLANK_IMAGE_ENCODED_URL) ) {
			String parts[] = url.split("/");
			boolean isValidDomain = false;
			boolean isValidDimensions = false;
			// Requiring more than four pieces guarantees parts[4] exists; dashes are removed
			// before the numeric check, so "1234" with no dash also passes.
			if(parts.length > 4) {
				isValidDomain = parts[2].contains("mblrd");
				isValidDimensions = Utils.isNumeric(parts[4].replace("-", ""));
			}
			isMoroImgUrl = (isValidDomain && isValidDimensions);
			if(!isMoroImgUrl) {
	 			Log.v(TAG, "Image URL not in MoRo format: " + url);
			}
		}
		return isMoroImgUrl;
	}
	
	/**
	 * Minimal wrapper for checking url contains 'moro://'.
	 */
	public static boolean isMoroUrl(String url) {
		return (!Utils.isEmpty(url) && url.contains("moro://"));
	}
	
	/**
	 * Checks if the url is for google maps.
	 */
	public static boolean isMapUrl(String url) {
		return (!Utils.isEmpty(url) && url.contains("maps.google.com"));
	}
	
	/**
	 * Checks if the url is for the play store.
	 */
	public static boolean isPlayStoreUrl(String url) {
		return (!Utils.isEmpty(url) && (url.contains("market://") || url.contains("play.google.com")));
	}
	
	/**
	 * Replaces the size with the device width and height, converted through Utils.dips on
	 * pre-Honeycomb versions, and sets the scale type to "swpng".
	 */
	public static String changeWidthScaledBackground(String photoUrl) {
		if(isMoroImageUrl(photoUrl)) {
			try {				
				String parts[] = photoUrl.split("/");
				String dimensions[] = parts[4].split("-");
				parts[5] = "swpng";
				
				int keepDeviceWidth = Utils.getDeviceWidth();	
				int keepDeviceHeight = Utils.getDeviceHeight();

				if(Versions.preHoneycomb()) {
					keepDeviceWidth = Utils.dips(keepDeviceWidth);
					keepDeviceHeight = Utils.dips(keepDeviceHeight);
				}

				parts[4] = Strings.build(String.valueOf(keepDeviceWidth), "-", String.valueOf(keepDeviceHeight));
				StringBuffer newPhotoUrl = new StringBuffer();	
				int i=0;
				parts[1] = "";
				for(String part:parts) {
					if(i>0) {
						newPhotoUrl.append("/");
					}
					newPhotoUrl.append(part);
					i++;
				}
				photoUrl = newPhotoUrl.toString();
			} catch (Exception e) {
				Log.e(TAG, "Failed to manipulate grid background URL: " + photoUrl, e);
			} 
		}
		return photoUrl;
	}
	
	/**
	 * Fits the image's shorter-over-longer proportion to the device width, reducing it to the
	 * device height if it would exceed it, and writes the result with "swpng".
	 */
	public static String changeWidthScaledPhotocard(String photoUrl) {
		if(isMoroImageUrl(photoUrl)) {
			try {				
				String parts[] = photoUrl.split("/");
				String dimensions[] = parts[4].split("-");
				parts[5] = "swpng";
				boolean swapped = false;
				int img1 = Integer.parseInt(dimensions[0]);
				int img2 = Integer.parseInt(dimensions[1]);
				int keepWidth = img1;
				int keepHeight = img2;
				// Orders the pair so keepWidth is the shorter side; swapped records that the
				// original was landscape so the output order can be restored.
				if(img1 > img2) {
					keepWidth = img2;
					keepHeight = img1;
					swapped = true;
				}
				final int deviceHeight = Utils.getDeviceHeight();
				final int deviceWidth = Utils.getDeviceWidth();

				int keepDeviceWidth = deviceWidth;	
				// Integer division truncates. Example: 600-800 on a 1080x1920 device gives
				// 1080*800/600 = 1440, below 1920, so 1080-1440 is kept.
				int keepDeviceHeight = (keepDeviceWidth * keepHeight) / keepWidth;
				
				if(keepDeviceHeight > deviceHeight) {
					keepDeviceHeight = deviceHeight;
					keepDeviceWidth = (keepDeviceHeight * keepWidth) / keepHeight;
				}

				// force height for landscape
				if(swapped) {
					// A landscape 800-600 computes the same 1080x1440 but is written as 1440-1080,
					// restoring its original orientation.
					parts[4] = Strings.build(String.valueOf(keepDeviceHeight), "-", String.valueOf(keepDeviceWidth));
				} else {
					parts[4] = Strings.build(String.valueOf(keepDeviceWidth), "-", String.valueOf(keepDeviceHeight));
				}
				StringBuffer newPhotoUrl = new StringBuffer();
				parts[1] = "";

				int i=0;
				for(String part:parts) {
					if(i>0) {
						newPhotoUrl.append("/");
					}
					newPhotoUrl.append(part);
					i++;
				}
				Log.v(TAG, "Orig (Backgrounds.GRID): " + photoUrl);
				Log.v(TAG, "New (Backgrounds.GRID): " + newPhotoUrl.toString());
				photoUrl = newPhotoUrl.toString();
			} catch (Exception e) {
				Log.e(TAG, "Failed to manipulate grid background URL: " + photoUrl, e);
			} 
		}
		return photoUrl;
	}
}
