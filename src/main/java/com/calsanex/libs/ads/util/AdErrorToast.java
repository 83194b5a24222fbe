/*
 * Builds a debug message from an ad error and shows it as a long toast on the main thread. The
 * static flag set by setToastDebug is false by default and gates both the log line and the toast.
 */
package com.calsanex.libs.ads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.anythink.core.api.AdError;

/**
 *  广告错误提示，只在调试模式下弹出
 */
public class AdErrorToast {
    private static final String TAG = "ATAD-AdErrorToast";
    private static boolean isToastDebug = false;

    public static void setToastDebug(boolean isDebug) {
        isToastDebug = isDebug;
    }

    public static void show(Context context, AdError adError, String adName) {
        // Example: an error with code E1 and description timeout, shown with adName Banner,
        // becomes the text "Banner: E1 timeout".
        show(context, adError.getCode() + " " + adError.getDesc(), adName);
    }

    public static void show(Context context, AdError adError, Class<?> clazz) {
        show(context, adError, clazz.getSimpleName());
    }

    public static void show(final Context context, String msg, String adName) {
        // When the flag is off, nothing is logged or shown; a null context ends the call the same
        // way.
        if (!isToastDebug || context == null) {
            return;
        }
        final String text = adName + ": " + msg;
        Log.d(TAG, "show: " + text);
        //可能在计时器线程调用，切到主线程弹出
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
