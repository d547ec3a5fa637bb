package com.obrenor.mobile.android.library.tmcheckout.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.category.CategoryImageHelper;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.tmcheckout.resource.AbstractCategoryResource;

/**
 * Custom ViewImage that will download and cache any images from a provided URL.
 * 
 * Images can only be changed programmatically using either: - {@link #setImageResourceRsid(int)} - which will only change
 * image to one stored in the resources {@literal R.*} - {@link #setImageBitmap(Bitmap, String)} - which will only change the
 * image according to the provided bitmap (e.g., from cache) - {@link #loadImage(String)} to fetch the provided url. This method
 * will automatically check the cache before fetching the image from the internet.
 * 
 * Default Image Use
 * 
 * By default the {@link WebImageView} uses the default image (specified in the constructor) when loadImage is called with an
 * empty url parameter. To avoid this and for the loadImage to fetch a default image use the {@link WebImageView#skipDefaultFetchingImage(boolean)} to skip.
 *
 */
public class WebImageView extends ImageView {
	/**
	 * A negative size means the view's own measured size is used instead.
	 */
	public static final int IMAGE_WIDTH_MATCH_PARENT = -1;
	public static final int IMAGE_HEIGTH_MATCH_PARENT = -1;

	private int width = IMAGE_WIDTH_MATCH_PARENT;
	private int height = IMAGE_HEIGTH_MATCH_PARENT;

	private ScaleType scaleType = ScaleType.CENTER_INSIDE;

	private boolean cacheImage = true;
	/**
	 * Records what the view currently shows: an image url, or a resource id as a string. An empty
	 * value means nothing is recorded, and the next load always applies.
	 */
	private String url = "";

	private int defaultImageRsid = -1;
	private boolean skipDefaultFetchingImage = false;

	public WebImageView(Context context) {
		super(context);
		defaultImageRsid = TmToolkitCheckout.getTmApp().getCategoryResource().getDefaultCategoryImageResourceId();
		setLayoutParam();
		resetUrl();
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImageRsid = TmToolkitCheckout.getTmApp().getCategoryResource().getDefaultCategoryImageResourceId();
		setLayoutParam();
		resetUrl();
	}
	
	
	public void skipDefaultFetchingImage(boolean bool)
	{
		skipDefaultFetchingImage = bool;
	}

	public void cacheImage(boolean bool) {
		cacheImage = bool;
	}

	public void setDefaultImageTo(int rsid) {
		defaultImageRsid = rsid;
	}

	private void setUrl(String u) {
		url = u;
	}

	private String getUrl() {
		if (url == null) {
			resetUrl();
		}
		return url;
	}

	private void resetUrl() {
		url = "";
	}

	public void setImageScaleType(ScaleType type) {
		scaleType = type;
	}

	private ScaleType getImageScaleType() {
		return scaleType;
	}

	/**
	 * The plain setters throw so that every image change goes through a method that records its
	 * url.
	 */
	@Override
	public void setImageResource(int resId) {
		throw new IllegalStateException("WebImageView.setImageResource(int resId) is replaced by WebImageView.setImageResource(int resId, String url)");
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		throw new IllegalStateException("WebImageView.setImageBitmap(int resId) is replaced by WebImageView.setImageBitmap(int resId, String url)");
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// The view must already have layout params, which it gets once added to a parent.
		ViewGroup.LayoutParams param = this.getLayoutParams();
		param.width = this.width;
		param.height = this.height;
		this.setLayoutParams(param);
	}

	public void setSize(ImageDimension dimension) {
		setSize(dimension.getWidth(), dimension.getHeight());
	}

	private int getImageHeight() {
		// getHeight() is 0 until the view has been laid out.
		return (height < 0) ? getHeight() : height;
	}
	
	private int getImageWidth() {
		return (width < 0) ? getWidth() : width;
	}

