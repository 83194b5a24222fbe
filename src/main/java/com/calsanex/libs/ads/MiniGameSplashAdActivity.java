/*
 * Shows a full-screen splash ad, then closes itself. onCreate reads an "orientation" extra and
 * applies it. Only in portrait does it size the container, create the splash ad and start loading
 * it. The listener shows the ad in the container once it has loaded, and finishes the activity
 * when the ad is dismissed or fails to load. Any other orientation finishes the activity at once,
 * and Back has to be pressed twice within two seconds to leave.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;

import java.util.HashMap;

/**
 * 开屏广告页面
 */
public class MiniGameSplashAdActivity extends Activity {

	ATSplashAd splashAd;
	final String TAG = "ATAD-SplashAd";
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero is ActivityInfo's landscape constant, so an intent without extras falls through to
		// finish().
		int orientation = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orientation = (Integer) bundle.get("orientation");
			setRequestedOrientation(orientation);
		}
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(R.layout.splash_ad_show);
			FrameLayout container = findViewById(R.id.splash_ad_container);
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = getResources().getDisplayMetrics().widthPixels;
			// The ad takes 85% of the screen height, truncated: a 2000-pixel-tall display gives
			// 1700 pixels.
			params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
			String splashId = AdsHelper.data.AT_SPLASH;
			splashAd = new ATSplashAd(this, splashId, null, new ATSplashAdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(TAG, "onAdLoaded: ");
					// show is only called from the load callback, once the ad is ready, into the
					// container sized above.
					splashAd.show(MiniGameSplashAdActivity.this, container);
				}

				@Override
				public void onNoAdError(AdError adError) {
					Log.e(TAG, "onNoAdError: " + adError.toString());
					adError.printStackTrace();

					HashMap<String, Object> map = new HashMap<>();
					map.put("code", adError.getCode());
					map.put("desc", adError.getDesc());
					map.put("platformCode", adError.getPlatformCode());
					map.put("platformMSG", adError.getPlatformMSG());

					finish();
				}

				@Override
				public void onAdShow(ATAdInfo atAdInfo) {
					Log.d(TAG, "onAdShow: " + atAdInfo.toString());
				}

				@Override
				public void onAdClick(ATAdInfo atAdInfo) {
					Log.d(TAG, "onAdClick: " + atAdInfo.toString());
				}

				@Override
				public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
					finish();
				}
			});
			splashAd.loadAd();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The first press only records its time, because exitTime starts at 0. A press 1500 ms
		// later is inside the 2000 ms window and finishes. A press 2500 ms later just restarts the
		// window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
