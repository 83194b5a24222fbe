/*
 * Shows a full-screen splash ad in its own activity. onCreate sizes the ad container, builds an
 * ATSplashAd with the listener field, passes the same size to the SDK and starts loading. The
 * listener shows the ad once it loads, reports show, click, dismiss and error events to
 * BehaviorAnalysis, and calls close() on error or dismiss. Back and Home keys are consumed while
 * the activity is up. onDestroy clears splashAd, so a load callback that arrives later calls
 * close() instead of showing.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.gdt.GDTDownloadFirmInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashExListenerWithConfirmInfo;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.calsanex.libs.ads.ui.DownloadApkConfirmDialogWebView;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏
 */
public class SplashAdActivity extends Activity {
    final String TAG = "ATAD-SplashAd";
    ATSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);

        Log.d("进程检测", "SplashAdActivity: " + AdsHelper.getProcessName(this) );

        FrameLayout container = findViewById(R.id.splash_ad_container);
        // This is the container's own LayoutParams object, changed in place before the first
        // layout. On a 1080x2340 screen the container becomes 1080 wide and (int)(2340*0.85)=1989
        // high.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.85 );

        String unitId = AdsHelper.data.AT_SPLASH;
        // The listener field is set when the activity is constructed, before onCreate runs, so it
        // is not null here even though it is declared further down.
        splashAd = new ATSplashAd(this, unitId, null, atSplashAdListener, 5000);

        // The ad is sized to the same width and height as the container, so the SDK lays it out to
        // fit the area it will be shown in.
        Map<String, Object> map = new HashMap<>();
        map.put("key_width", layoutParams.width);
        map.put("key_height", layoutParams.height);
        map.put("ad_click_confirm_status", true);

        splashAd.setLocalExtra(map);

        // Loading is asynchronous. The result arrives through onAdLoaded or onNoAdError on the
        // listener.
        splashAd.loadAd();
    }

    ATSplashExListenerWithConfirmInfo atSplashAdListener = new ATSplashExListenerWithConfirmInfo() {

        @Override
        public void onAdLoaded() {
            // splashAd is null only after onDestroy. A late load then leaves through close()
            // instead of showing into a destroyed activity.
            if (splashAd == null) {
                close();
                return;
            }
            splashAd.show(SplashAdActivity.this, findViewById(R.id.splash_ad_container));
        }

        @Override
        public void onNoAdError(AdError adError) {
            Log.e(TAG,"onNoAdError: " + adError.toString());
            AdErrorToast.show(SplashAdActivity.this, adError, SplashAdActivity.class);
            adError.printStackTrace();

            // The SDK and network error codes and messages go to analytics, with "错误" as the end
            // reason.
            Map<String,Object> map = new HashMap<>();
            map.put("code",adError.getCode());
            map.put("desc",adError.getDesc());
            map.put("platformCode", adError.getPlatformCode());
            map.put("platformMSG", adError.getPlatformMSG());
            BehaviorAnalysis.onAdShowEnd("开屏", "", "", "错误", map);
            close();
        }

        @Override
        public void onAdShow(ATAdInfo entity) {
            Log.d(TAG,"onAdShow: " + entity.toString());
            BehaviorAnalysis.onAdShow("开屏", "", "", null);
        }

        @Override
        public void onAdClick(ATAdInfo entity) {
            Log.d(TAG,"onAdClick: " + entity.toString());
            BehaviorAnalysis.onAdButtonClick("开屏", "", "", null);
        }

        @Override
        public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd iatSplashEyeAd) {
            // Dismissal is reported with "关闭" as the end reason, then the activity leaves through
            // the same close() path used for errors.
            BehaviorAnalysis.onAdShowEnd("开屏", "", "", "关闭", null);
            close();
        }

        @Override
        public void onDeeplinkCallback(ATAdInfo adInfo, boolean status) {

        }

        // Only GDT confirm info opens the custom dialog. The dialog gets the confirm callback so
        // it can pass the user's choice back. Any other network's confirm info is ignored here.
        @Override
        public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            //打开开发者自定义确认下载弹窗
            if (networkConfirmInfo instanceof GDTDownloadFirmInfo) {
                GDTDownloadFirmInfo gdtDownloadFirmInfo = (GDTDownloadFirmInfo) networkConfirmInfo;
                new DownloadApkConfirmDialogWebView(context, gdtDownloadFirmInfo.appInfoUrl, gdtDownloadFirmInfo.confirmCallBack).show();
                Log.i(TAG, "nonDownloadConfirm open confirm dialog");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home fall through to the same return true, so both are consumed. All other keys
        // get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashAd = null;
    }

    private void close() {
        AdsHelper.backToMain(this);
    }
}