	/** Kick start the image fetch by trying to retrieve it from the memory cache. */
	private void fetchImage(String url) {
		if ( Utils.isEmpty(url) ) {
			setDefaultImage();
		} else {
			Bitmap bitmap;
			if (BitmapManager.INSTANCE.getBitmapFromMemoryCache(url) != null) {
				// retrieve from memory
				bitmap = BitmapManager.INSTANCE.getBitmapFromMemoryCache(url);
				setImageBitmap(bitmap, url);
				
			} else {
				// When offline, the network is skipped and only the file cache is tried.
				if (hasConnectivity()) {
					// Show the default image without recording its url, then load the real one asynchronously
					setDefaultImage(false);
					// loadBitmap records this view against the url and delivers the result later
					// on this thread.
					BitmapManager.INSTANCE.loadBitmap(url, this, getImageWidth(), getImageHeight(), cacheImage);
				} else {
					// Try retrieving from the file system and if we can't find
					// it, use the default image.
					bitmap = BitmapManager.INSTANCE.getBitmapFromFileCache(url);
					if (bitmap != null) {
						setImageBitmap(bitmap, url);
					} else {
						setDefaultImage();
					}
				}

			}
		}
	}

	public void loadImageOnly(String url) {
		if (!Utils.isEmpty(url)) {
			reset();
			fetchImage(url);
		}
	}

	public void loadImage(String url) {
		if ( Utils.isEmpty(url) ) {
			reset();
			setImageResourceRsid(defaultImageRsid);
		} else if (Utils.isEmpty(getUrl()) || !getUrl().equals(url)) {
			reset();
			fetchImage(url);
		}
	}

	public void loadImage(Artist artist) {
		if (artist != null && !Utils.isEmpty(artist.getImageUrl()) ) {
			if (Utils.isEmpty(getUrl()) || !getUrl().equals(artist.getImageUrl())) {
				reset();
				if (artist.hasCategoryImage()) {
					// Category image urls map to bundled resources instead of being downloaded.
					setImageResourceRsid(getCatgoryRsid(artist.getImageUrl()));
				} else if (artist.hasUrlImage()) {
					fetchImage(artist.getImageUrl());
				} else {
					setImageResourceRsid(defaultImageRsid);
				}
			}
		} else {
			reset();
			setImageResourceRsid(defaultImageRsid);
		}
	}

	public void loadImage(Event event) {
		if (event != null && !Utils.isEmpty(event.getImageURL())) {
			if (Utils.isEmpty(getUrl()) || !getUrl().equals(event.getImageURL())) {
				reset();
				if (event.hasCategoryImage()) {
					setImageResourceRsid(getCatgoryRsid(event.getImageURL()));
				} else if (CategoryImageHelper.isDefaultImageUrl(event.getImageURL())) {
					setImageResourceRsid(defaultImageRsid);
				} else if (event.hasUrlImage()) {
					fetchImage(event.getImageURL());
				} else {
					setImageResourceRsid(defaultImageRsid);
				}
			}
		} else {
			reset();
			setImageResourceRsid(defaultImageRsid);
		}
	}
	
	public int getCatgoryRsid(String url){
		int categoryId = CategoryImageHelper.getCategoryId(url);
		AbstractCategoryResource categoryResource = TmToolkitCheckout.getTmApp().getCategoryResource();
		return categoryResource.getCategoryImageRsid(categoryId);
	}

	public void setImageResourceRsid(int rsid) {
		setImageResourceRsid(rsid, true);
	}

	public void setImageResourceRsid(int categoryRsid, boolean setUrl) {
		// The resource id, as a string, serves as the url, so repeating a call with the same id
		// changes nothing.
		setImageResourceRsid(categoryRsid, String.valueOf(categoryRsid), setUrl);
	}
	
