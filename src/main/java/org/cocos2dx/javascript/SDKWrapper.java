/*
 * Singleton whose init does a one-time setup of the persistence context, the file downloader and
 * the window count limit. It then starts the ad SDK once the agreement has been accepted and
 * GameUtil allows it. The lifecycle methods are empty hooks that callers can forward to.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calsanex.libs.ads.AdsHelper;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.liulishuo.filedownloader.FileDownloader;

public class SDKWrapper {
    // TopOn 应用ID和Key（未知）
    private static final String TOPON_APP_ID = "";
    private static final String TOPON_APP_KEY = "";
    // 原生、横幅、原生横幅、开屏、小原生广告位的真实 id 未知，以下为占位值
    private static final String PLACEHOLDER_AT_CUSTOM = "placeholder_custom";
    private static final String PLACEHOLDER_AT_BANNER = "placeholder_banner";
    private static final String PLACEHOLDER_AT_NBANNER = "placeholder_nbanner";
    private static final String PLACEHOLDER_AT_SPLASH = "placeholder_splash";
    private static final String PLACEHOLDER_AT_NATIVE_LEFT = "placeholder_native_left";
    private static final String PLACEHOLDER_AT_NATIVE_RIGHT = "placeholder_native_right";

    private static SDKWrapper mInstance = null;
    /**
     * Guards only the first block of init; the ad SDK has its own flag in GameUtil, so it can
     * still start on a later call.
     */
    private boolean isInited = false;

    /**
     * synchronized so two threads making the first call at once cannot create two instances.
     */
    public static synchronized SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    // H5游戏没有GLSurfaceView，无需处理
    public void setGLSurfaceView(Activity activity) {
    }

    public void init(Activity activity) {
        Context context = activity.getApplicationContext();
        if (!isInited) {
            isInited = true;
            PersistenceData.getInstance().setContext(context);
            FileDownloader.setup(context);
            GameUtil.initMaxWindowCount(context);
        }

        // 用户同意协议后才初始化广告SDK
        if (GameUtil.isAllwoInitTopOnSdk() && !GameUtil.isAdSdkInited()
                && PersistenceData.getInstance().isConfirmUserAgreement()) {
            // The conditions are checked again on each init call, so an activity created after the
            // user accepts the agreement starts the SDK, and setIsAdSdkInited then blocks a second
            // start. initAdArgs takes its ten ids by position, so swapping two arguments moves an
            // ad to the wrong slot.
            AdsHelper.initSdk(context, TOPON_APP_ID, TOPON_APP_KEY, true);
            // 激励视频和插屏的广告位与 BaseActivity.preLoadAd 一致，其余为占位值
            AdsHelper.initAdArgs(PLACEHOLDER_AT_CUSTOM, PLACEHOLDER_AT_BANNER, PLACEHOLDER_AT_NBANNER, PLACEHOLDER_AT_SPLASH,
                    "b612f471eb3a3f", "b612f471e2fd30", "b612f471d18ad7", "b612f471d9eeaf",
                    PLACEHOLDER_AT_NATIVE_LEFT, PLACEHOLDER_AT_NATIVE_RIGHT);
            GameUtil.setIsAdSdkInited(true);
        }
    }

    // 以下生命周期回调：init 初始化的内容都不需要转发
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
