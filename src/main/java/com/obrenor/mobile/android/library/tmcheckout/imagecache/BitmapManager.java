package com.obrenor.mobile.android.library.tmcheckout.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obrenor.app.Utils;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronously loads images and provides in memory caching and filesystem caching in a single call.
 *
 * Generally intended to be used from an instance of the {@link WebImageView} since it can be tricky to handle image loading
 * and Views in Android.
 */
public enum BitmapManager {
	/**
	 * Enum singleton. The constructor runs checkFileCache on first use, so the checkout app
	 * context must be available then whenever external storage is not mounted.
	 */
	INSTANCE;
	private static final boolean DEBUG = false;

	private File fileCacheDir;
	/**
	 * Each view maps to the last url requested for it. A result is applied only while this entry
	 * still matches, so a reused view never shows an older image. Weak keys let discarded views
	 * drop out.
	 */
	private Map<WebImageView, String> imageViews;
	// bitmap to show a place holder image while the main image is being fetched.
	private Bitmap placeholder;

	private Logger logger;

	/**
	 * Only checkFileCache sets this, and only to true. It is never cleared afterwards.
	 */
	boolean fileCachePossible = false;

	BitmapManager() {
		imageViews = Collections.synchronizedMap(new WeakHashMap<WebImageView, String>());
		logger = LoggerFactory.getLogger(BitmapManager.class);

		// Make sure we can write to the file system.  If we can't, we won't write to
		// the file system later.
		checkFileCache();
	};

