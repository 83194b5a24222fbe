/*
 * Keeps the app's persistent state as string items in LocalStorageHelp, which every method opens
 * with the same arguments. Stored state includes first-open and day-flag timestamps, collected
 * games, login and VIP flags, agreement and permission timestamps, cached config, download
 * bookkeeping and daily usage time. Timestamps are saved as decimal millisecond strings, and lists
 * as fastjson arrays. Callers get the single instance through getInstance and must call setContext
 * first, because nearly every method hands mContext to LocalStorageHelp. Daily usage is added into
 * a key named by the yyyyMMdd date, using the static startTime and useTime fields.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

public class PersistenceData {

    private static PersistenceData instance = null;
    private Context mContext;
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PersistenceData getInstance() {
        if (null == instance) {
            instance = new PersistenceData();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, since the static singleton holds it
     * for the process lifetime.
     */
    public void setContext(Context context) {

        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * On the first call it records now and returns true. Later calls compare calendar days, not
     * 24-hour spans: a stored 23:50 on day N and now at 00:10 on day N+1 returns true. This method
     * never refreshes the flag after the first write; updateDayTimeFlag does that.
     */
    public boolean isNewDay(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext,"100000", "100000");
        String lastTime=localStorageHelp.getItem("TIME_DAY_FLAG");
        if(TextUtils.isEmpty(lastTime)){
            localStorageHelp.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));
            return  true;
        }
        // A non-numeric stored value throws NumberFormatException here.
        long lastTimeLong=Long.parseLong(lastTime);
        Date date=new Date(lastTimeLong);
        Date today=new Date();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        Date d1 = date;
        Date d2 = today;
        // Formatting to yyyyMMdd and parsing back truncates both times to local midnight. If
        // parsing fails, the untruncated timestamps are compared instead.
        try {
            d1 = sdf1.parse(sdf1.format(date));
            d2 = sdf1.parse(sdf1.format(today));
        } catch (Exception e) {
        }
        return  d2.after(d1);
    }
    /**
     * Moves the reference point to now, so isNewDay stays false until the local date changes.
     */
    public void updateDayTimeFlag() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("TIME_DAY_FLAG", String.valueOf(System.currentTimeMillis()));
    }

    public  void checkIsNextDayStart()
    {
        // Fires only when GameUtil.getDayInterval of the first-open time is exactly 1, and again
        // on every call made on that day.
        if(GameUtil.getDayInterval(getApkInstallMillis())==1) //第二天启动
        {
            ReflectionCallUtil.onGDTActionEvent("onNextDay");
        }

    }

    public boolean isShowBMatrixDialog(){
        // isNewDay is only evaluated, and can only write its flag, when the interval is positive.
        if(GameUtil.getDayInterval(getApkInstallMillis())>0)
        {
            if(isNewDay())
            {
                return  true;
            }
        }
        return  false;
    }

    /**
     * Reads the first-open time written by isNewUser. Until that is recorded it returns now, so
     * intervals measured from it are zero days.
     */
    public long getApkInstallMillis(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String firstOpenTime = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        if(TextUtils.isEmpty(firstOpenTime)){
            return  System.currentTimeMillis();
        }
        else{
            return Long.parseLong(firstOpenTime);
        }
    }

    /**
     * Both instants are truncated to local midnight, subtracted, and divided by 86,400,000 ms.
     * Example: firstDay at 22:00 on day N and millis at 01:00 on day N+2 gives midnights two days
     * apart, so the result is 2. The result is negative when millis is earlier than
     * firstDayMillis.
     */
    public static int getDayInterval(long millis,long firstDayMillis){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date firstDay=new Date(firstDayMillis);
            Date otherDay=new Date(millis);
            Date d1 = sdf1.parse(sdf1.format(firstDay));
            Date d2 = sdf1.parse(sdf1.format(otherDay));

            long diff = d2.getTime() - d1.getTime();  //毫秒ms

            int dayCount=(int)(diff / (1000 * 60 * 60 * 24)); //1天等于86400000

            return dayCount;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 计算两个日期相差多少天
     */
    public static int getDayInterval(long firstDayMillis){
        // Measures from firstDayMillis up to now, so a past first day gives a positive count.
        return  getDayInterval(System.currentTimeMillis(),firstDayMillis);
    }
    /**
     * Matches on exact game_name equality against the "collect" JSON array. A missing or empty
     * item means nothing is collected.
     */
    public boolean isGameCollect(String gameName) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String json = localStorageHelp.getItem("collect");
        if (json == null || json.length() == 0) {
            return false;
        }
        List<GameRealData> list = JSONArray.parseArray(json, GameRealData.class);
        for (GameRealData data : list) {
            if (data.game_name.equals(gameName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles collection. With no match, a new entry built from DataManager's GameInfo is added.
     * With a match, the entry is removed. The returned value is the state read back after saving.
     */
    public boolean CollectGameOrDisCollect(String gameName) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String json = localStorageHelp.getItem("collect");
        List<GameRealData> list;
        if (json == null || json.length() == 0) {
            list = new ArrayList<GameRealData>();
        } else {
            list = JSONArray.parseArray(json, GameRealData.class);
        }
        GameRealData collected = null;
        // The loop does not stop at the first hit, so with duplicate names only the last match is
        // removed.
        for (GameRealData data : list) {
            if (data.game_name.equals(gameName)) {
                collected = data;
            }
        }
        if (collected == null) {
            //收藏
            GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameName);
            // If DataManager has no GameInfo for the name, nothing is added and the method returns
            // false, yet the collect info below is still sent.
            if (null != gameInfo) {
                GameRealData gameRealData = new GameRealData(gameInfo.getId(),
                        gameInfo.getName(),
                        gameInfo.getImgurl(),
                        gameInfo.getDownUrl(),
                        gameInfo.getVersion(),
                        "1");
                // Inserting at index 0 keeps the list newest-first.
                list.add(0,gameRealData);
            }
            HttpUtils.sendCollectInfo(gameName);
        } else {
            list.remove(collected);
        }

        localStorageHelp.setItem("collect", JSON.toJSONString(list));
        // Re-reads storage, so the result reflects what was actually persisted.
        return isGameCollect(gameName);
    }

    /**
     * Stored as "1" or "0". A null argument fails when `t` is unboxed.
     */
    public void setMiAutoLoginEnble(Boolean t) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        if (t) {
            localStorageHelp.setItem("MiAutoLogin", "1");
        } else {
           localStorageHelp.setItem("MiAutoLogin", "0");
        }
    }

    /**
     * Only "1" counts as enabled; an absent value means disabled.
     */
    public boolean IsMiAutoLogin() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String valueStr = localStorageHelp.getItem("MiAutoLogin");

        if ((valueStr == null) || (valueStr.length() == 0)) {
            return false;
        } else {
            return valueStr.equals("1");
        }
    }


    public void saveRejectUserAgreementTime() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("saveRejectUserAgreementTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Blocks re-showing for 24 hours (86,400,000 ms) after the last rejection. At exactly last +
     * 86,400,000 the check `now - oneDay <= last` still holds, so it returns true only strictly
     * after a full day.
     */
    public boolean isAllowAgainShowUserAgreement() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String lastTime = localStorageHelp.getItem("saveRejectUserAgreementTime");
        if (TextUtils.isEmpty(lastTime)) {
            return true;
        }
        long lastTimeLong = Long.parseLong(lastTime);
        long oneDayTime = 24 * 60 * 60 * 1000;
        if ((System.currentTimeMillis() - oneDayTime) <= lastTimeLong) {
            return false;
        }

        return true;
    }

    public void saveRequestPermissionsTime() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("saveRequestPermissionsTime", String.valueOf(System.currentTimeMillis()));
    }

    public boolean isAllowAgainRequestPermissions() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String lastTime = localStorageHelp.getItem("saveRequestPermissionsTime");
        if (TextUtils.isEmpty(lastTime)) {
            return true;
        }
        long lastTimeLong = Long.parseLong(lastTime);
        // 2 * 24 * 60 * 60 * 1000 = 172,800,000, which still fits in int, so the int
        // multiplication does not overflow before widening.
        long twoDayTime = 2 * 24 * 60 * 60 * 1000;
        if ((System.currentTimeMillis() - twoDayTime) <= lastTimeLong) {
            return false;
        }

        return true;
    }


    public void saveUserAgreementStaus() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("UserAgreementStaus", "1");
    }

    /**
     * Only the literal "1" written by saveUserAgreementStaus counts as confirmed.
     */
    public boolean isConfirmUserAgreement() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String lastStatus = localStorageHelp.getItem("UserAgreementStaus");
        if (TextUtils.isEmpty(lastStatus)) {
            return false;
        }
        return lastStatus.equals("1");
    }


    /**
     * Runs only when DataManager's game list is empty, and rebuilds it from the "history" array.
     * Each GameRealData is mapped field by field into a GameInfo in the same order.
     */
    public void InitDefaultList() {
        DataManager dataManager = DataManager.getInstance();
        if (dataManager.getGameList().size() == 0) {
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
            List<GameRealData> historyList = JSONArray.parseArray(localStorageHelp.getItem("history"), GameRealData.class);
            // Guards against a null parse result when the history item is missing.
            if (historyList == null) {
                historyList = new ArrayList<>();
            }

            List<GameInfo> newList = new ArrayList<>();
            for (GameRealData gameRealData : historyList) {
                GameInfo gameInfo = new GameInfo(gameRealData.game_name, gameRealData.real_name, gameRealData.pic_url,
                        gameRealData.down_url, gameRealData.version);
                newList.add(gameInfo);
            }

            dataManager.setGameList(newList);
        }
    }

    /**
     * The locally set "vip" flag, independent of login or expiry.
     */
    public Boolean _getIsFakeVip() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String vip = localStorageHelp.getItem("vip");

        if((vip != null) && (vip.length() != 0)) {
            return (vip.equals("1"));
        } else {
            return false;
        }
    }

    public Boolean getIsVip() {
        // Short-circuits, so the login-based check runs only when the local flag is not "1".
        return _getIsFakeVip() || _getIsVipReal();
    }

    /**
     * Requires a stored login with a non-empty openId and a vipEndTime that is neither empty nor
     * "0". The end time is in seconds: E becomes E * 1000 ms and counts as expired once that is at
     * or before now.
     */
    public Boolean _getIsVipReal() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String loginInfoStr = localStorageHelp.getItem("login");

        if((loginInfoStr == null) || (loginInfoStr.length() == 0)) {
            return false;
        }

        LoginInfo loginInfo = JSONObject.parseObject(loginInfoStr, LoginInfo.class);
        if(loginInfo.getOpenId().length() == 0) {
            return false;
        }

        String vipEndTime = localStorageHelp.getItem("vipEndTime");
        if ((vipEndTime == null) || (vipEndTime.length() == 0) || (vipEndTime.equals("0"))) {
            return false;
        }

        long endTime = Long.parseLong(vipEndTime);
        long timeInterval = endTime*1000 - new Date().getTime();

        if(timeInterval <= 0) {
            return false;
        }

        return true;
    }

    public void setVip(Boolean t) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        if (t) {
            localStorageHelp.setItem("vip", "1");
        } else {
            localStorageHelp.setItem("vip", "0");
        }
    }

    /**
     * A login-based VIP implies education VIP, but the local "vip" flag does not; otherwise only
     * the "educationvip" flag decides.
     */
    public Boolean getIsEducationVip() {
        if(_getIsVipReal()) {
            return true;
        }

        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String valueStr = localStorageHelp.getItem("educationvip");

        if ((valueStr == null) || (valueStr.length() == 0)) {
            return false;
        } else {
            return valueStr.equals("1");
        }
    }

    public void setEducationVip(Boolean t) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        if (t) {
            localStorageHelp.setItem("educationvip", "1");
        } else {
           localStorageHelp.setItem("educationvip", "0");
        }
    }

    /**
     * Writes FIRST_OPPEN_TIME_01 on the first call, so it returns true only once per install.
     * getApkInstallMillis depends on this having run.
     */
    public boolean isNewUser() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String firstOpenTime = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        if(firstOpenTime == null || firstOpenTime.length() == 0){
            String time=String.valueOf(System.currentTimeMillis());
            localStorageHelp.setItem("FIRST_OPPEN_TIME_01", time);
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for no login or an empty openId, never null from these branches.
     */
    public String getLoginOpenId() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String loginInfoStr = localStorageHelp.getItem("login");

        if((loginInfoStr == null) || (loginInfoStr.length() == 0)) {
            return "";
        }

        LoginInfo loginInfo = JSONObject.parseObject(loginInfoStr, LoginInfo.class);
        if(loginInfo.getOpenId().length() == 0) {
            return "";
        }

        return loginInfo.getOpenId();
    }

    /**
     * Uses the passed context rather than mContext, so it works before setContext.
     */
    public void saveGameMd5(Context context,String gameMd5) {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context, "100000", "100000");
        localStorageHelp.setItem("firstGameMd5",gameMd5);
    }

    /**
     * True when no MD5 has been saved yet or when it differs from newMd5.
     */
    public boolean isNeedUpdateInstall(Context context,String newMd5){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context, "100000", "100000");
        String firstGameMd5 = localStorageHelp.getItem("firstGameMd5");
        if(firstGameMd5 == null || firstGameMd5.length() == 0){
            return true;
        }
        return !firstGameMd5.equals(newMd5);
    }

    // 存储H5导航的标签数据
    public void setNavigateList(String navigateList){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("NavigateList",navigateList);
    }

    // 获取H5导航的标签数据
    public String getNavigateList(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        return localStorageHelp.getItem("NavigateList");
    }

    /**
     * The value is stored via toString and read back by getDynamicConfig as a JSON object, so it
     * round-trips only when toString yields JSON text, as a fastjson JSONObject does.
     */
    public void cacheDynamicConfig(Object obj){
        if(null==obj)
            return;
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("cacheLoginData",obj.toString());
    }

    public Map<String,Object> getDynamicConfig(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String data=localStorageHelp.getItem("cacheLoginData");
        // Absence is reported as null, not as an empty map.
        if(TextUtils.isEmpty(data))
            return null;
        return JSON.parseObject(data);
    }

    /**
     * Appends msg to the stored array without checking for duplicates, so the list only grows.
     */
    public void updateQuietDownloadOkList(String msg){
        List<String> list=new ArrayList<>();
        LocalStorageHelp localStorageHelp= LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String json = localStorageHelp.getItem("QuietDownloadOkList");
        if(json==null|| json.length()==0) {
             list.add(msg);
        } else {
            list = JSONObject.parseArray(json,String.class);
            list.add(msg);
        }
        localStorageHelp.setItem("QuietDownloadOkList", JSON.toJSONString(list));
    }

    /**
     * Pops the first entry of GAME_PLAY_INFO and writes the rest back, so each call consumes one
     * entry. It returns the files-dir path games/<gameId> for that entry, or null when the list is
     * missing or empty.
     */
    public  String getDeleGamePath(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String json =localStorageHelp.getItem("GAME_PLAY_INFO");
        if(json==null||json.length()==0)
            return null;
        List<HashMap<String,String>> list=new ArrayList<>();
        JSONArray array=(JSONArray) JSON.parse(json);
        for(int i=0;i<array.size();i++){
            // Re-serializes each element so it can be read as a plain map of strings.
            HashMap<String,String> obj=JSONObject.parseObject(JSONObject.toJSONString(array.get(i)), HashMap.class);
            list.add(obj);
        }
        if(list.size()>0){
            String gameId =list.remove(0).get("gameId").toString();
            localStorageHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(list));
            list.clear();
            return mContext.getFilesDir().getPath() + "/games/" + gameId;
        }
        return  null;
    }


    /**
     * The code indexes the message table: 1 maps to connection failure, 3 to insufficient disk
     * space, and 0 to an empty message. A code outside 0–4 throws ArrayIndexOutOfBoundsException,
     * which the catch prints, so nothing is pushed.
     */
    public void saveDownLoadFailInfo(int code){
        try {
            String[] msg={"","连接服务器失败","重复下载（已经有一个相同下载任务开启）","磁盘空间不足","设置了非WIFI环境不可以下载"};
            DataStatistics.onPushData(mContext,"下载任务",msg[code]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same table, with desc appended. An empty desc skips reporting entirely.
     */
    public void saveDownLoadFailInfo(int code,String desc){
        if(TextUtils.isEmpty(desc)){
            return;
        }
        try {
            String[] msg={"","连接服务器失败","重复下载（已经有一个相同下载任务开启）","磁盘空间不足","设置了非WIFI环境不可以下载"};
            DataStatistics.onPushData(mContext,"下载任务",msg[code]+desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage is opened per gameId, so each mini game keeps its own install time, set to now on
     * first query.
     */
    public long getMiniGameInstallTime(String gameId){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, gameId, "100000");
        String data = localStorageHelp.getItem("MiniGameInstallTime");
        if(TextUtils.isEmpty(data)){
            long curTime=System.currentTimeMillis();
            localStorageHelp.setItem("MiniGameInstallTime",String.valueOf(curTime));
            return  curTime;
        }
        return Long.valueOf(data);
    }

    /**
     * Produces "app_use_time_" followed by today's local yyyyMMdd, giving one usage bucket per
     * calendar day.
     */
    String getSaveAppUseTimeKey(){
        long todayTime=System.currentTimeMillis();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date today = new Date(todayTime);
            String dateStr = sdf1.format(today);
            return "app_use_time_"+dateStr;
        } catch (Exception e) {
           return "";
        }
    }

    String getPreSaveAppUseTimeKey(){
        // Subtracts 86,400,000 ms from now to land on yesterday's date key.
        long todayTime=System.currentTimeMillis()-24*60*60*1000;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date today = new Date(todayTime);
            String dateStr = sdf1.format(today);
            return "app_use_time_"+dateStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * -1 marks that timing has not started. Being static, both fields reset only with the process.
     */
    static long startTime=-1;
    static long useTime=0;

    /**
     * The first call only starts the clock. Each later call adds the time since the previous call
     * to today's bucket. Example: calls at t and t + 90,000 ms add 90,000. An interval that spans
     * midnight is credited entirely to the day of the call.
     */
    public void saveAppUseTime(){
        if(startTime==-1){
            startTime=System.currentTimeMillis();
            useTime=0;
        }
        else{
            useTime=System.currentTimeMillis()-startTime;
            startTime=System.currentTimeMillis();
        }

        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String data = "";
        String useTimeKey=getSaveAppUseTimeKey();
        if(!TextUtils.isEmpty(useTimeKey)){
            data = localStorageHelp.getItem(useTimeKey);
        }
        else{
            // An empty key would mean no date bucket, so nothing is saved.
            return;
        }
        long saveUseTime = 0;
        if(TextUtils.isEmpty(data)){
           saveUseTime=0;
        }else{
            saveUseTime=Long.valueOf(data);
        }
        saveUseTime=saveUseTime+useTime;
        String timeStr=String.valueOf(saveUseTime);
        localStorageHelp.setItem(useTimeKey,timeStr);
        Log.e("saveAppUseTime", "saveAppUseTime: "+timeStr );
        useTime=0;
    }

    /**
     * Returns yesterday's stored milliseconds as whole minutes, or 5 when yesterday has no record.
     */
    public float  getPreDayUseMin(){
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String data = "";
        String useTimeKey=getPreSaveAppUseTimeKey();
        if(!TextUtils.isEmpty(useTimeKey)){
            data = localStorageHelp.getItem(useTimeKey);
        }
        else{
            return 5;
        }

        long saveUseTime = 0;
        if(TextUtils.isEmpty(data)){
            saveUseTime=0;
            return 5;
        }else{
            saveUseTime=Long.valueOf(data);
        }

        // Integer division truncates: 150,000 ms becomes 2 minutes before the widening to float.
        saveUseTime=saveUseTime/60/1000;

        return saveUseTime;
    }


    /**
     * Uses its own NEW_USER_STATUS key, separate from isNewUser. The first call stores "1", and
     * the method keeps returning true until updateNewuserStatus writes "0".
     */
    public boolean isNewuser() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        String data = localStorageHelp.getItem("NEW_USER_STATUS");
        if(TextUtils.isEmpty(data)){
            localStorageHelp.setItem("NEW_USER_STATUS","1");
            return  true;
        }
        return  data.equals("1");
    }

    public void updateNewuserStatus() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext, "100000", "100000");
        localStorageHelp.setItem("NEW_USER_STATUS","0");
    }
}
