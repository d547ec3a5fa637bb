package com.obrenor.mobile.android.library.checkout.dataservices.action;

import com.obrenor.app.DataOperationException;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PendingResult;

public class TmPurchaseMessageAction extends TmDataAction<Boolean> {

	private String eventTapId;
	private Member member;
	private Order order;

	/**
	 * Constructor for the action object.
	 *
	 * @param eventTapId The event to be communicated with a purcahse message
	 * @param member The member doing the purchase
	 * @param order The order to be communicated
	 */
	public TmPurchaseMessageAction(String eventTapId, Member member, Order order) {
		this.eventTapId = eventTapId;
		this.member = member;
		this.order = order;
	}

	/**
	 * The data manager takes the member before the event id, unlike the constructor. Keep this
	 * order if either signature changes.
	 */
	@Override
	protected PendingResult<Boolean> doRequest(CheckoutDataManager dataManager) throws DataOperationException {
		return dataManager.sendPurchaseMessage(member, eventTapId, order, callback);
	}
}
