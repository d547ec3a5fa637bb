/*
 * Checked exception declared by both HTML build methods of GarvevoHtmlBuilder; its four
 * constructors only pass a message and/or cause on to Exception.
 */
package com.garvevo.mobilesdk.mraid;

public class MRAIDAssetControllerException extends Exception {

	private static final long serialVersionUID = -7560139099326060859L;

	public MRAIDAssetControllerException() {
		super();
	}

	public MRAIDAssetControllerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MRAIDAssetControllerException(String detailMessage) {
		super(detailMessage);
	}

	public MRAIDAssetControllerException(Throwable throwable) {
		super(throwable);
	}

}
