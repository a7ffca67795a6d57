// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (a failed HTTP request).
package com.lidroid.xutils.exception;

/** Handed to RequestCallBack.onFailure: an HTTP status of 300 or more, or a transport error. */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
