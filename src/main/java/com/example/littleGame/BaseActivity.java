/*
 * Base activity that game screens extend: on creation it registers itself with the SDKWrapper
 * singleton, initialises the SDKs and, unless it is the start or main game screen, pushes itself
 * onto ActivityStack. mGameUtil stays null until a subclass calls initGameUtil with its DWebView,
 * so preLoadAd, initTitleLayer, showBannerAd and openShareBoard need that call first. The
 * SDKInterface login, pay and share methods forward to ReflectionCallUtil with this activity and
 * the caller's CompletionHandler. Lifecycle callbacks are relayed to SDKWrapper, HttpUtils and,
 * once opened, the TimedTask. It also drives a collect/shortcut title layer that animates in and
 * closes itself after ten seconds, press animations for buttons, and a double-tap back exit.
 */
package com.example.littleGame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.calsanex.wdbbmnsj.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class BaseActivity extends Activity implements SDKInterface {

    public GameUtil mGameUtil;

    private ProgressDialog dialog;

    /**
     * Null until openTimedTask runs; the lifecycle and ad methods check for null, but
     * initTimedTask does not.
     */
    private TimedTask mTimedTask;

    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initSdks so that SDKWrapper already holds this activity when
        // init(this) is called.
        SDKWrapper.getInstance().setGLSurfaceView(this);
        dialog = new ProgressDialog(this);
        initSdks();
        // 启动页和主游戏页不入栈
        if (!(this instanceof StartGameActivity) && !(this instanceof MainGameActivity)) {
            // Paired with popActivity in onDestroy.
            ActivityStack.getInstance().pushActivity(this);
        }
    }

    public void initGameUtil(DWebView mWebViews) {
        // GameUtil receives the appId field at construction, so a subclass must set appId (default
        // "") before calling this.
        mGameUtil = new GameUtil(appId, mWebViews, this);
        mGameUtil.initGame(this);
    }

    public GameUtil getGameUtil() {
        return mGameUtil;
    }

    private Animation animation;

    //提前加载广告
    public void preLoadAd(){
        // The ad ids are chosen by orientation. The interstitial id stays empty when interstitial
        // ads are switched off.
        boolean screenLandscape = GameUtil.isScreenLandscape(this);
        String videoId = screenLandscape ? "b612f471d9eeaf" : "b612f471d18ad7";
        String interstitialId = "";
        if (mGameUtil.isOpenInterstitialAd()) {
            interstitialId = screenLandscape ? "b612f471e2fd30" : "b612f471eb3a3f";
        }
        ReflectionCallUtil.preLoadAds(this, videoId, interstitialId, mGameUtil.isUseToponAds());

    }

    //开启定时任务
    public void openTimedTask(){
        // run() returns the TimedTask that is stored here; openTimedTask must come before
        // initTimedTask.
        mTimedTask = new TimedTask(this).run();
    }

    //初始化一个默认的定时任务
    public void initTimedTask(){
        mTimedTask.initDefaultTask();
    }

    //获取定时任务
    public TimedTask getTimedTask(){
        return mTimedTask;
    }

    /**
     * The layout must contain both panel buttons, since findViewById results are used without a
     * null check. Quit pops the top of ActivityStack. More opens OptionsDialog, whose callbacks
     * restart through OnReset and read or change the collect state for appId.
     */
    public void initUI() {
        ImageView quit = this.findViewById(R.id.btn_game_panel_quit);
        ImageView more = this.findViewById(R.id.btn_game_panel_more);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.getInstance().pop();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OptionsDialog oprDialog = new OptionsDialog(BaseActivity.this);
                oprDialog.setOpListener(new OptionsDialog.onOpListener() {
                    @Override
                    public void onRestart() {
                        // Runs the OnReset hook on the UI thread; the hook is empty here and meant
                        // for subclasses.
                        runOnUiThread(() -> OnReset());
                    }

                    @Override
                    public boolean getCollect() {

                        return PersistenceData.getInstance().isGameCollect(appId);
                    }

                    @Override
                    public boolean setCollect() {
                        return PersistenceData.getInstance().CollectGameOrDisCollect(appId);
                    }
                });
                oprDialog.show();
            }
        });

        // Adds the press-scale animation on top of the click listeners set above.
        setClickAction(quit);
        setClickAction(more);
    }

    /**
     * Kept so closeDelayedTimer can cancel the pending close; both are null whenever no close is
     * scheduled.
     */
    private Handler delayedHandler;
    private Runnable delayedRunnable;

    public void delayedCloseTitleLayer(){
        // The no-argument Handler binds to the calling thread's Looper, so the close is wrapped in
        // runOnUiThread to reach the views on the UI thread.
        delayedHandler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTitleLayer();
                    }
                });
            }
        };
        // 10000 ms, so the title layer closes itself ten seconds after it is set up unless it is
        // closed earlier.
        delayedHandler.postDelayed(delayedRunnable,10000);
    }

    /**
     * Calling this twice does no harm: the second call sees a null handler and does nothing.
     */
    public void closeDelayedTimer(){
        if (delayedHandler != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
            delayedHandler = null;
            delayedRunnable = null;
        }
    }

    /**
     * Cancels the pending timer first, so a manual close and the timed close do not both act. When
     * the layout is visible, it swaps any running animation for scale_out. Any exception is
     * swallowed, including a missing layout.
     */
    public void closeTitleLayer() {
        try {
            View mLayout = BaseActivity.this.findViewById(R.id.collectRelativeLayout);
            closeDelayedTimer();
            if (mLayout.getVisibility() == View.VISIBLE) {
                Animation amin = AnimationUtils.loadAnimation(this, R.anim.scale_out);
                amin.setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                mLayout.clearAnimation();
                mLayout.setAnimation(amin);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Returns early, with no timer, when the game is already collected and its shortcut exists.
     * Otherwise it wires the close and add buttons, loads the icon, animates the layer in with
     * scale_in and schedules the ten-second auto-close.
     */
    public void initTitleLayer() {
        final String gameid = mGameUtil.getAppId();
        final String gameName = mGameUtil.getGameName();
        final RelativeLayout collect_layer = findViewById(R.id.collect_layer);
        ImageView collect_close = findViewById(R.id.collect_close);
        ImageView coollectIcon = findViewById(R.id.collect_icon);
        ImageView collect_add = findViewById(R.id.collect_add);
        if (PersistenceData.getInstance().isGameCollect(gameid) && UUtils.hasShortcut(this, gameName)) {//已收藏且已有快捷方式，不显示
            if (collect_layer != null) {
                collect_layer.setVisibility(View.GONE);
            }
            return;
        }
        collect_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTitleLayer();
            }
        });
        collect_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataStatistics.onPushData(getApplicationContext(), "按钮", "收藏并创建快捷方式");
                    // Both checks make the add button idempotent: a second tap neither recreates
                    // the shortcut nor calls CollectGameOrDisCollect again.
                    if (!UUtils.hasShortcut(BaseActivity.this, gameName)) {
                        UUtils.CreateShortCut(BaseActivity.this);
                    }
                    if(!PersistenceData.getInstance().isGameCollect(gameid)){
                        PersistenceData.getInstance().CollectGameOrDisCollect(gameid);
                    }
                    collect_layer.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        setClickAction(collect_close);
        setClickAction(collect_add);

        String appId = this.appId;
        final GameInfo info = DataManager.getInstance().getGameInfo(appId);
        try {
            // For example, appId "123" gives <filesDir>/icons/123.png, which is downloaded only
            // when absent.
            String imgpath = getFilesDir().getPath() + "/icons/" + appId + ".png";
            if (!FileInner.Exists(imgpath)) {
                // If getGameInfo returned null, info.getImgurl() throws here. The catch below logs
                // it and skips the scale_in animation.
                Downloader.addLoadTask(imgpath, info.getImgurl(), new CompletionHandler<String>() {
                    @Override
                    public void complete(String data) {
                        // The icon is shown only when the download reports non-null data; a failed
                        // download leaves it hidden.
                        if (data != null) {
                            setIcon(coollectIcon, imgpath);
                        }
                    }
                    @Override
                    public void complete() {

                    }

                    @Override
                    public void setProgressData(String value) {

                    }
                }, false);
            } else {
                setIcon(coollectIcon, imgpath);
            }
            View mLayout = BaseActivity.this.findViewById(R.id.collectRelativeLayout);
            mLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
        } catch (Exception ex) {
            Log.e("error", "GameInfo info : ", ex);
        }

        // Scheduled even when the try block above failed, so the layer still auto-closes.
        delayedCloseTitleLayer();
    }

    /**
     * Yes dismisses the dialog, sets the shortcut-permission request flag in GameUtil and opens
     * the permission page; No only dismisses it.
     */
    private void permissionTipsDialog() {
        PermissionDialog commDialog = new PermissionDialog(this);
        commDialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        commDialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {//点击确定后，设置创建快捷方式权限
                commDialog.dismiss();
                GameUtil.setrequstShortCutPermissionFlag(true);
                UUtils.OpenPermissionPage(BaseActivity.this);
            }
        });
        commDialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                commDialog.dismiss();
            }
        });
        commDialog.show();
    }


    /**
     * The stream opens on the calling thread, which may be a download callback. Decoding, showing
     * and closing happen on the UI thread. A missing file is caught and printed, and the icon
     * stays hidden.
     */
    public void setIcon(final ImageView coollectIcon, String path) {
        try {
            final InputStream in = new FileInputStream(path);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    coollectIcon.setImageBitmap(BitmapFactory.decodeStream(in));
                    coollectIcon.setVisibility(View.VISIBLE);
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_DOWN plays scale_down and ACTION_UP plays scale_up. Returning false leaves the event
     * unconsumed, so the view's click listener still fires.
     */
    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });

    }

    private void createDialog(String msg, ShowDialog.OnBottomClickListener listener) {
        new ShowDialog().show(this, msg, listener);
    }

    @Override
    public void miLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void miAutoLogin(CompletionHandler<String> handler) {
        // Auto-login goes through the same ReflectionCallUtil.miLogin call as miLogin.
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void xiaomiPay(String order_info, CompletionHandler<String> handler) {
        ReflectionCallUtil.xiaomiPay(this, order_info, handler);
    }

    @Override
    public void huaweiPay(String cpOrder, String extra, CompletionHandler<String> completionHandler) {
        // The extra argument is not forwarded; the static UUtils._openid is passed in its place.
        ReflectionCallUtil.huaweiPay(cpOrder, UUtils._openid, completionHandler);
    }

    @Override
    public void huaweiLogin(CompletionHandler<String> completionHandler) {
        ReflectionCallUtil.huaweiLogin(completionHandler);
    }

    @Override
    public void huaweiAutoLogin(CompletionHandler<String> completionHandler){
        ReflectionCallUtil.huaweiAutoLogin(completionHandler);
    }

    @Override
    public void checkMissOrders(CompletionHandler<String> completionHandler) {
        ReflectionCallUtil.checkMissOrders(completionHandler);
    }

    @Override
    public void notifyOrderOver(String orderId, CompletionHandler<String> completionHandler) {
        // Forwards to retCheckPaySign with the order id.
        ReflectionCallUtil.retCheckPaySign(orderId,completionHandler);
    }

    @Override
    public void huaweiLogout(CompletionHandler<String> completionHandler){
        ReflectionCallUtil.huaweiLogout(completionHandler);
    }

    @Override
    public void oneClickLogin(CompletionHandler<String> completionHandler) {
        ReflectionCallUtil.oneClickLogin(this, completionHandler);
    }

    public void getThirdAuth(int type, CompletionHandler<String> completionHandler) {
        ReflectionCallUtil.getThirdAuth(this, type, completionHandler);
    }

    @Override
    public void logout(CompletionHandler<String> handler) {

        // The same handler is passed to both following calls. After that, the stored auto-login
        // flag is turned off in PersistenceData.
        ReflectionCallUtil.logout(this);
        huaweiLogout(handler);
        miLogin(handler);

        PersistenceData.getInstance().setMiAutoLoginEnble(false);
    }

    public void openShareBoard(String title, String content, String icon, CompletionHandler<Boolean> handler) {
        // Math.random() * 2 lies in [0, 2), so the cast gives 0 or 1. One index serves both
        // arrays, so a default title and a default content come from the same pair. Each null
        // argument falls back on its own.
        int num = (int) (Math.random() * 2);

        String shareTitle = title != null ? title : GameConst.SHARE_TITLES[num];
        String shareContent = content != null ? content : GameConst.SHARE_CONTENTS[num];
        String shareIcon = icon != null ? icon : mGameUtil.getIconPath();
        ReflectionCallUtil.openShareBoard(this, shareTitle, shareContent, shareIcon, handler);
    }

    @Override
    public void alipay(String order_info, CompletionHandler<String> aliPayHandler) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void wechatPay(PayInfo info, CompletionHandler<String> completionHandler) {
        if (!UUtils.checkWechatIsInstall(this)) {
            // "0" means the app is not installed. "1" is sent as soon as the pay request is handed
            // off, not when payment finishes.
            completionHandler.complete("0");
        } else {
            ReflectionCallUtil.wechatPay(this, info.getAppId(), info.getUserName(), info.getOrder_info());
            completionHandler.complete("1");
        }
    }

    @Override
    public void wechatAppPay(String orderInfo, CompletionHandler<String> completionHandler) {

        // The handler is stored in GameUtil before the pay flow starts, so the result path can
        // complete it later.
        GameUtil.setWechatAppPayHandle(completionHandler);
        ReflectionCallUtil.wechatAppPay(this, orderInfo);
    }

    /**
     * Only results carrying this code update the stored request time.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * One-shot: initSdks completes it with "true" and then clears it.
     */
    private CompletionHandler<String> permissionsCallbck;

    public void setRequestPermissionsCallbck(CompletionHandler<String> handler) {
        permissionsCallbck = handler;
    }

    public void checkAndRequestPermissions() {
    }

    public void initAd() {
    }

    public void initSdks() {
        if (permissionsCallbck != null) {
            permissionsCallbck.complete("true");
            permissionsCallbck = null;
        }

        SDKWrapper.getInstance().init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            Log.e("PERMISSIONS", "permissions: " + permissions.toString());
            Log.e("PERMISSIONS", "grantResults: " + grantResults.toString());

            // Other request codes skip this save, but they still reach super and DeviceInfoCollect
            // below.
            PersistenceData.getInstance().saveRequestPermissionsTime();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    protected void onResume() {
        HttpUtils.onResume(mGameUtil);
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // Only present after openTimedTask; the same guard is used in onPause.
        if (mTimedTask != null) {
            mTimedTask.onResume();
        }

    }

    @Override
    protected void onPause() {
        HttpUtils.onPause(mGameUtil);
        super.onPause();
        SDKWrapper.getInstance().onPause();
        if (mTimedTask != null) {
            mTimedTask.onPause();

        }
    }

    @Override
    protected void onDestroy() {
        SDKWrapper.getInstance().onDestroy();
        ActivityStack.getInstance().popActivity(this);
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

        // 创建快捷方式的请求返回后刷新收藏栏
        if (requestCode == 20481) {
            // Re-running it hides the layer if the game is now collected with a shortcut.
            // Otherwise it rewires the layer and schedules another close.
            initTitleLayer();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();

    }

    @Override
    public void openCommonMall() {
    }

    @Override
    public void pauseWebview() {
    }

    @Override
    public void resumeWebview() {
    }

    @Override
    public void backToGameActivity() {
    }

    /**
     * Cancels the BannerAdTask first, then returns early when the BI ads flag is off. A banner is
     * shown only for non-VIP users whose layout has bannerLayout. Tapping it calls openCommonMall,
     * which is empty here, except in the game version that GameUtil flags.
     */
    @Override
    public void showBannerAd(int position) {
        if (mTimedTask != null) {
            mTimedTask.cancelTask("BannerAdTask");
        }
        if (!mGameUtil.isOpenBIAds()){
            return;
        }

        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);

        if (!mGameUtil.getIsVip() && bannerLayout != null) {
            ReflectionCallUtil.showBanners(this, bannerLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mGameUtil.isOPPOGameVersion()) {
                        openCommonMall();
                    }
                }
            }, position);
            // The server value is in seconds, so 30 becomes 30000 ms.
            ReflectionCallUtil.setBannerAgainShowTime(DataManager.getInstance().getServerAdConfig("dc_bannertime") * 1000);
        }
    }

    public void closeNativeTask() {
        if (mTimedTask != null) {
            mTimedTask.cancelTask("NativeAdTask");
        }
    }

    /**
     * Hook called from the options dialog's restart action; empty in this class.
     */
    protected void OnReset() {

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Time of the last back press that showed the toast, in ms. Starting at 0 means the first
     * press always shows the toast.
     */
    private long exitTime = 0;
    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores 10000. A press at 11500 is 1500 ms later, at most
        // 2000, so it exits. A press at 12500 instead is 2500 ms later, so it shows the toast
        // again and stores 12500.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            SDKWrapper.getInstance().onBackPressed();
            // Exiting pops the top of ActivityStack rather than calling finish() directly.
            ActivityStack.getInstance().pop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Empty until a subclass assigns them. appId is read by initGameUtil, the title layer and the
     * options dialog.
     */
    public String appId = "";
    public String userId = "";

}
