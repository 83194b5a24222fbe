/*
 * Shows a splash ad inside an overlay view that belongs to an existing activity, without opening a
 * separate activity. showSplashAd stores the overlay in the static mSplashView and does its work
 * on the UI thread. There it makes the overlay visible, sizes the activity's splash_ad_container
 * and loads a static ATSplashAd. colseAd hides the overlay when the ad errors or is dismissed.
 * Because both fields are static, a second showSplashAd call replaces the stored overlay and ad.
 * colseAd depends on showSplashAd having stored a view first.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashAdView {
    private static final String TAG = "ATAD-SplashAdView";
    private static View mSplashView;
    private static ATSplashAd splashAd;

    /**
     * A null overlay returns early, before any static field changes.
     */
    public static void showSplashAd(Activity activity, View mSplashView) {
        if (mSplashView == null) {
            return;
        }

        // Only the error toast reads the activity through this weak reference. The other callbacks
        // use the captured activity parameter directly.
        final WeakReference<Activity> mWeakReference = new WeakReference<>(activity);
        // The parameter has the same name as the static field, so the field is set through the
        // class name.
        SplashAdView.mSplashView = mSplashView;
        // The view lookups and visibility changes below run on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // The overlay is made visible before the load starts, so it covers the screen
                    // while the ad loads.
                    SplashAdView.mSplashView.setVisibility(View.VISIBLE);

                    // The container is looked up in the activity's own hierarchy, so that
                    // activity's layout must include splash_ad_container.
                    FrameLayout container = activity.findViewById(R.id.splash_ad_container);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);

                    String unitId = AdsHelper.data.AT_SPLASH;

                    splashAd = new ATSplashAd(activity, unitId, null, new ATSplashAdListener() {
                        @Override
                        public void onAdLoaded() {

                            // The ad is shown only when the SDK reports it ready.
                            if (splashAd.isAdReady()) {
                                splashAd.show(activity, container);
                            }

                            Log.d(TAG, "onAdLoaded: ");
                        }

                        @Override
                        public void onNoAdError(AdError adError) {
                            Log.d(TAG, "onNoAdError: " + adError.toString());
                            AdErrorToast.show(mWeakReference.get(), adError, SplashAdView.class);
                            adError.printStackTrace();
                            // The error details go to analytics as a "错误" end for the mini-game
                            // launch page.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("code", adError.getCode());
                            map.put("desc", adError.getDesc());
                            map.put("platformCode", adError.getPlatformCode());
                            map.put("platformMSG", adError.getPlatformMSG());
                            BehaviorAnalysis.onAdShowEnd("开屏", "小游戏启动页", "", "错误", map);
                            colseAd();
                        }

                        @Override
                        public void onAdShow(ATAdInfo entity) {
                            Log.d(TAG, "onAdShow: " + entity.toString());
                            BehaviorAnalysis.onAdShow("开屏", "小游戏启动页", "", null);
                        }

                        @Override
                        public void onAdClick(ATAdInfo entity) {
                            Log.d(TAG, "onAdClick: " + entity.toString());
                            BehaviorAnalysis.onAdButtonClick("开屏", "小游戏启动页", "", null);
                        }

                        @Override
                        public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd iatSplashEyeAd) {
                            BehaviorAnalysis.onAdShowEnd("开屏", "小游戏启动页", "", "关闭", null);
                            colseAd();
                        }
                    });
                    // Loading is asynchronous. The listener callbacks above handle the result.
                    splashAd.loadAd();
                } catch (Exception e) {
                    // Exceptions raised during setup are printed and not rethrown, so the caller's
                    // flow continues.
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * 隐藏广告页面
     */
    public static void colseAd() {
        // post queues the hide on the view's UI thread, so colseAd can be called from any thread.
        mSplashView.post(new Runnable() {
            @Override
            public void run() {
                mSplashView.setVisibility(View.GONE);
            }
        });
    }

}
