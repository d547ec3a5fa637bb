package com.garvevo.mobilesdk.adprovider;

import com.garvevo.mobilesdk.BaseException;

/**
 * Thrown when the {@link AdViewFactory} cannot build the view of a mediation partner.
 */
public class AdViewFactoryException extends BaseException {

	private static final long serialVersionUID = -8137770853190813004L;

	public AdViewFactoryException(String message) {
		super(message);
	}
}
