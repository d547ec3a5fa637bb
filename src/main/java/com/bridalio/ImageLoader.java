package com.bridalio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread into ImageViews: from memory, from the file cache (cacheDir/livestream, which
 * the app's ImageAccess.clearLivestreamCache empties) or from the network. The image is set only while the view's
 * tag still is its url, as list rows are reused while their images load.
 */
public class ImageLoader {

	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(40);
	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "livestream");
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap cached = url == null ? null : memory.get(url);
		imageView.setImageBitmap(cached);
		if (cached != null || url == null) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				memory.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			File part = null;
			try {
				cacheDir.mkdirs();
				part = File.createTempFile("image", null, cacheDir);
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int length; (length = in.read(buffer)) != -1;) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
				part.renameTo(file);
			} catch (IOException e) {
				if (part != null) {
					part.delete();
				}
				Log.w("ImageLoader", "Could not load " + url + ": " + e);
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
