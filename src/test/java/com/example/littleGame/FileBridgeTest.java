package com.example.littleGame;

import android.content.Intent;
import android.os.Looper;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.MiniGameLandscapeSub1;
import com.example.littleGame.game.MiniGameLandscapeSub2;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 页面通过 JsApi / "ls" 调用的文件与存储接口
public class FileBridgeTest extends HostTest {
    private DWebView web;
    private File files;

    @Before
    public void openGame() throws Exception {
        files = RuntimeEnvironment.getApplication().getFilesDir();
        // Every test runs against color_match_yy, so the path assertions use that id.
        web = game("color_match_yy", MiniGameLandscapeSub1.class).get().findViewById(R.id.webview);
    }

    // 已安装的横屏小游戏页面
    static ActivityController<? extends BaseActivity> game(String gameid, Class<? extends BaseActivity> cls) throws Exception {
        // Writes the page file for the game, registers a GameInfo for the id, and drives the
        // activity through setup. It returns the controller so callers can later pause or resume
        // the game.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/" + gameid + "/test.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html>landscape</html>".getBytes());
        DataManager.getInstance().addGameInfo(new GameInfo(gameid, gameid + "名", "", "", "1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("gameid", gameid).putExtra("userid", "0");
        return Robolectric.buildActivity(cls, intent).setup();
    }

    // 异步方法的最终结果（后台任务在主线程回调）
    static Object async(DWebView web, String method, String arg) throws Exception {
        // "none" means no answer yet, so a real null result can be told apart from a timeout.
        final Object[] result = {"none"};
        // Every callback overwrites the slot, progress or final, so the last one seen wins.
        web.callFromPage(method, arg, (data, complete) -> result[0] = data);
        // At most 250 × 20 ms = 5 s. Each pass idles the main looper so callbacks posted there
        // run. If nothing arrives, "none" is returned.
        for (int i = 0; i < 250 && "none".equals(result[0]); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private String call(String method, String arg) {
        return web.callFromPage(method, arg, null);
    }

    @Test
    public void syncCallsMapCacheUserAndGamePaths() {
        // The JSON answers escape "/" as "\/", so the expected root is escaped the same way.
        String root = files.getPath().replace("/", "\\/");
        assertEquals("{\"code\":0,\"data\":\"" + root + "\\/caches\\/color_match_yy\\/a.txt\"}", call("getRealPath", "{\"path\":\"wx://cache/a.txt\"}"));
        assertEquals("{\"code\":0,\"data\":\"" + root + "\\/games\\/color_match_yy\\/res\\/a.png\"}", call("getRealPath", "{\"path\":\"res/a.png\"}"));

        String write = "{\"path\":\"wx://user/save/s.json\",\"data\":\"{\\\"level\\\":3}\",\"encoding\":\"utf-8\"}";
        assertEquals("{\"code\":0,\"data\":true}", call("writeFileSync", write));
        assertEquals("{\"code\":0,\"data\":\"{\\\"level\\\":3}\"}", call("readFileSync", "{\"name\":\"wx://user/save/s.json\"}"));
        assertTrue(new File(files, "users/color_match_yy/save/s.json").exists());
        // "save" is the directory that the write above created under the user folder.
        assertEquals("{\"code\":0,\"data\":true}", call("fileExists", "{\"fileName\":\"save\"}"));
        assertEquals("{\"code\":0,\"data\":false}", call("fileExists", "{\"fileName\":\"none.json\"}"));
        // A bare name resolves in the game folder, where test.html is.
        assertEquals("{\"code\":0,\"data\":true}", call("exists", "{\"name\":\"test.html\"}"));
        assertEquals("{\"code\":0,\"data\":false}", call("exists", "{\"name\":\"wx://cache/none.txt\"}"));
        assertEquals("{\"code\":0,\"data\":true}", call("makeDir", "{\"path\":\"wx://cache/a/b\"}"));
        // A second makeDir on an existing directory still answers true.
        assertEquals("{\"code\":0,\"data\":true}", call("makeDir", "{\"path\":\"wx://cache/a/b\"}"));
        assertTrue(new File(files, "caches/color_match_yy/a/b").isDirectory());
    }

    @Test
    public void asyncCallsWriteReadMoveAndDelete() throws Exception {
        assertEquals(true, async(web, "writeFile", "{\"path\":\"wx://cache/a.txt\",\"data\":\"分数 10\",\"encoding\":\"utf-8\"}"));
        assertEquals("分数 10", async(web, "readFile", "{\"name\":\"wx://cache/a.txt\",\"encoding\":\"utf-8\"}"));

        File saved = new File(files, "users/color_match_yy/b.txt");
        // saveFile answers the absolute destination path and moves the source away.
        assertEquals(saved.getPath(), async(web, "saveFile", "{\"srcPath\":\"wx://cache/a.txt\",\"destPath\":\"wx://user/b.txt\"}"));
        assertFalse(new File(files, "caches/color_match_yy/a.txt").exists());
        // Copying the moved-away source yields null instead of a path.
        assertEquals(null, async(web, "copyFile", "{\"srcPath\":\"wx://cache/a.txt\",\"destPath\":\"wx://user/c.txt\"}"));

        // deleteFile 和其他文件接口一样用页面的路径
        assertEquals(true, async(web, "deleteFile", "{\"name\":\"wx://user/b.txt\"}"));
        assertFalse(saved.exists());
        // Reading a deleted file yields null.
        assertEquals(null, async(web, "readFile", "{\"name\":\"wx://user/b.txt\",\"encoding\":\"utf-8\"}"));
    }

    @Test
    public void unzipThenSizeAndClearTheGames() throws Exception {
        File zip = new File(files, "caches/color_match_yy/pkg.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry followed by a 100-byte file; closing the stream finishes the
            // archive.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/x.js"));
            out.write(new byte[100]);
        }
        // A successful unzip answers null, and destPath pkg lands under the game folder.
        assertEquals(null, async(web, "unzip", "{\"srcPath\":\"wx://cache/pkg.zip\",\"destPath\":\"pkg\"}"));
        assertEquals(100, new File(files, "games/color_match_yy/pkg/sub/x.js").length());
        Object error = async(web, "unzip", "{\"srcPath\":\"wx://cache/none.zip\",\"destPath\":\"pkg\"}");
        // A missing source answers the exception text, which starts with the class name.
        assertTrue(String.valueOf(error), String.valueOf(error).startsWith("java.io.FileNotFoundException"));

        long page = new File(files, "games/color_match_yy/test.html").length();
        // The total is the page plus the 100 unzipped bytes; pkg.zip under caches is not counted.
        assertEquals(page + 100, ((Number) async(web, "getFileSizes", "{}")).longValue());
        assertEquals(true, async(web, "delMemorys", "{}"));
        // The whole games folder is removed, not just this game's folder.
        assertFalse(new File(files, "games").exists());
        assertEquals(0L, ((Number) async(web, "getFileSizes", "{}")).longValue());
    }

    @Test
    public void localStorageIsKeptPerGame() throws Exception {
        // A second game, in a different activity class, sets its own "best" value first.
        DWebView other = game("memory_flip_yy", MiniGameLandscapeSub2.class).get().findViewById(R.id.webview);
        other.callFromPage("ls.setItem", "{\"key\":\"best\",\"value\":\"7\"}", null);
        // Clearing this game's storage leaves the other game's value, which is checked at the end.
        call("ls.clear", "");
        call("ls.setItem", "{\"key\":\"best\",\"value\":\"42\"}");
        call("ls.setItem", "{\"key\":\"a\",\"value\":\"1\"}");
        assertEquals("{\"code\":0,\"data\":\"42\"}", call("ls.getItem", "{\"key\":\"best\"}"));
        assertEquals("{\"code\":0,\"data\":\"7\"}", other.callFromPage("ls.getItem", "{\"key\":\"best\"}", null));
        // A missing key gives code 0 with no data field.
        assertEquals("{\"code\":0}", call("ls.getItem", "{\"key\":\"none\"}"));

        assertEquals("{\"code\":0,\"data\":2}", call("ls.getLength", ""));
        // Index 0 is "a" even though "best" was set first, so key order is not insertion order.
        assertEquals("{\"code\":0,\"data\":\"a\"}", call("ls.key", "{\"key\":0}"));
        assertEquals("{\"code\":0,\"data\":\"best\"}", call("ls.key", "{\"key\":1}"));
        // An index past the end also answers without data.
        assertEquals("{\"code\":0}", call("ls.key", "{\"key\":2}"));
        call("ls.removeItem", "{\"key\":\"a\"}");
        // After "a" is removed, the remaining key moves to index 0.
        assertEquals("{\"code\":0,\"data\":\"best\"}", call("ls.key", "{\"key\":0}"));
        call("ls.clear", "");
        assertEquals("{\"code\":0,\"data\":0}", call("ls.getLength", ""));
        assertEquals("{\"code\":0,\"data\":\"7\"}", other.callFromPage("ls.getItem", "{\"key\":\"best\"}", null));
    }
}
