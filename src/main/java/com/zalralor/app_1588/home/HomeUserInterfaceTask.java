/*
 * Builds the home screen: it fixes portrait orientation, inflates the layout, picks the window
 * background, runs the gallery task, then fills in the header image, action icons, grid background
 * and horizontal launcher. Two AsyncTask classes fetch the header and grid images off the UI
 * thread. Each one applies the bitmap, sizes the view to the device width and retries a failed
 * download. The activity, confMan and the launcher data row are shared by all of these steps.
 */
package com.zalralor.app_1588.home;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.useractions.OnQRClickListener;
import com.zalralor.useractions.OnSearchClickListener;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;

class HomeUserInterfaceTask extends HomeTaskAbstract {

    static final String TAG = HomeUserInterfaceTask.class.getName();
    private ImageView searchButton;
    private RelativeLayout windowContainer;
    /**
     * Field initializers run after the superclass constructor, so confMan is read only once that
     * constructor has finished. This row supplies the header image URL and the header link.
     */
    private DataRow launcherDataRow = confMan.getData(R.string.K_LAUNCHER_DATA);
    BitmapManager bitmapMgr = new BitmapManager("HomePro Navigation Buttons");

    HomeUserInterfaceTask(AbstractActivityII activity) {
        super(activity);
        this.bitmapMgr.setQueueRestriction(-1);
    }

    @Override
    public void execute() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setContentView(R.layout.home_pro);
        windowContainer = (RelativeLayout) activity.findViewById(R.id.home_window_container);
        // The coverflow style gets a plain black window; any other style uses the shared window
        // background helper.
        boolean coverflow = confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow");
        if (coverflow) {
			windowContainer.setBackgroundColor(Color.BLACK);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}
        // The gallery task's execute is called before the header, action controls and launcher are
        // set up.
        IHomeTask task = new HomeGalleryTask(activity);
        task.execute();
        String url = launcherDataRow.getValue(R.string.HEADER_IMAGE_SMALL);
        // With no header URL, the header view is left as the layout defines it. Otherwise the
        // download starts asynchronously and this method carries on without waiting.
        if (!Utils.isEmpty(url)) {
        	HeaderImageOperation operation = new HeaderImageOperation(url);
        	operation.execute();
        }
        initActionControls();
        url = ThemeManager.get().getBackgroundUrl(R.string.K_GRID_BG);
        if (!Utils.isEmpty(url)) {
        	GridBackgroundOperation operation = new GridBackgroundOperation(url);
        	operation.execute();
        }
        LauncherHorizontalView launcher = (LauncherHorizontalView) activity.findViewById(R.id.launcher);
        launcher.setGlowView((ImageView) activity.findViewById(R.id.click_glow));
        launcher.init();
        launcher.setPageControl((PageControl) activity.findViewById(R.id.page_control));

