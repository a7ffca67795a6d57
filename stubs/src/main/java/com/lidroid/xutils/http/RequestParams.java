// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (headers and body of an HttpUtils request).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

/** Request headers (in the order added) and an optional body entity. */
public class RequestParams {
    private final List<String[]> headers = new ArrayList<String[]>();
    private HttpEntity bodyEntity;

    public RequestParams() {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The headers as {name, value} pairs. */
    public List<String[]> getHeaders() {
        return headers;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
