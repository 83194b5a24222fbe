// Stand-in for the Pangle SDK's config callback: told of a refreshed config, a failure, or to fall back to the local one.
package com.bytedance.sdk.openadsdk.core.config;

import org.json.JSONObject;

public interface ConfigCallback {
    void onSuccess(JSONObject config);

    void onFailure();

    void loadLocalConfig();
}
