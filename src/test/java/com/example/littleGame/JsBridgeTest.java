/*
 * Exercises the JavaScript bridge of the main game page and a landscape mini game, both by calling
 * bridge methods as a page would and by driving the WebViewClient the app set on the underlying
 * system WebView. mainPage gets past the agreement screen and waits for the main page to load.
 * miniGame builds on it: it copies a test page into the app's game folder and opens the game
 * through runMiniGame. Timed behaviour is checked by advancing the main Looper's clock in set
 * steps, not by waiting in real time.
 */
package com.example.littleGame;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.model.DataManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends HostTest {
    // 同意协议后的主游戏页面（sandbox_world_yy），页面已加载
    private static DWebView mainPage() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof PermissionActivityLand, 8000));
        StartApp.agree(true);
        android.view.ViewGroup loading = main.findViewById(R.id.loading_parent);
        // Ready means the system WebView has loaded a URL and the loading overlay has no children
        // left.
        assertTrue(StartApp.runUntil(() -> shadowOf(system(web(main))).getLastLoadedUrl() != null && loading.getChildCount() == 0, 8000));
        return web(main);
    }

    // 主页面通过 runMiniGame 打开横屏小游戏 color_match_yy
    private static Activity miniGame(DWebView main) throws Exception {
        File page = new File(main.getContext().getFilesDir(), "games/color_match_yy/test.html");
        page.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so this can run only once per test.
        Files.copy(new File("stubs/standin/data/files/color_match_yy/test.html").toPath(), page.toPath());
        StartApp.run(2100);
        main.callFromPage("runMiniGame", "{\"gameid\":\"color_match_yy\"}", null);
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof MiniGameLandscapeSub1, 8000));
        return StartApp.top();
    }

    private static DWebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    // X5 在 Robolectric 下退回系统 WebView
    private static WebView system(DWebView web) {
        return (WebView) web.getView();
    }

    private static WebViewClient client(DWebView web) {
        return shadowOf(system(web)).getWebViewClient();
    }

    @Test
    public void jsApiAnswersSyncAsyncAndProgress() throws Exception {
        DWebView web = mainPage();
        // A synchronous call returns its JSON reply directly; the full-width brackets are part of
        // the expected text.
        assertEquals("{\"code\":0,\"data\":\"hi［syn call］\"}", web.callFromPage("testSyn", "\"hi\"", null));

        List<Object> got = new ArrayList<>();
        // The async call returns code 0 at once and delivers its data later through the handler,
        // which records data/complete pairs.
        assertEquals("{\"code\":0}", web.callFromPage("testAsyn", "\"hi\"", (data, complete) -> got.add(data + "/" + complete)));
        assertEquals(Arrays.asList("hi [ asyn call]/true"), got);

        got.clear();
        // Progress values are recorded as plain data while complete is false; the final call is
        // recorded as "done <data>".
        web.callFromPage("callProgress", "{}", (data, complete) -> got.add(complete ? "done " + data : data));
        // 12 seconds of Looper time covers the countdown from 10 down to 0 and the final
        // completing callback.
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        // SDK 35 的 CountDownTimer 在剩 1 秒时还会 tick 一次
        assertEquals(Arrays.asList(10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, "done 0"), got);
    }

    @Test
    public void payResultCallsThePagesOnPayComplete() throws Exception {
        DWebView web = mainPage();
        web.callFromPage("ad.notifyPayResult", "{\"status\":true}", null);
        // notifyPayResult turns the status into a JavaScript call on the page, which is read back
        // from the shadow WebView.
        assertEquals("onPayComplete(true)", shadowOf(system(web)).getLastEvaluatedJavascript());
    }

    @Test
    public void finishedTestPageShowsTheTopBarSixSecondsLater() throws Exception {
        Activity game = miniGame(mainPage());
        View top = game.findViewById(R.id.top_opration);
        WebView view = system(web(game));
        // A finished load of index.html must not reveal the top bar, even after 7 seconds.
        client(web(game)).onPageFinished(view, "file:///data/games/color_match_yy/index.html");
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(View.GONE, top.getVisibility());

        client(web(game)).onPageFinished(view, "file:///data/games/color_match_yy/test.html");
        // After test.html finishes, the bar is still hidden at 5.9 seconds and shown by 6.0
        // seconds, pinning the delay inside that 100 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(5900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, top.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void nativeAdOffsetsFromThePageMoveTheAd() throws Exception {
        DWebView web = mainPage();
        // Baseline before the page sends anything, checked so that the later 120 proves the page
        // changed it.
        assertEquals(39321, DataManager.getInstance().getNativeAdXOffset("sandbox_world_yy"));
        String json = "{\"sandbox_world_yy_ad_nx\":120,\"sandbox_world_yy_ad_ny\":30}";
        // A logindata: URL carries URL-encoded JSON with <gameid>_ad_nx and <gameid>_ad_ny keys;
        // the client consumes it (returns true) and DataManager then reports the new offsets.
        assertTrue(client(web).shouldOverrideUrlLoading(system(web), "logindata:" + Uri.encode(json)));
        assertEquals(120, DataManager.getInstance().getNativeAdXOffset("sandbox_world_yy"));
        assertEquals(30, DataManager.getInstance().getNativeAdYOffset("sandbox_world_yy"));
        // 其他地址照常加载
        assertFalse(client(web).shouldOverrideUrlLoading(system(web), "file:///android_asset/platform/index.html"));
    }
}
