/*
 * Builds a share block with a header, body text and a button. The texts come from string resource
 * IDs that default to the share-app strings and can be replaced through the setters. The setters
 * only take effect when called before init, because init reads the IDs once to inflate and fill
 * the layout.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

public class ShareSection extends RelativeLayout {
	public static final String TAG = ShareSection.class.getName();

	private int title           = R.string.share_app;
	private int description     = R.string.share_app_desc;
	private int buttonText      = R.string.share_app_button_text;

	public ShareSection(Context context) {
		super(context);
	}
	public ShareSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ShareSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(int title) {
		this.title = title;
	}
	
	public void setDescription(int description) {
		this.description = description;
	}
	
	public void setButtonText(int buttonText) {
		this.buttonText = buttonText;
	}
	
	/**
	 * Inflates with the context from App.get() rather than this view's context, and adds the
	 * result as a child, so each call adds another copy. The runnable is passed to
	 * ViewBuilder.button as the button's action.
	 */
	public void init(Runnable shareRunnable) {
		Context context = App.get();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.share_app_section, null, false);
		
		HeaderTextView shareApp = (HeaderTextView) rl.findViewById(R.id.share_app_header);
		shareApp.setText(context.getString(title));

		TextView shareAppTxt = (TextView) rl.findViewById(R.id.share_app_txt);
		ViewBuilder.bodyText(shareAppTxt, context.getString(description));

		MoroButton shareBtn = (MoroButton) rl.findViewById(R.id.share_app_button);
		ViewBuilder.button(shareBtn, context.getString(buttonText), shareRunnable);
		
		this.addView(rl);
	}
}
