// Stand-in for the Pangle SDK's network callback: the answer or the failure of one request.
package com.bytedance.sdk.component.net.callback;

import com.bytedance.sdk.component.net.NetResponse;
import com.bytedance.sdk.component.net.request.BaseRequest;

import java.io.IOException;

public interface NetCallback {
    void onResponse(BaseRequest call, NetResponse response);

    void onFailure(BaseRequest call, IOException e);
}
