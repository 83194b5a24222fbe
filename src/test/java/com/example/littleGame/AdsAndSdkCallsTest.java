package com.example.littleGame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.calsanex.libs.ads.AdsHelper;
import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.game.MiniGamePortraitSub1;
import com.example.littleGame.model.PersistenceData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 广告（经 ReflectionCallUtil 到广告库）与登录、支付、分享的页面调用
public class AdsAndSdkCallsTest extends HostTest {
    private Activity platform;

    // 已同意协议的老用户打开平台页（广告 SDK 随页面初始化，广告位 id 用应用自己的）
    @Before
    public void openPlatform() throws Exception {
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        PersistenceData.getInstance().saveUserAgreementStaus();
        PersistenceData.getInstance().updateNewuserStatus();
        StartApp.tasks.clear();
        StartApp.start(new Intent(RuntimeEnvironment.getApplication(), StartGameActivity.class), null, -1);
        platform = StartApp.top();
        assertTrue(GameUtil.isAdSdkInited());
        ShadowLog.clear();
    }

    private void call(String method, String arg) throws Exception {
        ((DWebView) platform.findViewById(R.id.webview)).callFromPage(method, arg, null);
        StartApp.run(100);
    }

    // 异步方法：等页面回调拿到的值
    private String answer(String method, String arg) throws Exception {
        final String[] result = new String[1];
        ((DWebView) platform.findViewById(R.id.webview)).callFromPage(method, arg, (data, complete) -> result[0] = String.valueOf(data));
        StartApp.runUntil(() -> result[0] != null, 3000);
        return result[0];
    }

    // 统计中同时含有这些片段的事件数
    private static int count(String... parts) {
        int n = 0;
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("YYWLAnalytics")) {
            boolean all = true;
            for (String part : parts) {
                all &= event.msg.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    // 从平台页打开已下载的竖屏小游戏
    private Activity openMiniGame() throws Exception {
        File game = new File(platform.getFilesDir(), "games/balloon_pop_yy/test.html");
        game.getParentFile().mkdirs();
        Files.copy(new File("stubs/standin/data/files/balloon_pop_yy/test.html").toPath(), game.toPath());
        StartApp.run(2100); // JsApi 忽略页面打开 2 秒内的启动
        call("runMiniGame", "{\"gameid\":\"balloon_pop_yy\"}");
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof MiniGamePortraitSub1, 8000));
        return StartApp.top();
    }

    @Test
    public void videoAdCompletesWithTheRewardCodeOrTheErrorCode() throws Exception {
        assertEquals("1", answer("ad.showVideoAd", "{}"));
        assertEquals(1, count("action=展示", "type=视频广告"));

        AdsHelper.initAdArgs("", "", "", "", "", "", "", "", "", "");
        assertEquals("-1", answer("ad.showVideoAd", "{}"));
    }

    @Test
    public void interstitialShowsOnlyWhenTheGatesAreOpen() throws Exception {
        GameUtil gameUtil = ((BaseActivity) platform).getGameUtil();
        gameUtil.setVip(true);
        call("ad.showInterstitial", "{}");
        gameUtil.setVip(false);
        GameUtil.setIsAdSdkInited(false);
        call("ad.showInterstitial", "{}");
        StartApp.run(200);
        assertEquals(0, count("type=插屏"));

        GameUtil.setIsAdSdkInited(true);
        call("ad.showInterstitial", "{}");
        assertTrue(StartApp.runUntil(() -> count("action=展示", "type=插屏") == 1, 3000));
    }

    // 横屏的主游戏页：登录打开了横幅的开关
    @Test
    public void bannerLayoutOnTheLandscapeMainGameGetsABannerANativeBannerAndTheCloseButton() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(StartApp.runUntil(StartApp::settled, 8000));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
        ((DWebView) main.findViewById(R.id.webview)).callFromPage("ad.showBannerWithPosType", "{\"dc_yy_banner_pos\":1}", null);
        LinearLayout layout = main.findViewById(R.id.bannerLayout);
        assertTrue(StartApp.runUntil(() -> layout.getChildCount() == 3, 8000));
        assertTrue(layout.getChildAt(0) instanceof ATBannerView);
        assertTrue(layout.getChildAt(1) instanceof ATNativeBannerView);
        assertTrue(layout.getChildAt(2) instanceof ImageView);

        layout.getChildAt(2).performClick();
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    @Test
    public void nativeAdTaskPlacesASmallNativeAdThatItsCloseButtonRemoves() throws Exception {
        Activity game = openMiniGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before + 1, 3000));
        ViewGroup layer = (ViewGroup) content.getChildAt(before);
        assertTrue(layer.getChildAt(0) instanceof ATNativeAdView);

        layer.findViewById(com.calsanex.libs.ads.R.id.ads_little_close).performClick();
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before, 3000));
    }

    @Test
    public void splashOpensSplashAdActivityAndClosesIt() throws Exception {
        openMiniGame();
        assertEquals(1, count("action=展示", "type=开屏"));
        assertEquals(1, count("action=关闭", "type=开屏"));
    }

    @Test
    public void nativeNotificationSlidesInAndRemovesItself() throws Exception {
        ViewGroup content = platform.findViewById(android.R.id.content);
        int before = content.getChildCount();
        call("ad.showNativeNotificationAd", "{}");
        assertEquals(before + 1, content.getChildCount());
        assertNotNull(((ViewGroup) content.getChildAt(before)).getChildAt(0).getAnimation());
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before, 15000));
    }

    @Test
    public void adErrorsToastOnlyInDebugMode() throws Exception {
        AdsHelper.initAdArgs("", "", "", "", "", "", "", "", "", "");
        call("ad.showNativeNotificationAd", "{}");
        assertNull(ShadowToast.getTextOfLatestToast());

        AdsHelper.setToastDebug(true);
        call("ad.showNativeNotificationAd", "{}");
        AdsHelper.setToastDebug(false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("原生插屏广告"));
    }

    @Test
    public void signInPayAndShareAnswerNotSignedInUnpaidNotShared() throws Exception {
        String auth = answer("getAuth", "{\"platformId\":1}");
        assertTrue(auth, auth.contains("\"status\":\"fail\"") && auth.contains("not signed in"));
        assertTrue(answer("getAuth", "{\"platformId\":5}").contains("huawei"));
        String alipay = answer("pay", "{\"order_info\":\"{\\\"type\\\":\\\"1\\\",\\\"order_info\\\":\\\"order-7\\\"}\"}");
        assertTrue(alipay, alipay.contains("\"status\":\"fail\"") && alipay.contains("unpaid: order-7"));
        // 微信支付：没有安装微信
        assertEquals("0", answer("pay", "{\"order_info\":\"{\\\"type\\\":\\\"2\\\",\\\"order_info\\\":\\\"order-8\\\"}\"}"));
        assertEquals("false", answer("share", "{\"title\":\"t\",\"text\":\"c\",\"imgUrl\":\"i\"}"));
    }
}
