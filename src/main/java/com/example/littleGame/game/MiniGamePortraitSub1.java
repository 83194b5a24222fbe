/*
 * Portrait window slot 1, built on the shared portrait game activity; each new intent asks
 * ActivityStack to record it, which changes nothing once it is already stacked.
 */
package com.example.littleGame.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.littleGame.MiniGamePortrait;

public class MiniGamePortraitSub1 extends MiniGamePortrait {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent it) {
        super.onNewIntent(it);
        Log.d("222222233333333333333", "onNewIntent 1111111111 : ");
        ActivityStack.getInstance().pushActivity(this);
    }
}
