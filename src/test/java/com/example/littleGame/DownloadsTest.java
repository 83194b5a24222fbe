/*
 * Tests downloading over real HTTP from a local backend server. The server is started once per
 * class from a temporary copy of its data, and all tests share it through the backend and files
 * fields. StartApp.freshProcess runs before each test. Each test then opens the host activity,
 * calls bridge methods through DWebView.callFromPage as the page would, and polls with
 * StartApp.runUntil until a file, toast, log line, started activity or stored list shows the
 * result. The quiet-download list in LocalStorageHelp is read back through okList to see which
 * packages finished and in what order.
 */
package com.example.littleGame;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.BackendServer;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 下载：FileDownloader 上的 Downloader，小游戏下载安装、静默下载、APK 下载、图标
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Started in startBackend and stopped in stopBackend, so it serves every test in the class.
     */
    private static BackendServer backend;
    private static String files;

    // 后台替身的数据另放一份，memory_flip_yy 的包加大到 6 MB，下载时才有进度
    @BeforeClass
    public static void startBackend() throws Exception {
        // Working on a fresh temporary copy lets the large file be added without writing into the
        // checked-in data folder.
        Path data = Files.createTempDirectory("standin");
        Path from = Paths.get("stubs/standin/data");
        // Files.walk yields each parent before its children, so every directory exists before
        // files are copied into it. The root relativizes to an empty path and so resolves to data
        // itself.
        for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
            Files.copy(path, data.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // 6 << 20 is 6,291,456 bytes, and seed 1 makes every run write the same bytes.
        byte[] big = new byte[6 << 20];
        new Random(1).nextBytes(big);
        Files.write(data.resolve("files/memory_flip_yy/big.bin"), big);
        // The data path is passed as a system property that is set only around StartApp.backend
        // and cleared right after.
        System.setProperty("standin.data", data.toString());
        backend = StartApp.backend(0);
        System.clearProperty("standin.data");
        // The port is taken from the running server, not from the argument given to
        // StartApp.backend.
        files = "http://127.0.0.1:" + backend.port() + "/files/";
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void newProcess() throws Exception {
        StartApp.freshProcess();
    }

    private static DWebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Raw stored value of QuietDownloadOkList, read with the same LocalStorageHelp arguments the
     * quiet-download test writes with. Callers match substrings in it.
     */
    private static String okList(Activity activity) {
        return LocalStorageHelp.getInstance(activity, "100000", "100000").getItem("QuietDownloadOkList");
    }

    @Test
    public void runGameDownloadsUnzipsAndRunsAGameNotInstalled() throws Exception {
        BaseActivity main = (BaseActivity) H5ServerTest.startApp();
        ViewGroup loading = main.findViewById(R.id.loading_parent);
        web(main).callFromPage("runMiniGame", "{\"gameid\":\"memory_flip_yy\"}", null);
        // The loading layer must gain a child within 2 s of the call, before the game activity
        // replaces main on top.
        assertTrue(StartApp.runUntil(() -> loading.getChildCount() > 0, 2000));
        ProgressBar bar = main.findViewById(R.id.pb_main_download);
        // Up to 10 s is allowed for downloading the 6 MiB package and unzipping it.
        assertTrue(StartApp.runUntil(() -> StartApp.top() != main, 10000));
        assertEquals("memory_flip_yy", StartApp.top().getIntent().getStringExtra("gameid"));
        assertTrue(bar.getProgress() > 0);
        assertTrue(new File(main.getFilesDir(), "games/memory_flip_yy/test.html").exists());
        assertEquals("1.0.0", main.getGameUtil().getGameVersion("memory_flip_yy"));
        // After a successful install, the package URL is recorded in the same list that quiet
        // downloads use.
        assertTrue(okList(main).contains(files + "memory_flip_yy.zip"));
    }

    @Test
    public void runGameUnzipsABundledPackageWhileTheLoadingLayerShows() throws Exception {
        Activity main = H5ServerTest.startApp();
        ViewGroup loading = main.findViewById(R.id.loading_parent);
        // The file name in downUrl matches the asset zip that GameStoreTest installs, while its
        // host is not the local backend.
        web(main).callFromPage("ad.setMinigameList", "{\"data\":{\"id\":\"bundled_yy\",\"imgurl\":\"\","
                + "\"downUrl\":\"https://gamehost.example/sandbox_world_yy.zip\",\"version\":\"1\"}}", null);
        web(main).callFromPage("runMiniGame", "{\"gameid\":\"bundled_yy\"}", null);
        // 解压在后台进行：调用先返回，加载层显示着
        assertTrue(loading.getChildCount() > 0);
        // Both conditions must hold: the game activity is on top and the loading layer is empty
        // again.
        assertTrue(StartApp.runUntil(() -> StartApp.top() != main && loading.getChildCount() == 0, 10000));
        assertEquals("bundled_yy", StartApp.top().getIntent().getStringExtra("gameid"));
        assertTrue(new File(main.getFilesDir(), "games/bundled_yy/test.html").exists());
    }

    @Test
    public void aPackageAnswering404EndsInAToastAndNoGame() throws Exception {
        Activity main = H5ServerTest.startApp();
        web(main).callFromPage("ad.setMinigameList", "{\"data\":{\"id\":\"lost_yy\",\"imgurl\":\"" + files
                + "lost_yy.png\",\"downUrl\":\"" + files + "lost_yy.zip\",\"version\":\"2\"}}", null);
        web(main).callFromPage("runMiniGame", "{\"gameid\":\"lost_yy\"}", null);
        // The toast text says the package download failed.
        assertTrue(StartApp.runUntil(() -> "安装包下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The extra 500 ms lets a late activity start show up before the test checks that main is
        // still on top.
        StartApp.run(500);
        assertEquals(main, StartApp.top());
        assertFalse(new File(main.getFilesDir(), "games/lost_yy/test.html").exists());
        // The analytics entry is a map printed with toString. Key 1 holds the reason text joined
        // directly to the URL, with no separator.
        assertTrue(ShadowLog.getLogsForTag("YYWLAnalytics").stream()
                .anyMatch(item -> item.msg.equals("xiazai {1=连接服务器失败" + files + "lost_yy.zip}")));
    }

    @Test
    public void pageDownloadsAFileIntoTheCache() throws Exception {
        Activity main = H5ServerTest.startApp();
        Object[] answer = new Object[1];
        web(main).callFromPage("downloadFile", "{\"url\":\"" + files + "tap_star_yy.zip\",\"path\":\"\"}",
                (data, complete) -> answer[0] = complete ? data : answer[0]);
        assertTrue(StartApp.runUntil(() -> answer[0] != null, 10000));
        // The answer is a file name relative to caches/sandbox_world_yy.
        File file = new File(main.getFilesDir(), "caches/sandbox_world_yy/" + answer[0]);
        assertTrue(file.getPath(), file.length() > 0);
    }

    @Test
    public void quietDownloadTakesEachNewGameInTurnOnlyOnWifi() throws Exception {
        BaseActivity main = (BaseActivity) H5ServerTest.startApp();
        GameUtil gameUtil = main.getGameUtil();
        // Robolectric 默认的网络是移动网络
        gameUtil.quietDownload(games("count_fruit_yy", "reaction_yy"));
        // The 1.5 s gives any download on the mobile network time to show up as a games folder.
        StartApp.run(1500);
        assertFalse(new File(main.getFilesDir(), "games/count_fruit_yy").exists());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
        // Arguments are the detailed state, network type Wi-Fi, subtype 0, available, and
        // connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // count_fruit_yy is marked done in advance, so the second call must skip it.
        LocalStorageHelp.getInstance(main, "100000", "100000").setItem("QuietDownloadOkList", "[\"" + files + "count_fruit_yy.zip\"]");
        gameUtil.quietDownload(games("count_fruit_yy", "reaction_yy", "whack_mole_yy"));
        // whack_mole_yy is last in the list, so its appearance means the whole run has ended.
        assertTrue(StartApp.runUntil(() -> okList(main).contains("whack_mole_yy"), 15000));
        // URLs are appended in download order, so reaction_yy must come before whack_mole_yy.
        assertTrue(okList(main).indexOf("reaction_yy") < okList(main).indexOf("whack_mole_yy"));
        assertTrue(new File(main.getFilesDir(), "games/reaction_yy/test.html").exists());
        assertTrue(new File(main.getFilesDir(), "games/whack_mole_yy/test.html").exists());
        // count_fruit_yy is absent because its URL was already listed, even though Wi-Fi is now
        // on.
        assertFalse(new File(main.getFilesDir(), "games/count_fruit_yy").exists());
        assertEquals("1.0.0", gameUtil.getGameVersion("whack_mole_yy"));
    }

    /**
     * Builds quiet-download entries in the given order. Each has down_url set to files + id +
     * ".zip", and game_name and real_name both set to the id.
     */
    private static List<Map<String, Object>> games(String... ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> map = new HashMap<>();
            map.put("down_url", files + id + ".zip");
            map.put("game_name", id);
            map.put("real_name", id);
            list.add(map);
        }
        return list;
    }

    @Test
    public void apkDownloadAsksToInstallThroughTheFileProvider() throws Exception {
        Activity main = H5ServerTest.startApp();
        Object[] answer = new Object[1];
        // The URL points at a zip package; its bytes only need to be non-empty to become temp.apk.
        web(main).callFromPage("ad.downLoadApk", "{\"url\":\"" + files + "reaction_yy.zip\"}",
                (data, complete) -> answer[0] = complete ? data : answer[0]);
        assertTrue(StartApp.runUntil(() -> answer[0] != null, 10000));
        assertEquals("true", answer[0]);
        // Whatever was downloaded is saved as App/download/temp.apk under the files dir.
        assertTrue(new File(main.getFilesDir(), "App/download/temp.apk").length() > 0);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.calsanex.wdbbmnsj.fileprovider1/download/temp.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // 首次启动的下载提示：点后下载后台给的占位 APK，并请求安装
    @Test
    public void downloadTipDownloadsTheApkAndAsksToInstall() throws Exception {
        Activity main = H5ServerTest.startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dowloadErgeTips).getVisibility());
        // Drops activities started during startup, so the next one peeked is the install request.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.download_btn).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // peek waits without consuming the intent; getNextStartedActivity then takes it.
        assertTrue(StartApp.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("content://com.calsanex.wdbbmnsj.fileprovider1/download/temp.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void gameIconsAreDownloadedAndShown() throws Exception {
        Activity main = H5ServerTest.startApp();
        web(main).callFromPage("ad.setMinigameList", "{\"data\":{\"id\":\"tap_star_yy\",\"name\":\"点星星\",\"imgurl\":\""
                + files + "tap_star_yy.png\",\"downUrl\":\"" + files + "tap_star_yy.zip\",\"version\":\"1.0.0\"}}", null);
        // setMinigameList alone starts fetching the icon into icons/<id>.png.
        File icon = new File(main.getFilesDir(), "icons/tap_star_yy.png");
        assertTrue(StartApp.runUntil(icon::exists, 10000));

        // Installing the page lets the game open without a download.
        H5ServerTest.install(main, "tap_star_yy", "test.html", "<html>landscape</html>");
        Activity game = H5ServerTest.run(main, "tap_star_yy");
        ImageView collectIcon = game.findViewById(R.id.collect_icon);
        assertTrue(StartApp.runUntil(() -> collectIcon.getDrawable() != null, 2000));

        // 游戏页抽屉和选项弹窗里的推荐游戏项
        assertTrue(StartApp.runUntil(() -> iconsShown(game.getWindow().getDecorView()), 10000));
        // The more button opens the options dialog, whose recommended items are checked the same
        // way.
        game.findViewById(R.id.btn_game_panel_more).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartApp.runUntil(() -> iconsShown(dialog), 10000));
    }

    // 视图树里有推荐游戏项（Item），且每项都显示了图标
    private static boolean iconsShown(View root) {
        // Breadth-first walk from root, using the list as a queue.
        List<View> views = new ArrayList<>(Collections.singletonList(root));
        boolean any = false;
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof Item) {
                any = true;
                // Returns false at the first Item whose icon has no drawable yet, so runUntil
                // keeps polling.
                if (((ImageView) view.findViewById(R.id.item_icon)).getDrawable() == null) {
                    return false;
                }
            }
            // The instanceof test in the loop condition makes views that are not groups add no
            // children.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        // A tree with no Item gives false, so callers also wait for the items to appear.
        return any;
    }
}