	public void setImageResourceRsid(int resId, String url, boolean setUrl) {
		String currentUrl = getUrl();
		// This skips the work when the same resource is already shown.
		if ( Utils.isEmpty(currentUrl) || !currentUrl.equals(url)) {
			if ( setUrl ) {
				setUrl(url);
			}
			Bitmap bm = ResourceImageManager.INSTANCE.getBitmap(resId, getContext());
			super.setImageBitmap(bm);
			setLayoutParam();
		}
	}

	public void setImageBitmap(Bitmap bitmap, String url) {
		String currentUrl = getUrl();

		// An empty url always applies. A url equal to the current one is skipped.
		if ( Utils.isEmpty(url) || !url.equals(currentUrl)) {
			setLayoutParam();
			setUrl(url);
			super.setImageBitmap(bitmap);
		}
	}

	private void setLayoutParam() {
		super.setPadding(0, 0, 0, 0);
		super.setAdjustViewBounds(true);
		super.setScaleType(getImageScaleType());
	}

	/** Clear locally retained information that holds what image is being displayed now, if any. */
	private void reset() {
		// Cancelling before clearing the url keeps a pending download from replacing whatever is
		// set next.
		cancelImageLoading();
		resetUrl();
	}

	/** Method for setting the ImageView to a default image. This method will just apply the default image if the
	 * view is not already showing it.
	 */
	public void setDefaultImage() {
		setDefaultImage(true);
	}

	public void setDefaultImage(boolean setUrl) {
		if (!skipDefaultFetchingImage){
			// With setUrl false the recorded url stays empty, so a repeat loadImage for the same
			// url still fetches while the default shows. skipDefaultFetchingImage suppresses the
			// default image entirely.
			setImageResourceRsid(defaultImageRsid, setUrl);
		}
	}

	public boolean isImageCached(String eventImageUrl) {
		return BitmapManager.INSTANCE.isImageMemoryCached(eventImageUrl);
	}

	private boolean hasConnectivity() {
		return TmToolkitCheckout.isConnected();
	}

	private void cancelImageLoading() {
		BitmapManager.INSTANCE.cancelImageLoading(this);
	}

	public void clearImage() {
		reset();
		super.setImageDrawable(null);
	}

	public void clearToDefaultImage() {
		reset();
		Bitmap bm = ResourceImageManager.INSTANCE.getBitmap(defaultImageRsid, getContext());
		super.setImageBitmap(bm);
	}

	public void clearToDefaultCategoryImage(Event event) {
		reset();
		// -1 is used when the event has no category image.
		int parentId = -1;
		if(event != null && event.hasCategoryImage()){
			parentId = CategoryImageHelper.getCategoryId(event.getImageURL());
		}	
		Bitmap bm = ResourceImageManager.INSTANCE.getCategoryBitmap(parentId,
				getContext());
		super.setImageBitmap(bm);
	}
	
	/**
	 * Resembles {@link #loadImage(Event)} but only cares to use already existing bitmaps.
	 * Does not spawn thread to fetch image from web
	 */
	public void loadImageLite(Event event) {
		// Neither records a url nor cancels pending loads, so an earlier queued download can still
		// replace this image.
		Bitmap bm = null;
		if ( event == null ) {
			bm = ResourceImageManager.INSTANCE.getBitmap(defaultImageRsid, getContext());
			super.setImageBitmap(bm);
		}
		else {
			if(event.hasUrlImage()){
				bm = BitmapManager.INSTANCE.getBitmapFromMemoryCache(event.getImageURL());
			} else if ( event != null && event.hasCategoryImage()) {
				int parentId = CategoryImageHelper.getCategoryId(event.getImageURL());
				bm = ResourceImageManager.INSTANCE.getCategoryBitmap(parentId, getContext());
			}
			
			// Falls back to the default image when the memory cache misses or the event has
			// neither a url nor a category image.
			if ( bm == null ) {
				bm = ResourceImageManager.INSTANCE.getBitmap(defaultImageRsid, getContext());
			}
			super.setImageBitmap(bm);
		}
	}
}
