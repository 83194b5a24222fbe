/*
 * Builds a native banner view on the UI thread, sizes it from the screen width and orientation,
 * adds it to a caller-supplied LinearLayout and starts loading. The load result goes back through
 * the BannerLaodCall, carrying this instance. Show, close, click and error events are reported to
 * BehaviorAnalysis, and errors also raise a toast. destroy only detaches the view from the layout.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.banner.api.ATNativeBannerConfig;
import com.anythink.nativead.banner.api.ATNativeBannerListener;
import com.anythink.nativead.banner.api.ATNativeBannerSize;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.calsanex.libs.ads.util.AdErrorToast;
import com.calsanex.libs.ads.util.BehaviorAnalysis;

import java.util.HashMap;

/**
 * 原生横幅广告
 */

public class NativeBannerAd extends BaseBannerAd {

	private ATNativeBannerView mBannerView;

	private LinearLayout linearLayout;

	private final String TAG = "ATAD-NativeBannerAd";

	/**
	 * Inside the anonymous listener, this means the listener, so the banner is kept here to pass
	 * to loadOk and loadErr.
	 */
	private NativeBannerAd instance = this;

	public NativeBannerAd(final Activity context, final String placementId, final BannerLaodCall laodCall, final LinearLayout linear, final int gravity) {
		// All of the fields are set inside this Runnable. If the constructor runs off the UI
		// thread, it returns before they exist, and mBannerView may still be null when destroy is
		// called.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBannerView = new ATNativeBannerView(context);
				ATNativeBannerConfig config = new ATNativeBannerConfig();
				//Initialize parameter Size(width and height)
				config.bannerSize = ATNativeBannerSize.BANNER_SIZE_AUTO;
				//Set width and height
				mBannerView.setBannerConfig(config);
				//Set the PlacementID
				mBannerView.setUnitId(placementId);
				linearLayout = linear;

				LinearLayout.LayoutParams layoutParams;
				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				Configuration configuration = context.getResources().getConfiguration();
				// The width is half the screen minus half the 50dp banner height. Example: 1080 px
				// wide at 150 px per 50dp gives 540 - 75 = 465 px.
				int defaultLen = dm.widthPixels / 2 - dip2px(50, context) / 2;
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape only 60% of the width counts: 1920 px gives 1152 / 2 - 75 = 501
					// px.
					defaultLen = (dm.widthPixels * 6 / 10) / 2 - dip2px(50, context) / 2;
				}
				layoutParams = new LinearLayout.LayoutParams(defaultLen, dip2px(50, context));
				layoutParams.gravity = gravity;
				mBannerView.setLayoutParams(layoutParams);
				// The view is attached before loading, so the ad renders straight into the
				// caller's layout.
				linearLayout.addView(mBannerView);

				mBannerView.setAdListener(new ATNativeBannerListener() {
					@Override
					public void onAdLoaded() {
						laodCall.loadOk(instance);
					}

					@Override
					public void onAdError(String msg) {
						AdErrorToast.show(context, msg, "原生横幅");

						HashMap<String, Object> map = new HashMap<>();
						map.put("errmsg", msg);

						BehaviorAnalysis.onAdShowEnd("原生", "原生横幅", "", "错误", map);

						Log.e(TAG, "onBannerFailed: " + msg);
						laodCall.loadErr(instance);
					}

					@Override
					public void onAdClick(ATAdInfo atAdInfo) {
						// A click first calls the static destoryAds and autoUpdate on
						// BannerAdBuider, and only then logs the click.
						BannerAdBuider.destoryAds();
						BannerAdBuider.autoUpdate();

						BehaviorAnalysis.onAdButtonClick("原生", "原生横幅", "", null);
					}

					@Override
					public void onAutoRefresh(ATAdInfo atAdInfo) {

					}

					@Override
					public void onAutoRefreshFail(String s) {

					}

					@Override
					public void onAdClose() {
						BehaviorAnalysis.onAdShowEnd("原生", "原生横幅", "", "关闭", null);
					}

					@Override
					public void onAdShow(ATAdInfo atAdInfo) {
						BehaviorAnalysis.onAdShow("原生", "原生横幅", "", null);
					}
				});
				mBannerView.loadAd(null);
			}
		});
	}

	@Override
	public void destroy() {
		if (mBannerView != null) {
			// The view is removed from its parent, but mBannerView keeps its reference.
			linearLayout.removeView(mBannerView);
		}
	}
}
