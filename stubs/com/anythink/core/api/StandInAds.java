// Part of the stand-in for the AnyThink (TopOn) SDK: how every ad request is answered, on the main looper.
// A placement id gets a (blank placeholder) ad; an empty one fails with an AdError.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class StandInAds {
    public interface OnFail {
        void onFail(AdError error);
    }

    public static void load(final String placementId, final OnFail onFail, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                onFail.onFail(new AdError("4001", "Invalid parameters", "", "placement id is empty"));
            } else {
                onLoaded.run();
            }
        });
    }
}
