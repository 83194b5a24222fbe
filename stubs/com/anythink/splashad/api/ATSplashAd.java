// Stand-in for the AnyThink (TopOn) SDK: a splash ad. A placement id loads a plain coloured placeholder splash;
// show puts it in the container and reports show, then dismiss after a short time or on a click.
// No id fails the load.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.StandInAds;

import java.util.Map;

public class ATSplashAd {
    private static final int SHOW_TIME = 3000;
    private final String placementId;
    private final ATSplashAdListener listener;
    private Map<String, Object> localExtra;
    private boolean ready;

    /**
     * The request info is ignored here; the real SDK uses it as a fallback request.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * The timeout is ignored here, unlike the real SDK, which caps the load with it.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        this(context, placementId, requestInfo, listener);
    }

    /**
     * Kept but never read here, unlike the real SDK.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        StandInAds.load(placementId, e -> listener.onNoAdError(e), () -> {
            ready = true;
            listener.onAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, final ViewGroup container) {
        ready = false;
        final ATAdInfo adInfo = new ATAdInfo(placementId);
        final View placeholder = new View(activity);
        placeholder.setBackgroundColor(0xFFB3E5FC);
        final Runnable dismiss = () -> {
            if (placeholder.getParent() != null) {
                container.removeView(placeholder);
                listener.onAdDismiss(adInfo, null);
            }
        };
        placeholder.setOnClickListener(v -> {
            listener.onAdClick(adInfo);
            dismiss.run();
        });
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdShow(adInfo));
        handler.postDelayed(dismiss, SHOW_TIME);
    }
}
