/*
 * Shows a seating chart by loading a URL from the launching intent into a zoomable WebView under a
 * title bar, with an optional purchase countdown row. The activity registers as a timer listener
 * on the shared TmCartManager in onCreated and unregisters in onDestroy and cancelRequest. onTick
 * writes the remaining time, onExpired finishes with RESULT_CODE_TIMER_EXPIRED, and back finishes
 * without setting a result.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartTimerListener;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

public class TmSeatingChartActivity extends TmAbstractTitleBarActivity implements TmCartTimerListener {
	
	/**
	 * Intent extra keys read in onCreated: the chart URL and whether the countdown row is shown.
	 */
	public static final String KEY_SEATING_CHART_URL = "KEY_SEATING_CHART_URL";
	public static final String KEY_SHOW_TIMER = "KEY_SHOW_TIMER";
	private WebView webimage;
	private String imageUrl = "";
	private boolean showTimer = true; 
	
	
	@Override
	protected void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.tm_activity_seating_chart);
		
		TmCartManager.getInstance().addCartTimerListener(this);
		
		// Intent data transfer
		imageUrl = getIntent().getStringExtra(KEY_SEATING_CHART_URL);
		// When the extra is missing, the timer stays visible.
		showTimer = getIntent().getBooleanExtra(KEY_SHOW_TIMER, true);
		
		initUI();
	}
	
	private void initUI() {
		//Disable Navigation Buttons
		setLeftImageButtonVisibility(View.INVISIBLE); //Not using left button
		setRightImageButtonVisibility(View.INVISIBLE); //Not used on this view
		setHeaderText(getString(R.string.tm_seating_chart));
		
		WebView webView = getWebImageView();
		webView.loadUrl(imageUrl);
		
		
		//Apply the timer visibility.
		getTimerLayout();
	}	
	/*
	 * Timer Layout methods
	 */
	LinearLayout timerLayout;
	private TextView tvTimerlbl;
	private TextView tvTimer;
	
	public TextView getTextViewTimerLabel(){
		if(tvTimerlbl==null){
			tvTimerlbl = (TextView)findViewById(R.id.checkoutview_textview_timerlabel);
		}
		return tvTimerlbl;
	}
	public TextView getTextViewTimer(){
		if(tvTimer==null){
			tvTimer = (TextView)findViewById(R.id.checkoutview_textview_timer);
		}
		return tvTimer;
	}
	
	/**
	 * Visibility is applied on the first call only, so showTimer must already be set; initUI calls
	 * this after the extras are read.
	 */
	public LinearLayout getTimerLayout(){
		if (timerLayout == null) {
			timerLayout = (LinearLayout)findViewById(R.id.timer_linear_layout);
			timerLayout.setVisibility(showTimer?View.VISIBLE:View.GONE);
		}
		return timerLayout;
	}	
	@Override
	public void onTick(String timeleft) {
		// The label is rewritten on every tick because onExpired replaces it with the expired
		// text.
		getTextViewTimerLabel().setText(getString(R.string.tm_timer_time_left));
		getTextViewTimer().setVisibility(View.VISIBLE);
		getTextViewTimer().setText(timeleft);
	}
	
	@Override
	public void onExpired() {
		getTextViewTimer().setVisibility(View.GONE);
		getTextViewTimerLabel().setText(getString(R.string.tm_timer_purchase_time_expired));
		// Expiry ends the screen with RESULT_CODE_TIMER_EXPIRED as its result, so the caller
		// receives the expiry.
		activityFinish(TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED);
	}
	@Override
	public void onBackPressed() {
		activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
	}	
	
	/**
	 * Only the timer-expired and back codes act: expiry sets itself as the result, back finishes
	 * and leaves whatever result was already set, and any other code does nothing.
	 */
	public void activityFinish(int errorCode) {
		if(errorCode ==  TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED){
			setResult(errorCode);
			finish();
		} else if(errorCode == TmActivityResultCode.RESULT_CODE_BACK) {
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TmCartManager.getInstance().removeCartTimerListener(this);
	}
	
	
	public WebView getWebImageView() {
		
		// The settings are applied once at lookup: overview mode with a wide viewport fits the
		// whole page to the screen, and built-in zoom lets the user enlarge it.
		if(webimage == null){
			webimage = (WebView)findViewById(R.id.seatchartview_webimage);
			webimage.getSettings().setLoadWithOverviewMode(true);
			webimage.getSettings().setUseWideViewPort(true);
			webimage.getSettings().setBuiltInZoomControls(true);
		}
		return webimage;
	}	
	
	@Override
	protected void cancelRequest() {
		TmCartManager.getInstance().removeCartTimerListener(this);
	}	
	
	@Override
	protected void onUpdateCustomUI() {
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_seating_chart_layout);		
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
		
		LinearLayout timerBgLayout = (LinearLayout) findViewById(R.id.timer_linear_layout);		
		UIFactory.updateBackground(timerBgLayout, UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);
		
		TextView timerLabel = (TextView)findViewById(R.id.checkoutview_textview_timerlabel);
		UIFactory.updateTextColor(timerLabel, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		
		TextView timerText = (TextView)findViewById(R.id.checkoutview_textview_timer);
		UIFactory.updateTextColor(timerText, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	}	
}
