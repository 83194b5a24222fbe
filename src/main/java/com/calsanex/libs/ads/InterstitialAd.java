/*
 * Loads and shows interstitial ads through the AnyThink ATInterstitial API, keeping one ad
 * instance per requested screen orientation in a static map. Both public methods set the shared
 * s_needShow flag and then call loadInterstitial. loadInterstitial, on the UI thread, either
 * reuses the cached instance for the current orientation or creates, registers and loads a new
 * one. The listener shows an ad after loading only if the flag says so, and it reports show,
 * click, video and error events to BehaviorAnalysis. showAd always displays on the activity that
 * AdsHelper currently reports.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

/**
 *  插屏广告开发人员接口.
 */
public class InterstitialAd {
    private final static String TAG = "ATAD";
    //是否需要展示
    private static int s_needShow = -1;

    //按屏幕方向保存的广告实例
    private static HashMap<Integer, ATInterstitial> mAdInstanceData    = new  HashMap<>();

    /**
     *  加載并不展示
     * @param placementId
     */
    public synchronized static void loadInterstitialNotShow(String placementId) {
        // 0 means load only. The flag is read when loading completes, so if showInterstitial runs
        // before that, the ad is shown when it finishes loading.
        s_needShow = 0;
        loadInterstitial(placementId, null);
    }

    /**
     *  显示插屏广告
     * @param placementId
     */
    public synchronized static void showInterstitial(String placementId, Activity activity) {
        // 1 makes a ready or newly loaded ad show immediately.
        s_needShow = 1;
        loadInterstitial(placementId, activity);
    }

    private synchronized static void loadInterstitial(final String placementId, Activity activity) {
        // The activity from AdsHelper takes precedence; the argument is used only when AdsHelper
        // reports none. loadInterstitialNotShow passes null, so it does nothing unless AdsHelper
        // has an activity.
        if (AdsHelper.getCurrentActivity() != null) {
            activity = AdsHelper.getCurrentActivity();
        }
        if (activity == null) {
            return;
        }
        Log.d(TAG, "loadInterstitial: " + placementId);
        final Activity targetActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loadInterstitial   11111111111");
                // The lookup is keyed by the activity's requested orientation, so portrait and
                // landscape screens keep separate instances.
                ATInterstitial interstitial = getAdInstance(targetActivity);
                if (interstitial == null) {
                    Log.d(TAG, "loadInterstitial   22222222222222222");
                    // The instance is registered before load is called, so repeated calls reuse it
                    // instead of creating a second one for the same orientation.
                    final ATInterstitial mATInterstitial = new ATInterstitial(targetActivity, placementId);
                    addAdInstance(mATInterstitial, targetActivity);
                    mATInterstitial.setAdListener(new ATInterstitialListener() {
                        @Override
                        public void onInterstitialAdLoaded() {
                            // Shows only when the latest request asked for it and the SDK reports
                            // the ad as ready.
                            if (s_needShow == 1 && mATInterstitial.isAdReady()) {
                                showAd(mATInterstitial);
                            }
                        }

                        @Override
                        public void onInterstitialAdLoadFail(AdError adError) {
                            Log.e(TAG, "onInterstitialAdLoadFail: " + adError.toString());
                            // Failure only shows a toast and reports to analytics; nothing retries
                            // here. The cached instance stays, and the next call reaches the
                            // reload branch.
                            AdErrorToast.show(targetActivity, adError,"插屏广告");
                            //埋点统计 - 错误
                            HashMap<String, Object> report = new HashMap<>();
                            report.put("code", adError.getCode());
                            report.put("desc", adError.getDesc());
                            report.put("platformCode", adError.getPlatformCode());
                            report.put("platformMSG", adError.getPlatformMSG());
                            Log.e(TAG, "onInterstitialAdLoadFail: " + adError.toString());
                            BehaviorAnalysis.onAdShowEnd("插屏", "", "", "错误", report);
                        }

                        @Override
                        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                            BehaviorAnalysis.onAdButtonClick("插屏", "", "",
                                    null);
                        }

                        @Override
                        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                            BehaviorAnalysis.onAdShow("插屏", "", "",
                                    null);
                        }

                        // Closing does nothing here; the instance stays in the map for the next
                        // request on that orientation.
                        @Override
                        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                        }

                        @Override
                        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                            BehaviorAnalysis.onAdShow("插屏", "视频流插屏", "",
                                    null);
                        }

                        @Override
                        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                            BehaviorAnalysis.onAdShowEnd("插屏", "视频流插屏", "",
                                    "播放结束", null);
                        }

                        @Override
                        public void onInterstitialAdVideoError(AdError adError) {
                            HashMap<String, Object> report = new HashMap<>();
                            report.put("code", adError.getCode());
                            report.put("desc", adError.getDesc());
                            report.put("platformCode", adError.getPlatformCode());
                            report.put("platformMSG", adError.getPlatformMSG());
                            BehaviorAnalysis.onAdShowEnd("插屏", "视频流插屏", "",
                                    "错误", report);
                        }
                    });
                    mATInterstitial.load();
                } else {
                    // A ready ad is left unshown when the flag is 0, so a later showInterstitial
                    // can display it without loading again.
                    if (interstitial.isAdReady()) {
                        Log.d(TAG, "loadInterstitial   333333333333333");
                        if (s_needShow == 1) {
                            showAd(interstitial);
                        }
                    } else {
                        Log.d(TAG, "loadInterstitial   444444444444444444" + interstitial.toString());
                        // Reloads the existing instance; the listener attached when it was created
                        // still applies and shows the ad on load if the flag is 1.
                        interstitial.load();
                    }
                }
            }
        });
    }


    //从广告实例集合获取数据
    private synchronized static ATInterstitial getAdInstance(Activity activity) {
        if (activity != null) {
            // An activity with no fixed orientation reports SCREEN_ORIENTATION_UNSPECIFIED, so all
            // such activities share one key.
            int needOrientation = activity.getRequestedOrientation();
            return mAdInstanceData.get(needOrientation);
        }
        return null;
    }

    //向广告实例集合添加数据
    private synchronized static void addAdInstance(ATInterstitial mATInterstitial, Activity activity) {
        int needOrientation = activity.getRequestedOrientation();
        // put replaces any instance already stored for that orientation.
        mAdInstanceData.put(needOrientation, mATInterstitial);
    }

    //  在当前界面展示插屏广告
    private synchronized static void showAd(ATInterstitial ad) {
        Activity activity = AdsHelper.getCurrentActivity();
        // When there is no current activity or it is finishing, nothing is shown and the ad stays
        // loaded.
        if (activity != null && !activity.isFinishing()) {
            if (ad != null) {
                ad.show(activity);
            }
        }
    }
}
