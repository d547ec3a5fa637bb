/*
 * Declares six callback methods that an initializer can call for an unknown location, optional or
 * required app updates, a date-time discrepancy, a market change and completion.
 */
package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.model.MarketId;

public interface InitializerListener {

	public void onLocationUnknown(boolean fallbackMarket);
	public void onAppUpdateOptional();
	public void onAppUpdateRequired();
	public void onDateTimeDiscrepancy();
	public void onMarketChanged(MarketId newMarket);
	public void onInitializationComplete();

}
