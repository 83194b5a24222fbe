package com.example.littleGame;

import android.app.Activity;

import com.calsanex.wdbbmnsj.R;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// H5 小游戏（id 以 _h5yy 结尾）由本机 AndServer 提供游戏目录
public class H5ServerTest extends HostTest {
    // 启动 App、同意协议，等主游戏页加载、加载层关闭
    static Activity startApp() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof PermissionActivityLand, 8000));
        StartApp.agree(true);
        assertTrue(StartApp.runUntil(StartApp::settled, 8000));
        return main;
    }

    /**
     * Writes the page as UTF-8 at files/games/<gameid>/<page>, creating the folders first;
     * Files.write truncates an existing file by default, so a second install replaces the page.
     */
    static void install(Activity activity, String gameid, String page, String html) throws Exception {
        File file = new File(activity.getFilesDir(), "games/" + gameid + "/" + page);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    // 页面调用 runMiniGame，等游戏 Activity 打开并加载页面
    static Activity run(Activity from, String gameid) throws Exception {
        ((DWebView) from.findViewById(R.id.webview)).callFromPage("runMiniGame", "{\"gameid\":\"" + gameid + "\"}", null);
        // The wait needs a BaseActivity started for this exact gameid whose WebView has loaded
        // something; the gameid check keeps an Activity already on top from satisfying it.
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof BaseActivity
                && gameid.equals(StartApp.top().getIntent().getStringExtra("gameid")) && StartApp.url(StartApp.top()) != null, 8000));
        return StartApp.top();
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url.replace("localhost", "127.0.0.1")).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void h5GameIsServedFromItsFolder() throws Exception {
        Activity main = startApp();
        String html = "<html><body>landscape drawing</body></html>";
        install(main, "drawing_h5yy", "index.html", html);
        Activity game = run(main, "drawing_h5yy");
        // An _h5yy id is expected to open the MiniGameLandscape Activity.
        assertTrue(game instanceof MiniGameLandscape);
        String url = StartApp.url(game);
        assertTrue(url, url.matches("http://localhost:\\d+/index.html"));
        assertTrue(Integer.parseInt(url.replaceAll("\\D", "")) >= 45678);
        assertEquals(html, get(url));
    }

    @Test
    public void otherGamesLoadTheirPageFromFiles() throws Exception {
        Activity main = startApp();
        install(main, "tap_star_yy", "test.html", "<html>landscape</html>");
        Activity game = run(main, "tap_star_yy");
        assertEquals("file://" + game.getFilesDir() + "/games/tap_star_yy/test.html", StartApp.url(game));
    }
}
