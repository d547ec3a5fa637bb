/*
 * A layout that shows an image fetched by URL: setImageUrl fetches the bitmap through ImageAccess
 * on a worker thread and hands the result back through the handler, where the imageReady runnable
 * applies optional corner rounding, notifies the listener, shows any child overlay image and hides
 * the progress bar. One of the init methods must run first, because it inflates
 * threaded_image_view and sets the progress, imageView and childImageView fields. Most setters
 * only store a value that a later init or load reads, so they must come before init or setImageUrl
 * to take effect.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.IImageListener;
import com.zalralor.events.ImageEvent;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

public class ThreadedImageView extends LinearLayout {

	public static final String TAG = ThreadedImageView.class.getName();

	/**
	 * Kept from the constructor because the init methods need it to get the LayoutInflater
	 * service.
	 */
	private Context context;
	
	private TouchImageView imageView;
	private ImageView childImageView;
	private Bitmap bitmap;
	private Drawable childDrawable;
	private Float roundedCorner;
	/**
	 * -1 means that no child resource is set; any other value makes processChildImage use this
	 * resource ahead of childDrawable.
	 */
	private int defaultChildResource = -1;
	
	private boolean zoomEnabled = false;
	
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the view;
	 * every load result and onLoaded callback runs there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Holds the latest requested URL so that a load finishing after a newer request can be
	 * dropped.
	 */
	private String currentUrl;
	
	private Runnable onLoaded = null;

	private ProgressBar progress;
	private int progressVisible = View.VISIBLE;
	private int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;

	private LayoutInflater inflater;

	private int fill = LayoutParams.FILL_PARENT;

	private boolean performNoScaling;

	private IImageListener listener;

	private float[] roundedCornerRadii;

	/**
	 * Start as WRAP_CONTENT until setChildImageSize stores other values; every call to
	 * setChildImageLayoutParams applies them.
	 */
	private int childImageWidth = wrap;
	private int childImageHeight = wrap;
	
	public ThreadedImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThreadedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Ignores a null bitmap but still hides the progress bar, so init must already have run.
	 */
	public void setImageBitmap(Bitmap bm){
		if(imageView != null && bm != null){
			imageView.setImageBitmap(bm);
		}
		progress.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the loaded bitmap, or the bitmap of the image view's drawable if none was loaded.
	 * @return the bitmap set in this view.
	 */
	public Bitmap getBitmap(){
		Bitmap b = null;
		// A bitmap stored by a URL load wins over whatever drawable is currently on the image
		// view.
		if(bitmap != null){
			b = bitmap;
		}else{
			if(imageView != null){
				Drawable d = imageView.getDrawable();
				if(d instanceof BitmapDrawable){
					b = ((BitmapDrawable)d).getBitmap();
				}
			}
		}
		
		return b;
	}
	
	public void setImageListener(IImageListener listener){
		this.listener = listener;
	}
	
	public void recycle(boolean useHardBitmapRecycle){
		// With hard recycle the pixels are freed as well; either way the field is cleared, so
		// getBitmap afterwards falls back to the view's drawable.
		if(useHardBitmapRecycle && bitmap != null){
			Log.d(TAG, "hard recycle bitmap");
			bitmap.recycle();
		}
		
		bitmap = null;
	}
	
	public void init(Integer padding, Integer backgroundColor, Integer width, Integer height){
		init(padding, backgroundColor, width, height, true);
	}
	
	
	/**
	 * With usePix, each non-null size goes through Utils.pix; otherwise it is used as given. A
	 * null size becomes WRAP_CONTENT. For example, init(null, null, 100, null, false) gives a
	 * 100-wide container that wraps its content in height.
	 */
	public void init(Integer padding, Integer backgroundColor, Integer width, Integer height, boolean usePix){
		if(padding != null){
			setPadding(padding, padding, padding, padding);
		}
		
		if(backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int w, h;

		if(usePix){
			w =  width != null      ? Utils.pix(width)  : wrap;
			h =  height != null     ? Utils.pix(height) : wrap;
		}else{
			w =  width != null      ? width  : wrap;
			h =  height != null     ? height : wrap;
		}
		
		ViewGroup.LayoutParams vp = new LinearLayout.LayoutParams(w, h);
		rl.setLayoutParams(vp);
		
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
	
		imageView = (TouchImageView)rl.findViewById(R.id.image);
		imageView.setZoomEnabled(zoomEnabled);
		
		// When a dimension wraps, the image view's own parameter is forced to wrap as well,
		// replacing whatever the inflated layout gave it, so the container sizes to the image.
		if(w == wrap){
			RelativeLayout.LayoutParams rvp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rvp.width = wrap;
		}
		
		if(h == wrap){
			RelativeLayout.LayoutParams rvp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rvp.height = wrap;
		}
		
		
		//if the dev has not set no scaling, apply the scale type
		if(!performNoScaling){
			imageView.setScaleType(scaleType);
		}
		
		childImageView = (ImageView)rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		
		addView(rl);
	}	
	
	/**
	 * Init this image view to fill the column
	 * @param padding
	 * @param backgroundColor
	 * @param height
	 */
	public void initFillHorizontal(Integer padding, Integer backgroundColor, int height){
		if(padding != null){
			setPadding(padding, padding, padding, padding);
		}
		
		if(backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		// Width always fills the parent; only the height comes from the caller.
		int w = fill;
		int h = height;
		ViewGroup.LayoutParams vp = new LinearLayout.LayoutParams(w, h);
		rl.setLayoutParams(vp);
		
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
	
		imageView = (TouchImageView)rl.findViewById(R.id.image);
		
		//if the dev has not set no scaling, apply the scale type
		if(!performNoScaling){
			imageView.setScaleType(scaleType);
		}
		
		childImageView = (ImageView)rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		
		addView(rl);
	}
	
	/**
	 * Init this image view to take up the most space
	 * @param padding
	 * @param bgColor
	 */
	public void initFill(Integer padding, Integer bgColor){
		if(padding != null){
			setPadding(padding, padding, padding, padding);
		}
		
		if(bgColor != null){
			setBackgroundColor(bgColor);
		}
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		ViewGroup.LayoutParams vp = new LinearLayout.LayoutParams(fill, fill);
		rl.setLayoutParams(vp);
		
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
	
		imageView = (TouchImageView)rl.findViewById(R.id.image);
		
		//if the dev has not set no scaling, apply the scale type
		if(!performNoScaling){
			imageView.setScaleType(scaleType);
		}
		
		childImageView = (ImageView)rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		
		addView(rl);
	}
	
	/**
	 * Needs init first, because progress is used directly. An empty URL starts no fetch:
	 * imageReady simply shows the bitmap already held, or the default drawable if none is held.
	 */
	public void setImageUrl(final String url){
		currentUrl = url;
		
		if(Utils.isEmpty(url)){
			handler.post(imageReady );
		}else{
			progress.setVisibility(View.VISIBLE);
			ThreadFactory.newThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the worker thread; only the loaded reference crosses to the
							// handler thread.
							final Bitmap loaded = ImageAccess.get().getImage(url);
							handler.post(new Runnable() {
								public void run() {
									// Discards stale results. For example, if setImageUrl(A) is
									// followed by setImageUrl(B) and A finishes last, currentUrl
									// equals B, so A's bitmap is never stored or shown.
									if(url.equals(currentUrl)){
										bitmap = loaded;
										imageReady.run();
									}
								}
							});
						}
					}, Strings.build(new String[]{TAG, "->", "setImageUrl()"})).start();
		}
	}

	public void setOnLoadedRunnable(Runnable onLoaded) {
		this.onLoaded  =   onLoaded;
	}

	private Runnable imageReady = new Runnable(){
		public void run() {
			if(bitmap != null){
				// A single corner radius takes precedence over the per-corner radii array; the
				// unrounded bitmap is used only when neither is set.
				if(roundedCorner != null){
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCorner.floatValue()));
				}else if(roundedCornerRadii != null){
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCornerRadii));
				
				}else{
					imageView.setImageBitmap(bitmap);
				}
				if(listener != null){
					// The listener hears only about successful loads; a null bitmap shows
					// default_image and sends no event.
					ImageEvent event = new ImageEvent(1);
					listener.handleEvent(event);
				}
				imageView.setVisibility(View.VISIBLE);
				processChildImage();
			}else{
				imageView.setImageResource(R.drawable.default_image);
			}
			
			progress.setVisibility(View.GONE);

			// Posted rather than run directly, so the callback executes after this runnable and
			// the view updates have finished.
			if(onLoaded != null)
				handler.post(onLoaded);
		}
	};
	
	public void processChildImage() {
		// A resource ID wins over a drawable. If neither is set, the overlay is hidden, and the
		// stored child size is applied again each time it is shown.
		if(defaultChildResource != -1){
			childImageView.setImageResource(defaultChildResource);
			childImageView.setVisibility(View.VISIBLE);
			setChildImageLayoutParams();
		}else if(childDrawable != null){
			childImageView.setImageDrawable(childDrawable);
			childImageView.setVisibility(View.VISIBLE);
			setChildImageLayoutParams();
		}else{
			childImageView.setVisibility(View.GONE);
		}
	}

	public ImageView getImageView(){
		return imageView;
	}

	private void setChildImageLayoutParams() {
		// Assumes an init method has set childImageView and that its parent layout is a
		// RelativeLayout, as in the inflated layout.
		RelativeLayout.LayoutParams childImageParams =  (android.widget.RelativeLayout.LayoutParams)childImageView.getLayoutParams();
		childImageParams.width = childImageWidth;
		childImageParams.height = childImageHeight;
		childImageView.setLayoutParams(childImageParams);
	}
	
	public void setRoundedCorner(Float corner) {
		roundedCorner = corner;
	}
	
	public void setRoundedCornerRadii(float[] radii) {
		roundedCornerRadii = radii;
	}
	
	/**
	 * Stored only; it is shown the next time a load succeeds and processChildImage runs.
	 */
	public void setChildImage(int resId) {
		defaultChildResource      = resId;
	}
		
	public void setChildImage(Drawable childImage) {
		childDrawable             = childImage;
	}
		
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType         =   scaleType;
	}

	/**
	 * Also stored for an init that runs later, which reads progressVisible when it creates the
	 * progress bar.
	 */
	public void setProgressVisibility(int visibility) {
		this.progressVisible = visibility;
		
		//After init
		if(progress != null)
			progress.setVisibility(visibility);
	}

	public void setPerformNoScaling(boolean performNoScaling) {
		this.performNoScaling = performNoScaling;
	}

	
	/**
	 * Takes effect at once if the view is already initialised; otherwise init applies it.
	 */
	public void setZoomEnabled(boolean choice) {
		zoomEnabled = choice;
		if(imageView != null)
			imageView.setZoomEnabled(choice);
	}
	public void setChildImageSize(int childImageWidth, int childImageHeight) {
		this.childImageWidth =   childImageWidth;
		this.childImageHeight  =   childImageHeight;
	}

	public void setChildImageVisible(int state) {
		if(childImageView != null)
			childImageView.setVisibility(state);
	}

	public void setImageVisible(int state) {
		if(imageView != null)
			imageView.setVisibility(state);
	}
}
