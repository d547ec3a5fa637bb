package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class Image access (retrieve and cacheing) 
 *
 */
public class ImageAccess {
	
	public static final String 	TAG = ImageAccess.class.getName();

	private static ImageAccess 	instance;
	
	/**
	 * This counter is shared by every getImage call on this instance. It is reset to 1 before the
	 * disk loop and again before the network loop.
	 */
	private volatile int 		attempts = 1;
	private int					maxAttempts = 2;
	
	/**
	 * Bound to the main looper, so completion runnables always run on the UI thread, whether or
	 * not the work was forked.
	 */
	private Handler 			handler = new Handler(Looper.getMainLooper());


	private ImageAccess(){}

	public static ImageAccess get(){
		if( instance == null )
			instance = new ImageAccess();
		return instance;
	}
	
	/**
	 * Forces a new instance, should be used with caution and only in specific
	 * cases where you prefer an instance that is used for synchronous calls
	 * @return instance of this manager
	 */
	public static ImageAccess newInstance(){
		return new ImageAccess();
	}
	
	/**
	 * Will retrieve an image for the given URL...
	 * First, will check if image has been saved on disk and load and return that.
	 * If not on disk, will attempt to retrieve from the network
	 * @param url
	 * @return
	 */
	public Bitmap getImage(String url){
		
		if( Utils.isEmpty(url) )
			return null;
		
		// This method blocks on disk and network I/O, so it must not be called on the main thread.
		attempts = 1;
		Bitmap bitmap = null;
		
		// writeFile, getImagePath and exists derive the same name from the url's hashCode, which
		// can be negative, e.g. "-1234". Changing it in one place breaks lookups in the others.
		String filename = String.valueOf( url.hashCode() );
		String basepath = App.get().getCacheDir().getAbsolutePath();
		String path 	= Strings.build( new String[]{basepath,"/",filename} );
		
		try {
			
			//Check if file already exists
			if( exists(url) ) {
				long started = System.currentTimeMillis();
				// With maxAttempts 2, there are up to two decodes from disk and then up to two
				// network fetches. If maxAttempts is below 1, neither loop runs and null is
				// returned.
				while( bitmap == null && attempts <= maxAttempts ){
					bitmap = BitmapFactory.decodeFile( path );
					attempts++;
				}
				Log.v(TAG, Strings.build(new String[]{"Transaction Duration (Disk-Image): ",String.valueOf(System.currentTimeMillis()-started), "ms", " -> ", url}));
			}
			
			attempts = 1;
			
			//If bitmap wasn't found on disk, attempt network...
			if( bitmap == null  &&  Utils.isNetworkUp() ){
				while( bitmap == null && attempts <= maxAttempts ){
					bitmap = retrieveFile(url);
					attempts++;
				}
			}
			
		} catch (OutOfMemoryError ex) {
			System.gc();
			Log.e(TAG, "OOM Exception getting image: " + url, ex );
		}
		
		return bitmap;
	}
	
	/**
	 * Will retrieve a collection of images and put them to disk.
	 * @param urls collection of URL's
	 * @param fork true to create a thread, false will run on the caller's thread
	 * @param imagesRetrieved runnable to execute once all images were retrieved
	 */
	public void put( List<String> urls, boolean fork, Runnable imagesRetrieved ){
		
		final AtomicInteger count = new AtomicInteger(0);
		final List<String> _urls  = urls;
		
		final Runnable imageRetrieved = new Runnable() {
			@Override
			public void run() {
				// The count reaches the list size exactly once, so imagesRetrieved is posted once.
				// Failed downloads still count as done.
				if( count.incrementAndGet() == _urls.size() )
					handler.post(imagesRetrieved);
			}
		};
		 
		// With an empty list, the final runnable is posted at once. Even when not forked,
		// completion runs later on the main thread, never inside this call.
		if( _urls.isEmpty() )
			handler.post(imagesRetrieved);
		
		for( final String url : _urls )
			put( url, fork, imageRetrieved );
	}
	
	/**
	 * Will retrieve an image and put it to disk.
	 * @param url the image url to retrieve
	 * @param fork true to create a thread, false will run on the caller's thread
	 * @param imageRetrieved additional runnable to execute along with the image
	 */
	public void put( final String url, boolean fork, final Runnable imageRetrieved  ){
		// When forked, each url gets its own thread, and the runnable is posted whether the
		// download succeeded or not.
		if( fork ){
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					retrieveFile(url);
					if( imageRetrieved != null )
						handler.post(imageRetrieved);
				}
			};
			
			final String threadName = Strings.build(new String[]{TAG, "->put() for url: ", url});
			
