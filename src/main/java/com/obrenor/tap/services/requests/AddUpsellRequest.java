/*
 * Adds an upsell to the cart with a POST whose id and quantity travel in the URL path and query
 * string. The response is parsed into the updated Cart by CartParser. Both values are required by
 * validation.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Cart;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CartParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddUpsellRequest extends AbstractTAPRequest<Cart> {
    private static Logger logger = LoggerFactory.getLogger(AddUpsellRequest.class);
    
    public AddUpsellRequest(Map<ParameterKey, Object> parameters, DataCallback<Cart> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.POST;
    }
    
    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = { ParameterKey.UPSELL_ID, ParameterKey.QUANTITY };
		validateParameters(parameters, keysToValidate);
	}

    @Override
    protected String getURIPathExtensions(Map parameters) {
    	// Both values are appended through their string form, so any type works.
    	Object id = parameters.get(ParameterKey.UPSELL_ID);
    	Object quantity = parameters.get(ParameterKey.QUANTITY);
    	
        StringBuilder sb = new StringBuilder();
        sb.append("cart/upsell/");
        // For example, id 42 and quantity 2 give "cart/upsell/42?quantity=2". The null checks only
        // keep "null" out of the URL if validation ever lets one through.
        if (id != null)
        	sb.append(id);
        if (quantity != null)
        	sb.append("?quantity=").append(quantity);
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class getParserClass() {
        return CartParser.class;
    }
}
