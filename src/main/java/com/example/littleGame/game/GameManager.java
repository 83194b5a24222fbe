package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.wdbbmnsj.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GameManager {
    private String appId = "";
    /**
     * Used only by initGame, as the folder name under users/ and caches/.
     */
    private String userId = "100000";
    /**
     * Weak so a kept GameManager does not hold an Activity alive; runGame casts it to Activity, so
     * it must be one there.
     */
    private WeakReference<Context> mContextReference;

    public GameManager(Context context, String appId){
        this.setContext(context);
        this.appId = appId;
    }

    /**
     * A null context keeps the previous reference.
     */
    public void setContext(Context context) {
        if(context != null){
            this.mContextReference = new WeakReference<>(context);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Deletes the whole games folder but only this appId's caches and users folders, since
     * getRealFilePath appends appId.
     */
    public void clearDir() {
        FileInner.DeleteFile(mContextReference.get().getFilesDir().getPath() +  "/games/");
        FileInner.DeleteFile(this.getRealFilePath("caches"));
        FileInner.DeleteFile(this.getRealFilePath("users"));
    }

    /**
     * Builds <filesDir>/<dir>/<folderName>; with an empty folderName, as initGame passes for
     * icons, the path just ends in a slash and the dir folder itself is created.
     */
    public void createDirs(String dir, String folderName){
        if (mContextReference.get() != null) {
            String dirname = mContextReference.get().getFilesDir().getPath() + "/" + dir + "/" + folderName;
            File destDir = new File(dirname);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }
    }
    /**
     * GameInstaller calls this before extracting, so a reinstall starts from empty folders.
     */
    public void clearGamePath(String gameid){
        String gamesDir = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid;
        String cachesDir = mContextReference.get().getFilesDir().getPath() + "/caches/" + gameid;
        String usersDir = mContextReference.get().getFilesDir().getPath() + "/users/" + gameid;
        FileInner.DeleteFile(gamesDir);
        FileInner.DeleteFile(cachesDir);
        FileInner.DeleteFile(usersDir);
    }

    /**
     * Returns <filesDir>/<path>/<appId>, or the empty string when the Context is gone;
     * getScreenDir tests for that empty result.
     */
    public String getRealFilePath(String path){
        if (mContextReference.get() == null){
            return "";
        }
        return mContextReference.get().getFilesDir().getPath() + "/" + path + "/" + this.appId;
    }

    /**
     * Counts as installed if either entry page exists, test.html or index.html.
     */
    public boolean isGameExist(){
        File gameEntry = new File(this.getGameEntryPath());
        File h5gameEntry = new File(this.getGameEntryPathH5());
        return gameEntry.exists() || h5gameEntry.exists();
    }
    public String getGameEntryPath(){
        return getRealFilePath("games") +"/test.html";
    }
    public String getGameEntryPathH5(){
        return getRealFilePath("games") +"/index.html";
    }

    /**
     * Returns 1 (portrait) when the entry page text lacks "landscape", else 0. H5 games read
     * index.html, others test.html. With no Context it returns 0, the landscape value.
     */
    public int getScreenDir(){
        String gameRootDir = this.getRealFilePath("games");
        if(gameRootDir.length() == 0) return 0;
        boolean isH5 = this.isH5Game();
        String html = "";
        if(!isH5) {
            html = FileInner.ReadFile(gameRootDir + "/test.html", "utf-8");
        }else {
            html = FileInner.ReadFile(gameRootDir + "/index.html", "utf-8");
        }
        if(html.indexOf("landscape")<0){
            return 1;    // 竖屏
        }else {
            return 0;
        }
    }

    /**
     * 运行测试游戏
     */
    public void runGameTest() {
        this._runGame();
    }

    public void runGameTestAdnroid(String appId){
        
    }

    /**
     * 运行游戏
     */
    public void runGame() {
        // An installed game starts at once; otherwise the packaged asset is unzipped in the
        // background, and failing that the package is downloaded.
        if (this.isGameExist() == false){
            String gameurl = DataManager.getInstance().getGameUrl(this.appId);
            String desturl = this.parseRealPath("wx://cache");
            // The asset name is the download URL with its host prefix removed, so an asset bundled
            // under that name is found first.
            final String gamepackage = gameurl.replace("https://gamehost.example/", "");
            Activity activity = (Activity) mContextReference.get();
            if(FileInner.ExistsAsset(mContextReference.get(), gamepackage)){
               LoadingDialog loadingDialog = new LoadingDialog(activity, activity.findViewById( R.id.loading_parent) );
               loadingDialog.showUnziping();
               // 在后台线程解压，加载层才能显示，界面不会卡住
               new Thread(() -> {
                   try {
                       DataStatistics.onPushData(mContextReference.get(),"erge","解压游戏包");
                       InputStream inputStream = mContextReference.get().getAssets().open(gamepackage);
                       String gameDir = mContextReference.get().getFilesDir().getPath() + "/games/" + this.appId + "/";
                       this.createDirs("games", this.appId);
                       //解压到文件夹
                       ZipUtils.unZipByStream(inputStream, gameDir);
                       // The window is started on the UI thread before the version is saved; the
                       // version write stays on this worker thread.
                       activity.runOnUiThread(this::_runGame);
                       // 解压完成后设置版本号
                       String versionid = DataManager.getInstance().getVersion(this.appId);
                       this.setGameVersion(this.appId, versionid);
                   } catch (Exception ex) {
                       ex.printStackTrace();
                       activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), "解压游戏包失败", Toast.LENGTH_LONG).show());
                   }
                   // Runs after success and failure alike, so the loading layer always closes.
                   loadingDialog.quit();
               }).start();
            }else{
                // 本地没有游戏包，从线上下载
                String gameurl_online = DataManager.getInstance().getGameUrl(this.appId);

                // LoadingDialog downloads into this game's caches folder (desturl); nothing
                // happens once the activity is finishing.
                if(activity != null && activity.isFinishing() == false) {
                    DataStatistics.onPushData(activity,"erge","下载游戏包开始");
                    LoadingDialog loadingDialog = new LoadingDialog(activity, activity.findViewById( R.id.loading_parent) );
                    loadingDialog.load(gameurl_online, desturl, this.appId);
                }
            }
        }else{
            this._runGame();
        }
    }

    /**
     * Both branches differ only in the orientation passed to ActivityStack, which may finish an
     * older window to free a slot. The new window gets gameid and a fixed userid of 0 as extras.
     * The launching activity is finished afterwards when GameUtil asks for it.
     */
    private void _runGame(){
        Class activecls;
        DataStatistics.onPushData(mContextReference.get(),"erge","启动小游戏");
        int screenDir = this.getScreenDir();
        if(screenDir == 1){
            activecls = ActivityStack.getInstance().getOpenActivityClass(false, this.appId);
            Intent intent = new Intent(mContextReference.get(), activecls);
            intent.putExtra("gameid", this.appId);
            intent.putExtra("userid", "0");
            mContextReference.get().startActivity(intent);
        }else {
            activecls = ActivityStack.getInstance().getOpenActivityClass(true, this.appId);
            Intent intent = new Intent(mContextReference.get(), activecls);
            intent.putExtra("gameid", this.appId);
            intent.putExtra("userid", "0");
            mContextReference.get().startActivity(intent);
        }
        updateMiniGamePlayCount();
        // 更新游戏使用时间
        updateGamePlayInfo();

        if(GameUtil.isNeedCloseMainWindow() && mContextReference.get() != null){
            Activity activity = (Activity)mContextReference.get();
            activity.finish();
        }
    }

    /**
     * Counts launches under GAME_PLAY_COUNT, starting at "1"; the statistics event fires only on
     * the launch that raises the count from 1 to 2.
     */
    private void updateMiniGamePlayCount() {
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String savedPlayCount = localStorageHelp.getItem("GAME_PLAY_COUNT");
        if (savedPlayCount == null || savedPlayCount.length() == 0) {
            localStorageHelp.setItem("GAME_PLAY_COUNT", "1");
        } else {
            int playCount = Integer.parseInt(savedPlayCount);
            playCount++;
            // 这里对两次打底点
            if(playCount == 2){
                DataStatistics.onPushData(mContextReference.get(),"erge","启动二次小游戏");
            }
            localStorageHelp.setItem("GAME_PLAY_COUNT", playCount + "");
        }
    }

    /**
     * 更新游戏使用时间
     */
    public void updateGamePlayInfo() {
        // Keeps a JSON list of {gameId, playTime} entries in local storage. The current game's
        // entry gets the current time, or a new entry is appended; the list is then sorted oldest
        // first and saved. Empty maps read back are dropped.
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        if (localStorageHelp == null) {
            return;
        }
        String savedPlayInfo = localStorageHelp.getItem("GAME_PLAY_INFO");
        List<HashMap<String, Object>> playInfoList = new ArrayList<>();
        HashMap<String, Object> currentGamePlayInfo = new HashMap<>();
        currentGamePlayInfo.put("gameId", this.appId);
        currentGamePlayInfo.put("playTime", System.currentTimeMillis());
        if (savedPlayInfo == null || savedPlayInfo.length() == 0) {
            playInfoList.add(currentGamePlayInfo);
            localStorageHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(playInfoList));
        } else {
            JSONArray jsonArr = (JSONArray) JSON.parse(savedPlayInfo);
            boolean isSaved = false;
            int i;
            for (i = 0; i < jsonArr.size(); i++) {
                // 先转成String再解析成HashMap
                HashMap<String, Object> infoMap = JSONObject.parseObject(JSONObject.toJSONString(jsonArr.get(i)), HashMap.class);
                if (!infoMap.isEmpty()) {
                    playInfoList.add(infoMap);
                }
            }
            for(HashMap<String, Object> playInfo : playInfoList){
                // Stops at the first match, so only one entry per game is updated.
                if (playInfo.get("gameId").equals(this.appId)) {
                    playInfo.put("playTime", currentGamePlayInfo.get("playTime"));
                    isSaved = true;
                    break;
                }
            }
            if (!isSaved) {
                playInfoList.add(currentGamePlayInfo);
            }
            // 在存储前按游戏时间排序
            Collections.sort(playInfoList, new Comparator<HashMap<String, Object>>() {
                // Sorts by ascending playTime, with entries lacking playTime placed before the
                // others. Equal times return -1 rather than 0. Example: times 300 and 100 give
                // diff 200, so 1 is returned and the 300 entry sorts after.
                public int compare(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
                    if(arg0 == null && arg1 == null) {
                        return 1;
                    } else if(arg0 == null || !arg0.containsKey("playTime")) {
                        return -1; //arg1大，往后排
                    } else if(arg1 == null || !arg1.containsKey("playTime")) {
                        return 1; //arg0 大， 往后排
                    } else {
                        try {
                            long diff = Long.parseLong(arg0.get("playTime").toString()) - Long.parseLong(arg1.get("playTime").toString());
                            return diff <= 0 ? -1 : 1;
                        } catch (Exception ex) {
                            return -1;
                        }
                    }
                }
            });
            localStorageHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(playInfoList));
            playInfoList.clear();
        }
    }

    /**
     * 设置游戏版本号
     * @param gameId
     * @param version
     */
    public void setGameVersion(String gameId, String version) {
        // Stored under the bare game id as key in the shared "100000" storage, the same key
        // getGameVersion reads.
        LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000").setItem(gameId, version);
    }
    public String getGameVersion(String gameId) {
        return LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000").getItem(gameId);
    }

    /**
     * Moves the game to the front of the saved "history" list, building the record from
     * DataManager's GameInfo. Duplicates are matched by game name, not id, and only the last
     * matching index is removed. Unknown game ids change nothing.
     */
    public void setGameHistory(String gameId){
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameId);
        if(gameInfo != null){
            GameRealData gameRealData = new GameRealData(gameInfo.getId(), gameInfo.getName(),gameInfo.getImgurl(), gameInfo.getDownUrl(), gameInfo.getVersion(), "1");
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
            // 最近的所有记录
            List<GameRealData> games = JSONArray.parseArray(localStorageHelp.getItem("history"), GameRealData.class);
            if(games == null){
                games = new ArrayList<>();
            }
            // 查找重复index，如果重复则移到第一位
            int _index = -1;
            String gamename = gameRealData.game_name;
            for(int i = 0;i<games.size();i++){
                GameRealData game1 = games.get(i);
                if(game1.game_name.equals(gamename)){
                    _index = i;
                }
            }
            if(_index != -1){
                // 删除对应的位置
                games.remove(_index);
            }

            // 添加到第一个
            games.add(0, gameRealData);
            localStorageHelp.setItem("history", JSON.toJSONString(games));
        }

    }

    /**
     * 是否是H5小游戏
     */
    public boolean isH5Game(){
        // H5 games are recognised only by the _h5yy suffix on appId; their entry page is
        // index.html.
        if (this.appId.length() > 0 && this.appId.endsWith("_h5yy")){
            return true;
        }

        return false;
    }

    public String parseRealPath(String path){
        if(path.startsWith("/data")){
            // 已经是DATA下的路径
            return path;
        }

        if(path.startsWith("wx://cache")){
            path = path.replace("wx://cache", this.getRealFilePath("caches"));
        }else if(path.startsWith("wx://user")){
            path = path.replace("wx://user", this.getRealFilePath("users"));
        }else {
            path = this.getRealFilePath("games") +"/" + path;
        }
        return path;
    }

    /**
     * Replaces the Context even when null, unlike setContext; users/ and caches/ are created here
     * under userId, while getRealFilePath builds them under appId.
     */
    public void initGame(Context context){
        this.mContextReference = new WeakReference<>(context);

        // 初始化基本目录结构
        if (!"".equals(this.appId) && !"".equals(this.userId)){
            this.createDirs("games", this.appId);
            this.createDirs("users", this.userId);
            this.createDirs("caches", this.userId);
            this.createDirs("icons", "");
        }

    }
}
