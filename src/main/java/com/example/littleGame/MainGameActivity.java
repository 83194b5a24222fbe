/*
 * Hosts the game-center web game in a DWebView that has bridge objects for native calls, local
 * storage and ads. Startup runs in stages. onCreate wires the WebView and may show a health
 * reminder. It then either opens the permission screen or initializes SDKs and installs the game
 * files. When installation completes, the home button is set up and a login request runs; both its
 * response and error paths end in initWebView, which loads the game entry file and drops the
 * loading overlay two seconds later. Exiting takes two back presses within two seconds.
 */
package com.example.littleGame;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.wdbbmnsj.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WriteHandlingWebViewClient;

//主页面activity, 游戏中心
public class MainGameActivity extends BaseActivity {

    private DWebView dwebView;
    /**
     * Fixed game id, shared by every instance, used both as appId and as the id handed to
     * GameInstaller.install.
     */
    private static String gameid = "sandbox_world_yy";
    private JsApi jsapi;
    /**
     * Created in initMainGameActivity and cleared by the timer in initWebView two seconds after
     * the game page starts loading.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_maingame);

        // Download tips start hidden; initDowloadTips may show them once the game loads.
        setDowloadTipsVisible(false);

        appId = gameid;

        dwebView = findViewById(R.id.webview);
        // mGameUtil is read on the next line, so this call has to come first.
        initGameUtil(dwebView);

        DWebView.setWebContentsDebuggingEnabled(mGameUtil.isDebug(this));
        jsapi = new JsApi(this);
        // Kept in a field because the home button later calls openMiniGamePlatform on it; it is
        // registered with no namespace, while the other two objects use "ls" and "ad".
        dwebView.addJavascriptObject(jsapi, null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");
        WriteHandlingWebViewClient writeHandlingWebViewClient = new WriteHandlingWebViewClient(dwebView);

        writeHandlingWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(writeHandlingWebViewClient);

        // The callback runs at once, or after the reminder overlay is removed when a reminder
        // channel is active.
        checkShowTips(new Runnable() {
            @Override
            public void run() {
                //是否需要先确认用户协议
                Boolean needConfirmUserAgreement = !PersistenceData.getInstance().isConfirmUserAgreement() &&
                        PersistenceData.getInstance().isAllowAgainShowUserAgreement();

                // The agreement screen is needed only when the agreement is not yet confirmed and
                // showing it again is allowed. Otherwise the same initSdks and
                // initMainGameActivity pair runs here that onActivityResult runs after the
                // permission screen returns.
                if (needConfirmUserAgreement) {
                    jumpToPermissionActivity();
                } else {
                    //应用内授权管理
                    initSdks();
                    initMainGameActivity();
                }
            }
        });
    }

    /**
     * Preloads ads, shows the loading overlay with its operation button hidden, then installs the
     * game asynchronously; both install callbacks post to the UI thread before touching views.
     */
    private void initMainGameActivity(){
        preLoadAd();
        loadingDialog = new LoadingDialog(this, findViewById(R.id.loading_parent));
        loadingDialog.setText("正在校验文件完整性");
        loadingDialog.hideOprationBtn();
        GameInstaller.install(getApplicationContext(), gameid, new GameInstaller.InstallHandler() {
            @Override
            public void onError(String errorMsg) {
                // 安装失败：加载层显示原因
                MainGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the overlay stays up with the error text and initHomeBtn
                        // never runs, so the game page is not loaded.
                        loadingDialog.setText(errorMsg);
                    }
                });
            }

