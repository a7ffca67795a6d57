// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: an HTTP request over HttpURLConnection on a worker thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a worker thread and reports to the callback: onStart at once, then, on the main thread,
 * onLoading and onSuccess with the body as a String (UTF-8) for a status below 300, or onFailure with an
 * HttpException and the response body or error text.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    public HttpUtils() {
    }

    /**
     * Returns nothing, unlike xUtils, whose send gives back an HttpHandler for cancelling the
     * request; here a started request cannot be stopped.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        // Each call starts its own thread, where xUtils runs requests on a shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method.name());
                    for (String[] h : params.getHeaders()) {
                        conn.addRequestProperty(h[0], h[1].trim());
                    }
                    if (params.getBodyEntity() != null) {
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        params.getBodyEntity().writeTo(out);
                        out.close();
                    }
                    status = conn.getResponseCode();
                    body = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                    conn.disconnect();
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
                final int code = status;
                final String result = body;
                main.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // onLoading is called once, after the whole body is read, rather than
                        // repeatedly as data arrives as in xUtils.
                        callBack.onLoading(result.length(), result.length(), false);
                        if (code < 300) {
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        } else {
                            callBack.onFailure(new HttpException("HTTP " + code), result);
                        }
                    }
                });
            }
        }, "HttpUtils").start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
