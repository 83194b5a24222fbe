/*
 * Creates, loads and shows a native ad on the UI thread of a game activity, placed by per-app
 * offsets read from DataManager. createNativeAd returns early when the activity is null, native
 * ads are off, or both offsets are zero. Otherwise it computes a screen point and drives
 * ReflectionCallUtil through create, load and two callbacks, all keyed by one id. The load
 * callback shows the ad, and the destroy callback adds a task named "NativeAdTask" to the
 * activity's timed task.
 */
package com.example.littleGame.operation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

class AdsCreteHelper {
    static void createNativeAd(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity must be a BaseActivity; this cast runs outside the try, so a wrong type
        // throws to the caller instead of being logged.
        GameUtil gameUtil = ((BaseActivity) activity).getGameUtil();
        try {
            if (!gameUtil.isOpenNativeAd()) {
                return;
            }
            int leftOffset = DataManager.getInstance().getNativeAdXOffset(gameUtil.getAppId());
            int topOffset = DataManager.getInstance().getNativeAdYOffset(gameUtil.getAppId());
            // Two zero offsets mean no native ad is set up for this app, so nothing is created.
            if (leftOffset == 0 && topOffset == 0) {
                return;
            }
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A millisecond timestamp serves as the id that ties create, load and both
                        // callbacks to this one ad.
                        String onlyId = String.valueOf(System.currentTimeMillis());
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        gameUtil.isUseToponAds();
                        // 默认右下角
                        int hintY = dm.heightPixels - 210;
                        int hintX = dm.widthPixels - 210;
                        // 偏移值为39321时不使用配置的偏移
                        if (39321 != leftOffset && 39321 != topOffset) {
                            // A positive offset is an absolute pixel position; zero or negative
                            // shifts the bottom-right default, e.g. on 1080x1920 with left 300 and
                            // top -100 this gives hintX 300 and hintY 1710 - 100 = 1610.
                            if (topOffset > 0) {
                                hintY = topOffset;
                            } else {
                                hintY += topOffset;
                            }
                            if (leftOffset > 0) {
                                hintX = leftOffset;
                            }else {
                                hintX += leftOffset;
                            }
                        }
                        // When both offsets are 39321 the default corner is raised by a tenth of
                        // the height, e.g. 1710 - 192 = 1518 on a 1920-pixel screen; if only one
                        // is 39321, neither branch runs and the default corner stays.
                        if (leftOffset == 39321 && topOffset == 39321) {
                            hintY = hintY - (int) (0.1f * dm.heightPixels);
                        }
                        // The position is passed as y before x.
                        ReflectionCallUtil.createNaviteAd(activity, onlyId, hintY, hintX);
                        ReflectionCallUtil.loadNaviteAd(activity, onlyId);
                        ReflectionCallUtil.setNaviteAdOnDestory(onlyId, new CompletionHandler<String>() {
                            @Override
                            public void complete(String retValue) {
                            }

                            @Override
                            public void complete() {
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).getTimedTask().addTask("NativeAdTask");
                                }
                            }

                            @Override
                            public void setProgressData(String value) {
                            }
                        });
                        ReflectionCallUtil.setNaviteAdOnLoad(onlyId, new CompletionHandler<String>() {
                            @Override
                            public void complete(String retValue) {
                            }

                            @Override
                            public void complete() {
                                // The ad is shown only after the load callback reports completion.
                                ReflectionCallUtil.nativeAdShow(onlyId);
                            }

                            @Override
                            public void setProgressData(String value) {
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            Log.w("Task", "onEvent: ", e);
        }
    }
}
