/*
 * Tests screens and services reached outside the normal launch path, mostly by building
 * Activities, dialogs and services directly rather than through StartApp.launch. The notification
 * player is checked by applying the posted RemoteViews to a new FrameLayout after each broadcast,
 * so every assertion sees the latest state. The recommended-game dialogs read their entries from
 * DataManager's navigate list, which recommend fills and can back with installed pages and icon
 * files. Mini game screens come from FileBridgeTest.game or from H5ServerTest's helpers. Results
 * are read back from shadows and app state: pinned shortcuts, started Intents, PersistenceData,
 * LocalStorageHelp and Log entries.
 */
package com.example.littleGame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.MusicService;
import com.example.littleGame.ui.FamilyDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.utils.LocalStorageHelp;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 启动路径之外的界面和服务：通知栏播放器、列表按钮、推荐游戏弹窗、权限提示、小游戏的更多菜单
public class ScreensTest extends HostTest {
    /**
     * Set before each test; used for system services, broadcasts and the files directory.
     */
    private Application app;

    @Before
    public void openApp() throws Exception {
        // Most tests here do not call StartApp.launch, which is what otherwise empties this map.
        StartApp.services.clear();
        // 像 StartApp.launch 一样只在绘制时推进视图动画（加载层的动画不停）
        ShadowView.setUseRealViewAnimations(true);
        app = RuntimeEnvironment.getApplication();
    }

