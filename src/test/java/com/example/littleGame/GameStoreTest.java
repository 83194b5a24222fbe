/*
 * Tests GameInstaller's unpacking of game zips bundled in the app assets, the navigateTo
 * confirmation with its history list, and the timed native ad in a game activity. Installs run on
 * a background thread, and the test thread waits for them by sleeping. Dialogs and ad timing are
 * driven by idling the main looper, with idleFor advancing its clock. Install state is read from
 * the LocalStorageHelp item firstGameMd5 and from files under the app's files dir.
 */
package com.example.littleGame;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 内置游戏安装、历史、跳转确认和定时原生广告
public class GameStoreTest extends HostTest {
    private Application app;
    private LocalStorageHelp store;

    @Before
    public void openStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Uses the same store arguments as the other tests, so items written by the app are
        // visible here.
        store = LocalStorageHelp.getInstance(app, "100000", "100000");
    }

    // 在后台线程安装，返回回调结果："ok" 或错误信息
    private String install(String gameid) throws Exception {
        final String[] result = new String[1];
        GameInstaller.install(app, gameid, new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                result[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                result[0] = msg;
            }
        });
        // Waits up to 500 × 20 ms = 10 s; a null result means no callback came.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
        }
        // 安装线程回调后还要清理静态状态，等它结束再开始下一次
        Thread.sleep(200);
        return result[0];
    }

    @Test
    public void bundledGameInstallsAndIsSkippedWhileItsMd5IsUnchanged() throws Exception {
        File dir = new File(app.getFilesDir(), "games/sandbox_world_yy");
        // A second install also answers ok while the package is unchanged.
        assertEquals("ok", install("sandbox_world_yy"));
        assertTrue(new File(dir, "test.html").exists());
        assertEquals("ok", install("sandbox_world_yy"));
        byte[] zip = Files.readAllBytes(Paths.get("src/main/assets/sandbox_world_yy.zip"));
        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex digits, so
        // leading zero bytes still count.
        BigInteger md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip));
        assertEquals(String.format("%032x", md5), store.getItem("firstGameMd5"));

        File marker = new File(dir, "marker");
        assertTrue(marker.createNewFile());
        assertEquals("ok", install("sandbox_world_yy"));
        // The surviving marker shows that the third install did not unpack again.
        assertTrue(marker.exists());
        // 包更新（md5 变化）后重新解压
        store.setItem("firstGameMd5", "old");
        assertEquals("ok", install("sandbox_world_yy"));
        // The missing marker shows the folder was cleared, not just overwritten.
        assertFalse(marker.exists());
        assertTrue(new File(dir, "test.html").exists());

        // An id with no zip in the assets ends in onError, naming the asset.
        assertEquals("Apk内未包含游戏：none_yy.zip", install("none_yy"));
    }

    // 首次安装也记下 md5：下次启动不再解压，游戏存档保留
    @Test
    public void firstInstallKeepsTheMd5SoTheNextStartKeepsTheSaves() throws Exception {
        assertEquals("ok", install("sandbox_world_yy"));
        File save = new File(app.getFilesDir(), "users/sandbox_world_yy/save");
        // mkdirs must return true, so the user folder did not exist before.
        assertTrue(save.getParentFile().mkdirs() && save.createNewFile());
        assertEquals("ok", install("sandbox_world_yy"));
        assertTrue(save.exists());
    }

    // 前一次安装未结束时再次安装（启动页重建）：两次都回调各自的结果
    @Test
    public void twoInstallsAtOnceEachAnswerTheirOwnHandler() throws Exception {
        final String[] results = new String[2];
        // Both installs start back to back, the second before the first ends.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            GameInstaller.install(app, "sandbox_world_yy", new GameInstaller.InstallHandler() {
                @Override
                public void complete() {
                    results[n] = "ok";
                }

                @Override
                public void onError(String msg) {
                    results[n] = msg;
                }
            });
        }
        // Waits until both slots are filled, up to 10 s in all.
        for (int i = 0; i < 500 && (results[0] == null || results[1] == null); i++) {
            Thread.sleep(20);
        }
        assertEquals("ok", results[0]);
        assertEquals("ok", results[1]);
    }

    // 页面请求跳转，用户在确认框中选择
    private Object navigate(BaseActivity from, String gameid, int button) throws Exception {
        // The list travels as a JSON string inside the argument, so its quotes are escaped once
        // more: the Java text \\\" becomes \" in the argument.
        String list = "[{\\\"id\\\":\\\"" + gameid + "\\\",\\\"name\\\":\\\"" + gameid + "名\\\",\\\"version\\\":\\\"1\\\"}]";
        // "none" separates no answer from a false or null answer.
        final Object[] answer = {"none"};
        DWebView web = from.findViewById(R.id.webview);
        web.callFromPage("navigateTo", "{\"gameid\":\"" + gameid + "\",\"url\":\"\",\"extraData\":\"{}\",\"list\":\"" + list + "\"}",
                (data, complete) -> answer[0] = data);
        // Idling here shows the dialog; the second idle after the click delivers the answer.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否跳转到新的游戏", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void navigateToAsksFirstAndKeepsTheHistoryNewestFirst() throws Exception {
        BaseActivity game = FileBridgeTest.game("color_match_yy", MiniGameLandscapeSub1.class).get();
        // Installs and registers tap_star_yy as a jump target; its controller is not used.
        FileBridgeTest.game("tap_star_yy", MiniGameLandscapeSub1.class);
        // Declining answers false, starts nothing and leaves the history empty.
        assertEquals(false, navigate(game, "tap_star_yy", DialogInterface.BUTTON_NEGATIVE));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(store.getItem("history"));

        assertEquals(true, navigate(game, "tap_star_yy", DialogInterface.BUTTON_POSITIVE));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("tap_star_yy", started.getStringExtra("gameid"));
        navigate(game, "color_match_yy", DialogInterface.BUTTON_POSITIVE);
        navigate(game, "tap_star_yy", DialogInterface.BUTTON_POSITIVE);
        String history = store.getItem("history");
        // Three accepted jumps leave only two game_name entries: the repeated tap_star_yy replaces
        // its older entry and moves to the front.
        assertEquals(history, 2, history.split("game_name").length - 1);
        assertTrue(history, history.indexOf("tap_star_yy") < history.indexOf("color_match_yy"));
    }

    private ActivityController<? extends BaseActivity> agreedGame() throws Exception {
        // Records the user agreement before the game opens.
        PersistenceData.getInstance().setContext(app);
        PersistenceData.getInstance().saveUserAgreementStaus();
        return FileBridgeTest.game("color_match_yy", MiniGameLandscapeSub1.class);
    }

    /**
     * Moves the looper clock forward and returns the content view's child count: 1 before the ad,
     * 2 once the ad view is added.
     */
    private static int advance(ActivityController<? extends BaseActivity> game, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        return ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void nativeAdShowsAfterItsDelayCountingOnlyWhileResumed() throws Exception {
        ActivityController<? extends BaseActivity> game = agreedGame();
        // Trace: 20 s resumed gives no ad, 60 s paused gives none, and 9 more resumed seconds (29
        // in total) give none. 2 more (31) bring the ad, so the delay lies between 29 and 31
        // resumed seconds and paused time is not counted.
        assertEquals(1, advance(game, 20));
        game.pause();
        assertEquals(1, advance(game, 60));
        game.resume();
        assertEquals(1, advance(game, 9));
        assertEquals(2, advance(game, 2));
    }

    @Test
    public void closedNativeTaskNeverShows() throws Exception {
        ActivityController<? extends BaseActivity> game = agreedGame();
        // After closeNativeTask, nothing is added even after 120 s.
        game.get().closeNativeTask();
        assertEquals(1, advance(game, 120));
    }
}
