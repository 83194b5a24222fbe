// Stand-in for the Pangle SDK's base request: the address and headers of one okhttp3 request.
package com.bytedance.sdk.component.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseRequest {
    protected final OkHttpClient client;
    protected String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected BaseRequest(OkHttpClient client) {
        this.client = client;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    protected Request.Builder newBuilder() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // the header names come from the SDK's string tables, whose text is not known here: okhttp refuses empty ones
            if (!header.getKey().isEmpty() && header.getValue() != null) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
