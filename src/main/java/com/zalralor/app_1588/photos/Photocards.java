/*
 * Runs a portrait camera screen that lays a downloaded picture frame over the live preview,
 * captures a photo, merges it with the frame, saves the JPEG to external storage and then offers
 * gallery upload and sharing. At startup the frame is loaded through ImageAccess, and frameReady
 * sizes and stacks the preview, result and frame views; the camera opens only once the preview
 * surface exists. A capture flows through saveCallback into the shared combined bitmap, which
 * SaveToDiskTask writes out before the media scanner indexes it. The saveMode flag makes one
 * button act first as Save and then as Share, and Cancel returns the screen to the capture state.
 */
package com.zalralor.app_1588.photos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.AgeGateDatePickerDialog;
import com.zalralor.browserscanner.CameraManager;
import com.zalralor.browserscanner.FinishListener;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own SurfaceHolder callback, to open the camera when the preview surface appears, and
 * as media scanner client, to register each saved image.
 */
public class Photocards extends AbstractActivityII implements SurfaceHolder.Callback, MediaScannerConnectionClient {
	public static final String TAG = Photocards.class.getName();
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
	 * camera can be opened at once.
	 */
	private boolean hasSurface;
	private ImageView frameContainer;
	private ImageView resultContainer;
	private RelativeLayout wrapper;
	/**
	 * Preview size derived in frameReady; both stay 0 until the frame has loaded, and surfaceWidth
	 * also sets how much a capture is downsampled.
	 */
	private int surfaceHeight;
	private int surfaceWidth;
	private LinearLayout buttonContainer;
	private MoroButton captureBtn;
	private MoroButton rotateBtn;
	private MoroButton saveShareBtn;
	private MoroButton cancelBtn;
	private ProgressView progress;
	private TextView progressText;
	private MediaScannerConnection mediaScannerConnection;
	/**
	 * Absolute path of the last saved JPEG, set by SaveToDiskTask and read by the scanner, sharing
	 * and upload; it is null after a save that threw.
	 */
	private String savedImageFilePath;
	/**
	 * True while the save/share button saves; onPostExecute clears it after a successful save so
	 * the next tap shares, and Cancel sets it back.
	 */
	private boolean saveMode = true;
	private OnShareClickListener shareClickListener;
	private CameraManager camMan;
	private String frameUrl;
	/**
	 * Latest captured photo merged with the frame; written by saveCallback and read by
	 * SaveToDiskTask.
	 */
	private Bitmap combined;
	
