/*
 * Wraps a cart's item map, overall totals and hold time, and finds fee and ticket totals by asking
 * the item map for the first item of a given type. update merges a newer cart into this one. The
 * item map and totals must already be set, because the getters that use them and update call
 * through them without null checks.
 */
package com.obrenor.app.model;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cart implements Serializable {
	private static Logger logger = LoggerFactory.getLogger(Cart.class);

	private CartItemMap cartItemMap;
	private Totals cartTotal;
	/**
	 * Stays -1 until a hold time is set.
	 */
	private int holdTime = -1;
	
	/**
	 * Get the processing fee
	 * @return grand total of the processing cart item, or 0
	 */
	public double getProcessFee() {
		double fee = 0.0;
		// Only the first PROCESSING item is read; any further processing items are not added in.
		CartItem item = cartItemMap.getFirstCartItemType(CartItem.Type.PROCESSING);
		if(item != null) {
			fee = item.getTotal().getGrandTotal();
		}
		return fee;
	}
		
	/**
	 * Get ticket total
	 * @return total
	 */
	public double getTicketTotal() {
		double total = 0.0;

		CartItem item = cartItemMap.getFirstCartItemType(CartItem.Type.TICKET);
		if(item != null) {
			total = item.getTotal().getGrandTotal();
		}
		return total;
	}

	/**
	 * Get ticket cart item
	 * @return cart item
	 */
	public CartItem getCartItemTicket() {
		return cartItemMap.getFirstCartItemType(CartItem.Type.TICKET);
	}
	
	public CartItem getCartItemUpsell(){
		return cartItemMap.getFirstCartItemType(CartItem.Type.UPSELL);
	}

	/**
	 * @return hold time
	 */
	public int getHoldTime() {
		return holdTime;
	}
	
	/**
	 * set hold time
	 */
	public void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
	}
	
	public Totals getCartTotal() {
		return cartTotal;
	}

	public void setCartTotal(Totals cartTotal) {
		this.cartTotal = cartTotal;
	}

	
	public CartItemMap getCartItemMap() {
		return cartItemMap;
	}

	public void setCartItemMap(CartItemMap cartItemMap) {
		this.cartItemMap = cartItemMap;
	}

	public void update(Cart cart) {
		if(cart != null) {
			int holdtime = cart.getHoldTime();
			// Zero or negative incoming hold times are ignored: with 600 here and 0 incoming, 600
			// stays.
			if(holdtime > 0) {
				this.holdTime = holdtime;
			}
			cartTotal.update(cart.getCartTotal());
			cartItemMap.update(cart.getCartItemMap());
		}
	}

	public double getGrandTotal() {
		logger.debug("getGrandTotal=" + cartTotal.getGrandTotal());
		return cartTotal.getGrandTotal();
	}
	
}
