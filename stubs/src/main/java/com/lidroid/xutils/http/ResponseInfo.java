// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (a successful response handed to RequestCallBack.onSuccess).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    /** The response body. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
