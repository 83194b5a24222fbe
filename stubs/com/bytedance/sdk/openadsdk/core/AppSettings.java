// Stand-in for the Pangle SDK's app settings: the settings info sent with a config refresh (nothing is set in this app).
package com.bytedance.sdk.openadsdk.core;

import org.json.JSONObject;

public class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private final JSONObject settingsInfo = new JSONObject();

    public static AppSettings getInstance() {
        return instance;
    }

    public JSONObject getSettingsInfo() {
        return settingsInfo;
    }
}
