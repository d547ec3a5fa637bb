/*
 * Describes a GET request for the full category tree. It needs no parameters, asks for the path
 * categories with full=true, and names CategoriesParser to turn the reply into a CategoryMap.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.category.CategoryMap;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.CategoriesParser;

import java.util.Map;

public class CategoriesRequest extends AbstractTAPRequest<CategoryMap> {
	public CategoriesRequest(Map params, DataCallback<CategoryMap> callback)
			throws DataOperationException {
		super(params, callback);
	}

	/**
	 * Accepts any parameter map, since nothing from it goes into the request.
	 */
	@Override
	protected void validateParameters(Map params)
			throws DataOperationException {
	}
	
	@Override
	protected String getURIPathExtensions(Map params) {
		// The full=true flag is part of the path extension itself, so no separate query string is
		// supplied.
		return "categories?full=true";
	}
	
	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}
	
	@Override
	protected Class getParserClass() {
		return CategoriesParser.class;
	}
}