			Thread t = ThreadFactory.newThread(runnable, threadName);
			t.start();
			
		}else{
			retrieveFile(url);
			if( imageRetrieved != null )
				handler.post(imageRetrieved);
		}
	}
	
	/**
	 * Set the maximum attempts that can be made to retrieve the image
	 * either from disk or network...
	 * @param attempts
	 */
	public void setMaxAttempts(int attempts){
		this.maxAttempts = attempts;
	}
	
	private static Bitmap retrieveFile( String url ){
	    
	    if( Utils.isEmpty(url) )
            return null;
	    
		Bitmap bitmap = null;
		
		try {
			long started = System.currentTimeMillis();
			
			HttpClient httpClient = HttpClient.get();
			byte[] imgBytes = httpClient.getBinary(url);
			
			Log.v(TAG, Strings.build(new String[]{"Transaction Duration (Network-Image): ",String.valueOf(System.currentTimeMillis()-started), "ms", " -> ", url}));
			
			if( imgBytes == null ){
				return null;
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
			
			if (bitmap == null) 
			    return null;
			
			// The file is written before rotation, because rotation is given the path of the file
			// just written.
			String imageFilePath = writeFile(url, bitmap);
			return GraphicsHelper.rotateBitmapIfNeeded(bitmap, imageFilePath);
		}catch (OutOfMemoryError ex) {
			System.gc();
			Log.e(TAG, "OOM Exception retrieving image: " + url, ex);
		}catch (Exception e) {
			Log.e(TAG, "Exception retrieving image", e );
		}
		
		return null;
	}

	private static String writeFile(String url, Bitmap bitmap) {
		String filename = String.valueOf(url.hashCode());
		String basepath = App.get().getCacheDir().getAbsolutePath();
	    String fullPath = Strings.build( new String[]{basepath,"/",filename} );
		File bitmapFp    = new File( fullPath );
		
		try {
			FileOutputStream fOut = new FileOutputStream( bitmapFp );
			// PNG is lossless, so compress ignores the quality value 0.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
			fOut.close();
			
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		// The path is returned even if the write failed.
		return bitmapFp.getAbsolutePath();
	}
	
	/**
	 * Downloads the image to the cache if it isn't there yet and returns its path,
	 * or null if it couldn't be stored or decoded.
	 */
	public static String getImagePath( String imgUrl ){
		
		HttpClient httpClient = HttpClient.get();
		
		String fullPath = null;
		
		try {
			
			String filename = String.valueOf( imgUrl.hashCode() );
			String basepath = App.get().getCacheDir().getAbsolutePath();
			fullPath 		= Strings.build( new String[]{basepath,"/",filename} );
			File bitmapFp   = new File( fullPath );
			
			if( !bitmapFp.exists() ){
				URL it = new URL( imgUrl );
				
				Bitmap img = httpClient.getImageBitmap(it);
				
				if( img == null )
					return null;
				
				FileOutputStream fOut = new FileOutputStream( bitmapFp );
				boolean written = false;
				
				try {
					// If compress fails or throws, the stream is still closed and the partial file
					// is deleted, so a later exists() won't report a broken entry.
					written = img.compress(Bitmap.CompressFormat.PNG, 0, fOut);
				} finally {
					fOut.close();
					if( !written )
						bitmapFp.delete();
				}
				
				if( !written )
					fullPath = null;
				
			}else{
				
				// An existing file is decoded only to check it is readable. The bitmap is
				// discarded, and an unreadable file is left in place.
				Bitmap img = BitmapFactory.decodeFile( fullPath );
				
				if( img == null )
					fullPath = null;
			}
			
		}catch (Exception e) {
			Log.e(TAG, "", e);
			fullPath = null;
		}
		
		return fullPath;
	}
	
	/**
	 * The url must not be null, because its hashCode names the file.
	 */
	public static boolean exists(String url){
		String filename = String.valueOf( url.hashCode() );
		String basepath = App.get().getCacheDir().getAbsolutePath();
		String path 	= Strings.build( new String[]{basepath,"/",filename} );
		return ( new File(path) ).exists();
	}
	
	public static Bitmap getImageByPath( String path ){
    
    	return BitmapFactory.decodeFile( path );
    }

	
	public static void clearLivestreamCache(){
	    
	    String folderPath = App.get().getCacheDir() + "/livestream";
	    
	    File directory = new File( folderPath );
	    
	    // Files are deleted before the folder because File.delete fails on a non-empty directory.
	    if( directory.isDirectory() ){
	        
	        String[] children = directory.list();
	        
	        if( children != null  &&  children.length > 0 ){
	            for (String element : children){
	                File file = new File( folderPath + "/" + element );
	                file.delete();
	            }
	        }
	        directory.delete();
	    }
	}
	
	/**
	 * Only direct children are removed. Non-empty subdirectories survive, and then deleting the
	 * cache directory itself fails too.
	 */
	public static void clearCache(){
		
		String folderPath = App.get().getCacheDir().getAbsolutePath();
		
		File directory = new File(folderPath);
	
		if ( directory.isDirectory() ){
		
			String[] children = directory.list();
			
			if( children != null  &&  children.length > 0 ){
				for (String element : children){
					File file = new File( folderPath + "/" + element );
					file.delete();
				}
			}
			directory.delete();
		}
	}
}
