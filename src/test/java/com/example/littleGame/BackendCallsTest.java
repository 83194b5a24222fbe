/*
 * Robolectric tests of the app against a local BackendServer. They cover login and the dynamic
 * config at startup, review settings, the game catalogue filling the drawer and the matrix dialog,
 * collect logs, show and hide logs with play time, and a server that is down or answers an error.
 * Each test starts a fresh process, empties Downloader's static queues, marks the version online
 * and records agreement. The server stops after each test and the data property is cleared.
 * Helpers launch the main page and wait for a URL, for the drawer, or for a game page opened
 * through GameManager.
 */
package com.example.littleGame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.BMatrixDialog;
import com.example.littleGame.utils.CountGameTime;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 后台调用：登录与动态配置、游戏目录与矩阵、收藏日志、前后台日志与游戏时长、后台不可用
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    private static final File GAMES = new File("stubs/standin/data/files");
    private BackendServer backend;

    // 已同意协议的用户，新进程
    @Before
    public void agreedUser() throws Exception {
        StartApp.freshProcess();
        // 新进程的下载队列是空的
        for (String name : new String[]{"downloadList", "loadTaskInfo"}) {
            // Downloader keeps these lists in static fields that outlive a test, so they are
            // cleared by reflection to match a new process.
            Field field = Downloader.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        GameUtil.setOnlineVersion(true);
        backend = StartApp.backend(0);
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        PersistenceData.getInstance().saveUserAgreementStaus();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // standin.data can point the server at a temporary folder. Clearing it keeps later tests
        // on the default data.
        System.clearProperty("standin.data");
    }

    private static ViewGroup drawer(Activity activity) {
        return activity.findViewById(R.id.matrix_list);
    }

    // 启动到游戏页面加载（登录返回或失败之后）
    private static Activity start() throws Exception {
        Activity main = StartApp.launch();
        // url becomes non-null once the web page has loaded, which happens after the login answers
        // or fails.
        assertTrue(StartApp.runUntil(() -> StartApp.url(main) != null, 8000));
        return main;
    }

    private Activity startWithMatrix() throws Exception {
        Activity main = start();
        assertTrue(StartApp.runUntil(() -> drawer(main) != null, 8000));
        return main;
    }

    private List<String> waitLogs(String act, int count) throws Exception {
        // Polls for up to 5 seconds, then returns whatever was logged, even if there are fewer
        // entries. Callers check the size themselves.
        StartApp.runUntil(() -> backend.logs(act).size() >= count, 5000);
        return backend.logs(act);
    }

    // 打开已安装的游戏，与点抽屉矩阵里的游戏相同
    private Activity playGame() throws Exception {
        Activity main = startWithMatrix();
        File page = new File(main.getFilesDir(), "games/tap_star_yy/test.html");
        page.getParentFile().mkdirs();
        Files.copy(new File(GAMES, "tap_star_yy/test.html").toPath(), page.toPath());
        // setGameHistory followed by runGame opens the game as a tap would. The copied page means
        // nothing is downloaded.
        GameManager gameManager = new GameManager(main, "tap_star_yy");
        gameManager.setGameHistory("tap_star_yy");
        gameManager.runGame();
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof MiniGameLandscapeSub1, 8000));
        return StartApp.top();
    }

    @Test
    public void loginAtStartCachesTheDynamicConfig() throws Exception {
        Activity main = startWithMatrix();
        // Exactly one login is posted. Its userid is the openid and its version is 1.0.0.
        List<String> logins = backend.logs("yykj_login_android");
        assertEquals(1, logins.size());
        JSONObject request = JSON.parseObject(logins.get(0));
        assertEquals(UUtils._openid, request.getString("userid"));
        assertEquals("1.0.0", request.getString("version"));

        // The banner time of 30 from the login answer is held by DataManager and also saved in the
        // persisted dynamic config.
        assertEquals(30, DataManager.getInstance().getServerAdConfig(DataManager.DC_BANNERTIME));
        assertEquals(30, PersistenceData.getInstance().getDynamicConfig().get(DataManager.DC_BANNERTIME));
        assertTrue(GameUtil.isOnlineVersion());
        assertTrue(((BaseActivity) main).getGameUtil().isOpenNativeAd());
        assertEquals("com.calsanex.txmeg", DataManager.getInstance().getErgePackageName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_home_label).getVisibility());
        // dc_pb_store_and_juzhen 为 0：抽屉矩阵出现；安装当天不弹矩阵对话框
        assertEquals(4, drawer(main).getChildCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BMatrixDialog);
    }

    @Test
    public void reviewSettingsCloseAdsAndTheMatrix() throws Exception {
        // The review block of the default settings is written as the "default" settings in a
        // temporary folder. The server is restarted on that folder, so the login returns review
        // settings.
        String settings = new String(Files.readAllBytes(new File("stubs/standin/data/settings.json").toPath()), StandardCharsets.UTF_8);
        File data = Files.createTempDirectory("standin").toFile();
        JSONObject review = new JSONObject();
        review.put("default", JSON.parseObject(settings).get("review"));
        Files.write(new File(data, "settings.json").toPath(), review.toJSONString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("standin.data", data.getPath());
        backend = StartApp.backend(0);

        Activity main = start();
        // Under review the version is offline, native and splash ads are off and DC_PB is 1. No
        // catalogue request is made within 500 ms, and the drawer is never created.
        assertFalse(GameUtil.isOnlineVersion());
        assertFalse(((BaseActivity) main).getGameUtil().isOpenNativeAd());
        assertFalse(((BaseActivity) main).getGameUtil().isOpenSplashAd());
        assertEquals(1, DataManager.getInstance().getServerAdConfig(DataManager.DC_PB));
        StartApp.run(500);
        assertEquals(0, backend.logs("get_all_yy_games").size());
        assertNull(drawer(main));
    }

    @Test
    public void catalogueFillsTheMatricesAndATapRunsTheGame() throws Exception {
        // 昨天安装并用过
        String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // The first-open time and the day flag are set a day earlier, so the app treats this as a
        // later day. That lets the matrix dialog show, which the first test shows it does not do
        // on install day.
        LocalStorageHelp storage = LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), "100000", "100000");
        storage.setItem("FIRST_OPPEN_TIME_01", yesterday);
        storage.setItem("TIME_DAY_FLAG", yesterday);
        Activity main = startWithMatrix();
        assertEquals(4, drawer(main).getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BMatrixDialog && dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.juzhen_grid);
        // The dialog grid lists 9 games, while the drawer shows 4.
        assertEquals(9, grid.getAdapter().getCount());

        // 点一个 test.html 游戏（H5 游戏另走本地 AndServer）
        int index = 0;
        // Assumes the grid holds at least one game whose id does not end in _h5yy, and picks the
        // first such game.
        while (((GameInfo) grid.getAdapter().getItem(index)).getId().endsWith("_h5yy")) {
            index++;
        }
        String id = ((GameInfo) grid.getAdapter().getItem(index)).getId();
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.itme_icon).performClick();
        assertFalse(dialog.isShowing());
        // The tap closes the dialog, downloads the game within 20 seconds and opens a different
        // BaseActivity that carries the game id.
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof BaseActivity && StartApp.top() != main, 20000));
        assertEquals(id, StartApp.top().getIntent().getStringExtra("gameid"));
        assertTrue(new File(main.getFilesDir(), "games/" + id + "/test.html").exists());
    }

    @Test
    public void collectingAGamePostsAddLog() throws Exception {
        Activity game = playGame();
        String id = game.getIntent().getStringExtra("gameid");
        game.findViewById(R.id.btn_game_panel_more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.btn_add_collect).performClick();
        // Collecting posts one add_log with type 5, the game id and the openid.
        List<String> logs = waitLogs("add_log", 1);
        assertEquals(1, logs.size());
        JSONObject log = JSON.parseObject(logs.get(0));
        assertEquals(id, log.getString("yy_game_name"));
        assertEquals(5, log.getIntValue("type"));
        assertEquals(UUtils._openid, log.getString("userid"));
        assertTrue(PersistenceData.getInstance().isGameCollect(id));

        // 取消收藏不发日志
        options.findViewById(R.id.btn_add_collect).performClick();
        StartApp.run(300);
        assertFalse(PersistenceData.getInstance().isGameCollect(id));
        assertEquals(1, backend.logs("add_log").size());
    }

    @Test
    public void resumeAndPauseOfAGamePostShowHideLogsAndCountTheSeconds() throws Exception {
        Activity game = playGame();
        String id = game.getIntent().getStringExtra("gameid");
        // 启动时主页面 onshow，被游戏盖住时主页面 onhide、游戏 onshow
        List<String> logs = waitLogs("add_userkey_log", 3);
        // The order of the second and third logs is not fixed, so the test uses whichever one
        // contains onshow.
        JSONObject show = JSON.parseObject(logs.get(1).contains("\"onshow\"") ? logs.get(1) : logs.get(2));
        assertEquals("onshow", show.getString("content"));
        assertEquals(id, show.getString("gameName"));
        // Sleeping more than 2 seconds before pausing makes the stay at least 2 seconds. Pausing
        // the last task posts onhide with app_type 3 and seconds equal to CountGameTime's total
        // for the game.
        Thread.sleep(2100);
        StartApp.tasks.get(StartApp.tasks.size() - 1).controller.pause();
        JSONObject hide = JSON.parseObject(waitLogs("add_userkey_log", 4).get(3));
        assertEquals("onhide", hide.getString("content"));
        assertEquals(id, hide.getString("gameName"));
        assertEquals(3, hide.getIntValue("app_type"));
        assertTrue(hide.getIntValue("stayorleave_second") >= 2);
        assertEquals(hide.getLongValue("stayorleave_second"), CountGameTime.getInstance().getGameTime(id));
    }

    @Test
    public void withTheServerDownStartUpStillLoadsTheGamePage() throws Exception {
        backend.stop();
        Activity main = start();
        // With the server stopped, startup still loads the local sandbox game page. The login
        // state is false, the home buttons stay invisible and there is no drawer.
        assertEquals("file://" + main.getFilesDir().getPath() + "/games/sandbox_world_yy/test.html", StartApp.url(main));
        assertFalse(DataManager.getInstance().isAndroidLogin());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_game_home_label).getVisibility());
        assertNull(drawer(main));

        // 服务器回答错误码时同样走 onError
        main.finish();
        StartApp.run(100);
        StartApp.freshProcess();
        backend = StartApp.backend(0);
        // api.host points at a missing path, so the server answers with an error code, and the
        // login must fail in the same way.
        System.setProperty("api.host", "http://127.0.0.1:" + backend.port() + "/missing");
        Activity second = start();
        assertFalse(DataManager.getInstance().isAndroidLogin());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.btn_game_home).getVisibility());
    }

    @Test
    public void aCatalogueErrorCodeReachesTheCaller() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        // A catalogue holding errcode 1 must reach onError within 3 seconds.
        Files.write(new File(data, "catalogue.json").toPath(), "{\"errcode\":1}".getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("standin.data", data.getPath());
        backend = StartApp.backend(0);
        Exception[] error = new Exception[1];
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        });
        assertTrue(StartApp.runUntil(() -> error[0] != null, 3000));
    }

    @Test
    public void aGameInAFreshProcessStillRecommendsGames() throws Exception {
        Activity game = playGame();
        // 进程被回收后重建游戏界面：推荐列表从保存的游戏目录恢复
        StartApp.freshProcess();
        // The game activity is rebuilt with its original intent after a fresh process, and the
        // drawer still gets 4 games from the saved catalogue.
        Activity again = Robolectric.buildActivity(game.getClass(), game.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, drawer(again).getChildCount());
    }

    @Test
    public void aGameInAFreshProcessOpensBeforeAnyHistory() {
        // 还没有历史记录时进程被回收，游戏界面照样重建
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniGameLandscapeSub1.class)
                .putExtra("gameid", "tap_star_yy").putExtra("userid", "0");
        // The intent carries only gameid and userid, and appId is taken from gameid even with no
        // history.
        BaseActivity game = Robolectric.buildActivity(MiniGameLandscapeSub1.class, intent).setup().get();
        assertEquals("tap_star_yy", game.appId);
    }
}