	/**
	 * Values are soft references, so an entry can remain after its bitmap is cleared. Readers must
	 * treat a null from get() as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * At most 20 fetches run at the same time.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(20);

	private void checkFileCache() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();

			fileCacheDir = new File(sdDir, "ticketmaster/imagecache");
		} else {
			fileCacheDir = TmToolkitCheckout.getInstance().getAppContext().getCacheDir();
		}

		if (!fileCacheDir.exists()) {
			fileCacheDir.mkdirs();
		}

		// mkdirs can fail, so file writes are enabled only if the directory actually exists
		// afterwards.
		if (fileCacheDir.exists()) {
			fileCachePossible = true;
		}
	}

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	/**
	 * Request for the bitmap to be downloaded from the given URL
	 * 
	 * @param url
	 *            the URL of the image to download
	 * @param imageView
	 *            the {@link WebImageView} to set the bitmap to once it is successfully download. If the image fails to
	 *            download, the default image is applied to this view.
	 */
	public void queueJob(final String url, final WebImageView imageView, final int width, final int height, final boolean cacheImage) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that called queueJob. A missing tag means the request was
				// cancelled or already answered, so the view is left untouched.
				String tag = imageViews.get(imageView);
				if (tag != null) {
					if (msg.obj != null) {
						fetchImageSucessful(url, (Bitmap) msg.obj, imageView);
					} else {
						fetchImageFailure(imageView, url);
					}
				}
			}
		};
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp;

				// retrieve the image from the file cache on the filesystem
				bmp = getBitmapFromFileCache(url);

				// A file cache hit is also promoted into the memory cache.
				if (bmp != null) {
					cache.put(url, new SoftReference<Bitmap>(bmp));
				} else {
					// Download bitmap from the url
					bmp = downloadBitmap(url);

					// bmp is null when the download failed. The stored reference then holds null,
					// which getBitmapFromMemoryCache reports as a miss.
					cache.put(url, new SoftReference<Bitmap>(bmp));

					if (cacheImage) {
						writeToFileCache(bmp, url);
					}
				}

				// A null obj tells the handler to show the default image.
				Message message = Message.obtain();
				message.obj = bmp;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Method for binding an {@link ImageView} to a web image retrieved from a provided Uri.
	 * 
	 * 
	 * @param url
	 *            the url of the image to bind to the ImageView
	 * @param imageView
	 *            the {@link ImageView} to bind to the image
	 */
	public void loadBitmap(String url, WebImageView imageView, int width, int height, boolean cacheImage) {
		// put this image in the master list of image mappings
		imageViews.put(imageView, url);

		// retrieve the image from the memory cache
		Bitmap bitmap = getBitmapFromMemoryCache(url);

		// If we already found it in the cache, set the image
		// and exit there's no reason to go retrieve it.
		if (bitmap != null) {
			fetchImageSucessful(url, bitmap, imageView);
		} else {
			// Otherwise go ahead and queue the image for download
			// and retrieval in the working threads.
			queueJob(url, imageView, width, height, cacheImage);
		}
	}

	/**
	 * Download the image located at the given URI
	 * 
	 * @param url
	 *            URL of the image to download
	 * @return the downloaded bitmap
	 */
	private Bitmap downloadBitmap(String url) {
		try {
			Bitmap bitmap = null;

			bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
			if (bitmap == null) {
				return null;
			}
			bitmap = Bitmap.createBitmap(bitmap);
			cache.put(url, new SoftReference<Bitmap>(bitmap));

			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void writeToFileCache(Bitmap bmp, String imageUrl) {
		// The directory may have disappeared since startup, for example when storage was removed,
		// so it is checked again before writing.
		if (!fileCacheDir.exists()) {
			checkFileCache();
		}
		// if we are otherwise unable to write to the file cache (no bitmap or
		// url) then don't.
		if (fileCachePossible && bmp != null && !Utils.isEmpty(imageUrl)) {
			// The file name is the url's hashCode, the same key getBitmapFromFileCache derives.
			// Two urls with equal hashes share one file, and the later write wins.
			String fileName = String.valueOf(imageUrl.hashCode());
			File f = new File(fileCacheDir, fileName);
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 100 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Gets the bitmap from the memory cache, if it exists.
	 * 
	 * @param url
	 *            the url/key to looup up in the memory cache
	 * @return null if the image for the url does not exist
	 */
	public Bitmap getBitmapFromMemoryCache(String url) {
		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			// retrieve from cache (may be null if the GC cleared it).

			SoftReference<Bitmap> bmRef = cache.get(url);
			// Also null when a failed download stored a null bitmap.
			bitmap = bmRef.get();
		}
		return bitmap;
	}

	/**
	 * Retrieve the image with the specified url from the file persistent cache on the file system, if it exists.
	 * 
	 * @param url
	 *            the url of the image to retrieve
	 * @return null if the image does not exist with that url.
	 */
	public Bitmap getBitmapFromFileCache(String url) {
		Bitmap bitmap = null;
		if (!Utils.isEmpty(url)) {
			String fileName = String.valueOf(url.hashCode());
			try {
				File f = new File(fileCacheDir, fileName);
				// A missing or unreadable file makes decodeFile return null rather than throw.
				bitmap = BitmapFactory.decodeFile(f.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public boolean isImageMemoryCached(String url) {
		Bitmap bitmap = getBitmapFromMemoryCache(url);
		return bitmap != null;
	}
	
	private void fetchImageSucessful(String url, Bitmap bitmap, WebImageView imageView){
		String tag = imageViews.get(imageView);
		// Removing the entry marks the request as answered, so any later result for this view is
		// dropped.
		if (!Utils.isEmpty(tag) && tag.equals(url)) {
			imageViews.remove(imageView);
			imageView.setImageBitmap(bitmap, url);
		}
	}
	
	private void fetchImageFailure(WebImageView imageView, String url){
		String tag = imageViews.get(imageView);
		if (!Utils.isEmpty(tag) && tag.equals(url)) {
			imageViews.remove(imageView);
			imageView.setDefaultImage();
		}
	}

	public void cancelImageLoading(WebImageView imageView) {
		if (imageView != null) {
			// Once the entry is gone, a pending result for this view is ignored by the handler.
			imageViews.remove(imageView);
		}

	}

}