            @Override
            public void complete() {
                MainGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success continues to initHomeBtn, whose login callbacks go on to
                        // initWebView.
                        initHomeBtn();
                    }
                });
            }
        });
    }

    // 加载开屏广告
    private void loadSplash() {
        if (mGameUtil.isOpenSplashAd()) {
            ReflectionCallUtil.showSplash(this);
        }
    }

    // app初始化
    public void initWebView() {
        // Called from login callbacks, so all view and WebView work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSplash();

                initDowloadTips();

                String gameEntryPath = mGameUtil.getGameEntryPath();
                dwebView.loadUrl("file://" + gameEntryPath);
                openTimedTask();
                initTimedTask();

                // The Timer runs on its own thread; after 2000 ms it closes the overlay and nulls
                // the field, so the dialog is used only once.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loadingDialog.quit();
                        loadingDialog = null;
                    }
                }, 2000);
            }
        });
    }


    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Use time is saved before super.onDestroy; the WebView is destroyed last.
        PersistenceData.getInstance().saveAppUseTime();
        super.onDestroy();

        dwebView.destroy();
    }

    public void testJump() {
        openCommonMall();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    /**
     * 跳转商城
     */
    @Override
    public void openCommonMall() {
        // Targets StartGameActivity in mall mode and landscape; REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one.
        super.openCommonMall();

        Intent intentToMall = new Intent(Intent.ACTION_MAIN);
        intentToMall.addCategory(Intent.CATEGORY_LAUNCHER);

        intentToMall.setClass(this, StartGameActivity.class);
        intentToMall.putExtra("type", "formall");
        intentToMall.putExtra("screenOrientation", "landscape");

        intentToMall.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intentToMall);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the base class pause, and then the interstitial-ad flag is
        // set for the next return.
        dwebView.onPause();
        super.onPause();

        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        dwebView.onResume();
        super.onResume();

        //WebGL 上下文丢失后重新加载
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }
    }

    private void homeBtnVisible(boolean visible) {
        // The label always copies the button's visibility; INVISIBLE keeps their layout space.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView img = findViewById(R.id.btn_game_home);
                img.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.btn_game_home_label).setVisibility(img.getVisibility());
            }
        });
    }

    /**
     * The click handler opens the mini game platform through jsapi; the button stays invisible
     * until the login response shows it.
     */
    private void initHomeBtn() {
        ImageView homeBtn = findViewById(R.id.btn_game_home);
        setClickAction(homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsapi != null) {
                    try {
                        jsapi.openMiniGamePlatform(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        homeBtn.setVisibility(View.INVISIBLE);

        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                // The response is logged outside the try block, so only the code below is covered
                // by the catch.
                Log.d("xhr_yywl", "onResponse: " + obj.toString());
                try {
                    // The flag controls the game matrix, not the button, which is shown in both
                    // cases. Example: a server config value of 1 means no matrix, and the day-time
                    // flag is updated instead.
                    Boolean canShowBtn = DataManager.getInstance().getServerAdConfig("dc_pb_store_and_juzhen") != 1 && GameUtil.isOnlineVersion();
                    //加载完成，马上加载按钮
                    homeBtnVisible(true);

                    if (canShowBtn) {
                        initGameMatrix();
                    } else {
                        PersistenceData.getInstance().updateDayTimeFlag();
                    }

                } catch (Exception e) {
                    // Any exception here is only logged; initWebView below still runs.
                    Log.e("xhr_yywl", "Exception: ", e);
                }

                //加载画布
                initWebView();
            }

            @Override
            public void onError(Exception error) {
                //加载画布
                initWebView();
            }
        });

    }

    private void initGameMatrix() {
        // On success the drawer matrix is attached to the main layout and the matrix dialog is
        // shown; errors are ignored, so nothing appears.
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.ShowDrawerMatrix(MainGameActivity.this, findViewById(R.id.main));
                        UIHelper.ShowBMatrixDialog(MainGameActivity.this);
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void jumpToPermissionActivity() {
        Intent intent = new Intent(this, PermissionActivityLand.class);
        // The request code is matched in onActivityResult.
        startActivityForResult(intent, 8225);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so startup continues however the permission screen ends.
        if (requestCode == 8225) {
            //应用内授权管理
            initSdks();
            initMainGameActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setDowloadTipsVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout dowloadErgeTips = findViewById(R.id.dowloadErgeTips);
                if (dowloadErgeTips != null) {
                    dowloadErgeTips.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void initDowloadTips() {
        // The tips show only on the first run of a new day in the online version.
        boolean isFirstShowErgeTips = PersistenceData.getInstance().isNewDay() && GameUtil.isOnlineVersion();

        if (isFirstShowErgeTips) {
            setDowloadTipsVisible(true);

            ImageView downloadBtn = findViewById(R.id.download_btn);
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDowloadTipsVisible(false);

                    String packageName = DataManager.getInstance().getErgePackageName();
                    String downUrl = DataManager.getInstance().getErgeDownloadUrl();
                    GameUtil.goToMarket(MainGameActivity.this, packageName, downUrl);
                }
            });

            setClickAction(downloadBtn);

            // Hides the tips after 15 s from the Timer thread, which is why setDowloadTipsVisible
            // posts to the UI thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    setDowloadTipsVisible(false);
                }
            }, 15000);
        }
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows the toast.
     */
    long exitTime = 0;

    @Override
    public void onBackPressed() {
        // The reflection exit hook is called on every back press, before the timing check.
        ReflectionCallUtil.oppoGameExit(this);
        // Example: presses at 10000 ms and 11500 ms differ by 1500, so the app exits; a second
        // press at 12500 ms would show the toast again and reset the time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (!this.isFinishing()) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            // Mini game activities are cleared first; on API 21+ finishAndRemoveTask also removes
            // the task from recents.
            ActivityStack.getInstance().clearAllMinigame();
            //走到这里退出程序
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }

    void checkShowTips(Runnable callbck) {
        // Both channel checks return false here, so the callback runs at once. Otherwise a
        // full-size reminder view is added and then removed after 2200 ms on the main-thread
        // Handler before the callback runs.
        if (isMomoyuChannel() || isOPPOGameChannel()) {
            ViewGroup main = findViewById(R.id.main);
            View view = LayoutInflater.from(this).inflate(R.layout.health_reminder_layout, null, false);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            main.addView(view, layoutParams);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    main.removeView(view);
                    callbck.run();
                }
            }, 2200);
        } else {
            callbck.run();
        }
    }

    boolean isMomoyuChannel() {
        return false;
    }

    boolean isOPPOGameChannel() {
        return false;
    }

}
