/*
 * Turns game-side requests for ads, login, payment, order checks and sharing into calls by class
 * name and method name, all handed to DataStatistics.call with an explicit Class array that
 * matches the arguments one for one. Ad requests go to the AdsHelper and BannerAdBuider class
 * names. Login, logout, payment, order checks and sharing all go to one third-party class, and a
 * platform string as the first argument picks the channel. Statistics instead go to
 * DataStatistics.onPushData, using GameUtil's current activity. No state is kept between calls.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.DataStatistics;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

/**
 *  广告、登录、支付、分享等渠道调用，通过反射转到对应的库，没有该库时只打印错误
 */
public class ReflectionCallUtil {
    /**
     * The target classes are given as strings, so they need not be on the compile classpath for
     * this class to build.
     */
    private static final String ADS_HELPER = "com.calsanex.libs.ads.AdsHelper";
    private static final String BANNER_BUIDER = "com.calsanex.libs.ads.BannerAdBuider";
    private static final String THIRD_PARTY = "standin.ThirdPartyServices";

    /**
     * This is the single path for every name-based call here. The Class array and params must
     * agree in count and order: an int argument arrives boxed in the varargs, while its slot in
     * the array says int.class.
     */
    private static void call(String className, String methodName, Class<?>[] parameterTypes, Object... params) {
        DataStatistics.call(className, methodName, parameterTypes, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广告
    ///////////////////////////////////////////////////////////////////////////

    public static void preLoadAds(Activity activity, String videoId, String interstitialId, boolean isUseToponAds) {
        // When isUseToponAds is false nothing is preloaded, and both ids are ignored.
        if (isUseToponAds) {
            call(ADS_HELPER, "preLoadAds", new Class[]{Activity.class, String.class, String.class}, activity, videoId, interstitialId);
        }
    }

    public static void showSplash(Activity activity) {
        call(ADS_HELPER, "showSplashAdActivity", new Class[]{Activity.class}, activity);
    }

    public static void showInterstitialAd(Activity activity) {
        call(ADS_HELPER, "showInterstitialAd", new Class[]{Activity.class}, activity);
    }

    public static void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        call(ADS_HELPER, "showRewardVideoAd", new Class[]{Activity.class, CompletionHandler.class}, activity, handler);
    }

    public static void showNativeNotificationAd(Activity activity) {
        call(ADS_HELPER, "showNativeNotificationAd", new Class[]{Activity.class}, activity);
    }

    public static void showBanners(Activity activity, LinearLayout bannerLayout, View.OnClickListener listener, int gravity) {
        // The gravity slot is declared as int.class, not Integer.class, even though the value
        // travels boxed.
        call(BANNER_BUIDER, "build", new Class[]{Activity.class, LinearLayout.class, View.OnClickListener.class, int.class}, activity, bannerLayout, listener, gravity);
    }

    //横幅关闭后再次展示的时间（毫秒）
    public static void setBannerAgainShowTime(int time) {
        call(BANNER_BUIDER, "setCloseResumeTime", new Class[]{int.class}, time);
    }

    public static void createNaviteAd(Activity activity, String onlyId, int top, int left) {
        call(ADS_HELPER, "createNaviteAd", new Class[]{Activity.class, String.class, int.class, int.class}, activity, onlyId, top, left);
    }

    public static void loadNaviteAd(Activity activity, String onlyId) {
        call(ADS_HELPER, "loadNaviteAd", new Class[]{Activity.class, String.class}, activity, onlyId);
    }

    public static void nativeAdShow(String onlyId) {
        call(ADS_HELPER, "nativeAdShow", new Class[]{String.class}, onlyId);
    }

    public static void setNaviteAdOnDestory(String onlyId, CompletionHandler<String> handler) {
        call(ADS_HELPER, "setNaviteAdOnDestory", new Class[]{String.class, CompletionHandler.class}, onlyId, handler);
    }

    public static void setNaviteAdOnLoad(String onlyId, CompletionHandler<String> handler) {
        call(ADS_HELPER, "setNaviteAdOnLoad", new Class[]{String.class, CompletionHandler.class}, onlyId, handler);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 统计
    ///////////////////////////////////////////////////////////////////////////

    public static void onGDTActionEvent(String action) {
        // The action string is pushed under the "GDT行为" key, together with whatever activity
        // GameUtil reports as current at that moment.
        DataStatistics.onPushData(GameUtil.getCurrentActivity(), "GDT行为", action);
    }

    public static void onEventPurchase(String event, String productName, String productId, int count, String currency, Boolean status, int price) {
        // Several keys differ from the parameter names: event is stored as "type" and currency as
        // "channel". For example, a call with ("buy", "Gem", "g1", 2, "CNY", true, 600) gives
        // type=buy, name=Gem, id=g1, count=2, channel=CNY, status=true, price=600. A null status
        // is stored as null.
        Map<String, Object> data = new HashMap<>();
        data.put("type", event);
        data.put("name", productName);
        data.put("id", productId);
        data.put("count", count);
        data.put("channel", currency);
        data.put("status", status);
        data.put("price", price);
        DataStatistics.onPushData(GameUtil.getCurrentActivity(), "支付", data);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 登录
    ///////////////////////////////////////////////////////////////////////////

    private static void login(String platform, CompletionHandler<String> handler) {
        // Every login entry point below ends here with only a platform string and the handler. The
        // Activity arguments of the callers are not passed on.
        call(THIRD_PARTY, "login", new Class[]{String.class, CompletionHandler.class}, platform, handler);
    }

    public static void miLogin(Activity activity, CompletionHandler<String> handler) {
        login("xiaomi", handler);
    }

    public static void huaweiLogin(CompletionHandler<String> handler) {
        login("huawei", handler);
    }

    public static void huaweiAutoLogin(CompletionHandler<String> handler) {
        // This sends exactly the same call as huaweiLogin, so the receiving side gets no sign of
        // whether the login was automatic.
        login("huawei", handler);
    }

    public static void oneClickLogin(Activity activity, CompletionHandler<String> handler) {
        login("oneClick", handler);
    }

    public static void getThirdAuth(Activity activity, int type, CompletionHandler<String> handler) {
        // The platform name is built from the type, so type 2 becomes "third2".
        login("third" + type, handler);
    }

    public static void huaweiLogout(CompletionHandler<String> handler) {
        call(THIRD_PARTY, "logout", new Class[]{String.class, CompletionHandler.class}, "huawei", handler);
    }

    public static void logout(Activity activity) {
        // Passes "all" with a null handler, so no result comes back. The Class array still names
        // CompletionHandler, which keeps the same shape as huaweiLogout's call.
        call(THIRD_PARTY, "logout", new Class[]{String.class, CompletionHandler.class}, "all", null);
    }

    public static void oppoGameExit(Activity activity) {
        // Unlike logout, gameExit is called with a single String parameter and no handler.
        call(THIRD_PARTY, "gameExit", new Class[]{String.class}, "oppo");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 支付
    ///////////////////////////////////////////////////////////////////////////

    private static void pay(String platform, String order, CompletionHandler<String> handler) {
        // Every payment channel shares this three-argument shape: platform, order text and
        // handler.
        call(THIRD_PARTY, "pay", new Class[]{String.class, String.class, CompletionHandler.class}, platform, order, handler);
    }

    public static void xiaomiPay(Activity activity, String orderInfo, CompletionHandler<String> handler) {
        pay("xiaomi", orderInfo, handler);
    }

    public static void huaweiPay(String cpOrder, String openid, CompletionHandler<String> handler) {
        // Only cpOrder is sent as the order; openid is not part of the call.
        pay("huawei", cpOrder, handler);
    }

    public static void alipay(Activity activity, String orderInfo, CompletionHandler<String> handler) {
        pay("alipay", orderInfo, handler);
    }

    //小程序支付，结果不经过回调
    public static void wechatPay(Activity activity, String appId, String userName, String orderInfo) {
        // Only orderInfo reaches the call; appId and userName go no further than this method.
        pay("wechat", orderInfo, null);
    }

    //微信原生支付，结果回给 GameUtil 保存的回调
    public static void wechatAppPay(Activity activity, String orderInfo) {
        // The handler is read from GameUtil when this method runs, so the result goes to whatever
        // handler is stored there at that moment.
        pay("wechatApp", orderInfo, GameUtil.getWechatAppPayHandle());
    }

    public static void checkMissOrders(CompletionHandler<String> handler) {
        // A null order id is what sets this call apart from retCheckPaySign, which sends a
        // specific id to the same checkOrders method.
        call(THIRD_PARTY, "checkOrders", new Class[]{String.class, CompletionHandler.class}, null, handler);
    }

    public static void retCheckPaySign(String orderId, CompletionHandler<String> handler) {
        call(THIRD_PARTY, "checkOrders", new Class[]{String.class, CompletionHandler.class}, orderId, handler);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分享
    ///////////////////////////////////////////////////////////////////////////

    public static void openShareBoard(Activity activity, String title, String content, String icon, CompletionHandler<Boolean> handler) {
        // The order of title, content and icon here must match the three String slots in the Class
        // array.
        call(THIRD_PARTY, "share", new Class[]{String.class, String.class, String.class, CompletionHandler.class}, title, content, icon, handler);
    }
}
