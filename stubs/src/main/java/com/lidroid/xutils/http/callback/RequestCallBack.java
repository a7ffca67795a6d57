// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (HttpUtils.send's callbacks, on the main thread).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Told on the main thread how a request went: onStart before it is sent, onLoading once the body has been
 * read, then exactly one of onSuccess (status below 300; the body as a String) or onFailure.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
