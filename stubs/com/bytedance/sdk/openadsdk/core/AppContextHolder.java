// Stand-in for the Pangle SDK's app context holder: the running application, as Android's ActivityThread knows it.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class AppContextHolder {
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
