// Stand-in for the Pangle SDK's config status: keeps the last status code the config server gave.
package com.bytedance.sdk.openadsdk.core.config;

public class ConfigStatus {
    private static volatile int status;

    public static void update(int code) {
        status = code;
    }
}
