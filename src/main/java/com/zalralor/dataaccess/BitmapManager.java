/*
 * Loads images into views on a fixed pool of six worker threads and caches them by URL, in a
 * soft-reference map or a strong map chosen per request. loadBitmap applies a cache hit at once;
 * on a miss it records which URL the view now wants and queueJob submits a fetch. The worker gets
 * the image through ImageAccess, scales, rounds, reflects, runs preCacheRunnable and caches it,
 * then sends it in a Message to a Handler made on the calling thread. That handler applies the
 * bitmap only if the view still wants that URL, and records failures so they can be skipped when
 * retries are off.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class BitmapManager implements ThreadFactory {
  
	public static final String TAG = BitmapManager.class.getName();
	
	private final static String SOFT = "soft", STRONG = "strong";
	
	private ExecutorService pool;	
	
	private Map<String, SoftReference<Bitmap>> softCache;	
	
	private Map<String, Bitmap> strongCache;
	
	/**
	 * Last URL requested for each view; weak keys let discarded views drop out. Results whose URL
	 * no longer matches are ignored, so a reused view doesn't show an older image.
	 */
	private volatile Map<View, String> views = Collections.synchronizedMap(
    new WeakHashMap<View, String>());	
	
	/**
	 * Tracks queued jobs for bounding and cancellation; jobs with setImageEagerly, or any job when
	 * queueRestriction is 0 or less, are not added.
	 */
	private volatile LinkedList<Parameters> queue = new LinkedList<Parameters>();
	
	/**
	 * URLs whose fetch returned no bitmap; consulted only when allowRetries is false.
	 */
	private volatile Set<String> failedUrls = new HashSet<String>();
	
	/**
	 * With 10, the queue can hold 11 jobs: at 11 the next job first cancels the oldest, then is
	 * appended.
	 */
	private int queueRestriction = 10;
	
	/**
	 * threadNum counts threads created so each gets a distinct name.
	 */
	private int threadCount = 6, threadNum = 1;
	private String threadPoolName;
	
	/**
	 * Worker sleep before each fetch, set by testLoadBitmap and cleared by stopTesting.
	 */
	private int testLatencyMillisecs = 0;
	
	private boolean allowRetries = true;
	
	
	public BitmapManager(String threadPoolName) {
		this.threadPoolName = threadPoolName;
		init();
	}

	private void init(){

		softCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());		
		strongCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		pool = Executors.newFixedThreadPool(threadCount, this); 
	}

	@Override
	public Thread newThread(Runnable r) {
		// Names threads like "BitmapManager [SimpleCoverFlowAdapter #1]", pairing the pool name
		// with a running number.
		return com.zalralor.helpers.ThreadFactory.newThread(r, Strings.build(getClass().getSimpleName(), " [", threadPoolName, " #", String.valueOf(threadNum++), "]"));
  }
	
	
	public void destroy(){
		Log.i(TAG, Strings.build("BitmapManager being destroyed: ",
				threadPoolName));
		// Interrupts running fetches; later cache misses are rejected by the pool and only logged
		// in queueJob.
		pool.shutdownNow();
		softCache.clear();
		strongCache.clear();
		queue.clear();
		views.clear();		
	}
	
	public void shutdownWhenFinished(){
		Log.i(TAG, Strings.build("BitmapManager received request to shut down after completion: ",
				threadPoolName));
		// Already-submitted fetches still finish, but new submissions are rejected.
		pool.shutdown();
	}
	
	
	public void cancelAllTasks() {
		Log.i(TAG, Strings.build("BitmapManager received request to cancel all tasks, count=",
				String.valueOf(queue.size()), ": ", threadPoolName));
		// Only queued jobs are cancelled; eager jobs are never in the queue. cancel(true)
		// interrupts a fetch that is already running.
		for (Parameters params : queue)
			params.task.cancel(true);
		
		queue.clear();		
	}
	
	
  private Bitmap getSoftBitmap(String url) {
    // Null both when the URL was never cached and when the collector has cleared its bitmap.
    return (softCache.containsKey(url) ? softCache.get(url).get() : null);
  }
  
  private Bitmap getStrongBitmap(String url) {
  	return strongCache.get(url);
  }
  
  public void setAllowRetries(boolean allowRetries) {
		this.allowRetries = allowRetries;
	}

  public void setQueueRestriction(int queueRestriction) {
  	// Values of 0 or less turn off queue tracking, so jobs are neither bounded nor cancellable.
  	if (queueRestriction > 15)
  		throw new RuntimeException("BitmapManager's queue restriction cannot be greater than 15");
  	
		this.queueRestriction = queueRestriction;
	}
  
  

	/**
	 * Call on a thread with a Looper, normally the UI thread: a miss builds a Handler there, and
	 * imageFinished runs on it.
	 */
	public void loadBitmap(final Parameters params) {
  	Bitmap bitmap = null;
  	String strStr = "";  	
  	if (params.strongReference) {
    	bitmap = getStrongBitmap(params.url);
    	strStr = STRONG;
    }
    else {
    	bitmap = getSoftBitmap(params.url);
    	strStr = SOFT;
    }  	
    
    if (bitmap != null) {
    	// Updating the mapping on a hit too means any pending fetch for an older URL on this view
    	// is discarded.
    	views.put(params.view, params.url);
    	Log.v(TAG, String.format("Bitmap loaded from %s cache: ", strStr) + params.url);
      params.success = true;
      params.bitmap = bitmap;
    	updateView(params);
    }    
    else if (allowRetries || !failedUrls.contains(params.url)) {
	    views.put(params.view, params.url);
	    queueJob(params);
    }
  }
	
  
	
	private void queueJob(final Parameters params) {
		
		// keep the queue bounded: the oldest queued job is cancelled when it grows too large
		if (queueRestriction > 0 && !params.setImageEagerly) {
			
			if (queue.size() > queueRestriction) {
				Parameters first = queue.removeFirst();
				
				first.task.cancel(true);
			}
			queue.addLast(params);			
		}
		
		// A Handler made with no arguments binds to the current thread's Looper, so handleMessage
		// and updateView run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) { 
				queue.remove(params); // always remove the finished job	
				
				String tag = views.get(params.view);
				// Eager jobs apply whenever the view is still mapped; others apply only if the
				// view still wants this URL. Stale results are neither shown nor counted as
				// failures.
				if (tag != null && ((params.setImageEagerly) || 
						(!params.setImageEagerly && tag.equals(params.url)))) {
					params.success = message.obj != null;
					params.bitmap = (Bitmap) message.obj;		  

					updateView(params);	
					if (!params.success) {
						Log.e(TAG, Strings.build("failed on url: ", params.url));
						failedUrls.add(params.url);
						
					}					
				}
			}
		};
		
		Runnable imageFetch = new Runnable() {
			public void run() {
				
				if (testLatencyMillisecs > 0)
					Utils.sleep(testLatencyMillisecs);
				Bitmap bm = null;
				if (params.strongReference)
					bm = retrieveBitmapCacheStrong(params);
				else  
					bm = retrieveBitmapCacheSoft(params);

				// The handler reads only the bitmap in obj; the 5 or 0 code is not checked.
				Message msg = Message.obtain(handler, bm == null ? 5 : 0, bm);
				
		    msg.sendToTarget();				
			}
		};
		try {
			// The Future is kept so the queue bound and cancelAllTasks can cancel this job.
			Future<?> task = pool.submit(imageFetch);
			params.task = task;			
		}
		catch (RejectedExecutionException rex) {
			Log.e(TAG, "", rex);
		}
	}

	
	private void updateView(Parameters params) {		

		// A null bitmap skips drawing but still runs the visibility step and imageFinished, so
		// callers hear about failures too.
		if (params.bitmap != null && App.get() != null) {
			// a recycled bitmap can't be shown; mark the load as unsuccessful
			if (params.bitmap.isRecycled()) {
				params.success = false;
			}
			else {
				if (params.view instanceof ImageView) {
					if (params.scaleType != null)
						((ImageView) params.view).setScaleType(params.scaleType);
					((ImageView) params.view).setImageBitmap(params.bitmap);					
				}
				else{
					params.view.setBackgroundDrawable(new BitmapDrawable(App.get().getResources(), params.bitmap));
				}				
			}
		}
		if (params.ensureVisibility && !params.view.isShown())
			params.view.setVisibility(View.VISIBLE);
		if (params.imageFinished != null)
			params.imageFinished.run();
		
		// Eager jobs drop the mapping once done, so another eager result still pending for this
		// view is dropped.
		if (params.setImageEagerly)
			views.remove(params.view);
	}
	
	/**
	 * For use with artificial latency
	 * @param params
	 * @param latencyMillisecs
	 */
	public void testLoadBitmap(Parameters params, int latencyMillisecs) {
		testLatencyMillisecs = latencyMillisecs;
		loadBitmap(params);
	}
	
	public void stopTesting() {
		testLatencyMillisecs = 0;
	}
	

	private Bitmap retrieveBitmapCacheSoft(Parameters params) {
		
		ImageAccess images = ImageAccess.get();		
		try {
	  	// Fade-in stays requested only when ImageAccess.exists reports false for the URL.
	  	params.fadeImageIn = params.fadeImageIn ? !ImageAccess.exists(params.url) : false;
	  					
			Bitmap temp = new SoftReference<Bitmap>(images.getImage(params.url)).get();	

			if (temp == null)
				return null;
			
			SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(temp);			
			
			// The default size (-1, -1) skips scaling. With keepWidthAspectRatio, size.y is
			// ignored: width 100 on a 400x300 image gives factor 0.25 and height 75.
			if (params.size.x > 0 && params.size.y > 0) {
		
				int scaledHeight = params.size.y;
				
				if (params.keepWidthAspectRatio) {
					float factor = (float)params.size.x / (float)bitmap.get().getWidth();
					scaledHeight = (int)(factor * (float)bitmap.get().getHeight());				
				}
				
				
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap.get(), params.size.x, scaledHeight, true);
			
				// createScaledBitmap returns the source itself when no resize was needed
				if (bitmap.get() != scaled)
					bitmap.get().recycle();
				
				bitmap = new SoftReference<Bitmap>(scaled);				
			}
			
			if (params.roundedCorner != null)
				bitmap = new SoftReference<Bitmap>(roundCorners(params, bitmap.get()));			
			
			if (params.reflectionPercentage != null)
				bitmap = new SoftReference<Bitmap>(applyReflection(params, bitmap.get()));
			
			// preCacheRunnable sees params.bitmap and may replace it; whatever it leaves is what
			// gets cached.
			params.bitmap = bitmap.get();
			if (params.preCacheRunnable != null)
				params.preCacheRunnable.run();
			
			softCache.put(params.url, new SoftReference<Bitmap>(params.bitmap));
		}
		catch (NullPointerException npe) {
			Log.e(TAG, "BitmapManager NPE possibly from SoftReference", npe);
		}
	
		Log.v(TAG, Strings.build("Bitmap put into soft cache: ", params.url));
		// Reads back from the cache, so the result can be null if the soft reference was already
		// cleared.
		return softCache.get(params.url).get();
	}	
	
	private Bitmap retrieveBitmapCacheStrong(Parameters params) {
  	params.fadeImageIn = params.fadeImageIn ? !ImageAccess.exists(params.url) : false;
				
		ImageAccess images = ImageAccess.get();
		Bitmap temp = images.getImage(params.url);	
		
		if (temp == null)
			return null;
		
		Bitmap bitmap = temp;
		
		
		if (params.size.x > 0 && params.size.y > 0) {
		
			int scaledHeight = params.size.y;
			
			if (params.keepWidthAspectRatio) {
				float factor = (float)params.size.x / (float)bitmap.getWidth();
				scaledHeight = (int)(factor * (float)bitmap.getHeight());				
			}
			
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, params.size.x, scaledHeight, true);
			
			// createScaledBitmap returns the source itself when no resize was needed
			if (bitmap != scaled)
				bitmap.recycle();
			
			bitmap = scaled;
		}
		
		if (bitmap == null)
			return null;
		
		
		if (params.roundedCorner != null)
			bitmap = roundCorners(params, bitmap);			
		
		if (params.reflectionPercentage != null)
			bitmap = applyReflection(params, bitmap);
		
		params.bitmap = bitmap;

		if (params.preCacheRunnable != null)
			params.preCacheRunnable.run();
		
		// Strong entries stay until destroy clears the map; nothing here evicts them.
		strongCache.put(params.url, params.bitmap);

		Log.v(TAG, Strings.build("Bitmap put into strong cache: ", params.url));
		return strongCache.get(params.url);
	}		
	

	
	private static Bitmap applyReflection(Parameters params, Bitmap scaledBitmap) {
		return GraphicsHelper.makeRefelctedImageView(scaledBitmap, params.reflectionGap, params.reflectionPercentage);
	}
	
	private static Bitmap roundCorners(Parameters params, Bitmap scaledBitmap) {
		// Returns null when roundedCorner is neither a Float nor a float[].
		if (params.roundedCorner instanceof Float)
			return GraphicsHelper.getRoundedCornerBitmap(scaledBitmap, (Float) params.roundedCorner);
		else if (params.roundedCorner instanceof float[])
			return GraphicsHelper.getRoundedCornerBitmap(scaledBitmap, (float[]) params.roundedCorner);		
		return null;
	}
	
	
	public static class Parameters {
  	
  	/**
  	 * (-1, -1) marks no scaling; one Point is shared by all Parameters, so assign a new Point
  	 * rather than changing this one.
  	 */
  	private static final Point DEFAULT_SIZE = new Point(-1, -1);
  	
  	// input data
		public String url;
  	
  	// input data
  	public View view;
  	
  	public Point size = DEFAULT_SIZE;  
  	
  	/**
  	 * Applied before the bitmap is set; null leaves the view's scale type as it is.
  	 */
  	public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
  	
  	public boolean strongReference;
  	
  	public Float reflectionPercentage;
  	/**
  	 * Gap passed to the reflection helper; used only when reflectionPercentage is set.
  	 */
  	public int reflectionGap = 2;
  	public Object roundedCorner;  // either a Float to round all corners, or a float[] with a value per corner
  	
  	public boolean keepWidthAspectRatio; 
  	
  	public boolean ensureVisibility = true;
  	public boolean success; // automatically set; use to check if image load failed for any reason
  	
  	// runs after the image has been loaded and before it is cached
  	// note this will occur in another thread, not in UI thread
  	public Runnable preCacheRunnable;

  	public boolean fadeImageIn = true;
  	
  	public Runnable imageFinished; // runs in UI thread
  	
  	private Future<?> task; // used to cancel queued tasks
  	
  	/**
  	 * Output: set by the worker before preCacheRunnable runs and by the handler before updateView.
  	 */
  	public Bitmap bitmap;

  	// if true, the result is applied without matching the view's current url, the job is not queued,
  	// and the view is removed from the view map once the image is set
  	public boolean setImageEagerly;

		public Parameters(String url, View view) {
			this.url = url;
			this.view = view;
		}
		
  }
	
}
