/*
 * Builds one banner view for a placement and adds it to a LinearLayout the caller supplies. Load
 * success or failure goes to a BannerLaodCall, and show, close, click and error events go to
 * BehaviorAnalysis. The constructor queues all view work in a runOnUiThread task, so mBannerView
 * and the layout stay null until that task runs, and destroy does nothing before then. A click
 * destroys the banners and refreshes them through BannerAdBuider.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

public class BannerAd extends BaseBannerAd {
    private LinearLayout linearLayout;

    private final String TAG = "AD-BANNER";
    private ATBannerView mBannerView;
    /**
     * Lets the anonymous listener pass this BannerAd to the load callback.
     */
    private BannerAd instance = this;

    public BannerAd(final Activity activity, final String placementId, BannerLaodCall iBannerLaodCall, LinearLayout linearLayout, int gravity) {


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerView = new ATBannerView(activity);
                mBannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() {
                        Log.d(TAG, "onBannerLoaded:");
                        iBannerLaodCall.loadOk(instance);
                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        // A failed load shows an error toast, reports loadErr to the caller, and
                        // records an error end event with the SDK's code, description and platform
                        // details.
                        AdErrorToast.show(activity, adError, "横幅广告");
                        Log.e(TAG, "onBannerFailed: " + adError.toString());
                        iBannerLaodCall.loadErr(instance);
                        adError.printStackTrace();

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("code", adError.getCode());
                        hashMap.put("desc", adError.getDesc());
                        hashMap.put("platformCode", adError.getPlatformCode());
                        hashMap.put("platformMSG", adError.getPlatformMSG());
                        BehaviorAnalysis.onAdShowEnd("横幅","","","错误",hashMap);
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo adInfo) {
                        Log.d(TAG, "onBannerClicked: " + adInfo.toString());
                        BehaviorAnalysis.onAdButtonClick("横幅","","",null);
                        // A click tears down banners through BannerAdBuider and then asks it to
                        // update itself.
                        BannerAdBuider.destoryAds();
                        BannerAdBuider.autoUpdate();
                    }

                    @Override
                    public void onBannerShow(ATAdInfo adInfo) {

                        Log.d(TAG, "onBannerShow: " + adInfo.toString());
                        BehaviorAnalysis.onAdShow("横幅","","",null);
                    }

                    @Override
                    public void onBannerClose(ATAdInfo adInfo) {
                        Log.d(TAG, "onBannerClose: ");
                        BehaviorAnalysis.onAdShowEnd("横幅","","","关闭",null);
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo adInfo) {
                        Log.d(TAG, "onBannerAutoRefreshed: " + adInfo.toString());
                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {
                        Log.e(TAG, "onBannerAutoRefreshFail: " + adError.toString());
                        adError.printStackTrace();
                    }
                });
                // Stored inside the UI task, so the field is also null until the task runs.
                BannerAd.this.linearLayout = linearLayout;

                DisplayMetrics outMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                Configuration config = activity.getResources().getConfiguration();
                // In portrait the banner is half the screen width minus half of 50dp. With 1080px
                // and dip2px(50) at 150, that is 540 - 75 = 465px. In landscape the container is
                // first narrowed to 60% of the screen, which needs its layout params to be
                // RelativeLayout params. The banner is then half of that minus 75: 1920*6/10 =
                // 1152, /2 = 576, - 75 = 501px.
                int content_width = outMetrics.widthPixels / 2 - dip2px(50, activity) / 2;
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) BannerAd.this.linearLayout.getLayoutParams();
                    layoutParams.width = outMetrics.widthPixels * 6 / 10;
                    BannerAd.this.linearLayout.setLayoutParams(layoutParams);
                    content_width = (outMetrics.widthPixels * 6 / 10 / 2 - dip2px(50, activity) / 2);
                }


                //设置网页小广告对应的Placement ID
                mBannerView.setPlacementId(placementId);
                //加载广告
                mBannerView.loadAd();


                // The banner height is fixed at 50dp, and the caller's gravity places it within
                // the layout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(content_width, dip2px(50, activity));
                params.gravity = gravity;
                mBannerView.setLayoutParams(params);
                BannerAd.this.linearLayout.addView(mBannerView);
                Log.e("TEST_DEV", "run:  banner ");

            }
        });

    }

    @Override
    public void destroy() {
        // If the UI task has not made the view yet, there is nothing to remove. Otherwise the view
        // is detached before it is destroyed.
        if (mBannerView != null) {
            linearLayout.removeView(mBannerView);
            mBannerView.destroy();
        }
    }
}
