// 代替 okhttputils (com.zhy.http.okhttp) 2.6 之前的 Callback：只含 HttpUtils 覆写的三个方法（没有 id 参数）。
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback {

    // 在网络线程中解析响应，返回值交给 onResponse
    public abstract Object parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(Object response);
}
