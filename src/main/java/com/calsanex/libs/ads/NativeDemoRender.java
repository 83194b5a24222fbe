/*
 * Renders a native ad as a splash view with a skip button that counts down and then closes the ad.
 * createView inflates the layout and renderAdView binds the skip button. RunTimer must come after
 * renderAdView, because each tick writes to the skip view. close tells the callback once.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/**
 *  原生开屏广告渲染：倒计时结束或点跳过后关闭
 */
public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
    private static final int SHOW_SECONDS = 5;

    private Activity mActivity;
    private NativeCallback mCallback;
    private View mClickView;
    private TextView mSkipView;
    private int mSeconds = SHOW_SECONDS;
    private boolean isClosed = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each tick shows the remaining seconds and then lowers the count. With 5, the label reads 5,
     * 4, 3, 2 and 1, one second apart, and the sixth tick, about 5 seconds in, closes the ad.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSeconds <= 0) {
                close();
                return;
            }
            mSkipView.setText("跳过 " + mSeconds);
            mSeconds--;
            mHandler.postDelayed(this, 1000);
        }
    };

    public NativeDemoRender(Activity activity, NativeCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public View getClickView() {
        return mClickView;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        mClickView = LayoutInflater.from(mActivity).inflate(R.layout.ads_native_demo, new FrameLayout(mActivity), false);
        return mClickView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        mSkipView = view.findViewById(R.id.ads_demo_skip);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    //开始倒计时，结束后自动关闭
    public void RunTimer() {
        mHandler.post(mTick);
    }

    /**
     * The isClosed flag stops a skip click and the timer end from both calling onAdClose. Removing
     * the pending tick stops any further label updates.
     */
    private void close() {
        if (isClosed) {
            return;
        }
        isClosed = true;
        mHandler.removeCallbacks(mTick);
        mCallback.onAdClose();
    }
}
