// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: an HTTP request over HttpURLConnection on a worker thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a request on a worker thread and reports to the callback on the main thread: onStart (at once when
 * send is called on the main thread), then onLoading and onSuccess with the body as a String for a status
 * below 300, or onFailure with an HttpException (the status code, or 0 for a transport error) and the
 * response body or error text.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callBack != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callBack.onStart();
            } else {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Outcome outcome = perform(method == null ? HttpRequest.HttpMethod.GET : method, url, params);
                if (callBack == null) {
                    return;
                }
                main.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (outcome.error != null) {
                            callBack.onFailure(outcome.error, outcome.message);
                            return;
                        }
                        callBack.onLoading(outcome.length, outcome.length, false);
                        if (outcome.status < 300) {
                            callBack.onSuccess(new ResponseInfo<T>((T) outcome.body));
                        } else {
                            String reason = "HTTP " + outcome.status
                                    + (outcome.message == null ? "" : " " + outcome.message);
                            callBack.onFailure(new HttpException(outcome.status, reason),
                                    outcome.body != null && outcome.body.length() > 0 ? outcome.body : reason);
                        }
                    }
                });
            }
        });
    }

    /** What came back: a status and body, or a transport error. */
    private static final class Outcome {
        int status;
        String body;
        String message;
        long length;
        HttpException error;
    }

    private static Outcome perform(HttpRequest.HttpMethod method, String url, RequestParams params) {
        Outcome outcome = new Outcome();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            boolean hasContentType = false;
            if (params != null) {
                for (String[] h : params.getHeaders()) {
                    String value = h[1] == null ? "" : h[1].trim();
                    conn.addRequestProperty(h[0], value);
                    if ("content-type".equals(h[0].trim().toLowerCase(Locale.US))) {
                        hasContentType = true;
                    }
                }
            }
            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null && (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT)) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                entity.writeTo(buffer);
                byte[] body = buffer.toByteArray();
                Header type = entity.getContentType();
                if (!hasContentType && type != null && type.getValue() != null) {
                    conn.setRequestProperty("Content-Type", type.getValue());
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            outcome.status = conn.getResponseCode();
            outcome.message = conn.getResponseMessage();
            InputStream in = outcome.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            outcome.length = bytes.length;
            outcome.body = new String(bytes, charsetOf(conn.getContentType()));
        } catch (IOException e) {
            outcome.error = new HttpException(e);
            outcome.message = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (RuntimeException e) {
            outcome.error = new HttpException(e);
            outcome.message = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return outcome;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The charset named in a Content-Type value, UTF-8 when none or unknown. */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                    String name = p.substring(8).trim().replace("\"", "");
                    try {
                        return Charset.forName(name);
                    } catch (RuntimeException ignored) {
                        // unknown name: fall through to UTF-8
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
