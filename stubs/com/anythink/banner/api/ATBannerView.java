// Stand-in for the AnyThink (TopOn) SDK: the banner view. A placement id loads a plain coloured placeholder banner
// into this view and reports it loaded and shown (a click on it reports a click); no id fails the load.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandInAds;

public class ATBannerView extends FrameLayout {
    private ATBannerListener listener;
    private String placementId;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        final String id = placementId;
        StandInAds.load(id, e -> listener.onBannerFailed(e), () -> {
            final ATAdInfo adInfo = new ATAdInfo(id);
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(0xFFFFE0B2);
            placeholder.setOnClickListener(v -> listener.onBannerClicked(adInfo));
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onBannerLoaded();
            listener.onBannerShow(adInfo);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