	/**
	 * Ids for the legacy showDialog/onCreateDialog mechanism.
	 */
	private static final int DIALOG_POST_PHOTO = 0;
	private static final int DIALOG_SAVING = 1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photocards);
		configActionBar(context.getString(R.string.photocards));
		hideActionBar();
		
		frameContainer = new ImageView(this);
		frameContainer.setAdjustViewBounds(true);
		// The drawing cache lets saveCallback take the frame exactly as shown, at its on-screen
		// size, as the overlay bitmap.
		frameContainer.setDrawingCacheEnabled(true);
		frameContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		resultContainer = new ImageView(this);
		resultContainer.setAdjustViewBounds(true);
		resultContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		surfaceView = new SurfaceView(this);
		
		CameraManager.init(getApplication());
        camMan = CameraManager.get();
		// The front camera is used only when there is no rear one; otherwise the rear camera is
		// the default.
		if (!camMan.hasRearCamera() && camMan.hasFrontCamera()){
			camMan.useFrontCamera();
		} else {
			camMan.useRearCamera();
		}
		
		shareClickListener = new OnShareClickListener(this, null, "photocard");
		mediaScannerConnection = new MediaScannerConnection(context, this);
		createButtons();
		wrapper = (RelativeLayout)findViewById(R.id.wrapper);
		progress = (ProgressView)findViewById(R.id.progress_component_large);
		progressText = (TextView)findViewById(R.id.progress_text);
		progressText.setText(R.string.loading_picture_frame);
		// Buttons stay hidden until frameReady has laid out the views, so no capture can start
		// before the preview surface exists.
		buttonContainer.setVisibility(View.GONE);
		getFrame();		
	}
	
	/**
	 * Loads the frame image named by the "url" extra after UrlUtils rewrites it; a cached image
	 * runs frameReady at once on this thread, otherwise the URL and frameReady are handed to
	 * ImageAccess.put.
	 */
	private void getFrame(){
		progress.setVisibility(View.VISIBLE);
		frameUrl = extras.getString(IntentExtras.get("url"));
		frameUrl = UrlUtils.changeWidthScaledPhotocard(frameUrl);
		ImageAccess images = ImageAccess.get();
		if (ImageAccess.exists(frameUrl)){
			frameReady.run();
		}else{
			images.put(frameUrl, true, frameReady);
		}
	}
	
	/**
	 * Sizes and stacks the views once the frame bitmap is available. Example: a 600x1200 frame on
	 * an 800-pixel-tall device is scaled to 400x800, and the preview becomes 400 wide by
	 * 400*640/480 = 533 tall, a 3:4 portrait shape. If the bitmap is null no views are added, but
	 * the buttons still appear.
	 */
	private Runnable frameReady = new Runnable() {		
		@Override
		public void run() {
			int frameHeight;
			int frameWidth;
			Bitmap bitmap = ImageAccess.get().getImage(frameUrl);
			if (bitmap != null){
				// Landscape frames are turned upright so they fit the portrait screen.
				if (bitmap.getWidth() > bitmap.getHeight()){
					bitmap = GraphicsHelper.rotateBitmap(bitmap, 90);
				}
				frameHeight = bitmap.getHeight();
				frameWidth = bitmap.getWidth();
				int maxScreenHeight = Utils.getDeviceHeight();
				
				if (frameHeight > maxScreenHeight){
					frameWidth = (frameWidth * maxScreenHeight) / frameHeight;
					frameHeight = maxScreenHeight;					
				}
				
				Log.d(TAG, "--frame-- frameReady: height: " + frameHeight + " width: " + frameWidth);
				
				surfaceWidth = frameWidth;
				surfaceHeight = (surfaceWidth * 640) / 480;
				
				Log.d(TAG, "--frame-- surfaceHeight: " + surfaceHeight + " surfaceWidth: " + surfaceWidth);
				
				// Children added later draw on top, so the frame covers the captured result, which
				// covers the live preview.
				wrapper.addView(surfaceView, surfaceWidth, surfaceHeight);
				wrapper.addView(resultContainer, frameWidth, frameHeight);
				wrapper.addView(frameContainer, frameWidth, frameHeight);
				frameContainer.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

			}
			progress.setVisibility(View.GONE);
			// The text is set now so the progress view reads correctly when it is reused during
			// upload.
			progressText.setText(R.string.saving);
			buttonContainer.setVisibility(View.VISIBLE);
		}
	};
	
	private void createButtons(){
		buttonContainer = (LinearLayout)findViewById(R.id.button_container);
		captureBtn = (MoroButton)findViewById(R.id.capture_btn);
		ViewBuilder.button(captureBtn, getString(R.string.capture), new Runnable() {
			@Override
			public void run() {
				camMan.takePicture(null, null, saveCallback);
			}
		});
		// Camera switching is offered only when the device has both cameras; rotateBtn stays null
		// otherwise, which the later null checks rely on.
		if (camMan.hasFrontCamera() && camMan.hasRearCamera()){
			rotateBtn = (MoroButton)findViewById(R.id.rotate_btn);
			rotateBtn.setVisibility(View.VISIBLE);
			ViewBuilder.button(rotateBtn, getString(R.string.rotate_camera), new Runnable() {
				@Override
				public void run() {
					if (camMan.usingFrontCamera()) camMan.useRearCamera();
					else camMan.useFrontCamera();
					// Reopens the camera after switching so the preview comes from the newly
					// chosen one.
					initCamera();
				}
			});
		}
		cancelBtn = (MoroButton)findViewById(R.id.cancel_btn);
		ViewBuilder.button(cancelBtn, getString(R.string.cancel), new Runnable() {
			@Override
			public void run() {
				// Restores the capture state: hides the result actions, shows the frame overlay
				// again, restarts the preview and clears the last result image.
				saveMode = true;
				saveShareBtn.setText(getString(R.string.save));
				saveShareBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				if (rotateBtn != null) rotateBtn.setVisibility(View.VISIBLE);
				captureBtn.setVisibility(View.VISIBLE);
				frameContainer.setVisibility(View.VISIBLE);
				camMan.startPreview();
				if (resultContainer != null) resultContainer.setImageDrawable(null);
			}
		});		
		saveShareBtn = (MoroButton)findViewById(R.id.share_btn);
		ViewBuilder.button(saveShareBtn, getString(R.string.save), new Runnable() {
			@Override
			public void run() {
				if (saveMode) new SaveToDiskTask().execute();
				else share();
			}
		});
	}
	
	/**
	 * Turns the JPEG bytes from the camera into the merged photocard and switches the screen to
	 * the result state. On OutOfMemoryError it only logs, leaving the capture buttons as they
	 * were.
	 */
	private PictureCallback saveCallback = new PictureCallback() {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		@Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	try {
        		
        		System.gc();
        		
        		BitmapFactory.Options bfo = new BitmapFactory.Options();
        		int sampleSize = 1;
        		Camera.Size pictureSize = camMan.getPictureSize();
        		
        		Log.d(TAG, "--frame-- pictureSize: height: " + pictureSize.height + " width: " + pictureSize.width);
        		
        		// The sensor image is landscape, so its height becomes the width after the
        		// 90-degree turn; e.g. a height of 1944 against a 400-wide surface gives 1944/400
        		// = 4, with integer division rounding down.
        		if (pictureSize.height > surfaceWidth){
        			sampleSize = pictureSize.height / surfaceWidth;
        		}
        		
        		Log.d(TAG, "--frame-- sample: " + sampleSize);
        		
        		// pre-Honeycomb devices always downsample by at least 4
        		if (Versions.preHoneycomb() && sampleSize < 4){
        			sampleSize = 4;
        		}
        		bfo.inSampleSize = sampleSize;
        		// A reusable 16 KB decode buffer; inPurgeable lets older Android releases reclaim
        		// the pixel memory.
        		bfo.inTempStorage = new byte[16 * 1024];
				bfo.inPurgeable = true;
					
				Bitmap capturedImage = BitmapFactory.decodeByteArray(
						data, 0, data.length, bfo);
				Bitmap rotated = GraphicsHelper.rotateBitmap(capturedImage, 90);
				// Each intermediate bitmap is recycled as soon as the next one exists, keeping
				// peak memory down.
				capturedImage.recycle();
					
				// The overlay is the frame view's cached on-screen rendering, enabled in onCreate.
				Bitmap overlay = frameContainer.getDrawingCache();
				if (camMan.usingFrontCamera()){
					// front camera images are flipped vertically before compositing
					Matrix matrix = new Matrix();
		            // A scale of -1 on y mirrors the image top to bottom.
		            matrix.preScale(1.0f, -1.0f);
					Bitmap inversed = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), 
							rotated.getHeight(), matrix, false);
					rotated.recycle();
					combined = GraphicsHelper.compositePhotocardBitmaps(inversed, overlay);
					inversed.recycle();
				} else {
					combined = GraphicsHelper.compositePhotocardBitmaps(rotated, overlay);
					rotated.recycle();
				}
				
				resultContainer.setImageDrawable(new BitmapDrawable(getResources(), combined));
					
				frameContainer.setVisibility(View.GONE);
				if (rotateBtn != null) rotateBtn.setVisibility(View.GONE);
				captureBtn.setVisibility(View.GONE);
				saveShareBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				// Freezes the preview so the merged image stays on screen until Cancel restarts
				// it.
				camMan.stopPreview();
				
        	} catch (OutOfMemoryError ooe){
        		System.gc();
        		Log.e(Photocards.class.getName(), "OOM", ooe);
        	}catch (Exception e){
        		Log.e(Photocards.class.getName(), "an error occured while combining photocard images", e);
        		MoroToast.makeText(R.string.error, 0);
        	}
        }
    };
	
	/**
	 * Handles the result of the share screen. For results other than tracked or failed, a
	 * logged-in user whose intent carries an accountType extra skips tracking, and a social share
	 * runs if that value is non-empty; any other case is counted as an email share.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		switch (requestCode){
			case RequestCodes.SHARE:
			if (resultCode != ResultCodes.SHARE_TRACKED && resultCode != ResultCodes.SHARE_FAILED){
				if (Utils.isLoggedIn() && intent != null && intent.hasExtra(IntentExtras.get("accountType"))){
					final String accountType = intent.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(accountType)){
						shareClickListener.socialShare(accountType);
					}
					break;
				}
				ShareActionHelper.trackShare(confMan.getAppId(), "Email");
			}
			break;
		}
	}
	
	/**
	 * SaveToDiskTask opens this connection only after setting savedImageFilePath, so the path
	 * scanned here is the file just written.
	 */
	@Override
	public void onMediaScannerConnected() {
		mediaScannerConnection.scanFile(savedImageFilePath, null);
	}

	@Override
	public void onScanCompleted(String path, final Uri uri) {
		// The connection is released after each scan; the next save connects again.
		mediaScannerConnection.disconnect();
		// A null uri means the file was not indexed, which is reported as a failed save on the UI
		// thread through handler.
		if (uri == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					savePicFailed();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					final String templ = context.getString(R.string.image_saved_on_sd);
					String.format(templ, confMan.getAppName());
				}
			});
		}
	}
	
	private static void savePicFailed() {
		MoroToast.makeText(R.string.error_save_failed_sdcard, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera();
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Camera preview on older Android releases needs a push-buffer surface; later releases
			// set this on their own.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera while paused; onResume reopens it directly or through
		// surfaceCreated.
		camMan.stopPreview();
		camMan.closeDriver();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			surfaceHolder = holder;
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Opens the camera on the current surface and sizes its preview from the frame-derived
	 * dimensions, passed height first. An IOException or RuntimeException shows a dialog whose OK
	 * and cancel both go to FinishListener, and the preview is not started. The surface view and
	 * the rotate button exist only after frameReady runs, so both sizes are set by the time this
	 * is called.
	 */
	private void initCamera() {
		try {
			camMan.openDriver(surfaceHolder, true, false);
			camMan.setOptimalPreviewSize(surfaceHeight, surfaceWidth);
		} catch (IOException ioe) {
			Log.e(TAG, "", ioe);
			displayFrameworkBugMessage();
			return;
		} catch (RuntimeException e) {
			Log.e(TAG, "Unexpected error initializating camera:", e);
			displayFrameworkBugMessage();
			return;
		}
		camMan.startPreview();
	}
	
	private void displayFrameworkBugMessage(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.app_name));
	    builder.setMessage(getString(R.string.msg_camera_framework_bug));
	    FinishListener listener = new FinishListener(this);
	    builder.setPositiveButton(R.string.ok, listener);
	    builder.setOnCancelListener(listener);
	    builder.show();
	}
	
	@SuppressLint("NewApi")
	private void showAgeGateModal(){
		// Opens the picker at today's date for the user to enter a birth date.
		Calendar calendar = Calendar.getInstance();    
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dialog = new AgeGateDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		dialog.show();		
	}
	
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based; a minimum age of 13 is passed, and a pass is
			// stored under "age_gate" so later posts skip the picker.
			boolean passAge = Validator.validateAge(13, dayOfMonth,
					monthOfYear, year);
			if (passAge) {
				prefMan.setString("age_gate", "passed");
				uploadToGallery();
			} else {
				MoroToast.makeText(R.string.mailing_list_copa_error_message, 0);
			}
		}
	};	
	
	private boolean isSharingEnabled(){
		return Debug.SOCIAL_ENABLED && confMan.isSharingEnabled();
	}
	
	private void share(){
		if (isSharingEnabled()){
			shareClickListener.setSavedImagePath(savedImageFilePath);
			shareClickListener.setShareTitle(context.getString(R.string.photo));
			shareClickListener.execute();
		}
	}
	
	/**
	 * Uploads the saved JPEG as the "image" part of a multipart POST to the photocard's post URL,
	 * with an empty "body" field. The request runs on its own thread, and uploadDone is posted to
	 * handler once upload() returns.
	 */
	private void uploadToGallery(){
		progressText.setText(R.string.uploading);
		progress.setVisibility(View.VISIBLE);
		String photocardId = extras.getString(IntentExtras.get("id"));
		final String url = confMan.getPhotocardsPostUrl(photocardId);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("body", ""));
				MultipartPostRequest mpr = new MultipartPostRequest(url, postParameters, 
						Uri.fromFile(new File(savedImageFilePath)), "image");
				mpr.upload();
				handler.post(uploadDone);
			}
		}, Strings.build(TAG, "->", "postPhoto photocards Runnable")).start();
	}
	
	private Runnable uploadDone = new Runnable() {
		@Override
		public void run() {
			// Hides the progress indicator and moves on to sharing once the upload call has
			// returned.
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.image_uploaded_successfully, 0);
			share();
		}
	};
	
	/**
	 * Builds the dialogs for showDialog. Choosing to post goes to the upload when the stored age
	 * gate reads "passed" and to the age picker otherwise; declining dismisses and goes straight
	 * to sharing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_POST_PHOTO: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.post_to_gallery_title)
				.setMessage(getString(R.string.post_to_gallery_body))
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						boolean agePassed = "passed".equals(prefMan.getString("age_gate"));
						if (agePassed) {
							uploadToGallery();
						} else {
							showAgeGateModal();
						}
					}
				})
				.setNegativeButton(R.string.dont_post, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							share();	
						}
				});
				dialog = builder.create();
				break;
			}
			case DIALOG_SAVING:{
				ProgressDialog pDialog = new ProgressDialog(this);
	            pDialog.setMessage(getString(R.string.saving));
	            dialog = pDialog;
	            break;
			}
		}
		return dialog;
	}
	
	/**
	 * Writes combined to external storage in a folder named after the app, with a
	 * yyyyMMddHHmmss.jpg file name, while a progress dialog is shown. Success starts the media
	 * scan, and onPostExecute then moves the screen on.
	 */
	private class SaveToDiskTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute(){
			showDialog(DIALOG_SAVING);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {				
				Thread.sleep(1000L);
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String filepath = Strings.build(
							Environment.getExternalStorageDirectory().toString(), "/",
							ConfigManager.get().getAppName(), "/");
				String filename = Strings.build(sdf.format(date), ".jpg");
				String fullfilepath = Strings.build(filepath, filename);
				
				if (Utils.ensureFileExists(fullfilepath)){
					File file = new File(fullfilepath);
					OutputStream outstream = new FileOutputStream(file);
					// Quality 70 JPEG; the stream is flushed and closed after compress returns,
					// whatever its result.
					boolean success = combined.compress(CompressFormat.JPEG, 70, outstream);

					
					outstream.flush();
					outstream.close();
					
					if (success) {
						savedImageFilePath = file.getAbsolutePath();
						mediaScannerConnection.connect();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								savePicFailed();
							}
						});
					}
				} else {
					MoroToast.makeText(R.string.error_save_failed_sdcard, 0);
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
				// Clearing the path makes onPostExecute leave the screen in save mode.
				savedImageFilePath = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						savePicFailed();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			removeDialog(DIALOG_SAVING);
			// Switches to share mode only when a saved path exists. With sharing enabled the
			// button becomes Share and the post-to-gallery dialog opens; otherwise the button is
			// hidden.
			if (savedImageFilePath == null) return;
			saveMode = false;
			captureBtn.setVisibility(View.GONE);
			if (isSharingEnabled()){
				saveShareBtn.setText(Strings.capitalize(getString(R.string.share)));
				showDialog(DIALOG_POST_PHOTO);
			} else {
				saveShareBtn.setVisibility(View.GONE);
			}
		}
	}

}
