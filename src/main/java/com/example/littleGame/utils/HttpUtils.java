/*
 * Posts JSON text to the API host and builds the app's login, catalog and activity-log payloads.
 * post runs each request on a new thread through OkHttpUtils, reading the body as a string and
 * passing it to an optional HttpResponseCall. onResume and onPause share sendTime, so each reports
 * the seconds since the previous call of either; onPause also adds that span to CountGameTime
 * under the current app id. androidLogin answers from DataManager's cached login when present, and
 * allYYGamedata flattens the game catalog into the navigation list kept in PersistenceData and
 * DataManager.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private final static String TAG = "HttpUtils";
    /**
     * Milliseconds of the last resume or pause report; 0 means none has happened yet in this
     * process.
     */
    private static long sendTime = 0;

    public static void post(String api, String data, final HttpResponseCall callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host comes from the "api.host" system property, falling back to a
                    // built-in default, and api is appended verbatim as path and query.
                    OkHttpUtils
                            .postString()
                            .url(System.getProperty("api.host", "https://api-host.example") + api)
                            .content(data)
                            .build()
                            .execute(new Callback() {

                                @Override
                                public Object parseNetworkResponse(Response response) throws Exception {
                                    // The raw body text becomes the response object handed to
                                    // onResponse.
                                    return response.body().string();
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Log.e(TAG, "onError: ", e);
                                    // callback may be null; errors are then only logged.
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }

                                @Override
                                public void onResponse(Object response) {
                                    Log.d(TAG, "sendCollectInfo onResponse: " + response.toString());
                                    if (callback != null) {
                                        callback.onResponse(response);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Exceptions raised while building or sending are only logged and never reach
                    // callback.
                    Log.e(TAG, "post: api:" + api, e);

                }
            }
        }).start();
    }

    public static void sendCollectInfo(String gameName) {
        HashMap map = new HashMap();

        map.put("app_id", "670");
        map.put("version", "1.0.0");
        map.put("userid", UUtils._openid);
        map.put("type", 5);
        map.put("yy_game_name", gameName);

        // No callback is supplied, so the result is not observed.
        HttpUtils.post("/erge_api.php?act=add_log", JSON.toJSONString(map), null);
    }

    /**
     * The first call starts the clock and returns 0; each later call returns whole seconds since
     * the previous one and resets the mark, e.g. 90,700 ms later gives 90.
     */
    private static int getStayorleaveSecond() {
        int seconds = 0;
        if (sendTime == 0) {
            sendTime = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            seconds = (int) ((currentTime - sendTime) / 1000);

            sendTime = currentTime;
        }
        return seconds;
    }

    /**
     * Device-level payload with app_type 1; it carries no game identity.
     */
    private static String getOnShowHideData(String content, int stayorleaveSecond) {
        HashMap map = new HashMap();
        map.put("app_type", 1);
        map.put("userid", UUtils._openid);
        map.put("content", content);
        map.put("stayorleave_second", stayorleaveSecond);
        map.put("device_token", DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(map);
    }

    private static String getOnShowHideGameData(String content, GameUtil gameUtil, int stayorleaveSecond) {
        // A GameInfo must already be registered for the app id, for example through
        // AdApi.setMinigameList, because getAid is called on the result directly.
        GameInfo gameinfo = DataManager.getInstance().getGameInfo(gameUtil.getAppId());

        HashMap map = new HashMap();
        // app_type 3 marks game-level entries, identified by app id, install time and the game's
        // own version.
        map.put("app_type", 3);
        map.put("gameName", gameUtil.getAppId());
        map.put("userid", UUtils._openid);
        map.put("content", content);
        map.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(gameUtil.getAppId()));
        map.put("stayorleave_second", stayorleaveSecond);
        map.put("aaid", gameinfo.getAid());
        map.put("android_version", "1.0.0");
        map.put("version", gameUtil.getGameVersion(gameUtil.getAppId()));

        return JSON.toJSONString(map);
    }

    public static void onResume(GameUtil gameUtil) {
        if (gameUtil == null) {
            return;
        }

        // Computed once so every post below shares the same span.
        int stayorleaveSecond = getStayorleaveSecond();

        // Each of these checks posts its own onshow entry; they are not exclusive of each other.
        if (gameUtil.isH5Game()) {
            String data = getOnShowHideGameData("onshow", gameUtil, stayorleaveSecond);
            HttpUtils.post("/api.php?act=add_userkey_log", data, null);
        }
        if(gameUtil.isGame()) {
            String data = getOnShowHideGameData("onshow", gameUtil, stayorleaveSecond);
            HttpUtils.post("/api.php?act=add_userkey_log", data, null);
        }
    }

    public static void onPause(GameUtil gameUtil) {
        if (gameUtil == null) {
            return;
        }
        int stayorleaveSecond = getStayorleaveSecond();
        // This device-level payload is built so its stayorleave_second can be read back below;
        // data is reassigned before any post.
        String data = getOnShowHideData("onhide", stayorleaveSecond);

        // 记录游戏时长（秒）
        try {
            JSONObject js = new JSONObject(data);
            long seconds = js.optLong("stayorleave_second");
            String miniName = gameUtil.getAppId();
            // Time is credited under the app id for every game type, before either post.
            CountGameTime.getInstance().AddGameTime(miniName, seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (gameUtil.isH5Game()) {
            data = getOnShowHideGameData("onhide", gameUtil, stayorleaveSecond);
            HttpUtils.post("/api.php?act=add_userkey_log", data, null);
        }

        if(gameUtil.isGame()) {
            data = getOnShowHideGameData("onhide", gameUtil, stayorleaveSecond);
            HttpUtils.post("/api.php?act=add_userkey_log", data, null);
        }
    }

    public static void androidLogin(final HttpResponseCall call) {

        // A cached login answers synchronously, without a network call.
        if (DataManager.getInstance().isAndroidLogin()) {
            if (call != null) {
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
            }
        } else {
            // 请求数据
            String data = UUtils.get_android_info(PersistenceData.getInstance().getContext());
            // Plain text edits on the JSON: every "openid" becomes "userid" and every "}" gains a
            // version field, so {"openid":"abc"} becomes {"userid":"abc","version":"1.0.0"}; this
            // assumes one flat object with a single closing brace.
            data = data.replace("openid", "userid");
            data = data.replace("}", String.format(",\"%s\":\"%s\"}", "version", "1.0.0"));

            Log.d(TAG, "androidLogin: " + data);
            HttpUtils.post("/api.php?act=yykj_login_android", data, new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    // The response is cached in DataManager before it is forwarded to the caller.
                    DataManager.getInstance().setLoginData(response);
                    if (call != null) {
                        call.onResponse(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (call != null) {
                        call.onError(e);
                    }
                }
            });
        }
    }

    public static void allYYGamedata(final HttpResponseCall callback) {

        // The request body is fixed text, independent of this app's own ids.
        String postdata = "{\"type\":1,\"app_id\":\"485\",\"version\":\"1.1.14\"}";
        HttpUtils.post("/erge_api.php?act=get_all_yy_games", postdata, new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                try {
                    List<Map<String, String>> list = new ArrayList<>();
                    JSONObject res = new JSONObject(response.toString());
                    // Only errcode 0 is success; any other code is reported through onError as
                    // "errcode: N".
                    int errcode = res.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject cats = data.getJSONObject("categorys");
                        Log.d("onResponse", "onResponse: " + cats);
                        // Each category key holds an object whose "list" array is flattened; every
                        // entry becomes a string map of id from game_name, name from real_name,
                        // imgurl from pic_url, downUrl from down_url, version, and type set to the
                        // category key.
                        Iterator<String> keys = cats.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject types = cats.getJSONObject(key);
                            JSONArray typelist = types.getJSONArray("list");
                            for (int j = 0; j < typelist.length(); j++) {
                                JSONObject node = typelist.getJSONObject(j);
                                Map<String, String> map = new HashMap<>();
                                map.put("id", node.getString("game_name"));
                                map.put("name", node.getString("real_name"));
                                map.put("imgurl", node.getString("pic_url"));
                                map.put("downUrl", node.getString("down_url"));
                                map.put("version", node.getString("version"));
                                map.put("type", key);
                                list.add(map);
                            }
                        }

                        // The list is saved both persistently as JSON and in memory before the
                        // caller is told.
                        PersistenceData.getInstance().setNavigateList(JSON.toJSONString(list));
                        DataManager.getInstance().setNavigateList(list);

                        // The caller receives the raw response, not the flattened list.
                        callback.onResponse(response);

                    } else {
                        callback.onError(new Exception("errcode: " + errcode));
                    }
                } catch (Exception e) {
                    // Any missing field or non-object node lands here and is reported as an error;
                    // unlike post, this method needs a non-null callback.
                    Log.e(TAG + ".allYYGamedata", "ERROR : ", e);
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    public static void checkOppoGameToken(String gname, String token) {

    }
}
