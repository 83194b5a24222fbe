/*
 * Loads and shows AnyThink rewarded video ads through static state and returns the outcome to a
 * dsbridge CompletionHandler as a string result code. showVideoAd shows a ready ad for the same
 * placement on the UI thread; otherwise it starts a load with s_needShow set to 1, so the load
 * listener shows the ad when it arrives. resultCode starts as Fail for each load, becomes Success
 * when the reward callback fires, and is sent when the ad closes. Load and play failures send
 * Error instead. sendVideoReward completes the stored handler at most once per setHandle.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.libs.ads.model.ResultCodes;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

import wendu.dsbridge.CompletionHandler;

public class RewardVideoAd {
    private static final String TAG = "ATAD-RewardVideoAd";
    /**
     * Placement of the latest load; showVideoAd reuses mRewardVideoAd only when the requested
     * placement equals it.
     */
    private static String loadplacementId;
    public static ATRewardVideoAd mRewardVideoAd;
    private static int s_needShow = -1;// 0: only load, 1: show once loaded
    /**
     * Stays Fail until onReward fires for the current ad, and is reset at each load.
     */
    private static int resultCode = ResultCodes.Fail.getCode();
    /**
     * Cleared after its first completion, so later results are dropped until a new handler is set.
     */
    private static CompletionHandler<String> mHandler;
    private static void setHandle(CompletionHandler<String> handler){
        mHandler = handler;
    }

    private static void addSetting(){
    }

    /**
     * Preload only: with s_needShow at 0, the listener will not show the ad when it loads.
     */
    public static void loadVideoAd(Context context,String placementId){

        Log.d("进程检测", "loadVideoAd: "+ AdsHelper.getProcessName(context));
        Log.d(TAG,"loadVideoAd only load placementId:" + placementId);
        s_needShow = 0;
        loadVideoAd(placementId, 0,context);
    }

    public static void showVideoAd(Context context,String placementId) {
        Log.d("进程检测", "showVideoAd: "+ AdsHelper.getProcessName(context));
        Activity currentActivity = AdsHelper.getCurrentActivity();
        // Cleared first so a pending show from an earlier call does not fire; it is set back to 1
        // only when a new load is needed.
        s_needShow = 0;
        Log.d(TAG,"showVideoAd placementId:" + placementId);
        // Example: after loadVideoAd for placement A, a show for A with the ad ready plays it at
        // once. A show for B builds a new ad for B and shows it once loaded.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady() && TextUtils.equals(placementId, loadplacementId)) {
            Log.d(TAG, "mRewardVideoAd.isAdReady show");
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show(currentActivity);
                }
            });

        } else {
            // An empty placement cannot be loaded, so the handler gets Error right away.
            if (!TextUtils.isEmpty(placementId)) {
                s_needShow = 1;
                Log.d(TAG, "loadVideoAd: again" );
                loadVideoAd(placementId, 1,context);
            }else{
                Log.d(TAG, "showVideoAd: placementId empty");
                sendVideoReward(ResultCodes.Error.getCode());
            }
        }
    }

    /**
     * The handler is stored before the show so every result path, including the immediate Error,
     * reaches it. It replaces any earlier handler that was not completed.
     */
    public static void showVideoAd(Context context,String placementId ,CompletionHandler<String> handler) {
        setHandle(handler);

        showVideoAd(context,placementId);
    }

    /**
     * The needShow parameter is only logged; the listener and the ready check read the static
     * s_needShow set by the caller.
     */
    private static void loadVideoAd(String placementId, int needShow, Context context) {
        loadplacementId = placementId;
        Log.d(TAG, "loadVideoAd: needShow" + needShow);

        mRewardVideoAd = new ATRewardVideoAd(context, placementId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded: ");
                // Shows only when a show request is pending, and clears the flag first so a later
                // load does not show again.
                if (s_needShow == 1 && mRewardVideoAd.isAdReady()) {
                    Log.d(TAG, "s_needShow, RewardVideoAd Ready show");
                    s_needShow = 0;
                    final Activity currentActivity = AdsHelper.getCurrentActivity();
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardVideoAd.show(currentActivity);
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code",adError.getCode());
                map.put("desc",adError.getDesc());
                map.put("platformCode",adError.getPlatformCode());
                map.put("platformMSG",adError.getPlatformMSG());
            BehaviorAnalysis.onAdShowEnd("视频广告","","","错误",map);
            Log.e(TAG, "onRewardedVideoAdFailed: " + adError.toString());
            AdErrorToast.show(context,adError, RewardVideoAd.class);
            // Error is sent only when a show was waiting; a failed preload leaves the handler
            // untouched.
            if (s_needShow == 1) {
                    s_needShow = 0;
                    sendVideoReward(ResultCodes.Error.getCode());
                }

            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayStart: " + entity.toString());
                BehaviorAnalysis.onAdShow("视频广告","","",null);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayEnd: " + entity.toString());

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdPlayFailed: errorCode: " + adError.toString() + " ATAdInfo : " + entity.toString());
                adError.printStackTrace();
                // Sends Error at once; because sendVideoReward clears the handler, a later result
                // from the close callback finds no handler.
                sendVideoReward(ResultCodes.Error.getCode());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdClosed: " + entity.toString());
                // Sends Success if onReward fired before closing, otherwise Fail.
                sendVideoReward(resultCode);
                BehaviorAnalysis.onAdShowEnd("视频广告", "", "", "关闭",null);

            }

            @Override
            public void onReward(ATAdInfo entity) {
                resultCode = ResultCodes.Success.getCode();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.d(TAG, "onRewardedVideoAdPlayClicked: " + entity.toString());
                BehaviorAnalysis.onAdButtonClick("视频广告", "", "",null);
            }
        });
        // Reset after the listener is attached and before the ad can play, so a reward from an
        // earlier ad cannot carry over.
        resultCode = ResultCodes.Fail.getCode();
        // A newly built ATRewardVideoAd may already report ready, and is then shown without a
        // load. Otherwise load() is called and onRewardedVideoAdLoaded decides whether to show.
        if (mRewardVideoAd.isAdReady() && s_needShow == 1) {
            Log.d(TAG, "RewardVideoAd Ready show");
            s_needShow = 0;
            final Activity currentActivity = AdsHelper.getCurrentActivity();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show(currentActivity);
                }
            });
        }else{
            Log.d(TAG, "RewardVideoAd not Ready load");
            mRewardVideoAd.load();
        }


    }

    /**
     * Public, so other code can also send a result; the value is passed to the handler as its
     * decimal string.
     */
    public static void sendVideoReward(int result) {
        Log.d(TAG, "sendVideoReward: result " + result);
        if(mHandler!=null){
            mHandler.complete(String.valueOf(result));
            mHandler = null;
        }
    }

}
