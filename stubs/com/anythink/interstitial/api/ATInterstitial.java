// Stand-in for the AnyThink (TopOn) SDK: an interstitial ad. A placement id loads a blank placeholder ad
// (ready until shown); showing it reports show, then close. No id fails the load.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandInAds;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        StandInAds.load(placementId, e -> listener.onInterstitialAdLoadFail(e), () -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        });
    }

    /**
     * Close follows show at once here; the real SDK waits for the user.
     */
    public void show(Activity activity) {
        ready = false;
        final ATAdInfo adInfo = new ATAdInfo(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialAdShow(adInfo);
            listener.onInterstitialAdClose(adInfo);
        });
    }
}
