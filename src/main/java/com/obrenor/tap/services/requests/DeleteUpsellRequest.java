/*
 * Removes an upsell from the cart with a DELETE to cart/upsell/{id} after the upsell id is
 * validated. CartParser turns the reply into a Cart.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Cart;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Map;

/**
 * DeleteUpsellRequest
 */
public class DeleteUpsellRequest extends AbstractTAPRequest<Cart> {
	
	/**
	 * DeleteUpsellRequest() constructor
	 *
	 * @param params parameters to be passed into the service call
	 * @param callback an optional callback for the service call; can be null
	 */
	public DeleteUpsellRequest(Map<ParameterKey, Object> params,
							   DataCallback<Cart> callback)
												throws DataOperationException {
		super(params, callback);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.DELETE;
	}

	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
		ParameterKey keysToValidate[] = {ParameterKey.UPSELL_ID};
		validateParameters(params, keysToValidate);
	}
	@Override
	protected String getURIPathExtensions(Map params) {
		// The null check keeps the literal text null out of the path, so with no id the path stays
		// cart/upsell/. Any id type is appended through string concatenation, so an id of 42 gives
		// cart/upsell/42.
		String pathExt = "cart/upsell/";
		Object upsellID = params.get(ParameterKey.UPSELL_ID);
		if(upsellID != null){
			pathExt = pathExt + upsellID;
		}
		return pathExt;
	}
	
	@Override
	protected Class getParserClass() {
		return CartParser.class;
	}
	
}
