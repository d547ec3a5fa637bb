/*
 * Shows payment methods in a list, one row per card with an issuer image, formatted card text and
 * a billing address. A row is inflated once and then reused through a holder kept in its tag, and
 * every call rebinds its text, colors and background. Adapter state shapes each row: the selected
 * id and the hide flag decide the selection marker, and the edit visibility drives the arrow.
 * setData, setSelectedPayment and setEdit refresh the list after changing that state, while
 * hideSelectedPayment only stores its flag, so the change appears at the list's next redraw.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.app.model.Address;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.resource.TmBackgroundResource;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.tmcheckout.resource.CreditCardResource;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple list adapter for displaying the payment options.
 */
public class TmPaymentOptionListAdapter extends TmAbstractListAdapter<PaymentMethod> {
	
    private static Logger logger = LoggerFactory.getLogger(TmPaymentOptionListAdapter.class);
    
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	/**
	 * Visibility applied to every row's arrow; it starts as GONE, so the arrow takes no space
	 * until setEdit switches it between VISIBLE and INVISIBLE, and INVISIBLE keeps the arrow's
	 * space.
	 */
	private int visiblity = View.GONE;
	/**
	 * Compared with each item's id in getView to place the selection marker; it is replaced by
	 * setData(list, id) and by setSelectedPayment.
	 */
	private String selectedId = "";
	/**
	 * When true, no row shows the selection marker, not even the row whose id matches selectedId.
	 */
	boolean hideSelected = false;
	
