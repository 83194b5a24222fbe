/*
 * Shows a native ad as a full-screen splash overlay through the AnyThink native API, using one
 * shared instance. loadAd builds an ATNative with size hints and requests an ad. showAd, once an
 * ad has loaded, wraps an ATNativeAdView in a frame on top of the activity's content view and
 * hands rendering and closing to NativeDemoRender. If nothing is ready, showAd reports onAdError,
 * marks isNeedShow and reloads; the load listener then shows the ad itself in the activity
 * remembered by the last showAd. loadComplate and isNeedShow are the shared state that links these
 * two paths.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

public class NativeSplashAdUtil {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static NativeSplashAdUtil instance = null;

    private static String TAG = "AD-NativeSplashAdUtil";

    /**
     * Activity from the latest showAd call, held weakly so a finished activity is not kept alive;
     * the deferred show in onNativeAdLoaded reads it back.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * True once the current ATNative has loaded an ad. It is cleared when a shown ad closes or
     * when showAd finds nothing to show, so each show needs a fresh load.
     */
    private Boolean loadComplate = false;
    /**
     * Set when showAd had to start a load; onNativeAdLoaded clears it and shows the ad at once.
     */
    private boolean isNeedShow = false;

    /**
     * Replaced on every loadAd call, so a show always uses the latest request.
     */
    protected ATNative atNative = null;

    public void setContext(Context context){
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     */
    public static synchronized NativeSplashAdUtil getInstance() {
        if (instance == null)
            instance = new NativeSplashAdUtil();
        return instance;
    }

    /**
     * A null context returns without a request. Each call builds a new ATNative, dropping any
     * earlier one together with its loaded ad.
     */
    public void loadAd(Context context) {
        if(context == null) return;
        atNative = new ATNative(context, AdsHelper.data.AT_CUSTOM, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.d(TAG, "onNativeAdLoaded: ");
                loadComplate = true;
                // Only a load started by showAd reaches here with isNeedShow set. The show passes
                // a null callback, so the caller that already got onAdError hears nothing of this
                // ad's close.
                if(isNeedShow){
                    isNeedShow = false;
                    Activity activity = activityWeakReference.get();
                    if (activity != null && !activity.isFinishing()) {
                        showAd(activity, null);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "onNativeAdLoadFail: " + adError.toString());
                adError.printStackTrace();
                // The failure is shown through AdErrorToast and reported to BehaviorAnalysis with
                // the SDK and platform codes; no retry is made here.
                AdErrorToast.show(context, adError, "原生插屏广告");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code",adError.getCode());
                map.put("desc",adError.getDesc());
                map.put("platformCode",adError.getPlatformCode());
                map.put("platformMSG",adError.getPlatformMSG());
                BehaviorAnalysis.onAdShowEnd("原生", "原生开屏", "", "错误", map);
            }
        });

        // Ad layout size in pixels: screen width and 340dp high, minus a 10dp padding on each side
        int padding = dip2px(context, 10);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(context, 340);
        Map<String, Object> localMap = new HashMap<>();
        // Example at density 3 on a 1080 px wide screen: padding is 30, the width hint is 1080 -
        // 60 = 1020, and the height hint is 1020 - 60 = 960.
        localMap.put("key_width", width - padding*2);
        localMap.put("key_height", height - padding*2);
        atNative.setLocalExtra(localMap);

        atNative.makeAdRequest();
    }

    /**
     * Converts dp to px, adding 0.5 before the int cast so the result rounds to nearest instead of
     * truncating. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dip2px(Context context, float dpValue) {
        return (int) ((context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }

    public void showAd(Activity currentActivity, final NativeCallback callback){
        // Stored before any check so the deferred show after a reload can use this activity.
        activityWeakReference = new WeakReference<Activity>(currentActivity);
        if((atNative != null)){
            final NativeAd nativeAd = atNative.getNativeAd();
            // An ad object alone is not enough; loadComplate must also have been set by the load
            // listener of the current ATNative.
            if (nativeAd != null && loadComplate) {
                //实例化aTNativeAdView
                final ATNativeAdView aTNativeAdView = new ATNativeAdView(activityWeakReference.get());

                //注册事件监听器, 包含广告展示/点击回调
                nativeAd.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                        Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                        Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                        BehaviorAnalysis.onAdButtonClick("原生","原生开屏", "",null);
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

            // The overlay frame fills the activity's content view and is stacked above its
            // existing children; the ad view sits centered at its own size inside it.
            final FrameLayout mFrameLayout = new FrameLayout(activityWeakReference.get());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mFrameLayout.setLayoutParams(params);
            FrameLayout root = activityWeakReference.get().findViewById(android.R.id.content);
            root.addView(mFrameLayout);

            //设置aTNativeAdView属性
            FrameLayout.LayoutParams supportParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            supportParams.gravity = Gravity.CENTER;
            mFrameLayout.addView(aTNativeAdView, supportParams);
            aTNativeAdView.setVisibility(View.VISIBLE);

                final NativeDemoRender render = new NativeDemoRender(activityWeakReference.get(), new NativeCallback() {
                    @Override
                    public void onAdError() {

                    }
                    @Override
                    public void onAdClose() {
                        // Destroys the ad view, then removes the overlay from whatever parent it
                        // has, so the activity's content shows again.
                        if (mFrameLayout != null) {
                            aTNativeAdView.destory();
                            ViewParent viewParent = mFrameLayout.getParent();
                            if (viewParent != null) {
                                ((FrameLayout) viewParent).removeView(mFrameLayout);
                            }
                        }
                        if(callback!=null){
                            callback.onAdClose();
                        }
                        // Cleared so the next showAd reloads instead of reusing the ad that was
                        // just shown.
                        loadComplate = false;
                    }

                });
                // The ad is rendered into the view first, then prepare registers the render's
                // click view so taps reach the SDK; the show event is logged after both steps.
                nativeAd.renderAdView(aTNativeAdView, render);
                nativeAd.prepare(aTNativeAdView, render.getClickView(), null);
                BehaviorAnalysis.onAdShow("原生","原生开屏", "",null);
                render.RunTimer();
            }else{
                if(callback!=null){
                    callback.onAdError();
                }
                // Both fallback branches report onAdError first, then reset state and reload using
                // the passed activity as context, so callers get no onAdClose for this call.
                isNeedShow = true;
                loadComplate = false;
                loadAd(currentActivity);
            }
        }else{
            if(callback!=null){
                callback.onAdError();
            }
            isNeedShow = true;
            loadComplate = false;
            loadAd(currentActivity);
        }
    }
}
