/*
 * Modal popup that shows one content row: a title, detail text, a framed image fetched on a worker
 * thread, a close button and an action button. The expected order is to construct it with an
 * Activity context, call init(row), then show it. Both buttons end in logAndClose. It marks the
 * row viewed off the main thread, then posts close, which dismisses the dialog, sends a tracking
 * request and, two seconds later, posts recycle to free bitmaps and drop references. All posted
 * work runs on the Handler created in the constructor, so it runs on the thread that built the
 * dialog.
 */
package com.zalralor.app_1588.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;

//----------------------------------------------------------------------------------
class ActionModalDialog extends Dialog {
//----------------------------------------------------------------------------------
	
	final static String TAG = ActionModalDialog.class.getName();
	
	private Activity activity;
	private ContentManager contentMan;
	private Handler handler;
	private DataRow data;
	private Button closeButton;
	private MoroButton actionButton;
	private ImageView image;
	private LayerDrawable frameDrawable;
	private Bitmap bitmap;
	/**
	 * The row id is read in init. markViewed and the tracking URL both use it, and it stays set
	 * after recycle clears data.
	 */
	private String id;

	
//	================================================================================
	ActionModalDialog (Context context, int theme) {
//	================================================================================
		
		super(context, theme);
		
		contentMan = ContentManager.newInstance();
		handler = new Handler();
	
		// The context must be an Activity; any other Context throws ClassCastException here.
		activity = (Activity) context;
	}
	
//	================================================================================
	void init(DataRow row) {
//	================================================================================
		
		setContentView(R.layout.action_modal);
		ViewBuilder.dialogDimBehind(this);
		
		// With a null row only the layout and dimming are applied. No views are filled and no
		// listeners are set.
		if (row != null) {
			data = row;
			id = data.getValue(R.string.K_ID);
			
			// All three builders read the data field, so it must be assigned first.
			createFrameAndImage();
			createTextViews();
			createButtons();
			
			findViewById(R.id.divider).setBackgroundDrawable(ThemeManager.FACTORY.newWhiteHighlightLine());
			
			// Touching outside does not close the dialog. It closes through the buttons, or
			// through a cancel, which skips markViewed and tracking.
			setCanceledOnTouchOutside(false);
			
			// Sets the window's vertical offset to -20.
			getWindow().getAttributes().y = -20;
		}
	}
	
//	================================================================================
	private void createTextViews() {
//	================================================================================
		
		TextView title = (TextView)findViewById(R.id.title_text);
		ViewBuilder.titleText(title, data.getValue(R.string.K_TITLE));
		title.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		
		TextView detail = (TextView)findViewById(R.id.detail_text);
		ViewBuilder.infoText(detail, data.getValue(R.string.K_DETAIL_TEXT), true);
		detail.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
	}
	
//	================================================================================
	private void createButtons() {
//	================================================================================
		
		closeButton = (Button)findViewById(R.id.close_button);
		closeButton.setBackgroundDrawable(ThemeManager.BUTTON.newCloseButtonStates());
		closeButton.setTextColor(ThemeManager.BUTTON.newTextColorStates());
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				logAndClose();
			}
		});
		
		actionButton = (MoroButton)findViewById(R.id.action_button);
		
		ViewBuilder.button(actionButton, data.getValue(R.string.K_ACTION_TITLE), new Runnable() {
			@Override public void run() {
				
				// The action runs 100 ms after the tap, not inline.
				handler.postDelayed(execute, 100);
			}
		});
	}
	
//	================================================================================
	private void createFrameAndImage() {
//	================================================================================

		ImageView frame = (ImageView)findViewById(R.id.avatar_frame);
		
		frameDrawable = ThemeManager.FACTORY.newPictureFrame();
		frame.setBackgroundDrawable(frameDrawable);

		image = (ImageView)findViewById(R.id.avatar);

		final String url = data.getValue(R.string.K_ONE_X);
		// The fetch blocks a background thread. The result goes into the bitmap field and is
		// handed back through the handler, so the ImageView is only touched on the handler's
		// thread.
		ThreadFactory.newThread(new Runnable() { @Override public void run() {

			bitmap = ImageAccess.get().getImage(url);
			
			handler.post(imageReady);

		}}, Strings.build(TAG, "createFrameAndImage()")).start();
	}

//	================================================================================
	private Runnable imageReady = new Runnable() {
	@Override public void run() {
	//================================================================================
		
		if (bitmap != null) {
			// A null bitmap from a failed fetch leaves the ImageView as the layout defines it.
			image.setImageBitmap(bitmap);
		}
	}};
	
//	================================================================================
	private Runnable close = new Runnable() {
	@Override public void run() {
	//================================================================================
		
		trackAction("Popup-Dismissed");
		
		dismiss();

		// recycle is delayed 2000 ms after dismiss.
		handler.postDelayed(recycle, 2000);
	}};
	
//	================================================================================
	private Runnable execute = new Runnable() {
	@Override public void run() {
	//================================================================================
		
		String actionUrl = data.getValue(R.string.K_ACTION_URL);
		if (!Utils.isEmpty(actionUrl)) {
			// The launch happens before logAndClose, so the target opens while the popup is
			// closing.
			new LaunchActionHelper(activity, actionUrl, "Home").run();
		}
		
		logAndClose();
	
		// A tapped popup sends both "Popup-Tapped" here and "Popup-Dismissed" from close.
		trackAction("Popup-Tapped");
	}};
	
//	================================================================================
	private Runnable recycle = new Runnable() {
	@Override public void run() {
	//================================================================================
		
		try {
			((BitmapDrawable)image.getDrawable()).getBitmap().recycle();
			
			// Any exception in this block, for example a drawable that is not a BitmapDrawable,
			// goes to the catch and skips the remaining clean-up steps.
			int layers = frameDrawable.getNumberOfLayers();
			
			for (int i = 0; i < layers; i++) {
				Drawable drawable = frameDrawable.getDrawable(i); 
				((BitmapDrawable)drawable).getBitmap().recycle();
			}
			
			frameDrawable = null;
			
			closeButton.setBackgroundDrawable(null);
			closeButton = null;
			
			actionButton = null;
			data = null;
			
			Log.i(TAG,  Strings.build("ActionModalDialog recycle() complete"));
		}
		catch (Exception e) {
			Log.e(TAG, "Exception on ActionModalDialog recycle()", e);
		}
	}};
	
//	================================================================================
	private void trackAction(final String src) {
//	================================================================================
		
		ThreadFactory.newThread(new Runnable() { @Override public void run() {

			// The URL is built from the event name and row id, for example ("Popup-Dismissed",
			// id). The response string is ignored.
			final String url = ConfigManager.get().getTrackingUrl(src, id);
			
			HttpClient httpClient = HttpClient.get();
			httpClient.makeHttpGetRequestGetString(url);
			
		}}, Strings.build(TAG, "->", "trackAction()")).start();
	}
	
//	================================================================================
	private void logAndClose() {
//	================================================================================

		ThreadFactory.newThread(new Runnable() { @Override public void run() {
			
			// close is posted only after markViewed returns, so the dismissal waits for it.
			contentMan.markViewed(id);
			handler.post(close);
			
		}}, Strings.build(TAG, "->logViewing()")).start();
	}
}
