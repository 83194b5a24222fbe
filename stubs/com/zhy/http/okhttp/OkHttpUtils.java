// 代替 okhttputils (com.zhy.http.okhttp) 的 OkHttpUtils：只含 HttpUtils 用到的 postString().url().content().build().execute(Callback)，
// 请求交给 okhttp3 异步执行，结果回到主线程调用 Callback。
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
            return new RequestCall(new Request.Builder().url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Every outcome reaches the callback through a Handler on the main looper, as in the
         * okhttputils library. Unlike the library, this stub does not replace a null callback with
         * its default one, so a null callback ends in a NullPointerException on the main thread.
         * It also never calls onBefore or onAfter around the request.
         */
        public void execute(final Callback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    sendError(mainHandler, callback, call, e);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code: " + response.code());
                        }
                        final Object result = callback.parseNetworkResponse(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    } catch (Exception e) {
                        sendError(mainHandler, callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void sendError(Handler mainHandler, final Callback callback, final Call call, final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e);
                }
            });
        }
    }
}
