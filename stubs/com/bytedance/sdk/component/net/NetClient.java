// Stand-in for the Pangle SDK's network client: makes requests over okhttp3.
package com.bytedance.sdk.component.net;

import com.bytedance.sdk.component.net.request.PostRequest;

import okhttp3.OkHttpClient;

public class NetClient {
    private final OkHttpClient client = new OkHttpClient();

    public PostRequest newPostRequest() {
        return new PostRequest(client);
    }
}
