/*
 * Robolectric tests of the ad, sign-in, payment and share calls that the page makes. Before each
 * test, a returning user who has agreed to the terms opens StartGameActivity through StartApp. Ad
 * events are counted from YYWLAnalytics log lines. Calls go into the DWebView through
 * callFromPage: call runs the loop for 100 ms and ignores the answer, while answer waits up to 3
 * seconds for the page callback. Tests change VIP, SDK init and the ad ids through GameUtil and
 * AdsHelper.
 */
package com.example.littleGame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.calsanex.libs.ads.AdsHelper;
import com.calsanex.libs.ads.InterstitialAd;
import com.calsanex.libs.ads.MiniGameSplashAdActivity;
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

import wendu.dsbridge.CompletionHandler;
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
        // Clearing the task list first makes top() return the platform page started here, not an
        // activity left over from an earlier test.
        StartApp.tasks.clear();
        StartApp.start(new Intent(RuntimeEnvironment.getApplication(), StartGameActivity.class), null, -1);
        platform = StartApp.top();
        assertTrue(GameUtil.isAdSdkInited());
        // The log is cleared after setup, so count only sees events from the test body.
        ShadowLog.clear();
    }

    private void call(String method, String arg) throws Exception {
        ((DWebView) platform.findViewById(R.id.webview)).callFromPage(method, arg, null);
        StartApp.run(100);
    }

    // 异步方法：等页面回调拿到的值
    private String answer(String method, String arg) throws Exception {
        // The one-element array lets the lambda store the answer. null means no answer yet, which
        // runUntil polls for.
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
                // An event counts only when every given fragment appears in its message. With no
                // fragments, every event counts.
                all &= event.msg.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    // 记下回调是否已完成
    private static CompletionHandler<String> done(final boolean[] called) {
        // Both complete overloads set the flag, so a completion with or without a value marks the
        // call done.
        return new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                called[0] = true;
            }

            @Override
            public void complete() {
                called[0] = true;
            }

            @Override
            public void setProgressData(String value) {
            }
        };
    }

    // 从平台页打开已下载的竖屏小游戏
    private Activity openMiniGame() throws Exception {
        File game = new File(platform.getFilesDir(), "games/balloon_pop_yy/test.html");
        game.getParentFile().mkdirs();
        // The page is copied from the test data into the games folder, so the game looks already
        // downloaded.
        Files.copy(new File("stubs/standin/data/files/balloon_pop_yy/test.html").toPath(), game.toPath());
        StartApp.run(2100); // JsApi 忽略页面打开 2 秒内的启动
        call("runMiniGame", "{\"gameid\":\"balloon_pop_yy\"}");
        assertTrue(StartApp.runUntil(() -> StartApp.top() instanceof MiniGamePortraitSub1, 8000));
        return StartApp.top();
    }

    @Test
    public void videoAdCompletesWithTheRewardCodeOrTheErrorCode() throws Exception {
        // A rewarded video answers "1" and logs one show event. Once initAdArgs has cleared every
        // ad id, the same call answers "-1".
        assertEquals("1", answer("ad.showVideoAd", "{}"));
        assertEquals(1, count("action=展示", "type=视频广告"));

        AdsHelper.initAdArgs("", "", "", "", "", "", "", "", "", "");
        assertEquals("-1", answer("ad.showVideoAd", "{}"));
    }

    @Test
    public void interstitialShowsOnlyWhenTheGatesAreOpen() throws Exception {
        // With VIP on, and then with the SDK marked uninitialized, neither call may log any
        // interstitial event. A show event appears only once both gates are open.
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

    // 只预加载的插屏不展示；没有打开的页面时预加载不出错
    @Test
    public void preloadedInterstitialShowsOnlyWhenAskedFor() throws Exception {
        // Loading without showing logs no interstitial event. showInterstitialAd then shows the
        // preloaded ad.
        InterstitialAd.loadInterstitialNotShow("b612f471eb3a3f");
        StartApp.run(300);
        assertEquals(0, count("type=插屏"));
        AdsHelper.showInterstitialAd(platform);
        assertTrue(StartApp.runUntil(() -> count("action=展示", "type=插屏") == 1, 3000));

        platform.finish();
        StartApp.run(100);
        // This load runs after the page has finished, and the test passes as long as it does not
        // throw.
        InterstitialAd.loadInterstitialNotShow("b612f471eb3a3f");
    }

    // 横屏的主游戏页：登录打开了横幅的开关
    @Test
    public void bannerLayoutOnTheLandscapeMainGameGetsABannerANativeBannerAndTheCloseButton() throws Exception {
        Activity main = StartApp.launch();
        assertTrue(StartApp.runUntil(StartApp::settled, 8000));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
        ((DWebView) main.findViewById(R.id.webview)).callFromPage("ad.showBannerWithPosType", "{\"dc_yy_banner_pos\":1}", null);
        LinearLayout layout = main.findViewById(R.id.bannerLayout);
        // Position type 1 must add a banner, a native banner and a close image, in that order.
        // Clicking the close image hides the whole layout as INVISIBLE, not GONE.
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
        // Advancing the main looper by 31 seconds lets the delayed native ad task run. It adds one
        // layer to the content view, holding an ATNativeAdView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before + 1, 3000));
        ViewGroup layer = (ViewGroup) content.getChildAt(before);
        assertTrue(layer.getChildAt(0) instanceof ATNativeAdView);

        layer.findViewById(com.calsanex.libs.ads.R.id.ads_little_close).performClick();
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before, 3000));
    }

    // 小原生广告：加载前改位置，加载后按新位置放；每 30 秒刷新时替换旧广告
    @Test
    public void smallNativeAdMovedBeforeLoadAndRefreshedInPlace() throws Exception {
        // The position is updated before loading, and the ad is placed at the updated values: the
        // first number becomes topMargin (20) and the second leftMargin (30).
        AdsHelper.createNaviteAd(platform, "n1", 10, 10);
        AdsHelper.updateNaviteAd("n1", 20, 30);
        AdsHelper.loadNaviteAd(platform, "n1");
        AdsHelper.setNaviteAdOnLoad("n1", done(new boolean[1]));
        ViewGroup content = platform.findViewById(android.R.id.content);
        // The last child of the content view is taken as the layer made for "n1".
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(StartApp.runUntil(() -> layer.getChildCount() == 1, 3000));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layer.getChildAt(0).getLayoutParams();
        assertEquals(20, lp.topMargin);
        assertEquals(30, lp.leftMargin);

        View first = layer.getChildAt(0);
        // Waits up to 33 seconds for another view to become the last child, which marks the
        // refresh. A child count of 1 afterwards shows that the old ad was replaced, not stacked.
        assertTrue(StartApp.runUntil(() -> layer.getChildAt(layer.getChildCount() - 1) != first, 33000));
        StartApp.run(200);
        assertEquals(1, layer.getChildCount());
    }

    // 原生开屏：没加载好时回报错误，页面已结束时不再展示，也照样回调
    @Test
    public void nativeSplashAnswersAndLeavesAFinishedPageAlone() throws Exception {
        ViewGroup content = platform.findViewById(android.R.id.content);
        int before = content.getChildCount();
        boolean[] first = new boolean[1];
        // With no splash loaded, the callback runs before showNativeSplashAd returns, so the flag
        // is already set. After finish, nothing is added to the content view, but the callback
        // still runs.
        AdsHelper.showNativeSplashAd(platform, done(first));
        assertTrue(first[0]);
        platform.finish();
        StartApp.run(300);
        assertEquals(before, content.getChildCount());

        boolean[] second = new boolean[1];
        AdsHelper.showNativeSplashAd(platform, done(second));
        assertTrue(second[0]);
    }

    // 小游戏开屏页：竖屏时加载并展示开屏，展示完关闭；其他方向直接关闭
    @Test
    public void miniGameSplashShowsInPortraitAndClosesOtherwise() throws Exception {
        Intent intent = new Intent(platform, MiniGameSplashAdActivity.class);
        // An orientation extra of 1 means portrait: the splash fills the container and the
        // activity destroys itself after showing it. An extra of 0 finishes the activity at once.
        StartApp.start(intent.putExtra("orientation", 1), platform, -1);
        Activity splash = StartApp.top();
        ViewGroup container = splash.findViewById(com.calsanex.libs.ads.R.id.splash_ad_container);
        assertTrue(StartApp.runUntil(() -> container.getChildCount() == 1, 3000));
        assertTrue(StartApp.runUntil(splash::isDestroyed, 8000));

        StartApp.start(intent.putExtra("orientation", 0), platform, -1);
        assertTrue(StartApp.top().isFinishing());
    }

    @Test
    public void splashOpensSplashAdActivityAndClosesIt() throws Exception {
        // Opening a mini game shows the splash ad once and closes it once, as seen in the
        // analytics log.
        openMiniGame();
        assertEquals(1, count("action=展示", "type=开屏"));
        assertEquals(1, count("action=关闭", "type=开屏"));
    }

    @Test
    public void nativeNotificationSlidesInAndRemovesItself() throws Exception {
        ViewGroup content = platform.findViewById(android.R.id.content);
        int before = content.getChildCount();
        call("ad.showNativeNotificationAd", "{}");
        // The notification view is added at once with an animation on its child, and it removes
        // itself within 15 seconds.
        assertEquals(before + 1, content.getChildCount());
        assertNotNull(((ViewGroup) content.getChildAt(before)).getChildAt(0).getAnimation());
        assertTrue(StartApp.runUntil(() -> content.getChildCount() == before, 15000));
    }

    @Test
    public void adErrorsToastOnlyInDebugMode() throws Exception {
        // With the ad ids cleared, the notification call fails. A toast starting with 原生插屏广告
        // appears only while setToastDebug(true) is on.
        AdsHelper.initAdArgs("", "", "", "", "", "", "", "", "", "");
        call("ad.showNativeNotificationAd", "{}");
        assertNull(ShadowToast.getTextOfLatestToast());

        AdsHelper.setToastDebug(true);
        call("ad.showNativeNotificationAd", "{}");
        // Debug mode is switched off before the assertion, so a failed assertion does not leave it
        // on.
        AdsHelper.setToastDebug(false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("原生插屏广告"));
    }

    @Test
    public void signInPayAndShareAnswerNotSignedInUnpaidNotShared() throws Exception {
        // Platform id 1 answers a fail status with "not signed in", and platform 5 mentions
        // huawei. Pay type "1" fails as unpaid and echoes the order id, and share answers "false".
        String auth = answer("getAuth", "{\"platformId\":1}");
        assertTrue(auth, auth.contains("\"status\":\"fail\"") && auth.contains("not signed in"));
        assertTrue(answer("getAuth", "{\"platformId\":5}").contains("huawei"));
        // The order_info is JSON nested inside a JSON string, hence the escaped quotes. Its type
        // picks the payment channel, and the inner order_info is echoed back.
        String alipay = answer("pay", "{\"order_info\":\"{\\\"type\\\":\\\"1\\\",\\\"order_info\\\":\\\"order-7\\\"}\"}");
        assertTrue(alipay, alipay.contains("\"status\":\"fail\"") && alipay.contains("unpaid: order-7"));
        // 微信支付：没有安装微信
        assertEquals("0", answer("pay", "{\"order_info\":\"{\\\"type\\\":\\\"2\\\",\\\"order_info\\\":\\\"order-8\\\"}\"}"));
        assertEquals("false", answer("share", "{\"title\":\"t\",\"text\":\"c\",\"imgUrl\":\"i\"}"));
    }
}
