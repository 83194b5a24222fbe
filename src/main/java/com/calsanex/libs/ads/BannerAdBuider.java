/*
 * Keeps a single static banner strip inside a LinearLayout supplied by the caller. build records
 * the activity, container, gravity and close listener, then clears old ads and starts loading.
 * loadAd and loadOnce form a chain: each load callback calls loadOnce, which waits three seconds
 * and calls loadAd again, until MAX_BANNER_COUNT ads are held or the retry limit is reached. Once
 * two ads are held, showBanners makes the container visible and adds a close icon, and adding the
 * icon starts a timer that clears the strip and reloads it. Every field is static, so a second
 * build replaces the state left by the first.
 */
package com.calsanex.libs.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsanex.libs.ads.util.AdErrorToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  广告开发人员控制器
 *      设置自动刷新广告时间 默认20秒
 *      设置加载不成功后加载次数 默认5次
 *      显示
 *      隐藏
 *      摧毁
 */
public class BannerAdBuider {
    private static final String TAG                 = "ATAD";
    /**
     * Number of loaded ads needed before the strip is shown; loadOnce also stops scheduling loads
     * once the list reaches it.
     */
    public static final int MAX_BANNER_COUNT        = 2;
    private static final int UPDATE_INTRVAL         = 20 * 1000;//-------20秒控制器广告刷新时间 默认
    /**
     * Not final, so setCloseResumeTime can change it; it is used only as the refresh delay after
     * the close icon is tapped.
     */
    private static       int RESUME_TIME            = 20 * 1000;//-------20秒控制器广告刷新时间 后续启动

    /**
     * Delay loadOnce waits before each new load request, after a success and after a failure
     * alike.
     */
    private static final int LOAD_AD_INTRVAL        = 3  * 1000;//-------3秒两次加载请求间隔
    /**
     * Holds successfully loaded ads in load order; the parity of its size chooses which ad type
     * loadAd creates next.
     */
    private static List<BaseBannerAd> mAdlist       = new ArrayList<>();//广告列表
    private static WeakReference<Activity>  mWeakReference;             //上下文
    private static Timer mUpdateTimer;                                  //定时器
    private static LinearLayout linearLayout        = null;             //广告容器
    private static int bannerGravity                = Gravity.TOP;      //默认
    private static View.OnClickListener targetListener;
    private static ImageView imageView              = null;

    /**
     * Counts loadOnce calls since the last success; build, a successful load and reaching
     * MAX_TRY_COUNT all reset it to 0.
     */
    private static int LOAD_CURRENT = 0;                    //当前加载次数
    private static int MAX_TRY_COUNT= 5;                    //最大加载次数


    /**
     *  设定广告关闭后重新刷新的时间
     * @param time 毫秒
     */
    public static void setCloseResumeTime( int time ) {
        // Applies from the next tap on the close icon, because autoUpdate(RESUME_TIME) reads the
        // field at that moment.
        RESUME_TIME = time;
   }

