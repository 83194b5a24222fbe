// Stand-in for the Pangle SDK's POST request: sends a JSON body over okhttp3 and hands status, body and headers to the callback.
package com.bytedance.sdk.component.net.request;

import com.bytedance.sdk.component.net.NetResponse;
import com.bytedance.sdk.component.net.callback.NetCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest extends BaseRequest {
    private String json;

    public PostRequest(OkHttpClient client) {
        super(client);
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void enqueue(final NetCallback callback) {
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        client.newCall(newBuilder().post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(PostRequest.this, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                NetResponse netResponse = new NetResponse(response.code(), response.body().string(), headers);
                response.close();
                callback.onResponse(PostRequest.this, netResponse);
            }
        });
    }
}
