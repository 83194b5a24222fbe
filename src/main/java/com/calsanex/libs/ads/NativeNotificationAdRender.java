/*
 * Renders the native ad that drops in from the top. createView inflates the notification layout
 * from the stored activity and keeps it for getClickView, and renderAdView leaves the inflated
 * view as it is.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/**
 *  顶部弹出的原生广告渲染
 */
public class NativeNotificationAdRender implements ATNativeAdRenderer<CustomNativeAd> {
    private Activity mActivity;
    private View mClickView;

    public NativeNotificationAdRender(Activity activity) {
        mActivity = activity;
    }

    public View getClickView() {
        return mClickView;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Each call replaces mClickView with a new view, so getClickView returns the most recent
        // one, or null before the first call.
        mClickView = LayoutInflater.from(mActivity).inflate(R.layout.ads_native_notification, new FrameLayout(mActivity), false);
        return mClickView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
    }
}
