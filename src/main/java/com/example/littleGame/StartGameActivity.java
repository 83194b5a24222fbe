/*
 * Hosts the platform web page in a DWebView and exposes a general bridge object, a localStorage
 * bridge and an ad bridge to its JavaScript. The page can ask to download and start a game through
 * showLoadingView, and a new intent reloads the page with its type extra.
 */
package com.example.littleGame;

import android.content.Intent;
import android.os.Bundle;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.calsanex.wdbbmnsj.R;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

//小游戏平台页（推荐游戏、商城）
public class StartGameActivity extends BaseActivity {

    private DWebView dwebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maingame);

        // 平台页使用应用级存储（与 PersistenceData 相同）
        appId = "100000";

        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);

        dwebView.addJavascriptObject(new JsApi(this), null);
        // The second argument is the JavaScript namespace: null registers JsApi without one, while
        // "ls" and "ad" prefix the other two objects.
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, null), "ad");
        loadPage();
    }

    // 从商城入口打开时页面显示商城
    private void loadPage() {
        String type = getIntent().getStringExtra("type");
        // Example: type "shop" loads index.html?type=shop; with no extra, the bare page loads.
        dwebView.loadUrl("file:///android_asset/platform/index.html" + (type != null ? "?type=" + type : ""));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, or loadPage would read the extra from the intent that
        // originally started the activity.
        setIntent(intent);
        loadPage();
    }

    // 下载并运行页面选中的游戏
    public void showLoadingView(Object msg) throws JSONException {
        // Throws JSONException when msg has no gameid; the cast requires the bridge to pass a
        // JSONObject.
        final String gameid = ((JSONObject) msg).getString("gameid");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameManager gameManager = new GameManager(StartGameActivity.this, gameid);
                LoadingDialog loadingDialog = new LoadingDialog(StartGameActivity.this, findViewById(R.id.loading_parent));
                loadingDialog.load(DataManager.getInstance().getGameUrl(gameid), gameManager.parseRealPath("wx://cache"), gameid);
            }
        });
    }

    @Override
    public void backToGameActivity() {
        finish();
    }
}