        // Coverflow keeps the black background set above; other styles also get the activity's own
        // background.
        if (!confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default").equalsIgnoreCase("coverflow")) {
            activity.initBackground();
        }
    }

    @Override
    public void destroy() {
        // Releases the bitmap manager and drops the reference to it.
        bitmapMgr.destroy();
        bitmapMgr = null;
    }

    private void initActionControls() {
        
        boolean isSearchEnabled = Utils.isTrue(confMan.getData(R.string.K_LAUNCHER_DATA).getValue(R.string.SEARCH_ENABLED));
        
        // Check-in needs all three: sharing enabled, at least one configured check-in service, and
        // the debug social switch.
        boolean isCheckinEnabled = (confMan.isSharingEnabled() && !Utils.isEmpty(confMan.getCheckinServices()) && Debug.SOCIAL_ENABLED);

        searchButton = (ImageView) activity.findViewById(R.id.search);

        if (isSearchEnabled) {
            searchButton.setOnClickListener(new OnSearchClickListener(activity));
        } else {
            searchButton.setVisibility(View.GONE);
        }

        ImageView icon = (ImageView) activity.findViewById(R.id.action_icon);
        String type = confMan.getValue(R.string.K_HOME_ACTION_TYPE);
        // Stays 0 when the action type is neither "qr" nor an enabled "checkin", so the icon keeps
        // its layout visibility and gets no listener.
        int drawable = 0;
        if (type.equals("qr")) {
            drawable = R.drawable.ab_qr_icon_light;
            icon.setOnClickListener(new OnQRClickListener(activity));
        } else if (type.equals("checkin") && isCheckinEnabled) {
            drawable = R.drawable.ab_checkin_icon_light;
            icon.setOnClickListener(new OnCheckinClickListener(activity, false));
        }
        
        // Resource ids are positive, so 0 means no action was chosen.
        if (drawable > 0) {
            icon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(drawable));
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads the header image on a worker thread. On the UI thread it shows the image scaled to
     * the device width and cropped from the bottom, and makes it clickable when a header link is
     * configured.
     */
    private class HeaderImageOperation extends AsyncTask<Void, Void, Bitmap> {
        private static final int MAX_ATTEMPTS = 3;
		private String url;
		/**
		 * Counts the loads made so far, starting at 1 for the first try; each retry receives a
		 * copy of it.
		 */
		private int attempts = 1;
		private ScaledImageView headerImageView;
		
        HeaderImageOperation(String url) {
        	this.url = url;
        }
        
        @Override
        protected Bitmap doInBackground(Void... params) {
        	return ImageAccess.get().getImage(url);
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	if (bitmap != null) {
				headerImageView = (ScaledImageView) activity.findViewById(R.id.header_image);
				headerImageView.setImageBitmap(bitmap);
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// The height keeps the image's aspect ratio at full device width: a 540x200 image
				// on a 1080-pixel-wide device gives 1080/540 * 200 = 400.
				int newLayoutHeight = (int)(((float)Utils.getDeviceWidth()/imageWidth) * imageHeight);
				headerImageView.getLayoutParams().height = newLayoutHeight;
				headerImageView.setAlignCrop(ScaledImageView.AlignCrop.AlignTopCropBottom);
				headerImageView.setScaleType(ImageView.ScaleType.MATRIX);
				headerImageView.setVisibility(View.VISIBLE);
				final String headerLink = launcherDataRow.getValue(R.string.HEADER_URL_LINK);
				if(!Utils.isEmpty(headerLink)) {
					headerImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new LaunchActionHelper(activity, headerLink, "Home").run();
						}
					});
				}
        	} else {
 				// The post-increment compares the old count, so counts 1, 2 and 3 each launch a
 				// retry and count 4 stops. At most four downloads run.
 				if(attempts++<=MAX_ATTEMPTS) {
 					Log.w(TAG, Strings.build("Retrying image with BitmapManager; url:", url));
 					// carry the attempt count over so retries stop after MAX_ATTEMPTS
 					HeaderImageOperation retry = new HeaderImageOperation(url);
 					retry.attempts = attempts;
 					retry.execute();
 				}
        	}
        }
 
    }
    
    /**
     * Same download-and-retry flow as the header operation, applied to the launcher grid
     * background. It anchors the image to the bottom, crops the top and has no click handling.
     */
    private class GridBackgroundOperation extends AsyncTask<Void, Void, Bitmap> {
        private static final int MAX_ATTEMPTS = 3;
		private String url;
		private int attempts = 1;
		private ScaledImageView gridImage;
		
        GridBackgroundOperation(String url) {
        	this.url = url;
        	// The view is looked up here, on the thread that creates the operation, not in
        	// onPostExecute.
        	gridImage = (ScaledImageView) activity.findViewById(R.id.launcher_bg);
        }
        
        @Override
        protected Bitmap doInBackground(Void... params) {
        	return ImageAccess.get().getImage(url);
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	if (bitmap != null) {
				gridImage.setImageBitmap(bitmap);
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				int newLayoutHeight = (int)(((float)Utils.getDeviceWidth()/imageWidth) * imageHeight);
				gridImage.getLayoutParams().height = newLayoutHeight;
				gridImage.setAlignCrop(ScaledImageView.AlignCrop.AlignBottomCropTop);
				gridImage.setVisibility(View.VISIBLE);
        	} else {
 				if(attempts++<=MAX_ATTEMPTS) {
 					Log.w(TAG, Strings.build("Retrying image with BitmapManager; url:", url));
 					// carry the attempt count over so retries stop after MAX_ATTEMPTS
 					GridBackgroundOperation retry = new GridBackgroundOperation(url);
 					retry.attempts = attempts;
 					retry.execute();
 				}
        	}
        }
    }
}
