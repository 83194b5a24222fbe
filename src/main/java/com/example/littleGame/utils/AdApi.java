/*
 * Bridges a web game's JavaScript to native features: reward, interstitial, notification and
 * banner ads, statistics, and queries for device, screen, network, VIP and game-catalog data. The
 * constructor stores the context and, through update, the GameUtil owned by the hosting
 * BaseActivity. Most handlers then read mGameUtil and cast mContext to BaseActivity or Activity,
 * so the object must be built with that activity. Arguments arrive as an org.json JSONObject typed
 * as Object, and a missing key surfaces as a JSONException to the bridge. Ad display and device
 * collection are posted to the UI thread, and statistics are pushed only after the user agreement
 * is confirmed.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class AdApi {

    /**
     * Every handler that casts this to BaseActivity or Activity relies on it being the hosting
     * activity.
     */
    Context mContext;
    /**
     * Set only by update; stays null when the context is not a BaseActivity, and handlers that
     * dereference it need it set.
     */
    GameUtil mGameUtil;

    /**
     * The handler argument is accepted but not kept.
     */
    public AdApi(Context context, Handler handler) {
        mContext = context;
        update();
    }

    /**
     * Calling this again re-reads the activity's current GameUtil and replaces the cached one.
     */
    public void update() {
        if(mContext instanceof BaseActivity) {
            BaseActivity ac = (BaseActivity)mContext;
            mGameUtil = ac.getGameUtil();
        }
    }

    @Deprecated
    @JavascriptInterface
    public void loadVideoAd(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void showVideoAd(Object msg, CompletionHandler<String> handler) throws JSONException {

        // When GameUtil reports a non-online version, the callback completes with "1" at once and
        // no ad is shown or counted.
        if (GameUtil.isOnlineVersion() == false) {
            handler.complete("1");
            return;
        }

        BaseActivity ac = (BaseActivity)mContext;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bridge handler is handed on to the reward ad call; on this path the method
                // itself never completes it.
                ReflectionCallUtil.showRewardVideoAd(ac, handler);
                // The play count is pushed with the game name only after the user agreement has
                // been confirmed.
                if ( PersistenceData.getInstance().isConfirmUserAgreement()) {
                    DataStatistics.onPushData(ac,"游戏激励视频播放次数",mGameUtil.getGameName());
                }
            }
        });
    }

    @Deprecated
    @JavascriptInterface
    public void loadInterstitial(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void showInterstitial(Object msg) throws JSONException {
        // Nothing happens unless GameUtil's interstitial switch is on; the ad call and its counter
        // then run on the UI thread.
        if(mGameUtil.isOpenInterstitialAd()){
            BaseActivity ac = (BaseActivity)mContext;
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReflectionCallUtil.showInterstitialAd((Activity)mContext);
                    if(PersistenceData.getInstance().isConfirmUserAgreement()){
                        DataStatistics.onPushData(ac,"游戏插屏次数",mGameUtil.getGameName());
                    }
                }
            });

        }
    }

    @Deprecated
    @JavascriptInterface
    public void showNativeAd(Object msg) throws JSONException {
    }

    @Deprecated
    @JavascriptInterface
    public void destroyNativeAd(Object msg) throws JSONException {
    }

    @Deprecated
    @JavascriptInterface
    public void showBanner(Object msg) throws JSONException {
    }

    @Deprecated
    @JavascriptInterface
    public void add_userlog(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void nativeAdHide(Object msg) throws JSONException {


    }

    @JavascriptInterface
    public void nativeAdShow(Object msg) throws JSONException {

    }

    @JavascriptInterface
    @Deprecated
    public void destroyBanner(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void showNativeNotificationAd(Object msg) throws JSONException {
        // Unlike the interstitial, this ad call runs on the calling thread instead of being posted
        // to the UI thread.
        if(mGameUtil.isOpenNativeNotificationAd()) {
            ReflectionCallUtil.showNativeNotificationAd((Activity)mContext);
        }
    }

    @JavascriptInterface
    public void setPtimatyClip(Object msg) throws JSONException {
        // Expects a JSONObject carrying a "content" string, which is handed to UUtils unchanged.
        JSONObject jsonObject = (JSONObject) msg;
        String clip = jsonObject.getString("content");
        UUtils.setPtimatyClip(mContext, clip);
    }

    @JavascriptInterface
    public String get_android_info(Object msg) throws JSONException
    {
        JSONObject jsonObject = (JSONObject) msg;
        // The flag arrives as a string and is parsed to an int below, so a non-numeric value
        // throws NumberFormatException.
        String isHasOpenId = jsonObject.getString("isHasOpenId");

        String data =null;
        // Before the agreement is confirmed only the get_android_info_temp variant is used, and
        // the flag is ignored.
        if (PersistenceData.getInstance().isConfirmUserAgreement())
        {
             data = UUtils.get_android_info(mContext,Integer.parseInt(isHasOpenId));
        }else{
            data = UUtils.get_android_info_temp(mContext);
        }

        return  data;
    }

    @JavascriptInterface
    public String getApkVersion(Object msg) throws JSONException
    {
        // Always a fixed version string, whatever package is installed.
        return "1.0.0";
    }

    @JavascriptInterface
    public String getUserId(Object msg) throws JSONException
    {
        return "";
    }

    @JavascriptInterface
    public void loadNaviteAd(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void createNaviteAd(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void updateNaviteAd(Object msg) throws JSONException {
    }

    @JavascriptInterface
    public void setNaviteAdOnLoad(Object msg,CompletionHandler<String> handler) throws JSONException {
    }

    @JavascriptInterface
    public void setNaviteAdOnError(Object msg,CompletionHandler<String> handler) throws JSONException
    {

    }

    @JavascriptInterface
    public void destoryNativeAd(Object msg) throws  JSONException {
    }

    /**
     * 采集日志
     */
    @JavascriptInterface
    public void add_userlog_erge(Object msg) throws JSONException
    {
        JSONObject jsonObject = (JSONObject) msg;
        String content = jsonObject.getString("content");
        // The event id is read only to require its presence: getString throws if "evnet_id" is
        // missing, and the value is discarded.
        jsonObject.getString("evnet_id");
        String eventLabel= jsonObject.getString("event_label");

        // All spaces are removed from the label, e.g. "level start" becomes "levelstart".
        eventLabel = eventLabel.replace(" ","");
        // content must be JSON object text; fastjson parses it to a Map, and an array or scalar
        // would fail this cast.
        Map dataMap = (Map) JSON.parse(content);

        DataStatistics.onPushData(mContext,eventLabel,dataMap);

    }

    @JavascriptInterface
    public int saveAlbum(Object msg) throws JSONException {

         String path = ((JSONObject) msg).getString("path");
         return UUtils.saveAlbum(mContext, path);
    }
    //游戏信息
    @JavascriptInterface
    public void setMinigameList(Object msg) throws JSONException {

        JSONObject jsonObject = (JSONObject) msg;
        String json = jsonObject.getString("data");
        // The "data" field is itself a JSON string, deserialized by fastjson into GameInfo before
        // it is registered and its icons fetched.
        GameInfo gameInfo = com.alibaba.fastjson.JSONObject.parseObject(json,GameInfo.class);

        DataManager.getInstance().addGameInfo(gameInfo);
        mGameUtil.downloadMiniGameIcons();

    }

    @JavascriptInterface
    public String getGameInfo(Object jsonObject) throws JSONException
    {
        // Looks up the GameInfo for the current app id and serializes it; fastjson renders a
        // missing entry as the text "null".
        return JSON.toJSONString(DataManager.getInstance().getGameInfo(mGameUtil.getAppId()));
    }


    @JavascriptInterface
    public String getGameInfoFirstGame(Object jsonObject) throws JSONException {

        // Builds a two-field object such as {"aid":"670","id":<app id>} without consulting
        // DataManager.
        HashMap map = new HashMap<>();
        map.put("aid", "670");
        map.put("id", mGameUtil.getAppId());

        return JSON.toJSONString(map);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable(){
        return UUtils.isNetworkAvailable(mContext);
    }

    @JavascriptInterface
    public boolean getIsVip(Object jsonObject){

        return mGameUtil.getIsVip();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object jsonObject){

        return mGameUtil.getIsEducationVip();
    }


    @JavascriptInterface
    public void notifyPayResult(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        boolean status = jsonObject.getBoolean("status");

        // Passes the status straight back into the page by calling its "onPayComplete" JavaScript
        // handler, with no reply callback.
        mGameUtil.getDWebView().callHandler("onPayComplete",new Object[]{status},null);
}

    @JavascriptInterface
    public void setPlatformVersion(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;

        // Only checks that "version" exists; the value is not stored.
        jsonObject.getString("version");
    }

    @JavascriptInterface
    public void downLoadApk(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;

        String url = jsonObject.getString("url");
        // Delegates to GameUtil.downLoadApk, which receives the bridge handler to report on.
        GameUtil.downLoadApk(mContext, url, handler);
    }

    @JavascriptInterface
    public void showBannerWithPosType(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        // The position comes from the "dc_yy_banner_pos" key; getInt throws if it is absent or
        // cannot be read as a number.
        int bannerPos = jsonObject.getInt("dc_yy_banner_pos");

        BaseActivity activity = (BaseActivity) mContext;
        activity.showBannerAd(bannerPos);
    }

    @JavascriptInterface
    public String getSystemInfo(Object jsonObject) throws JSONException
    {
        // Reads the default display's metrics in pixels and returns JSON such as
        // {"screenWidth":1080,"screenHeight":2340,"platform":"android"}, with key order left to
        // HashMap.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        HashMap map = new HashMap<>();
        map.put("screenWidth",metrics.widthPixels);
        map.put("screenHeight",metrics.heightPixels);
        map.put("platform","android");
        return  JSON.toJSONString(map);
    }

    @JavascriptInterface
    public void get_android_info_more(Object msg,final CompletionHandler<String> callback) throws JSONException {

        // A null callback leaves nobody to receive the result, so nothing is collected.
        if (callback == null) return;

        if(PersistenceData.getInstance().isConfirmUserAgreement()) {
            if (mContext!=null) {
                if (mContext instanceof  Activity) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Collection is asynchronous; the callback completes with the
                            // serialized DeviceInfo once onResult fires.
                            DeviceInfoCollect.getDeviceInfo(mContext, new DeviceInfoCollect.DeviceInfoCallback() {
                                @Override
                                public void onResult(DeviceInfo deviceInfo) {
                                    callback.complete(JSON.toJSONString(deviceInfo));
                                }
                            });
                        }
                    });
                }
            }
        }else
        {
            // Without agreement the page still gets a reply, built from a freshly constructed
            // DeviceInfo instead of collected data.
            callback.complete(JSON.toJSONString(new DeviceInfo()));
        }
    }

    @JavascriptInterface
    public boolean isApplicationFirstLaunch(Object obj) throws JSONException {
        return  mGameUtil.isApplicationFirstLaunch();
    }

}
