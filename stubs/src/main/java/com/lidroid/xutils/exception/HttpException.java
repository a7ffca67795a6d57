// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (a failed HTTP request).
package com.lidroid.xutils.exception;

/** Handed to RequestCallBack.onFailure: an HTTP status of 300 or more (its code), or a transport error (code 0). */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code, or 0 when no response arrived. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
