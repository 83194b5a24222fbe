// Stand-in for the Pangle SDK's extra-parameter hooks: adds the device's time zone and the app's version to a config
// request, and logs when the first config has arrived.
package com.bytedance.sdk.openadsdk.extra;

import android.content.Context;

import com.bytedance.sdk.component.utils.Logger;

import java.util.TimeZone;

import org.json.JSONObject;

public class ExtraParams {
    public static void appendDeviceParams(Context context, JSONObject body) {
        try {
            body.put("timezone", TimeZone.getDefault().getID());
        } catch (Exception ignored) {
        }
    }

    public static void appendAppParams(Context context, JSONObject body) {
        try {
            body.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
    }

    public static void onConfigLoaded() {
        Logger.info("ExtraParams", "config loaded");
    }
}
