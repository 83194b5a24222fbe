/*
 * Static entry point that connects the ad SDK to the app. initSdk configures and starts the SDK,
 * and initAdArgs stores the placement IDs in the shared data object. The show and load methods
 * pick IDs from that object, some by screen orientation, and hand them to the splash,
 * interstitial, reward video and native ad classes. Small native ads are kept in a static list
 * under caller-chosen IDs, so createNaviteAd has to run before the load, update, callback, show,
 * hide and destroy calls, which quietly do nothing for an unknown ID. Results go back to callers
 * through dsbridge CompletionHandler objects.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.network.gdt.GDTATInitManager;
import com.anythink.network.ks.KSATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.calsanex.libs.ads.util.AdErrorToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class AdsHelper {
    /**
     * Starts with every ID empty. initAdArgs replaces the whole object rather than changing its
     * fields, and the show methods read it without synchronization.
     */
    public static AdsData data = new AdsData();
    static boolean isinited = false;
    //初始化sdk
    public static void initSdk(Context ctx, String appId, String appKey, boolean isMainProcess) {

        try {
            Log.d("进程检测","initSdk "+getProcessName(ctx));
            // The download setting, the per-network custom controllers, the device-info
            // restrictions and the channel map are applied only when isMainProcess is false, and
            // they run before ATSDK.init so the SDK starts with them in place.
            if (!isMainProcess){
                TTATInitManager.getInstance().setIsOpenDirectDownload(false);
                TTATInitManager.getInstance().setTtCustomController(CustomControllerMgr.getYYWLTTCustomController());
                KSATInitManager.getInstance().setKSATCustomController(CustomControllerMgr.getYYWLKSATCustomController());
                GDTATInitManager.getInstance().setGDTATCustomController(CustomControllerMgr.getYYWLGDTATCustomController());

                //隐私询问后不要上传个人信息
                ATSDK.deniedUploadDeviceInfo("mac","imei","oaid","mnc","mcc","network_type");
                //不认可GDPR
                ATSDK.setGDPRUploadDataLevel(ctx,1);
                //自定义渠道参数
                Map<String, Object> referer_map = new HashMap<>();
                referer_map.put("channel", "no_pro");
                ATSDK.initCustomMap(referer_map);
            }
            // Runs in both branches, followed by debug logging, the ad logo and an integration
            // check.
            ATSDK.init(ctx, appId, appKey);
            //开启调试日志
            ATSDK.setNetworkLogDebug(true);
            ATSDK.setAdLogoVisible(true);
            //测试集成情况
            ATSDK.integrationChecking(ctx);

        } catch (Exception e) {
            // Any exception from configuration or init is printed and swallowed, so the caller
            // gets no failure signal.
            e.printStackTrace();
        }
    }

    public static void setToastDebug(boolean isDebug) {
        AdErrorToast.setToastDebug(isDebug);
    }

    //初始化广告id们
    public static void initAdArgs( String AT_CUSTOM,  String AT_BANNER,  String AT_NBANNER,  String AT_SPLASH, String AT_INTERSTITIAL, String AT_INTERSTITIAL_LAND, String AT_VIDEO, String AT_VIDEO_LAND, String AT_NATIVE_LEFT, String AT_NATIVE_RIGHT) {
        // Replaces the whole object, so each call must supply all ten IDs; whatever is passed for
        // a slot, null included, becomes its value.
        data = new AdsData( AT_CUSTOM,  AT_BANNER,  AT_NBANNER,  AT_SPLASH, AT_INTERSTITIAL, AT_INTERSTITIAL_LAND, AT_VIDEO, AT_VIDEO_LAND, AT_NATIVE_LEFT, AT_NATIVE_RIGHT);
    }

    /**
     * Records the activity that launched the splash screen, and backToMain checks it before
     * finishing anything. The reference is weak, so it does not keep that activity alive.
     */
    static WeakReference<Activity> backWeakReference;

    //调用闪屏页展示。
    public static void showSplashAdActivity(Activity activity) {
        Log.d("进程检测","showSplashAdActivity "+getProcessName(activity));
        try {
            // The launcher is recorded before the splash activity starts, so backToMain can
            // already see it.
            if (data != null) {
                backWeakReference = new WeakReference<>(activity);
                activity.startActivity(new Intent(activity, SplashAdActivity.class));
            }
        } catch (Exception e) {
            Log.e("AD", "AdsHelper.showSplashAdActivity ERROR " + e.getMessage());
        }

    }

    public static void initNativeSplashAd(Context ctx){
        Log.d("进程检测","initNativeSplashAd:"+getProcessName(ctx));
        NativeSplashAdUtil.getInstance().setContext(ctx);
        NativeSplashAdUtil.getInstance().loadAd(ctx);
    }

    public static void showNativeSplashAd(final Activity activity, CompletionHandler<String> handler){
        // If the TT SDK has not finished initializing, the handler completes at once, so the
        // caller does not wait for an ad that cannot show.
        if (!TTAdSdk.isInitSuccess()){
            if (handler!=null){
                handler.complete();
            }
            return;
        }
        try {
            if(activity != null && !activity.isFinishing()){
                // The ad is shown on the UI thread. Close and error both complete the handler, so
                // the caller resumes either way.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("进程检测","showNativeSplashAd "+getProcessName(activity));

                        NativeSplashAdUtil.getInstance().showAd(activity, new NativeCallback() {
                            @Override
                            public void onAdClose() {
                                if (handler!=null){
                                    handler.complete();
                                }
                            }

                            @Override
                            public void onAdError() {
                                if (handler!=null){
                                    handler.complete();
                                }
                            }
                        });
                    }
                });

            }else if (handler!=null){
                handler.complete();
            }
        }catch (Exception e){
            Log.e("ADS", "showNativeSplashAd: ",e );
        }

    }

    /**
     * Registry of small native ads. createNaviteAd adds entries and destoryNativeAd removes them.
     * Duplicate onlyIds are not rejected; lookups then return the first match.
     */
    private static ArrayList<LittleNativeAd> mLittleNativeList = new ArrayList<>();

    /**
     * Every small native ad loads the AT_NATIVE_RIGHT placement.
     */
    private static String getNativeTopOnPlacementID() {
        return data.AT_NATIVE_RIGHT;
    }


    /**
     * Removes every entry with the same onlyId, not only the given instance. It goes through the
     * iterator so removal during the loop is allowed.
     */
    private static void removeLittleNativeAd(LittleNativeAd littleNativeAd) {
        Iterator<LittleNativeAd> iterator = mLittleNativeList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getOnlyId().equals(littleNativeAd.getOnlyId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose onlyId matches, or null.
     */
    private static LittleNativeAd getLittleNativeAd(String onlyId) {
        for (LittleNativeAd item : mLittleNativeList) {
            if (item.getOnlyId().equals(onlyId)) {
                return item;
            }
        }
        return null;
    }


    //ONLY_ID: 唯一标识符。用来区分不同的广告.
    public static void createNaviteAd(final Activity activity, String onlyId, int top, int left) {
        Log.d("进程检测","createNaviteAd:"+getProcessName(activity));

        // Only records the ad and its position; nothing loads until loadNaviteAd is called with
        // the same onlyId.
        mLittleNativeList.add(new LittleNativeAd(activity, onlyId, top, left));
    }

    public static void loadNaviteAd(final Activity activity, String onlyId) {

        final LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        // An unknown onlyId is ignored; otherwise loading runs on the given activity's UI thread.
        if (littleNativeAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    littleNativeAd.loadAd(getNativeTopOnPlacementID());
                }
            });

        }
    }

    //更新Style
    public static void updateNaviteAd(String onlyId, int top, int left) {
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.updateAdStyle(top, left);
        }
    }

    //设置回调函数。
    public static void setNaviteAdOnDestory(String onlyId, CompletionHandler<String> handler) {
        // Callbacks set for an unknown onlyId are dropped, so they must be set after
        // createNaviteAd.
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.setOnDestoryCallback(handler);
        }
    }

    public static void setNaviteAdOnError(String onlyId, final CompletionHandler<String> handler) {
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.setOnErrorCallback(handler);
        }
    }

    public static void setNaviteAdOnLoad(String onlyId, final CompletionHandler<String> handler) {
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.setOnLoadCallback(handler);
        }
    }

    public static void nativeAdShow(String onlyId) {
        //NATIVE
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.show();
        }
    }

    public static void nativeAdHide(String onlyId) {
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            littleNativeAd.hide();
        }
    }

    public static void destoryNativeAd(String onlyId) {
        //NATIVE
        LittleNativeAd littleNativeAd = getLittleNativeAd(onlyId);
        if (littleNativeAd != null) {
            // The ad is destroyed and then removed from the list, so later calls with this onlyId
            // do nothing.
            littleNativeAd.destroy();
            removeLittleNativeAd(littleNativeAd);
        }
    }

    public static void preLoadAds(final Activity activity, final String videoId, final String interstitialId) {
        Log.d("进程检测","preLoadAds:"+getProcessName(activity));
        // A null or empty ID skips that preload.
        if(!TextUtils.isEmpty(videoId)){
            RewardVideoAd.loadVideoAd(activity, videoId);
        }
        if(!TextUtils.isEmpty(interstitialId)){
            InterstitialAd.loadInterstitialNotShow(interstitialId);
        }

    }

    /**
     * Finds this process's name by matching its pid against the running app processes. It returns
     * null for a null context, when nothing matches, or on any exception.
     */
    public static String getProcessName(Context cxt) {
        if (cxt==null) return null;
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == android.os.Process.myPid()) {
                    return procInfo.processName;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Finds the foreground activity through reflection on the internal activity records of
     * android.app.ActivityThread. The first record whose paused flag is false wins. It returns
     * null if no record is unpaused or if one of the caught reflection exceptions occurs.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Object activityThread =
                    activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            // When several records are unpaused, the map's iteration order decides which one is
            // returned.
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return currentActivity;
    }

    public static void showNativeNotificationAd(Activity activity) {
        // The constructor is called only for its effects; the instance is not kept.
        new NativeNotificationAd(activity);
    }

    public static void backToMain(Activity activity) {
        try {
            // The given activity is finished only while the splash launcher is still reachable. If
            // showSplashAdActivity never ran, backWeakReference is null, the exception is
            // swallowed and nothing happens.
            if (backWeakReference.get() != null) {
                activity.finish();
            }
        } catch (Exception e) {
        }
    }

    //插屏
    public static void showInterstitialAd(Activity activity) {
        // The landscape ID is used when the display is wider than it is tall, otherwise the
        // portrait ID.
        if (isScreenLandscape(activity)) {
            InterstitialAd.showInterstitial(data.AT_INTERSTITIAL_LAND, activity);
        } else {
            InterstitialAd.showInterstitial(data.AT_INTERSTITIAL, activity);
        }
    }

    public static boolean isScreenLandscape(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // Decided by pixels, not by the configured orientation. For example, 1920x1080 is
        // landscape, 1080x1920 is portrait, and a square display counts as portrait.
        return outMetrics.widthPixels > outMetrics.heightPixels;
    }

    //视频
    public static void showRewardVideoAd(Activity activity, CompletionHandler<String> jsResult) {
        // The same pixel rule picks AT_VIDEO_LAND or AT_VIDEO, and jsResult is passed on to
        // RewardVideoAd.
        if (isScreenLandscape(activity)) {
            RewardVideoAd.showVideoAd(activity, data.AT_VIDEO_LAND, jsResult);
        } else {
            RewardVideoAd.showVideoAd(activity, data.AT_VIDEO, jsResult);
        }
    }

    public static void testAd(Activity activity, String onlyId) {
    }


}
