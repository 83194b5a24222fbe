/*
 * A timed task that, when it fires, creates a native ad through AdsCreteHelper; while
 * StartGameActivity is current it does so only in the online version.
 */
package com.example.littleGame.operation;

import android.app.Activity;

import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;

class NativeAdTask extends Task {

    public NativeAdTask(Activity context, String name, long delay) {
        super(context, name, delay);
    }

    @Override
    public void onEvent() {
        Activity curr = GameUtil.getCurrentActivity();
        if (null == curr || !(curr instanceof StartGameActivity)) {
            AdsCreteHelper.createNativeAd(getContext());
        } else {
            if (GameUtil.isOnlineVersion()) {
                AdsCreteHelper.createNativeAd(getContext());
            }
        }
    }

}
