/*
 * Shows one small AnyThink native ad at a pixel offset inside a full-screen FrameLayout laid over
 * the activity's content view; each instance carries an id string. The constructor sets up that
 * overlay on the UI thread. loadAd requests an ad through ATNative; on success, renderAd places an
 * ATNativeAdView at the stored margins, renders it with LittleNativeAdRender and reports the show.
 * When a load callback is set, a successful load also starts a one-shot 30-second timer that
 * destroys the current ad and requests a new one for the same placement. clear marks the instance
 * as destroyed, fires the destroy callback and removes the overlay.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.CompletionHandler;

public class LittleNativeAd{

    private final String TAG = "ATAD";
    private WeakReference<Activity> mWeakReference;
    /**
     * Passed to the renderer, and used with AdsHelper.destoryNativeAd when the ad is clicked.
     */
    private String mOnlyId = "";

    /**
     * Margins in pixels for the ad view inside the overlay; updateAdStyle changes them, and later
     * renders reuse them.
     */
    private int topMargin = 0;
    private int leftMargin = 0;
    /**
     * Set only by clear and never reset, so after clear a late load result is not rendered.
     */
    private boolean isDestory = false;
    private CompletionHandler<String> onError;
    /**
     * Besides being notified, a non-null onLoad is what enables the timed refresh after a
     * successful load.
     */
    private CompletionHandler<String> onLoad;

    private CompletionHandler<String> onDestory;

    private ATNative mATNative = null;
    private ATNativeAdView anyThinkNativeAdView;
    private NativeAd mNativeAd;
    private FrameLayout mAdLayot = null;
    /**
     * Delay in milliseconds before the ad is replaced, counted from the last successful load.
     */
    private static final int UPDATE_INTRVAL = 30 * 1000;

    private Timer mUpdateTimer = null;
    /**
     * Remembered so the refresh timer can request the same placement again.
     */
    private String mNativeTopOnPlacementID;

    public LittleNativeAd(final Activity mActivity, String id, int top, int left) {
        this.mOnlyId = id;
        this.topMargin = top;
        this.leftMargin = left;

        mWeakReference = new WeakReference<>(mActivity);

        // Called on the UI thread, runOnUiThread runs the task at once, so the overlay exists
        // before the constructor returns; from another thread it is only posted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay fills the content view, so the margins are measured from the content
                // view's top-left corner.
                final ViewGroup.LayoutParams FLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mAdLayot = new FrameLayout(mWeakReference.get());
                mAdLayot.setLayoutParams(FLP);
                ((FrameLayout) mWeakReference.get().findViewById(android.R.id.content)).addView(mAdLayot);
            }
        });

    }

    public String getOnlyId() {
        return mOnlyId;
    }

    /**
     * Destroys the previous NativeAd and removes its view before the new request, so the overlay
     * holds at most one ad view after the refresh renders.
     */
    private void reloadAd(String placementId) {
        if (mATNative != null) {
            NativeAd nativeAd = mNativeAd;
            if (nativeAd != null) {
                nativeAd.destory();
            }
        }
        if (mAdLayot != null && anyThinkNativeAdView != null) {
            mAdLayot.removeView(anyThinkNativeAdView);
        }
        loadAd(placementId);
    }

    public LittleNativeAd loadAd(String placementId) {
        mNativeTopOnPlacementID = placementId;
        Log.d(TAG, "loadAd: " + placementId);
        if (mWeakReference == null) {
            return this;
        }

            // A new ATNative is created on every call and replaces the previous one in the field.
            mATNative = new ATNative(mWeakReference.get(), placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.d(TAG, "onNativeAdLoaded:");
                    // Rendering is skipped after clear, but the load callback still runs if it is
                    // set at that point.
                    if(!isDestory) {
                        renderAd();
                    }
                    if (onLoad != null) {
                        onLoad.complete();
                        startAutoUpdate();
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    // A failed load shows a toast, reports to analytics and calls the error
                    // callback; no retry or refresh timer is started.
                    if (mWeakReference != null) {
                        AdErrorToast.show(mWeakReference.get(), adError,"小原生广告" );
                    }
                    Log.e(TAG, "onNativeAdLoadFail: " + adError.toString());
                    //埋点统计 - 错误
                    HashMap<String, Object> report = new HashMap<>();
                    report.put("code", adError.getCode());
                    report.put("desc", adError.getDesc());
                    report.put("platformCode", adError.getPlatformCode());
                    report.put("platformMSG", adError.getPlatformMSG());
                    BehaviorAnalysis.onAdShowEnd("原生", "小原生", "", "错误", report);

                    if (onError != null) {
                        onError.complete(adError.toString());
                    }
                }
            });

            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("key_width", 200);
            localExtra.put("key_height", 200);
            mATNative.setLocalExtra(localExtra);

                mATNative.makeAdRequest();
        return this;
    }

    private void renderAd() {
        // getNativeAd may return null; then nothing is added to the overlay and no show is
        // reported.
        NativeAd nativeAd = mATNative.getNativeAd();
        if (nativeAd != null) {
            mNativeAd = nativeAd;
            anyThinkNativeAdView = new ATNativeAdView(mWeakReference.get());
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                    // A click asks AdsHelper to destroy the ad registered under this id.
                    AdsHelper.destoryNativeAd(mOnlyId);
                    BehaviorAnalysis.onAdButtonClick("原生", "小原生", "",
                            null);
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            // Uses the current margin fields, so a refresh keeps any position set by
            // updateAdStyle.
            mAdLayot.addView(anyThinkNativeAdView, lp);
            anyThinkNativeAdView.setVisibility(View.VISIBLE);

            LittleNativeAdRender littleNativeAdRender = new LittleNativeAdRender(mWeakReference.get());
            littleNativeAdRender.setOnlyId(mOnlyId);
            nativeAd.renderAdView(anyThinkNativeAdView, littleNativeAdRender);
            // prepare is called after renderAdView, with the click view supplied by the renderer.
            nativeAd.prepare(anyThinkNativeAdView, littleNativeAdRender.getClickView(), null);

            //埋点统计
            BehaviorAnalysis.onAdShow("原生", "小原生", "",
                    null);
        }
    }

    /**
     * 设置失败回调
     * @param handler 失败回调
     */
    public void setOnErrorCallback(CompletionHandler<String> handler) {
        this.onError = handler;

    }

    /**
     * 设置加载成功回调
     * @param handler 成功回调
     */
    public void setOnLoadCallback(CompletionHandler<String> handler) {
        this.onLoad = handler;

    }

    /**
     * 设置销毁回调
     * @param handler 摧毁回调
     */
    public void setOnDestoryCallback(CompletionHandler<String> handler) {
        this.onDestory = handler;
    }

    public void show() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdLayot != null) {
                    mAdLayot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //停止自动刷新
    private void stopAutoUpdate() {
        // The field is set to null in every case, so a later startAutoUpdate always creates a
        // fresh Timer.
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
        mUpdateTimer = null;
    }

    //定时重新加载广告
    private void startAutoUpdate() {
        // A single delayed run. The next timer is created only when the reload succeeds with
        // onLoad set, so one failed reload ends the refresh cycle.
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity mActivity = mWeakReference.get();
                if (mActivity != null) {
                    // If the activity is gone or finishing, nothing is reloaded and the cycle
                    // ends.
                    if (!mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because reloadAd removes a view from the
                                // overlay.
                                stopAutoUpdate();
                                reloadAd(mNativeTopOnPlacementID);
                            }
                        });
                    }
                }
            }
        }, UPDATE_INTRVAL);
    }

    public void hide() {
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdLayot != null) {
                    mAdLayot.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //全销毁
    public void destroy() {
        // The timer is stopped before clearing, so no further refresh is scheduled from this
        // instance.
        stopAutoUpdate();
        clear();
    }

    /**
     * The fields are updated at once for future renders; the current view, if any, is moved on the
     * UI thread.
     */
    public void updateAdStyle(final int top, final int left) {
        topMargin = top;
        leftMargin = left;

        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (anyThinkNativeAdView == null) {
                    return;
                }
                // The cast holds because renderAd adds the view to a FrameLayout with
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) anyThinkNativeAdView.getLayoutParams();
                lp.leftMargin = left;
                lp.topMargin = top;
                anyThinkNativeAdView.setLayoutParams(lp);
            }
        });
    }

    public  void clear() {
        // Set before the UI task runs, so a load that completes in the meantime is already not
        // rendered.
        isDestory = true;
        mWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The destroy callback fires on every clear while it is set, even if the
                    // overlay was already removed.
                    if (onDestory != null) {
                        onDestory.complete();
                    }

                    if (mAdLayot != null) {
                        ((FrameLayout) mWeakReference.get().findViewById(android.R.id.content)).removeView(mAdLayot);

                        if (mATNative != null) {
                            NativeAd nativeAd = mNativeAd;
                            if (nativeAd != null) {
                                nativeAd.destory();
                            }
                        }
                        // With the overlay set to null, a repeated clear skips this block; the
                        // callbacks are cleared only inside it.
                        mAdLayot = null;
                        mATNative = null;

                        onError = null;
                        onLoad = null;
                        onDestory = null;

                    }
                } catch (Exception e) {
                    Log.e(TAG, "LittleNative clear error ", e);
                }
            }
        });
    }
}
