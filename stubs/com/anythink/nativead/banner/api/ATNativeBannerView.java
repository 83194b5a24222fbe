// Stand-in for the AnyThink (TopOn) SDK: the native banner view. A unit id loads a plain coloured placeholder banner
// into this view and reports it loaded and shown (a click on it reports a click); no id fails the load.
package com.anythink.nativead.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandInAds;

import java.util.Map;

public class ATNativeBannerView extends FrameLayout {
    private ATNativeBannerConfig config;
    private String unitId;
    private ATNativeBannerListener listener;

    public ATNativeBannerView(Context context) {
        super(context);
    }

    public void setBannerConfig(ATNativeBannerConfig config) {
        this.config = config;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(ATNativeBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(Map<String, String> extra) {
        final String id = unitId;
        StandInAds.load(id, e -> listener.onAdError(e.toString()), () -> {
            final ATAdInfo adInfo = new ATAdInfo(id);
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(0xFFD1C4E9);
            placeholder.setOnClickListener(v -> listener.onAdClick(adInfo));
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
            listener.onAdShow(adInfo);
        });
    }
}
