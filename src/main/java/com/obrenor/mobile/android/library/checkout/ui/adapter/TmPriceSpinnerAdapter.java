/*
 * Spinner adapter that labels each ticket price with its formatted amount, or with a generic
 * any-price text when the price has no id.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;

import com.obrenor.app.ResourceFetcher;
import com.obrenor.app.model.Price;
import com.obrenor.app.model.TicketPrice;
import com.obrenor.mobile.android.library.tmcheckout.util.Format;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmPriceSpinnerAdapter extends TmAbstractSpinnerAdapter<TicketPrice> {

	private static Logger logger = LoggerFactory.getLogger(TmPriceSpinnerAdapter.class);

	/**
	 * 
	 * @param ctx
	 * @param prices
	 */
	public TmPriceSpinnerAdapter(Context ctx, List<TicketPrice> prices) {
		super(ctx, prices);
	}

	/* (non-Javadoc)
	 * @see com.obrenor.mobile.android.library.checkout.ui.adapter.TmAbstractSpinnerAdapter#getTextAtPosition(int)
	 */
	@Override
	protected String getTextAtPosition(int position) {
		return getFormattedAmount(getItem(position));
	}

	/**
	 * Returns an empty string for null; a price with a null id gets the any-price text from
	 * ResourceFetcher instead of an amount.
	 */
	public String getFormattedAmount(Price price) {
		String s = "";
		if(price == null){
			s = "";
		}
		else{
			logger.debug("PriceSpinnerAdapter,getFormattedAmount,currencyCode:"+price.getCurrency());
			if(price.getId() == null) {
                s = ResourceFetcher.getAnyPriceOption();
            } else {
                // A Format is built with the price's currency before the static
                // Format.priceFormatter formats the amount; the new instance itself is not kept.
                new Format(price.getCurrency());
                s = Format.priceFormatter.format(price.getAmount());
            }
		}
		return s;
	}
}