	/**
	 * Text colors resolved once in the constructor: enabled for methods allowed for tickets,
	 * disabled for methods that are not, and expired for the card line of expired methods.
	 */
	private int ccTextColorEnabled;
	private int ccTextColorDisabled;
	private int ccTextColorExpired;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TmPaymentOptionListAdapter(Context context) {
		// No list is passed up here; rows come from setData, which turns a null list into an empty
		// one.
		super(context, null);
		
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
	    Resources r = mContext.getResources();
	    ccTextColorEnabled = r.getColor(R.color.tm_creditcard_text);
	    ccTextColorDisabled = r.getColor(R.color.tm_creditcard_disabled_text);
	    ccTextColorExpired = r.getColor(R.color.tm_creditcard_expired_text);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation, view lookup, theming and typefaces run only when a new row is created; a
		// recycled row gets its holder back from the tag and skips all of this.
		if (convertView == null) {
		    convertView = mLayoutInflater.inflate(R.layout.tm_view_list_item_payment, null);
		    
			holder = new ViewHolder();
			
			holder.selectLayout = (LinearLayout)convertView.findViewById(R.id.list_flag_layout);			
		    holder.imageview = (ImageView)convertView.findViewById(R.id.credit_card_image);
		    holder.ivEditSym = (ImageView)convertView.findViewById(R.id.arrow);
		    holder.tvCardNumberExp = (TextView)convertView.findViewById(R.id.credit_card_expiration);                               
		    holder.tvCardAddressStreet = (TextView)convertView.findViewById(R.id.credit_card_address_top_line);
		    holder.tvCardAddressCityState = (TextView)convertView.findViewById(R.id.credit_card_address_bottom_line);
		    
		    if(UIFactory.hasCustomTheme()){
		    	UIFactory.updateTextColor(holder.tvCardNumberExp,FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
			    UIFactory.updateTextColor(holder.tvCardAddressStreet, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
			    UIFactory.updateTextColor(holder.tvCardAddressCityState,FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
			}
		    
		    TmToolkitCheckout.applyHelveticaTypeface(holder.tvCardNumberExp, false);
			TmToolkitCheckout.applyHelveticaTypeface(holder.tvCardAddressStreet, false);
			TmToolkitCheckout.applyHelveticaTypeface(holder.tvCardAddressCityState, false);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Everything below runs for every row, new or recycled, so each view property is set in
		// both branches of every condition; otherwise a recycled row would keep the previous
		// item's state.
		PaymentMethod paymentMethod = getItem(position);
		
		String issuer = paymentMethod.getPaymentCard().getIssuer();
		logger.debug("getView() issuer=" + issuer);
		
		// The issuer of the payment card picks the card image.
		holder.imageview.setImageResource(CreditCardResource.getCreditCardImage(issuer));
		holder.ivEditSym.setVisibility(visiblity);
		
		holder.tvCardNumberExp.setText(TmCartManager.getFormattedPaymentMethod(mContext, paymentMethod));
		Address address = paymentMethod.getAddress();
		holder.tvCardAddressStreet.setText(address.getStreetLine1());
		// For example, city Springfield, region IL and post code 62701 give "Springfield IL
		// 62701".
		holder.tvCardAddressCityState.setText(address.getCity() + " " + address.getRegion() + " " + address.getPostCode());
		
		
		//Show the padding space and highlighted background only for selected PaymentMethod
		if(paymentMethod.getId().equals(selectedId) && !hideSelected) {
			// The else branch uses INVISIBLE rather than GONE, so every row keeps the marker's
			// space and only the marker itself is hidden.
			holder.selectLayout.setVisibility(View.VISIBLE);
		} else
			holder.selectLayout.setVisibility(View.INVISIBLE);

		// Check if the payment method is valid
		boolean isValidPaymentMethod = TmCartManager.getInstance().isPaymentTypeAllowedForTickets(paymentMethod);

		logger.debug("isValidPaymentMethod=" + isValidPaymentMethod + ", paymentMethod=" + paymentMethod);
	    // The address lines get the enabled color only when the method is allowed for tickets; the
	    // themed update that follows runs on every row, so any color it applies replaces this one.
	    holder.tvCardAddressStreet.setTextColor(isValidPaymentMethod? ccTextColorEnabled:ccTextColorDisabled);
	    holder.tvCardAddressCityState.setTextColor(isValidPaymentMethod? ccTextColorEnabled:ccTextColorDisabled);
	    UIFactory.updateTextColor(holder.tvCardAddressStreet,FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateTextColor(holder.tvCardAddressCityState,FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	    	    
	    // Credit card expiration: check if the credit card is expired.
	    if (TmCartManager.getInstance().isPaymentExpired(paymentMethod)) {
	        // An expired method's card line always uses the expired color, whether or not it is
	        // allowed, and this branch skips the themed update, so that color stays.
	        holder.tvCardNumberExp.setTextColor(ccTextColorExpired);
	    } else {
	        holder.tvCardNumberExp.setTextColor(isValidPaymentMethod? ccTextColorEnabled : ccTextColorDisabled);
	        UIFactory.updateTextColor(holder.tvCardNumberExp, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
	    }

	    // Alternating backgrounds count from one: position 0 is the first row and gets the odd
	    // background, and position 1 gets the even one.
	    if(UIFactory.hasCustomTheme()){
	    	UIFactory.updateBackground(convertView, position % 2 == 0 ? 
	    			UICompontentType.TM_BACKGROUND_ALT_ODD : UICompontentType.TM_BACKGROUND_ALT_EVEN);
	    }else{
	    	convertView.setBackgroundResource(position % 2 == 0 ? 
	    		TmBackgroundResource.BG_ODD: TmBackgroundResource.BG_EVEN);
	    }	    

		return convertView;
	}
	
	@Override
	public void setData(List<PaymentMethod> data) {
		// A null list becomes an empty one, so the adapter never holds null.
		this.data = data == null ? Collections.<PaymentMethod>emptyList() : data;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Replaces the payment methods and marks the one with the given id as selected.
	 * 
	 * @param data
	 * @param currentSelectedId
	 */
	public void setData(List<PaymentMethod> data, String currentSelectedId) {
		// The id is stored before the refresh so that the redraw already uses it.
		selectedId = currentSelectedId;
		this.data = data == null ? Collections.<PaymentMethod>emptyList() : data;
		notifyDataSetChanged();
	}
	
	
	/**
	 * 
	 * @param currentSelectedId
	 */
	public void setSelectedPayment(String currentSelectedId) {
		selectedId = currentSelectedId;
		notifyDataSetChanged();
	}
	
	/**
	 * 
	 * @param hide
	 */
	public void hideSelectedPayment(boolean hide) {
		// Only stores the flag; rows reflect it at the next redraw, for example after setData,
		// setSelectedPayment or setEdit.
		hideSelected = hide;
	}
	
	/**
	 * 
	 * @return whether the edit symbol is shown
	 */
	public boolean isEditTurnedOn(){
	  
	    // True only after setEdit(true); both the initial GONE and the INVISIBLE set by
	    // setEdit(false) count as off.
	    if(visiblity == View.VISIBLE) {
	        return true;
	    } else
	        return false;
	}
	
	
	/**
	 * 
	 * @param edit
	 */
	public void setEdit(boolean edit){
	  
	    if(edit){
            visiblity = View.VISIBLE;
        }else{
            visiblity = View.INVISIBLE;
        }
	    
	    notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		LinearLayout selectLayout;
		ImageView imageview;
		ImageView ivEditSym;
		TextView tvCardNumberExp;
		TextView tvCardAddressStreet;
		TextView tvCardAddressCityState;
	}

}
