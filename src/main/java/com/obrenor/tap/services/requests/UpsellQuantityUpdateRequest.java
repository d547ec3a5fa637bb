package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.CartItemMap;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.requests.HttpRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Wrapper" request, combining:
 *  - the retrieval of the user's cart,
 *  - the removal of the cart upsells that match the ones to remove,
 *  - the addition of the upsells to add,
 *  - the retrieval of the modified cart.
 *
 */
public class UpsellQuantityUpdateRequest extends HttpRequest<Cart> {
	
	private static Logger logger = LoggerFactory.getLogger(UpsellQuantityUpdateRequest.class);
	
	private DataCallback<Cart> cb;
	/**
	 * The caller's map is used directly. UPSELL_ID and QUANTITY are written into it below, so the
	 * caller sees those keys afterwards.
	 */
	private Map<ParameterKey, Object> params;
	private List<Upsell> toAdd, toRemove;
		
	public UpsellQuantityUpdateRequest(Map<ParameterKey, Object> parameters, DataCallback<Cart> cb) {
		this.cb = cb;
		this.params = parameters;
		// Both lists are optional, and null skips that phase. The casts are unchecked, so a wrong
		// element type fails only when iterated.
		toAdd = (List<Upsell>) parameters.get(ParameterKey.UPSELLS_TO_ADD);
		toRemove = (List<Upsell>) parameters.get(ParameterKey.UPSELLS_TO_REMOVE);
		logger.debug("UpsellQuantityUpdateRequest upsells to add:" + toAdd);
		logger.debug("UpsellQuantityUpdateRequest upsells to remove:" + toRemove);
	}

	@Override
	public Cart call() throws Exception {
		
		CartDetailsRequest request = new CartDetailsRequest(params, null);
		request.setHttpClient(getHttpClient()); // use the same HttpClient instance as the current request
		
		// Removals run before additions. The cart is fetched only when there is something to
		// remove.
		if (toRemove != null) {
			// Get the cart details
			Cart cart = request.call();
			// For each upsell to remove check if the cart holds a matching upsell. If so, use the first match.
			for (Upsell upsell : toRemove) {
				String cartItemId = getCartItemId(cart, upsell);
				logger.debug("UpsellQuantityUpdateRequest removing upsell with cartItemId:" + cartItemId);
				// Upsells with no matching cart item are skipped.
				if (cartItemId != null) {
					// if upsell found in cart, save its cart item id
					params.put(ParameterKey.UPSELL_ID, cartItemId);
					DeleteUpsellRequest delReq = new DeleteUpsellRequest(params, null);
					delReq.setHttpClient(getHttpClient()); // use the same HttpClient instance as the current request
					delReq.call();
				}
			}
		}
		
		if (toAdd != null) {
			for (Upsell upsell : toAdd) {
				// Entries with quantity below 1 or an empty id are skipped silently.
				if (upsell.getQuantity() >= 1 && !Utils.isEmpty(upsell.getId())) {
					// Add the upsell with its quantity
					params.put(ParameterKey.UPSELL_ID, upsell.getId());
					params.put(ParameterKey.QUANTITY, upsell.getQuantity());
					AddUpsellRequest addRequest = new AddUpsellRequest(params, null);
					addRequest.setHttpClient(getHttpClient()); // use the same HttpClient instance as the current request
					addRequest.call();
				}
			}
		}
		
		// The same details request runs again so the returned cart reflects the deletions and
		// additions.
		return request.call();
	}
	
	/**
	 * @return the id of the cart item that is a match for the given upsell, or null if none exists.
	 */
	private static String getCartItemId(Cart cart, Upsell upsell) {
		String id = null;
		// A null cart or upsell gives null. Otherwise the first matching UPSELL item wins, and
		// getCartItemMap must not return null.
		if (cart != null && upsell != null) {
			final CartItemMap cim = cart.getCartItemMap();
			final List<CartItem> ciList = cim.getCartItemListType(CartItem.Type.UPSELL);
			if (ciList != null) {
				Iterator<CartItem> iter = ciList.iterator();
				while (iter.hasNext()) {
					CartItem ci = iter.next();
					if (upsell.matches(ci)) {
						id = ci.getId();
						break;
					}
				}
			}
		}
		return id;
	}

}
