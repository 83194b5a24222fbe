/*
 * Renders a small native ad. createView inflates the little-native layout and keeps it as the
 * click view, and renderAdView makes the close button destroy the ad registered under the id given
 * to setOnlyId.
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
 *  小原生广告渲染：广告视图和关闭按钮
 */
public class LittleNativeAdRender implements ATNativeAdRenderer<CustomNativeAd> {
    private Activity mActivity;
    private String mOnlyId;
    private View mClickView;

    public LittleNativeAdRender(Activity activity) {
        mActivity = activity;
    }

    //广告唯一标识，关闭时按它销毁
    public void setOnlyId(String onlyId) {
        mOnlyId = onlyId;
    }

    public View getClickView() {
        return mClickView;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Inflates from the stored activity rather than the passed context; the throwaway
        // FrameLayout only supplies layout params, because attachToRoot is false.
        mClickView = LayoutInflater.from(mActivity).inflate(R.layout.ads_native_little, new FrameLayout(mActivity), false);
        return mClickView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        view.findViewById(R.id.ads_little_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mOnlyId when the click happens, so setOnlyId must run before the user can
                // tap close.
                AdsHelper.destoryNativeAd(mOnlyId);
            }
        });
    }
}
