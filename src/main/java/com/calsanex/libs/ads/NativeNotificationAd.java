/*
 * Requests a native ad for the AT_CUSTOM placement as soon as it is constructed. When the ad
 * arrives, it shows it as a 150dp strip that slides down from the top of the activity's content
 * view and is removed five seconds after the slide ends. The activity is held only weakly, and
 * each use reads it again. showAd fills mNativeAd and mAdLayot, which destroy later uses to
 * release the ad and detach the overlay on the UI thread. Load failures show a toast and are
 * reported to BehaviorAnalysis with the error's code, description and platform details.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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

/**
 * 主要用于弹框广告
 * 
 */
public class NativeNotificationAd {

    final String TAG = "ATAD-NativeNotificationAd";
    /**
     * Held weakly so that a pending ad load does not keep a closed activity in memory. showAd
     * replaces this reference with its argument.
     */
    private WeakReference<Activity> mWeakReference;
    protected ATNative atNative = null;
    private FrameLayout mAdLayot;
    private NativeAd mNativeAd;

    public NativeNotificationAd(Activity activity) {
        mWeakReference = new WeakReference<>(activity);
        loadAd();
    }

    public void loadAd() {
        // If the activity has already been collected, no request is made and atNative is left as
        // it was.
        if (mWeakReference.get() == null) return;
        atNative = new ATNative(mWeakReference.get(), AdsHelper.data.AT_CUSTOM, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.d(TAG, "onNativeAdLoaded: ");
                // Passes the activity currently held, so showAd works on the same activity that
                // started the load.
                showAd(mWeakReference.get());
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "onNativeAdLoadFail: " + adError.toString());
                adError.printStackTrace();

                AdErrorToast.show(mWeakReference.get(), adError, "原生插屏广告");

                HashMap<String, Object> map = new HashMap<>();
                map.put("code", adError.getCode());
                map.put("desc", adError.getDesc());
                map.put("platformCode", adError.getPlatformCode());
                map.put("platformMSG", adError.getPlatformMSG());

                BehaviorAnalysis.onAdShowEnd("原生", "原生开屏", "", "错误", map);

            }
        });
        // Example at density 3: the padding is 30 px. On a 1080 px screen the width is 1020 px,
        // and the height is 450 - 60 = 390 px.
        int padding = dip2px(mWeakReference.get(), 10);
        int widthPixels = mWeakReference.get().getResources().getDisplayMetrics().widthPixels;
        int width = widthPixels - padding * 2; //左右各10的内边距
        int height = dip2px(mWeakReference.get(), 150) - padding * 2; //上下10的内边距
        Map<String, Object> localExtra = new HashMap<>();
        // The pixel sizes computed above are handed to the ad request as local extras under these
        // two keys.
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5
        // + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public void showAd(final Activity activity) {
        mWeakReference = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-size overlay frame holds the ad view, so destroy can take everything off
                // the content view with one removeView call.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mAdLayot = new FrameLayout(mWeakReference.get());
                mAdLayot.setLayoutParams(lp);
                FrameLayout conentView = mWeakReference.get().findViewById(android.R.id.content);
                conentView.addView(mAdLayot);
                if (atNative != null) {
                    NativeAd nativeAd = atNative.getNativeAd();
                    // Kept in a field so that destroy, which runs later from the timer, can
                    // release this ad.
                    mNativeAd = nativeAd;
                    ATNativeAdView adView = new ATNativeAdView(activity);
                    nativeAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {

                        }

                        @Override
                        public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {

                        }

                        @Override
                        public void onAdVideoStart(ATNativeAdView view) {

                        }

                        @Override
                        public void onAdVideoEnd(ATNativeAdView view) {

                        }

                        @Override
                        public void onAdVideoProgress(ATNativeAdView view, int progress) {

                        }
                    });
                    // The render object is built against the activity and supplies both the layout
                    // that fills adView and the view used as the click target.
                    NativeNotificationAdRender render = new NativeNotificationAdRender(mWeakReference.get());
                    int height = dip2px(mWeakReference.get(), 150);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    mAdLayot.addView(adView, params);
                    // renderAdView fills the view first. prepare then receives the render's click
                    // view, so it runs after rendering.
                    nativeAd.renderAdView(adView, render);
                    nativeAd.prepare(adView, render.getClickView(), null);

                    // 从顶部滑入，5 秒后移除
                    adView.setY(-height);

                    Animation translation = new TranslateAnimation(0, 0, 0, height);
                    translation.setDuration(500);
                    translation.setFillEnabled(true);
                    // Without fill-after, the view would jump back above the screen when the 500
                    // ms animation ends.
                    translation.setFillAfter(true);
                    translation.setRepeatCount(0);
                    translation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The Timer fires on its own background thread after 5000 ms. cancel
                            // stops that thread, and destroy hands the UI work back to the
                            // activity's thread.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    destroy();
                                }
                            }, 5000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    adView.startAnimation(translation);
                }
            }
        });
    }

    //销毁
    private void destroy() {
        // If the activity is gone, nothing is released or detached.
        Activity activity = mWeakReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAd nativeAd = mNativeAd;
                // Releases the ad that showAd stored.
                if (nativeAd != null) nativeAd.destory();
                if (mAdLayot != null) {
                    // The content view is looked up again from the current activity, because it is
                    // not kept between showAd and here.
                    FrameLayout contentView = mWeakReference.get().findViewById(android.R.id.content);
                    contentView.removeView(mAdLayot);
                }
            }
        });
    }

}
