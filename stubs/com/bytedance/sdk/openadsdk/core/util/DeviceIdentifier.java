// Stand-in for the Pangle SDK's install identifier: a random UUID made once and kept in the SDK's store.
package com.bytedance.sdk.openadsdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContextHolder;
import com.bytedance.sdk.openadsdk.core.CacheStore;

import java.util.UUID;

public class DeviceIdentifier {
    public static synchronized String get() {
        Context context = AppContextHolder.getContext();
        String id = CacheStore.get(context).getString("device_identifier", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            CacheStore.get(context).putString("device_identifier", id);
        }
        return id;
    }
}
