/*
 * Drives the app's start-up and game flows end to end through the StartApp helpers inherited with
 * HostTest. Each test launches, then waits with StartApp.runUntil (mostly a 15-second bound) for
 * an activity or a page address to appear. It then checks the top activity, files under
 * getFilesDir()/games, replies from web-page bridge calls and the ad SDK flag. Tests that need the
 * game page go through startAgreed, which passes the agreement dialog first. A restart is imitated
 * by finish, a short StartApp.run and StartApp.freshProcess before the next launch.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.game.MiniGameLandscapeSub2;
import com.example.littleGame.game.MiniGamePortraitSub1;
import com.example.littleGame.game.MiniGamePortraitSub2;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends HostTest {
    /**
     * The main game, the platform page and the mini-game activities are all read through this one
     * lookup, so each of them holds its web view under R.id.webview.
     */
    private static DWebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Fails with the class's simple name as the message when the top activity is not an instance
     * of cls within 15 seconds; isInstance lets a subclass count as a match.
     */
    private static void waitFor(final Class<?> cls) throws Exception {
        assertTrue(cls.getSimpleName(), StartApp.runUntil(() -> cls.isInstance(StartApp.top()), 15000));
    }

    // 首次启动先到协议页（此时广告SDK未初始化），同意后等到游戏页面加载、加载层关闭
    private static Activity startAgreed() throws Exception {
        Activity main = StartApp.launch();
        waitFor(PermissionActivityLand.class);
        assertFalse(GameUtil.isAdSdkInited());
        StartApp.agree(true);
        // Looked up before waiting because the loading layer counts as closed only once it has no
        // children; a page address alone would not show that.
        ViewGroup loading = main.findViewById(R.id.loading_parent);
        assertTrue(StartApp.runUntil(() -> StartApp.url(main) != null && loading.getChildCount() == 0, 15000));
        return main;
    }

    @Test
    public void firstStartAgreesThenInstallsAndLoadsTheGame() throws Exception {
        Activity main = startAgreed();
        File page = new File(main.getFilesDir(), "games/sandbox_world_yy/test.html");
        assertTrue(page.exists());
        assertEquals("file://" + page.getPath(), StartApp.url(main));
        assertSame(main, StartApp.top());
        assertTrue(GameUtil.isAdSdkInited());
    }

    @Test
    public void secondStartSkipsTheAgreementAndTheReinstall() throws Exception {
        Activity first = startAgreed();
        // The marker checks that the second start leaves the installed folder alone: it must still
        // exist after the restart.
        File marker = new File(first.getFilesDir(), "games/sandbox_world_yy/marker");
        assertTrue(marker.createNewFile());
        first.finish();
        // Gives the finish 100 ms of run time to settle before the process is reset.
        StartApp.run(100);

        StartApp.freshProcess();
        Activity second = StartApp.launch();
        // No wait for PermissionActivityLand here: the stored agreement must send the launch
        // straight to the game page, and top() being the second activity shows that no dialog
        // activity opened.
        assertTrue(StartApp.runUntil(() -> StartApp.url(second) != null, 15000));
        assertSame(second, StartApp.top());
        assertTrue(marker.exists());
        assertTrue(GameUtil.isAdSdkInited());
    }

    @Test
    public void disagreeingSkipsAdsAndTheAgreementForADay() throws Exception {
        Activity main = StartApp.launch();
        waitFor(PermissionActivityLand.class);
        StartApp.agree(false);
        // Refusing still goes on to the game page; only the ad SDK stays off.
        assertTrue(StartApp.runUntil(() -> StartApp.url(main) != null, 15000));
        assertFalse(GameUtil.isAdSdkInited());
        // 未同意时设备信息为空
        String[] info = new String[1];
        // info[0] is read straight after this call without waiting, so when consent was refused
        // the reply must arrive during callFromPage itself.
        web(main).callFromPage("ad.get_android_info_more", "{}", (data, complete) -> info[0] = (String) data);
        // Only checks that the model is absent; any non-null string without it passes.
        assertFalse(info[0].contains(android.os.Build.MODEL));

        main.finish();
        StartApp.run(100);
        StartApp.freshProcess();
        Activity second = StartApp.launch();
        assertTrue(StartApp.runUntil(() -> StartApp.url(second) != null, 15000));
        assertSame(second, StartApp.top());
        // The refusal outlives the fresh process, so the ad SDK stays off on the second start too.
        assertFalse(GameUtil.isAdSdkInited());
    }

    @Test
    public void protocolPagesOpenWithTheirAddresses() throws Exception {
        StartApp.launch();
        waitFor(PermissionActivityLand.class);
        // The agreement is a Dialog inside PermissionActivityLand, so its links are clicked
        // through the latest dialog the shadow recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_user).performClick();
        waitFor(ProtocolWebViewActivity.class);
        assertEquals("http://www.service-provider.example/service.html", StartApp.url(StartApp.top()));
        StartApp.top().onBackPressed();
        waitFor(PermissionActivityLand.class);
        // The same dialog object is clicked again after coming back, so going back from the
        // protocol page must leave that dialog usable.
        dialog.findViewById(R.id.text_private).performClick();
        waitFor(ProtocolWebViewActivity.class);
        assertEquals("http://www.service-provider.example/privatet.html", StartApp.url(StartApp.top()));
    }

    @Test
    public void homeButtonAndMallOpenThePlatform() throws Exception {
        Activity main = startAgreed();
        main.findViewById(R.id.btn_game_home).performClick();
        waitFor(StartGameActivity.class);
        Activity platform = StartApp.top();
        // The home button opens the platform page bundled in the app's assets rather than a page
        // from files/games.
        assertEquals("file:///android_asset/platform/index.html", StartApp.url(platform));
        // 页面的推荐游戏来自登录后保存的游戏目录
        assertTrue(web(platform).callFromPage("ls.getItem", "{\"key\":\"NavigateList\"}", null).contains("color_match_yy"));

        // backToGameActivity returns to the main game. openMall from the game page then opens the
        // same platform activity with type=formall appended.
        web(platform).callFromPage("backToGameActivity", "", null);
        waitFor(MainGameActivity.class);
        web(main).callFromPage("openMall", "", null);
        waitFor(StartGameActivity.class);
        assertEquals("file:///android_asset/platform/index.html?type=formall", StartApp.url(StartApp.top()));
    }

    @Test
    public void platformDownloadsAndRunsTheChosenGame() throws Exception {
        Activity main = startAgreed();
        main.findViewById(R.id.btn_game_home).performClick();
        waitFor(StartGameActivity.class);
        // After downloadGameFile, color_match_yy must be installed on disk and running in the
        // first landscape window, with its id as the gameid extra.
        web(StartApp.top()).callFromPage("downloadGameFile", "{\"gameid\":\"color_match_yy\"}", null);
        waitFor(MiniGameLandscapeSub1.class);
        assertEquals("color_match_yy", StartApp.top().getIntent().getStringExtra("gameid"));
        assertTrue(new File(main.getFilesDir(), "games/color_match_yy/test.html").exists());
    }

    @Test
    public void portraitMiniGameOpensPortraitSub1AndStaysPortrait() throws Exception {
        Activity main = startAgreed();
        File page = new File(main.getFilesDir(), "games/balloon_pop_yy/test.html");
        page.getParentFile().mkdirs();
        // Copying the page in makes balloon_pop_yy count as installed with no download;
        // runMiniGame must then open it in a portrait window.
        Files.copy(new File("stubs/standin/data/files/balloon_pop_yy/test.html").toPath(), page.toPath());
        web(main).callFromPage("runMiniGame", "{\"gameid\":\"balloon_pop_yy\"}", null);
        waitFor(MiniGamePortraitSub1.class);
        Activity game = StartApp.top();
        assertEquals("balloon_pop_yy", game.getIntent().getStringExtra("gameid"));
        // 从商城返回后仍是竖屏
        web(game).callFromPage("openMall", "", null);
        waitFor(StartGameActivity.class);
        web(StartApp.top()).callFromPage("backToGameActivity", "", null);
        waitFor(MiniGamePortraitSub1.class);
        // game is the same object as before the mall trip, so this checks that coming back did not
        // reset its requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, game.getRequestedOrientation());
    }

    // 四个小游戏窗口都开着（4 GB 内存时上限三个）再开横屏新游戏：关掉两个横屏窗口后返回
    @Test
    public void openingAGameOverTheWindowLimitClosesTheOldestOfItsOrientation() throws Exception {
        startAgreed();
        Class<?>[] classes = {MiniGameLandscapeSub1.class, MiniGameLandscapeSub2.class, MiniGamePortraitSub1.class, MiniGamePortraitSub2.class};
        Activity[] games = new Activity[4];
        for (int i = 0; i < 4; i++) {
            // Opens all four window classes directly, two landscape and two portrait, each with
            // its own gameid and a userid extra.
            StartApp.start(new Intent(RuntimeEnvironment.getApplication(), classes[i]).putExtra("gameid", "g" + i + "_yy").putExtra("userid", "0"), null, -1);
            games[i] = StartApp.top();
        }
        final Class<?>[] opened = new Class<?>[1];
        // Run on a daemon thread with a 5-second join, so a call that never returns leaves
        // opened[0] null and fails the assert instead of hanging the run.
        Thread open = new Thread(() -> opened[0] = ActivityStack.getInstance().getOpenActivityClass(true, "g4_yy"));
        open.setDaemon(true);
        open.start();
        open.join(5000);
        // The new landscape game is handed the first landscape class once both landscape windows
        // are finishing.
        assertEquals(MiniGameLandscapeSub1.class, opened[0]);
        assertTrue(games[0].isFinishing() && games[1].isFinishing());
        // Portrait windows are left open because only windows of the requested orientation are
        // closed.
        assertFalse(games[2].isFinishing() || games[3].isFinishing());
    }

    // 横屏游戏依次从最上面的页面打开（两个横屏窗口）：每个新游戏都到最上面，关掉最老的横屏窗口
    @Test
    public void eachLandscapeGameInTurnOpensOnTopAtTheWindowLimit() throws Exception {
        Activity from = startAgreed();
        for (String gameid : new String[]{"tap_star_yy", "whack_mole_yy", "color_match_yy", "piano_h5yy"}) {
            // Ids ending in _h5yy are installed with index.html, the others with test.html.
            H5ServerTest.install(from, gameid, gameid.endsWith("_h5yy") ? "index.html" : "test.html", "<html>landscape</html>");
            // 页面两秒内只打开一次小游戏
            StartApp.run(2100);
            // Each game is opened from the page returned by the previous run, so every new game
            // starts from the newest top page.
            from = H5ServerTest.run(from, gameid);
        }
        // Four landscape games leave only three tasks, so the older windows were closed rather
        // than stacked.
        assertEquals(3, StartApp.tasks.size());
    }

    // 每次退出保存时只加上次保存以来的使用时间
    @Test
    public void eachUseTimeSaveAddsOnlyTheTimeSinceTheLastOne() throws Exception {
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalStorageHelp store = LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), "100000", "100000");
        // saveAppUseTime keeps a per-day counter under app_use_time_ plus the yyyyMMdd date, read
        // back here through LocalStorageHelp.
        String key = "app_use_time_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        long[] saved = new long[3];
        long begin = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            PersistenceData.getInstance().saveAppUseTime();
            saved[i] = Long.parseLong(store.getItem(key));
            // Sleeps 200 ms between saves but not after the last, so elapsed covers both gaps plus
            // the save work.
            Thread.sleep(i < 2 ? 200 : 0);
        }
        long elapsed = System.currentTimeMillis() - begin;
        // Saves fall at about 0, 200 and 400 ms. Adding only the time since the previous save
        // makes saved[2]-saved[0] about 400, which stays within elapsed. Adding the time since a
        // fixed start would give at least 200+400=600, which fails.
        assertTrue(saved[2] - saved[0] + " > " + elapsed, saved[2] - saved[0] <= elapsed);
    }

    @Test
    public void deviceInfoAsksForThePhonePermissionFirst() throws Exception {
        Activity main = startAgreed();
        // With READ_PHONE_STATE denied, the device-info call must request it from the main
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] info = new String[1];
        web(main).callFromPage("ad.get_android_info_more", "{}", (data, complete) -> info[0] = (String) data);
        // Unlike the refused-consent case, this reply may come later, so it is polled for up to 2
        // seconds.
        assertTrue(StartApp.runUntil(() -> info[0] != null, 2000));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Once consent was given, the reply holds the device model as a JSON field even though the
        // permission stayed denied.
        assertTrue(info[0].contains("\"model\":\"" + android.os.Build.MODEL + "\""));
    }

    // 游戏目录建不起来（files/games 是个文件）时安装失败，加载层显示原因
    @Test
    public void aFailedInstallShowsWhyOnTheLoadingLayer() throws Exception {
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        PersistenceData.getInstance().saveUserAgreementStaus();
        // The agreement is saved up front so the launch skips the dialog and goes straight to the
        // install. A plain file named games then blocks creating the game directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "games").createNewFile());
        Activity main = StartApp.launch();
        TextView label = main.findViewById(R.id.loading_label);
        assertTrue(StartApp.runUntil(() -> "解压失败！".equals(label.getText().toString()), 5000));
    }

    @Test
    public void doubleBackExits() throws Exception {
        Activity main = startAgreed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first back only shows the exit toast; the second press below finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
