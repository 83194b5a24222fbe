/*
 * Hosts one landscape mini game, chosen by intent extras, in a DWebView. onCreate wires the bridge
 * objects and a page-finished hook, shows the drawer matrix and an optional splash ad. It then
 * either loads the game's local entry file or, for H5 games, starts a local HTTP server whose
 * start callback loads its index page. Lifecycle methods pause and resume the WebView, send audio
 * suspend and resume handlers to H5 pages, stop or restart the server, and report statistics
 * events. sendTDData records the open event and a bucketed play-time event on destroy.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.tencent.smtt.sdk.WebView;
import com.calsanex.wdbbmnsj.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

//横屏
public class MiniGameLandscape extends BaseActivity {
    private DWebView dwebView;
    private long startTime = 0;
    private myAndServer andServer;
    /**
     * Set from isH5Game in onCreate; it decides between the local server and a direct file load.
     */
    private Boolean isRunAndServer = false;
    /**
     * Static, so it is shared by all instances; openCommonMall sets it and onResume consumes it to
     * restore landscape.
     */
    private static boolean isJumpToMall = false;
    /**
     * Filled in onCreate and sent as the value of the statistics events.
     */
    private String gameName = "";

    //初始化服务
    private void initAndServer() {
        // Returns early for non-H5 games, so andServer stays null and the null checks elsewhere
        // skip the server.
        if (isRunAndServer == false) {
            return;
        }

        andServer = new myAndServer();
        andServer.setContext(this);

        //设置回调
        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                //表示启动
                String indexUrl = "http://localhost:" + andServer.GetCurPort().toString() + "/index.html";

                if (MiniGameLandscape.this.dwebView != null) {
                    MiniGameLandscape.this.dwebView.loadUrl(indexUrl);
                }

            }

            @Override
            public void onStopped() {
                System.out.println("onStopped");
            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.toString());
            }
        });

        //初始化
        andServer.initServer();
        //启动Http服务器
        andServer.StartServer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_test2);

        DataStatistics.onPushData(this, "游戏进程", "启动");

        Bundle bundle = getIntent().getExtras();
        // appId is replaced only when both gameid and userid are present; userid may be any object
        // and is turned into a string.
        if (bundle != null) {
            String gameid = (String) bundle.get("gameid");
            Object useridValue = bundle.get("userid");
            String userid = useridValue != null ? useridValue.toString() : null;

            if (gameid != null && userid != null) {
                appId = gameid;

                //确保列表初始化
                PersistenceData.getInstance().InitDefaultList();
            }
        }

        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        gameName = mGameUtil.getGameName();
        // Read after initGameUtil, which supplies mGameUtil.
        isRunAndServer = mGameUtil.isH5Game();

        DWebView.setWebContentsDebuggingEnabled(mGameUtil.isDebug(this));
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");
        WriteHandlingWebViewClient writeHandlingWebViewClient = new WriteHandlingWebViewClient(dwebView);
        writeHandlingWebViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());

        writeHandlingWebViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack() {
            @Override
            public void onFinish(WebView webView, String url) {
                // Any URL containing "test.html" shows the top operation bar 6 s after it finishes
                // loading.
                if (url.indexOf("test.html") > -1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.top_opration).setVisibility(View.VISIBLE);
                        }
                    }, 6000);
                }
            }
        });
        dwebView.setWebViewClient(writeHandlingWebViewClient);

        initUI();
        UIHelper.ShowDrawerMatrix(this, findViewById(R.id.main));

        if (mGameUtil.isOpenSplashAd()) {
            DataStatistics.onPushData(this, "游戏进程", "开屏展示广告");
            ReflectionCallUtil.showSplash(this);
            DataStatistics.onPushData(this, "游戏进程", "开屏广告关闭");
        }
        initTitleLayer();
        // H5 games load through the local server; others load their entry file directly.
        if (!isRunAndServer) {
            initWebView();
        } else {
            initAndServer();
        }

        initRandomButton();
    }

    private void initRandomButton() {
        ImageView randomBtn = findViewById(R.id.random_game_button);
        setClickAction(randomBtn);
        randomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameUtil.randomPalyGame();
            }
        });
    }

    // app初始化
    public void initWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameEntryPath = mGameUtil.getGameEntryPath();
                dwebView.loadUrl("file://" + gameEntryPath);
                // Resets startTime to load time, replacing the onCreate value, so play time counts
                // from here.
                sendTDData(1);
                openTimedTask();
                initTimedTask();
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
        if (isRunAndServer) {
            return;
        }

        if (andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the duration event and server stop; the field is nulled
        // so later callbacks see null.
        dwebView.destroy();
        DataStatistics.onPushData(this, "youxi", "退出");
        sendTDData(2);
        //退出的时候关闭服务器
        if (isRunAndServer) {
            if (andServer != null) {
                andServer.StopServer();
            }
        }
        dwebView = null;
        super.onDestroy();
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
        super.openCommonMall();

        isJumpToMall = true;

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
        DataStatistics.onPushData(this, "游戏进程", "进入后台");
        //退出到后台的时候关闭服务器
        if (isRunAndServer) {
            if (andServer != null) {
                andServer.StopServer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: "+getLocalClassName());
        dwebView.onPause();
        if(mGameUtil != null && mGameUtil.isH5Game()){
            // H5 pages get an audio_suspend handler call, matched by audio_resume in onResume.
            dwebView.callHandler("audio_suspend", new Object[]{});
        }

        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        Log.e("TEST_LIU", "onResume: "+getLocalClassName());
        super.onResume();
        dwebView.onResume();
        if(mGameUtil != null && mGameUtil.isH5Game()){
            dwebView.callHandler("audio_resume", new Object[]{});
        }


        DataStatistics.onPushData(this, "游戏进程", "进入前台");


        //如果从商城返回
        if(isJumpToMall){
            // Flips the flag back to false, so orientation is restored once per mall trip.
            isJumpToMall = !isJumpToMall;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        //WebGL 上下文丢失后重新加载
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            dwebView.reload();
        }

        // For H5 games the server is restarted on every resume, bringing it back after onStop
        // stopped it.
        if (isRunAndServer) {
            if (andServer != null) {
                andServer.StopServer();
                andServer.StartServer();
            }
        }

        // This activity is pushed onto ActivityStack on every resume.
        ActivityStack.getInstance().pushActivity(this);
    }


    /**
     * Status 1 records the open event; any other status records play time bucketed into levels.
     */
    private void sendTDData(int status) {
        Map<String, Object> extras = new HashMap<String, Object>();
        long curT = System.currentTimeMillis();
        String eventName = "";

        if (status == 1) {
            startTime = curT;
            eventName = "游戏打开";
            extras.put(eventName, gameName);
        } else {
            int t = (int) curT;
            int st = (int) startTime;
            int playSeconds = (int) Math.floor((t - st) / 1000);
            int durationLevel = 1000;

            int[] durationLevels = {
                    100,
                    300,
                    500,
                    800,
                    1000
            };

            // Picks the first level at or above the play seconds. Example: 250 s gives level 300;
            // anything over 1000 s keeps the default 1000.
            for (int i = 0; i < durationLevels.length; i++) {
                if (playSeconds <= durationLevels[i]) {
                    durationLevel = durationLevels[i];
                    break;
                }
            }

            eventName = "游戏时长" + durationLevel;
            extras.put(eventName, gameName);
        }

        DataStatistics.onPushData(this, eventName, extras);
    }

    /**
     * 第三方页面跳转回来解决
     */
    @Override
    public void pauseWebview() {
        // Base pause and resume are paired with the WebView's own pause and resume around
        // third-party pages.
        super.pauseWebview();
        dwebView.onPause();
    }

    @Override
    public void resumeWebview() {
        super.resumeWebview();
        dwebView.onResume();
    }

}
