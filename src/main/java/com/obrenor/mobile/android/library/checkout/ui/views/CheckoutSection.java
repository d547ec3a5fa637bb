/*
 * A compound row view for the checkout screen: it inflates a fixed layout into itself and caches
 * its title, two description lines, amount and arrow views. updateUI fills those views and hides
 * any whose value is null, so the row collapses to just the parts that are present. updateCustomUI
 * applies the theme background and text colors through UIFactory, re-running init() first.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

public class CheckoutSection extends RelativeLayout 
{

	private TextView titleText;
	private TextView descriptionTopText;
	private TextView descriptionBottomText;
	private TextView amountText;
	private ImageView arrowImage;
	
	public CheckoutSection(Context context) 
	{
		super(context);
		
		// Inflating with this as the root attaches the layout's children directly to this view,
		// where init() finds them by id; all three constructors do the same, so XML and code
		// creation behave alike.
		LayoutInflater.from(context).inflate(R.layout.tm_view_checkout_section, this);
		init();
	}
	
	public CheckoutSection(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.tm_view_checkout_section, this);
		init();
	}
	
	public CheckoutSection(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.tm_view_checkout_section, this);
		init();
	}
	
	private void init()
	{
		this.titleText = (TextView)findViewById(R.id.title);
		// The bold flag is true only for the title; the other three text views get the plain
		// typeface.
		TmToolkitCheckout.applyHelveticaTypeface(this.titleText, true);
		
		this.descriptionTopText = (TextView)findViewById(R.id.topleft_text);
		TmToolkitCheckout.applyHelveticaTypeface(this.descriptionTopText, false);
		
		this.descriptionBottomText = (TextView)findViewById(R.id.bottomleft_text);
		TmToolkitCheckout.applyHelveticaTypeface(this.descriptionBottomText, false);
		
		this.amountText = (TextView)findViewById(R.id.topright_text);
		TmToolkitCheckout.applyHelveticaTypeface(this.amountText, false);
				
		this.arrowImage = (ImageView) findViewById(R.id.arrow_image);
	}
	
	public void updateUI(String title, String description1, String description2, String amount, boolean showArrow)
	{
		// Each text slot follows the same rule: non-null sets the text and shows the view, while
		// null sets GONE so the view takes no layout space; an empty string still shows an empty
		// view.
		if(title != null)
		{
			this.titleText.setText(title);
			this.titleText.setVisibility(TextView.VISIBLE);
		}
		else
		{
			this.titleText.setVisibility(View.GONE);
		}
		if(description1 != null)
		{
			this.descriptionTopText.setText(description1);
			this.descriptionTopText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.descriptionTopText.setVisibility(View.GONE);
		}
		if(description2 != null)
		{
			this.descriptionBottomText.setText(description2);
			this.descriptionBottomText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.descriptionBottomText.setVisibility(View.GONE);
		}
		if(amount != null)
		{
			this.amountText.setText(amount);
			this.amountText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.amountText.setVisibility(View.GONE);
		}
		// The arrow is controlled only by the flag, independently of whether any text is present.
		this.arrowImage.setVisibility(showArrow ? View.VISIBLE : View.GONE);
	}
	
	public void updateCustomUI() {
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.view_checkout_section_layout);
		UIFactory.updateBackground(rl, UICompontentType.TM_BACKGROUND_INSET);
		
		// Re-runs init(), which repeats the view lookups and reapplies the typeface, before the
		// theme colors are set; the title is styled bold and the rest plain.
		init();
		
		UIFactory.updateTextColor(this.titleText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(this.descriptionTopText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateTextColor(this.descriptionBottomText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateTextColor(this.amountText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	}
}
