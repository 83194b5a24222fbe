/*
 * Process-wide singleton that keeps the game list, the navigate list of string maps, the push
 * token, the parsed login JSON and native ad offsets. Each navigate entry is also turned into a
 * GameInfo and merged into the game list by id, so lookups by id or download URL mostly go through
 * the game list, with the navigate maps as a fallback. Ad switches resolve in order: live login
 * data, then the dynamic config cached in PersistenceData, then the built-in defaults. Native ad
 * offsets arrive as JSON through a bridge completion handler and are merged into a map read by key
 * suffix.
 */
package com.example.littleGame.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class DataManager
{
    /**
     * Keys for ad and feature switches; each one has a built-in default in DYNAMIC_CONFIG, which
     * is what the int lookups fall back to.
     */
    public static final String DC_BANNER    = "dc_banner";
    public static final String DC_SPLASH    = "dc_splash";
    public static final String DC_IN        = "dc_in";
    public static final String DC_NATIVE    = "dc_native";
    public static final String DC_GAMECENTER    = "dc_a_gamecenter";
    public static final String DC_PB    = "dc_pb_store_and_juzhen";
    public static final String DC_BANNERTIME = "dc_bannertime";
    public static final String AD_TIME_OVER_5MIN = "ad_time_over_5min";
    public static final String AD_TIME_LOW_3MIN = "ad_time_low_3min";
    private static DataManager instance;
    private Map<String,Object> DYNAMIC_CONFIG = new HashMap(){{
        put(DC_BANNER,2);
        put(DC_SPLASH,1);
        put(DC_IN,0);
        put(DC_NATIVE,0);
        put(DC_BANNERTIME,20);
        put(DC_GAMECENTER,0);
        put(DC_PB,0);
        put(AD_TIME_OVER_5MIN,1);
        put(AD_TIME_LOW_3MIN,1);
    }};
    private List<GameInfo>               gameList     = new ArrayList<GameInfo>();
    private List<Map<String, String>>               navigateList     = new ArrayList<>();
    private String mPushToken = "";
    private boolean isGetedPushtoken = false;
    private JSONObject mAndroidLoginData;
    private Map<String, Integer> nativeConfig = new HashMap<>();

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized DataManager getInstance()
    {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Stores the given list itself, so later addGameInfo calls add to the caller's list.
     */
    public synchronized void setGameList(List<GameInfo> games)
    {
        gameList = games;
    }

    /**
     * Merges by id: an entry with the same non-null id is updated in place through setGameInfo,
     * otherwise the game is appended; a null game is ignored.
     */
    public synchronized void addGameInfo(GameInfo game)
    {
        if(game != null)
        {
            boolean isExist = false;
            for (GameInfo gameInfo : gameList)
                if (gameInfo.getId() != null && gameInfo.getId().equals(game.getId()))
                {
                    isExist = true;
                    gameInfo.setGameInfo(game);
                    break;
                }
            if (!isExist)
                gameList.add(game);
        }
    }
    /**
     * Builds a GameInfo from the map's id, name, imgurl, downUrl and version keys, then merges it
     * through the synchronized overload.
     */
    public void addGameInfo(Map<String, String> navigate){
        addGameInfo(new GameInfo(navigate.get("id"),navigate.get("name"),navigate.get("imgurl"),navigate.get("downUrl"),navigate.get("version")));
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GameInfo> getGameList()
    {
        return gameList;
    }

    public synchronized void savePushToken(String token)
    {
        mPushToken = token;
    }

    public synchronized String getPushToken()
    {
        return mPushToken;
    }

    //推送token只返回一次，之后返回空串
    public String getPushTokenOnce(){
        if(isGetedPushtoken)
            return "";
        else
        {
            isGetedPushtoken = true;
            return mPushToken;
        }
    }

    public String getGameName(String id)
    {
        GameInfo info = getGameInfo(id);
        if (info != null)
            return info.getName();
        else {
            return getGameNameWithNavgate(id);
        }
    }

    public String getGameUrl(String id)
    {
        GameInfo info = getGameInfo(id);
        if (info != null)
            return info.getDownUrl();
        else {
            return getGameDowlUrlWithNavgate(id);
        }
    }
    public String getVersion(String id){
        GameInfo info = getGameInfo(id);
        if (info != null)
            return info.getVersion();
        else {
            return getGameVersionWithNavgate(id);
        }
    }

    //根据appid查找游戏信息，找不到时返回默认游戏信息
    public GameInfo getGameInfo(String id){
        for (GameInfo info : gameList)
            if (info.getId() != null && info.getId().equals(id))
                return info;
        GameInfo defaultInfo = new GameInfo();
        defaultInfo.setAid("sandbox_world_yy");
        return defaultInfo;
    }

    //根据下载地址查找appid
    public String getAppId(String downloadUrl){
        for (GameInfo info : gameList)
            if (info.getDownUrl() != null && info.getDownUrl().equals(downloadUrl))
                return info.getId();
        return null;
    }

    /**
     * First navigate map whose "id" equals the given id, or null.
     */
    private Map<String,String> getNavigate(String id){
        for (Map<String,String> item : navigateList){
            if(item.get("id") != null && item.get("id").equals(id)){
                return item;
            }
        }
        return null;
    }

    public String getGameNameWithNavgate(String id){
        Map<String,String> navigate = getNavigate(id);
        if(navigate!=null){
            return navigate.get("name");
        }else{
            return null;
        }
    }

    public String getGameDowlUrlWithNavgate(String id){
        Map<String,String> navigate = getNavigate(id);
        if(navigate!=null){
            return navigate.get("downUrl");
        }
        return null;
    }
    public String getGameVersionWithNavgate(String id){
        Map<String,String> navigate = getNavigate(id);
        if(navigate!=null){
            return navigate.get("version");
        }
        return null;
    }

    public String getNavigateType(String id){
        Map<String,String> navigate = getNavigate(id);
        if(navigate!=null){
            return navigate.get("type");
        }
        return null;
    }

    /**
     * Replaces the list and merges every entry into the game list, so the id lookups can find
     * them.
     */
    public void setNavigateList(List<Map<String, String>> list){
        navigateList = list;
        for(Map<String, String> item : list){
            addGameInfo(item);
        }
    }

    /**
     * Lazy load: an empty in-memory list is rebuilt from the persisted JSON array string, and each
     * element is also merged into the game list. navigateList is swapped only after every element
     * parses, so an exception leaves it as it was, and the exception is dropped.
     */
    public List<Map<String, String>> _getNavigateList(){
        if(navigateList.size()>0){
            return navigateList;
        }else{
            try{
                List<Map<String, String>> temp = new ArrayList<>();
                JSONArray datas = new JSONArray(PersistenceData.getInstance().getNavigateList());
                for (int i=0;i<datas.length();i++){
                    Map<String,String> data = (Map) JSON.parse(datas.get(i).toString());
                    temp.add(data);
                    addGameInfo(data);
                }
                navigateList = temp;
            }catch (Exception e){

            }
        }
        return  navigateList;
    }

    /**
     * Picks up to two random entries sharing the reference game's type, then fills up to num from
     * the rest. Example: num 4, with 3 same-type and 5 other candidates, gives 2 same-type plus 2
     * others. When the whole list is shorter than num, it is returned unfiltered.
     */
    public List<Map<String, String>> getRandomNavigateList(int num,String id){
        _getNavigateList();
        if(navigateList.size()<num)
            return navigateList;

        //未指定id时使用默认id
        if(TextUtils.isEmpty(id)){
            // An empty id is replaced by a fixed default id before the type lookup.
            id = "airport_yy";
        }
        String type = getNavigateType(id);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        List<Map<String, String>> others = new ArrayList<Map<String, String>>();
        List<Map<String, String>> randomlist = new ArrayList<Map<String, String>>();

        for (Map<String, String> temp :navigateList){
            //剔除没有类型或与当前appid相同的应用
            if(temp.containsKey("type") && !TextUtils.isEmpty(temp.get("id")) && !temp.get("id").equals(id)){
                // If the reference id is not in the navigate list, type is null, so no entry
                // matches and every candidate goes to others.
                if(temp.containsKey("type") && !TextUtils.isEmpty(temp.get("type")) && temp.get("type").equals(type)){
                    list.add(temp);
                }else{
                    others.add(temp);
                }
            }
        }
        //从相同分区中随机取2个
        while (randomlist.size()<2 && list.size()!=0){
            // Index is in [0, size); removing the chosen entry keeps picks from repeating.
            int index =(int) Math.floor(Math.random()*list.size());
            randomlist.add(list.remove(index));
        }
        //从其他分区中取剩余个数的游戏
        while (randomlist.size()<num && others.size()!=0){
            int index =(int) Math.floor(Math.random()*others.size());
            randomlist.add(others.remove(index));
        }

        return randomlist;
    }

    private boolean isHasGameInfoWithUrl(String url){
        for (GameInfo info : gameList){
            if(info.getDownUrl() != null && info.getDownUrl().equals(url)){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps, in order, only the URLs that equal the download URL of some known game.
     */
    public List<String> leanQuietDownloadOkList(List<String> apkList){
        List<String> temp = new ArrayList<>();
        for (String item : apkList) {
            if(isHasGameInfoWithUrl(item)){
                temp.add(item);
            }
        }
        return temp;
    }

    private void cacheDynamicConfig() {
        try {
            // A missing "data" object throws here, before the has check below, so nothing is
            // cached; when present, is_show sets the online flag and defaults to its current
            // value.
            GameUtil.setOnlineVersion(mAndroidLoginData.getJSONObject("data").optBoolean("is_show", GameUtil.isOnlineVersion()));
            if (mAndroidLoginData.has("data")) {
                JSONObject data = mAndroidLoginData.getJSONObject("data");
                if (data.has("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    JSONObject dynamicCfg = cfg.getJSONObject("dynamic_cfg");
                    PersistenceData.getInstance().cacheDynamicConfig(dynamicCfg);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void setLoginData(Object o) {
        try {
            // The field is assigned only if parsing succeeds, so a bad payload keeps the earlier
            // login data.
            mAndroidLoginData = new JSONObject(o.toString());
            cacheDynamicConfig();
       } catch (Exception e) {
            Log.d("DataManager", "setLoginData: ", e);
        }
    }

    public Object getAndroidLoginData() {
        return mAndroidLoginData;
    }

    public boolean isAndroidLogin() {
        return mAndroidLoginData != null;
    }

    /**
     * Before login, the persisted dynamic config wins over the built-in default; after login the
     * live data.cfg.dynamic_cfg is read instead.
     */
    public int getServerAdConfigCache(String adKey) {
        if (!isAndroidLogin()) {
            Map<String,Object> dc = PersistenceData.getInstance().getDynamicConfig();
            if(dc!=null && dc.containsKey(adKey)){
                return (int) dc.get(adKey);
            }else{
                return (int) DYNAMIC_CONFIG.get(adKey);
            }
        } else {
            return getServerAdConfig(adKey);
        }
    }

    public int getServerAdConfig(String adKey) {
        try {
            // Any missing level or a non-int value in data.cfg.dynamic_cfg falls through to the
            // built-in default.
            if (mAndroidLoginData == null) {
                return (int) DYNAMIC_CONFIG.get(adKey);
            }
            if (mAndroidLoginData.has("data")) {
                JSONObject data = mAndroidLoginData.getJSONObject("data");
                if (data.has("cfg")) {
                    JSONObject cfg = data.getJSONObject("cfg");
                    JSONObject dynamicCfg = cfg.getJSONObject("dynamic_cfg");
                    if (dynamicCfg.has(adKey)) {
                        return  dynamicCfg.getInt(adKey);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DataManager", "getServerAdConfig: ", e);
        }
        return (int) DYNAMIC_CONFIG.get(adKey);
    }

    /**
     * Empty string when the login data lacks the field or has not arrived.
     */
    public String getErgeDownloadUrl() {
        try {
            if (mAndroidLoginData != null && mAndroidLoginData.has("erge_download_url")) {
                return mAndroidLoginData.getString("erge_download_url");
            }
        } catch (Exception e) {
            Log.e("YYWLERROR", "getErgeDownloadUrl: " + e.getMessage());
        }
        return "";
    }

    /**
     * Falls back to a fixed package name when the field is absent.
     */
    public String getErgePackageName() {
        try {
            if (mAndroidLoginData != null && mAndroidLoginData.has("erge_package_name")) {
                return mAndroidLoginData.getString("erge_package_name");
            }
        } catch (Exception e) {
            Log.e("YYWLERROR", "getErgePackageName: " + e.getMessage());
        }
        return "com.calsanex.txmeg";
    }

    /**
     * 获取原生广告的x轴偏移
     * @param adKey 配置键前缀
     * @return x轴偏移
     */
    public int getNativeAdXOffset(String adKey) {
        // Key is the prefix plus "_ad_nx", e.g. "banner" becomes "banner_ad_nx"; a fixed fallback
        // is returned when it is not configured.
        adKey = String.format("%s_ad_nx", adKey);
        if (nativeConfig.containsKey(adKey)) {
            return nativeConfig.get(adKey);
        }
        return 39321; //默认偏移
    }

    public int getNativeAdYOffset(String adKey) {
        // Same lookup as the x offset, with the "_ad_ny" suffix.
        adKey = String.format("%s_ad_ny", adKey);
        if (nativeConfig.containsKey(adKey)) {
            return nativeConfig.get(adKey);
        }
        return 39321; //默认偏移
    }

    /**
     * Parses a JSON object and merges it into nativeConfig, so new keys override old ones and keys
     * not sent are kept; parse failures are only logged.
     */
    private void nativeAdConfigSave(String adconfig) {
        try {
            Map<String,Integer> items = (Map) JSON.parse(adconfig);
            nativeConfig.putAll(items);
        } catch (Exception e) {
            Log.d("DataManager", "nativeAdConfigSave: ", e);
        }
    }

    /**
     * Only complete(String) acts, saving the payload; the empty complete and progress callbacks do
     * nothing.
     */
    public CompletionHandler<String> getNativeAdConfigSaveHandler() {
        return new CompletionHandler<String>() {
            @Override
            public void complete(String s) {
                nativeAdConfigSave(s);
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String s) {

            }
        };
    }

    //随机获取最多9个游戏
    public List<GameInfo> randomJuzhenData(){
        List<GameInfo> apks = new ArrayList<>();
        for(GameInfo item:gameList){
            apks.add(item);
        }
        int count = 9;
        if(apks.size()<=count){
            return apks;
        }else{
            while (apks.size()>count){
                int index =(int) Math.floor(Math.random()*apks.size());
                apks.remove(index);
            }
        }
        return apks;
    }

}
