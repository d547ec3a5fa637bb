/*
 * Exception raised by HttpRequester when a request, its retry loop or a file download fails; the
 * four constructors pass message and cause straight to BaseException.
 */
package com.garvevo.mobilesdk.adprovider.net.request.http;

import com.garvevo.mobilesdk.BaseException;

public class HttpRequesterException extends BaseException{

    private static final long serialVersionUID = 7485670736977734336L;

    public HttpRequesterException() {
        super();
    }

    public HttpRequesterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpRequesterException(String detailMessage) {
        super(detailMessage);
    }

    public HttpRequesterException(Throwable throwable) {
        super(throwable);
    }
}
