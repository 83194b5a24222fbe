// Stand-in for the AnyThink (TopOn) SDK: a loaded native ad. The app's renderer builds its view; prepare
// reports the impression and a click on the click view.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final CustomNativeAd customNativeAd = new CustomNativeAd();
    private ATNativeEventListener listener;
    private ATNativeAdView adView;

    NativeAd(String placementId) {
        adInfo = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer) {
        adView = view;
        View content = renderer.createView(view.getContext(), 0);
        renderer.renderAdView(content, customNativeAd);
        view.removeAllViews();
        view.addView(content);
    }

    public void prepare(final ATNativeAdView view, View clickView, FrameLayout.LayoutParams layoutParams) {
        (clickView != null ? clickView : view).setOnClickListener(v -> listener.onAdClicked(view, adInfo));
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdImpressed(view, adInfo));
    }

    public void destory() {
        if (adView != null) {
            adView.destory();
        }
    }
}
