// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (only its HttpMethod enum is used).
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    /** Request methods HttpUtils.send accepts. */
    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