    // 通知栏播放器当前的样子
    private View player() {
        // Notification id 1 is the player; contentView is applied to a fresh FrameLayout, so the
        // returned view shows the latest RemoteViews.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static int icon(View player, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons are compared
        // by R.drawable id.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main Looper runs the receivers before the
        // caller inspects the notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicServicePostsThePlayerAndFollowsTheBroadcasts() throws Exception {
        // 应用启动时 SDKWrapper.init 已初始化下载器
        FileDownloader.setup(app);
        // Starting the service directly and running 100 ms lets it post its first notification.
        app.startService(new Intent(app, MusicService.class));
        StartApp.run(100);
        View player = player();
        // The first player has an empty title but already carries a large icon.
        assertEquals("", ((TextView) player.findViewById(R.id.notification_title)).getText().toString());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).getLargeIcon());

        // ACTION_PRE goes as the user-action extra on MusicService.ACTION; the player then shows
        // the switching text and the previous_1 icon.
        broadcast(new Intent(MusicService.ACTION).putExtra(MusicService.KEY_USR_ACTION, MusicService.ACTION_PRE));
        player = player();
        assertEquals("切换中...", ((TextView) player.findViewById(R.id.notification_title)).getText().toString());
        assertEquals(R.drawable.previous_1, icon(player, R.id.notification_previous));

        // The cover URL uses the backend's current port, so the service can download the image
        // from the files route.
        String cover = "http://127.0.0.1:" + backend.port() + "/files/tap_star_yy.png";
        // A song update sets the title and puts back the normal previous icon; the album image is
        // loaded later, so it gets up to 5 seconds.
        broadcast(new Intent(MusicService.ACTION_UPDATE_SONG).putExtra(MusicService.KEY_SONG_NAME, "小星星").putExtra(MusicService.KEY_COVER_URL, cover));
        player = player();
        assertEquals("小星星", ((TextView) player.findViewById(R.id.notification_title)).getText().toString());
        assertEquals(R.drawable.previous, icon(player, R.id.notification_previous));
        assertTrue(StartApp.runUntil(() -> ((ImageView) player().findViewById(R.id.notification_album)).getDrawable() instanceof BitmapDrawable, 5000));

        // The play button shows play_fill when paused (false) and pause while playing (true).
        broadcast(new Intent(MusicService.ACTION_UPDATE_PLAY_STATE).putExtra(MusicService.KEY_PLAY_STATE, false));
        assertEquals(R.drawable.play_fill, icon(player(), R.id.notification_play));
        broadcast(new Intent(MusicService.ACTION_UPDATE_PLAY_STATE).putExtra(MusicService.KEY_PLAY_STATE, true));
        assertEquals(R.drawable.pause, icon(player(), R.id.notification_play));
        // 更新后的播放器通知仍清除不掉
        assertTrue((shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).flags & Notification.FLAG_NO_CLEAR) != 0);

        // 点通知打开小游戏平台
        Intent open = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).contentIntent).getSavedIntent();
        // The notification's PendingIntent opens StartGameActivity.
        assertEquals(StartGameActivity.class.getName(), open.getComponent().getClassName());
        // Cancelling removes notification 1 entirely.
        broadcast(new Intent(MusicService.ACTION_CANCEL_NOTIFICATION));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void listItemButtonsReportTheirOwnItem() {
        // A bare Activity hosts the ListView, so the adapter is tested apart from the app's own
        // screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        ListItemAdapter adapter = new ListItemAdapter(Arrays.asList("儿歌", "故事"), activity);
        List<String> clicked = new ArrayList<>();
        adapter.setOnInnerItemOnClickListener(clicked::add);
        listView.setAdapter(adapter);
        // Idling lets the ListView lay out and create its two rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listView.getChildCount());
        assertEquals("故事", ((TextView) listView.getChildAt(1).findViewById(R.id.text1)).getText().toString());
        // Clicks go second row first, so the recorded order shows each button reports its own
        // row's text.
        listView.getChildAt(1).findViewById(R.id.btn).performClick();
        listView.getChildAt(0).findViewById(R.id.btn).performClick();
        assertEquals(Arrays.asList("故事", "儿歌"), clicked);
    }

    // 推荐列表中的游戏：已安装（有页面和图标）或只在后台替身上
    private List<String> recommend(boolean installed, String... ids) throws Exception {
        // Each id becomes a navigate-list entry with backend png and zip URLs and an empty icon
        // file under files/jzs/; with installed true a landscape test.html is also written under
        // files/games/<id>/.
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("name", id + "名");
            map.put("type", "1");
            map.put("imgurl", "http://127.0.0.1:" + backend.port() + "/files/" + id + ".png");
            map.put("downUrl", "http://127.0.0.1:" + backend.port() + "/files/" + id + ".zip");
            map.put("version", "1");
            list.add(map);
            File icon = new File(app.getFilesDir(), "jzs/" + id + ".png");
            icon.getParentFile().mkdirs();
            // createNewFile leaves an existing icon untouched and creates an empty one otherwise.
            icon.createNewFile();
            if (installed) {
                File page = new File(app.getFilesDir(), "games/" + id + "/test.html");
                page.getParentFile().mkdirs();
                Files.write(page.toPath(), "<html>landscape</html>".getBytes());
            }
        }
        // Replaces the list that the recommendation dialogs read.
        DataManager.getInstance().setNavigateList(list);
        return Arrays.asList(ids);
    }

    @Test
    public void familyDialogShowsFiveGamesRunsTheTappedOneAndAnswersYesNo() throws Exception {
        // Six installed games are offered; the dialog is expected to show only five.
        List<String> ids = recommend(true, "g1", "g2", "g3", "g4", "g5", "g6");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyDialog dialog = new FamilyDialog(activity);
        List<String> answers = new ArrayList<>();
        dialog.setYesOnClickListener("好", () -> answers.add("yes"));
        dialog.setNoOnClickListener("不", () -> answers.add("no"));
        dialog.show();
        // No is clicked before yes, and the answers must keep that order, showing each listener
        // fires for its own button.
        dialog.findViewById(R.id.no).performClick();
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(Arrays.asList("no", "yes"), answers);

        ViewGroup items = dialog.findViewById(R.id.item_container);
        assertEquals(5, items.getChildCount());
        // Tapping the third game starts an Activity carrying one of the offered gameids, adds that
        // id to the history item in LocalStorageHelp and closes the dialog.
        items.getChildAt(2).performClick();
        String gameid = shadowOf(activity).getNextStartedActivity().getStringExtra("gameid");
        assertTrue(gameid, ids.contains(gameid));
        assertTrue(LocalStorageHelp.getInstance(app, "100000", "100000").getItem("history").contains(gameid));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionDialogShowsItsMessageAndAnswersYesNo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setMessage("请打开创建快捷方式权限");
        List<String> answers = new ArrayList<>();
        dialog.setYesOnClickListener("确定", () -> answers.add("yes"));
        dialog.setNoOnClickListener("取消", () -> answers.add("no"));
        dialog.show();
        // The message set before show appears in the tips view.
        assertEquals("请打开创建快捷方式权限", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        dialog.findViewById(R.id.no).performClick();
        assertEquals(Arrays.asList("yes", "no"), answers);
    }

    private static Dialog more(Activity game) {
        // Each call opens a new menu dialog, so the latest dialog is the one just shown.
        game.findViewById(R.id.btn_game_panel_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionsDialogOffersNoGamesWhileOneIsLoading() throws Exception {
        // These games are not installed, so a tapped one must first be downloaded from the backend
        // before it runs.
        List<String> ids = recommend(false, "tap_star_yy", "reaction_yy", "whack_mole_yy", "count_fruit_yy");
        BaseActivity game = FileBridgeTest.game("color_match_yy", MiniGameLandscapeSub1.class).get();
        Dialog dialog = more(game);
        ViewGroup items = dialog.findViewById(R.id.item_container);
        // Four recommended games give four items.
        assertEquals(4, items.getChildCount());
        items.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // The tapped game starts loading: the dialog closes and the game's loading layer shows.
        assertEquals(View.VISIBLE, game.findViewById(R.id.loading_layer).getVisibility());
        // While that download is running, a newly opened menu lists no games.
        assertEquals(0, ((ViewGroup) more(game).findViewById(R.id.item_container)).getChildCount());
        // 下载完成后运行点中的游戏
        assertTrue(StartApp.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 10000));
        // runUntil returns once an Activity start is pending or 10 seconds pass;
        // getNextStartedActivity then consumes that start.
        assertTrue(ids.contains(shadowOf(game).getNextStartedActivity().getStringExtra("gameid")));
    }

    // 从主游戏页打开小游戏：主游戏页留在下面；收藏栏的按钮创建快捷方式并收藏游戏
    @Test
    public void miniGameOverTheMainGameCollectLayerPinsTheShortcutAndCollects() throws Exception {
        // Uses the full launch, so the game opens over the real main page.
        Activity main = H5ServerTest.startApp();
        H5ServerTest.install(main, "color_match_yy", "test.html", "<html>landscape</html>");
        Activity game = H5ServerTest.run(main, "color_match_yy");
        StartApp.run(500);
        // The main Activity is not finishing and sits directly below the game in StartApp's task
        // list.
        assertFalse(main.isFinishing());
        assertEquals(main, StartApp.tasks.get(StartApp.tasks.size() - 2).controller.get());

        // collect_add pins a shortcut whose id is the game id, marks the game collected and hides
        // the collect layer.
        game.findViewById(R.id.collect_add).performClick();
        List<ShortcutInfo> pinned = game.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("color_match_yy", pinned.get(0).getId());
        assertTrue(PersistenceData.getInstance().isGameCollect("color_match_yy"));
        assertEquals(View.GONE, game.findViewById(R.id.collect_layer).getVisibility());
    }

    @Test
    public void optionsDialogRestartsAddsToDesktopOnceAndShares() throws Exception {
        BaseActivity game = FileBridgeTest.game("color_match_yy", MiniGameLandscapeSub1.class).get();
        // Restart reloads the game's WebView exactly once.
        more(game).findViewById(R.id.btn_restart).performClick();
        DWebView web = game.findViewById(R.id.webview);
        assertEquals(1, shadowOf((WebView) web.getView()).getReloadInvocations());

        // 添加到桌面：只创建一次快捷方式，收藏游戏，再点也不取消收藏
        more(game).findViewById(R.id.btn_add_desktop).performClick();
        // The second tap must leave the game collected.
        more(game).findViewById(R.id.btn_add_desktop).performClick();
        List<ShortcutInfo> pinned = game.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The shortcut's label is the game's name, not its id.
        assertEquals("color_match_yy名", pinned.get(0).getShortLabel().toString());
        assertTrue(PersistenceData.getInstance().isGameCollect("color_match_yy"));
        Dialog dialog = more(game);
        // A fresh menu shows the collected icon on the collect button.
        assertEquals(R.drawable.collected, shadowOf(((ImageView) dialog.findViewById(R.id.btn_add_collect)).getDrawable()).getCreatedFromResId());

        // 分享：替身回答未分享
        dialog.findViewById(R.id.btn_share).performClick();
        // Sharing closes the dialog and logs a not-shared result for one of the first two share
        // titles; either title is accepted.
        assertFalse(dialog.isShowing());
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.add(item.tag + ": " + item.msg);
        }
        assertTrue(logs.toString(), logs.contains("ThirdPartyServices: share not shared: " + GameConst.SHARE_TITLES[0])
                || logs.contains("ThirdPartyServices: share not shared: " + GameConst.SHARE_TITLES[1]));
        // No log line may carry a tag starting with ReflectionCall.
        assertFalse(logs.toString(), logs.stream().anyMatch(log -> log.startsWith("ReflectionCall")));
    }
}