    /**
     *  开发人员调用构建器
     *      【一切开始的地方】
     * @param linearLayout 广告容器
     * @param closeListener 关闭小图标绑定事件
     * @param bannerGravity 位置选择，1 为顶部，其他为底部
     */
    public static void build(Activity activity, LinearLayout linearLayout, View.OnClickListener closeListener, int bannerGravity) {
        Log.d(TAG, "BannerAdBuider build: " + AdsHelper.getProcessName(activity));
        // Any value other than 1, including 0 or Gravity.BOTTOM itself, selects bottom placement.
        BannerAdBuider.bannerGravity = bannerGravity == 1 ? Gravity.TOP : Gravity.BOTTOM;
        targetListener = closeListener;
        mWeakReference = new WeakReference<>(activity);
        BannerAdBuider.linearLayout = linearLayout;
        // Resets the retry counter so failures from an earlier build do not count against this
        // one.
        LOAD_CURRENT = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first matters because leftover ads in mAdlist would count toward
                // MAX_BANNER_COUNT, and loadOnce would then stop loading before the new strip is
                // filled.
                clear();        //防止广告残留先清除
                loadAd();       //加载广告
            }
        });
    }

    /**
     *  展示广告
     *      在这里检测广告器集合中是否有足够的广告器
     *      开发人员可以直接调用，也可以不必显式调用，广告加载够数量后自动调用
     */
    public static void showBanners() {
        try {
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The size is checked inside the UI task, so the decision uses the list as it
                    // stands when the task runs.
                    if (mAdlist.size() < MAX_BANNER_COUNT) return;  //过滤掉小于最大广告填充数的情况
                    showAds();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "showBanners: ERR" );
            e.printStackTrace();
        }
    }

    /**
     *  摧毁广告
     *      隐藏现在展示的广告
     *
     *      两件事：
     *          中断计时器
     *          隐藏布局
     */

    public static void destoryAds() {
        // Cancels the pending refresh first, so the timer cannot clear and reload the strip after
        // it has been hidden.
        try{
            stopAutoUpdate();
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (linearLayout != null) {
                        // INVISIBLE hides the strip but keeps its space in the layout; the loaded
                        // ads stay in mAdlist and are not destroyed.
                        linearLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "destoryAds: ERR");
            e.printStackTrace();
        }
    }

    /**
     *  显示广告
     */
    public static void showAds() {
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
            // The icon is added only while the container has fewer than three children. clear
            // removes every child, so after each reload the icon is added again, and that also
            // restarts the refresh timer.
            if (linearLayout.getChildCount() < 3) {
                createNoAdButton();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 私有
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  加载广告
     */
    private static void loadAd() {
        Log.d("进程检测", "BannerAdBuider loadAd: " + AdsHelper.getProcessName(mWeakReference.get()));
        final Activity mActivity = mWeakReference.get();
        if (mActivity == null) {
            return;
        }
        // On the UI thread, an even list size creates a BannerAd and an odd size creates a
        // NativeBannerAd. For example, size 0 gives a banner and size 1 a native ad; if the banner
        // fails, the size stays 0 and the next attempt is a banner again.
        mActivity.runOnUiThread((new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing, the ads are discarded and the load chain ends,
                // because loadOnce is not reached.
                if (mActivity.isFinishing()) {
                    clear();
                    return;
                }
                BannerLaodCall loadCall = new BannerLaodCall() {
                    @Override
                    public void loadOk(BaseBannerAd mAd) {
                        //加到集合
                        mAdlist.add(mAd);
                        // Reset before loadOnce runs, so the increment at the end of loadOnce
                        // leaves the counter at 1, not at the old count plus one.
                        LOAD_CURRENT = 0;//加载成功后，重置加载失败次数
                        loadOnce();
                        if (mAdlist.size() >= MAX_BANNER_COUNT) {
                            //展示
                            showBanners();
                        }
                    }

                    @Override
                    public void loadErr(BaseBannerAd mAd) {
                        //加载失败：销毁后重新加载
                        mAd.destroy();
                        // A failure also goes through loadOnce, so it both counts toward
                        // MAX_TRY_COUNT and schedules the next attempt.
                        loadOnce();
                    }
                };
                //横幅与原生交替加载
                if (mAdlist.size() % 2 != 0) {
                    //原生广告
                    new NativeBannerAd(mActivity, AdsHelper.data.AT_NBANNER, loadCall, linearLayout, bannerGravity);
                } else {
                    //横幅广告
                    new BannerAd(mActivity, AdsHelper.data.AT_BANNER, loadCall, linearLayout, bannerGravity);
                }
            }
        }));
    }

    /**
     *  单次加载
     */
    private static void loadOnce() {
        // Example with every load failing: the counter reads 0 to 4 on the first five calls, each
        // schedules a retry, and the sixth call sees 5, shows the toast, clears the strip and
        // stops.
        if(LOAD_CURRENT >= MAX_TRY_COUNT) {
            LOAD_CURRENT = 0;
            //显示Toast提示，
            AdErrorToast.show(mWeakReference.get(), "加载失败超过最大重试次数请检测广告源是否正确", "横幅广告加载失败");
            Log.d(TAG, "loadOnce: 加载失败超过最大重试次数请检测广告源是否正确");
            clear();
            return;
        }
        
        if (mAdlist.size() < MAX_BANNER_COUNT) {
            // A one-shot Timer that cancels itself inside run, so its background thread ends after
            // firing; loadAd then hops back onto the UI thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    loadAd();
                }
            }, LOAD_AD_INTRVAL);
        }
        // Incremented even when no load is scheduled because the list is already full.
        LOAD_CURRENT++;
    }

    /**
     *  创建关闭按钮
     */
    private static void createNoAdButton() {
        // A new icon is created on each call and the field is pointed at it; the previous icon is
        // dropped when clear removes it from the container.
        imageView = new ImageView(mWeakReference.get());
        // 30 dp converted to pixels, so the icon has the same physical size on any screen density.
        int size = dip2px(30, mWeakReference.get());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.gravity = bannerGravity;

        imageView.setImageResource(R.drawable.btn_close);
        imageView.setLayoutParams(lp);

        linearLayout.addView(imageView);

        // Order on tap: destoryAds cancels any running timer and hides the strip, a new timer is
        // started with RESUME_TIME, and only then is the caller's listener called.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryAds();
                autoUpdate(RESUME_TIME);
                targetListener.onClick(v);
            }
        });

        // Starts the default 20-second refresh as soon as the icon is shown.
        autoUpdate();
    }

    /**
     *  清除广告
     */
    private static void clear() {
        // Destroys and drops every loaded ad and removes every child of the container, the close
        // icon included. The refresh timer keeps running.
        for (BaseBannerAd ad : mAdlist) {
            ad.destroy();
        }
        mAdlist.clear();
        if (imageView != null) {
            imageView.clearAnimation();
        }
        if (linearLayout != null){
           linearLayout.removeAllViews();
        }
    }

    /**
     *  dp 转 px
     */
    private static int dip2px(float dpValue, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 30 dp at density
        // 2.75 gives 82.5 + 0.5 = 83.0, so the result is 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     *  更新数据
     */
    private static void update(){
        // Runs only while the activity is still reachable. LOAD_CURRENT is not reset here, so
        // failures before the refresh still count.
        if(mWeakReference.get() != null){
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(BannerAdBuider.linearLayout != null){
                        clear();
                        loadAd();
                    }
                }
            });
        }
    }
    
    //停止刷新
    private static void stopAutoUpdate() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    /**
     *  自动刷新
     */
    public static void autoUpdate() {
        // Schedules a single run, not a repeating one; the next refresh is scheduled only when a
        // reload fills the strip again and the close icon is recreated.
        stopAutoUpdate();
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, UPDATE_INTRVAL);
    }

    /**
     * Same as autoUpdate but with a caller-given delay in milliseconds; used after the close icon
     * is tapped.
     */
    private static void autoUpdate(int time) {
        stopAutoUpdate();
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, time);
    }

    public static void setContext(Activity activity) {
        // Replaces only the activity reference; the ad list, container and timers keep running,
        // and later loads, toasts and UI tasks use the new activity.
        mWeakReference = new WeakReference<>(activity);
    }

}
