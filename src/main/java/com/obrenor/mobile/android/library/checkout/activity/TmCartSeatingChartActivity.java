/*
 * Shows a seating chart page in a zoomable WebView, with an optional countdown bar for the
 * purchase timer. The URL and the timer flag come from intent extras under the two key constants.
 * The activity registers as a cart timer listener in onCreated and unregisters in cancelRequest.
 * onTick updates the countdown text, and onExpired replaces it with an expiry label before showing
 * the base class's expired dialog.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

/**
 * The Activity for displaying a seating chart image.
 */
public class TmCartSeatingChartActivity extends TmAbstractCartActivity {

    /**
     * Intent extra keys a caller uses to pass the chart URL and whether the countdown bar is
     * shown.
     */
    public static final String KEY_SEATING_CHART_URL = "KEY_SEATING_CHART_URL";
    public static final String KEY_SHOW_TIMER = "KEY_SHOW_TIMER";
	private WebView webimage = null;
	private String imageUrl = "";
	/**
	 * Replaced in onCreated by the intent extra, which also defaults to true when absent.
	 */
	private boolean showTimer = true;
	private TextView tvTimerlbl;
	LinearLayout timerLayout;
	private TextView tvTimer;
	
	public TmCartSeatingChartActivity() {
		super();
	}
	
	@Override
    protected void onCreated(Bundle savedInstanceState) {
		super.onCreated(savedInstanceState);
		
		setContentView(R.layout.tm_activity_seating_chart);

		TmCartManager.getInstance().addCartTimerListener(this);
		
		// Both extras are read before initUI, which loads this URL and sizes the timer bar from
		// the flag.
		imageUrl = getIntent().getStringExtra(KEY_SEATING_CHART_URL);
		showTimer = getIntent().getBooleanExtra(KEY_SHOW_TIMER, true);
		

		initUI();
		
	}
	
    private void initUI(){
    	
    	setLeftImageButtonVisibility(View.INVISIBLE);
    	setRightImageButtonVisibility(View.INVISIBLE);
    	setHeaderText(this.getString(R.string.tm_seating_chart));		
		WebView wv = getWebImageView();
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadUrl(imageUrl);
		
		// Called for its side effect: the first call shows or hides the timer bar according to
		// showTimer.
		getTimerLayout();
    }
	
	public TextView getTextViewTimerLabel(){
		if (tvTimerlbl ==null)
		{
			tvTimerlbl= (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
		}
		return tvTimerlbl;
	}
	
	public TextView getTextViewTimer(){
		if (tvTimer ==null)
		{
			tvTimer= (TextView) findViewById(R.id.checkoutview_textview_timer);
		}
		return tvTimer;
	}
	
	public LinearLayout getTimerLayout() {
		 if(timerLayout == null) { 
		 timerLayout = (LinearLayout) findViewById(R.id.timer_linear_layout);
		 timerLayout.setVisibility(showTimer ? View.VISIBLE : View.GONE);
		 }
		 return timerLayout;
	}

	/**
	 * Resets the label on every tick and makes the countdown visible again in case it was hidden.
	 */
	@Override
	public void onTick(String timeleft) {
		getTextViewTimerLabel().setText(getString(R.string.tm_timer_time_left));
		getTextViewTimer().setVisibility(View.VISIBLE);
		getTextViewTimer().setText(timeleft);
	}

	@Override
	public void onExpired() {
		getTextViewTimer().setVisibility(View.GONE);
		getTextViewTimerLabel().setText(getString(R.string.tm_timer_purchase_time_expired));
		super.showExpiredTimerDialog();
	}
	
	@Override
	public void onBackPressed() {
		activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
	}

	/**
	 * Only the timer-expired and back codes act; any other value leaves the activity open. Back
	 * finishes without setting a result, while an expired timer passes its code back to the
	 * caller.
	 */
	public void activityFinish(int result) {
		if(result == TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED){
			setResult(result);
			finish();
		}else if(result == TmActivityResultCode.RESULT_CODE_BACK){
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Overview mode with a wide viewport makes the chart page start zoomed out to the screen
	 * width; the settings are applied only when the view is first looked up.
	 */
	public WebView getWebImageView() {
		if(webimage == null) {
			webimage = (WebView) findViewById(R.id.seatchartview_webimage);
			
			webimage.getSettings().setLoadWithOverviewMode(true);
			webimage.getSettings().setUseWideViewPort(true);
			webimage.getSettings().setBuiltInZoomControls(true);
		}
		return webimage;
	}
	
    
	/**
	 * Stops timer callbacks once the request is cancelled, after the base class's own cancel
	 * handling.
	 */
	@Override
    protected void cancelRequest() {
		super.cancelRequest();
		// Stop listening for the timer.
		TmCartManager.getInstance().removeCartTimerListener(this);	
    }
	/**
	 * Applies the theme background to the page and the section-divider background to the timer
	 * bar, with navigation text colour for both timer labels.
	 */
	@Override
protected void onUpdateCustomUI() {
	LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_seating_chart_layout);
	UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
	bgLayout = (LinearLayout) findViewById(R.id.timer_linear_layout);
	UIFactory.updateBackground(bgLayout,UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);
	TextView tv = (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
	UIFactory.updateTextColor(tv, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	tv = (TextView) findViewById(R.id.checkoutview_textview_timer);
	UIFactory.updateTextColor(tv, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
}

}
