/*
 * Exception that ad request implementations throw when an ad cannot be fetched or the request URL
 * is invalid; each constructor passes its message and cause straight to BaseException.
 */
package com.garvevo.mobilesdk.adprovider.net.request;

import com.garvevo.mobilesdk.BaseException;

public class AdRequestException extends BaseException {

    private static final long serialVersionUID = -7300775841570354030L;

    public AdRequestException() {
        super();
    }

    public AdRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AdRequestException(String detailMessage) {
        super(detailMessage);
    }

    public AdRequestException(Throwable throwable) {
        super(throwable);
    }
}
