/*
 * Portrait variant of the mini-game screen; it asks for user portrait orientation on every resume,
 * after the parent's onResume has run.
 */
package com.example.littleGame;

import android.content.pm.ActivityInfo;

//竖屏
public class MiniGamePortrait extends MiniGameLandscape {

    @Override
    protected void onResume() {
        super.onResume();
        // 从商城返回时保持竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }
}
