/*
 * Runs the device side of a mini-game launcher that works with a WebView bridge. It turns game,
 * cache and user paths into folders under the app's files directory, reads the game's entry page
 * to tell screen orientation, and keeps login, VIP, play history and first-launch flags in
 * LocalStorageHelp stores. It decides whether each kind of ad may show by checking a chain of
 * flags and server switches. It also downloads and unzips recommended games one at a time on
 * Wi-Fi, checks free space before downloads, and installs or opens other apps. A set of static
 * flags, such as debug mode, SDK readiness and the window limit, is shared by every instance.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.Unzip;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.calsanex.wdbbmnsj.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Each instance is bound to one app id. The context and the bridge WebView are held weakly. Most
 * file and storage helpers read the context from that weak reference, so they depend on the
 * context still being alive.
 */
public class GameUtil {
    private static GameUtil instance = null;
    /**
     * Weak, so that this helper does not keep an Activity alive. getRealFilePath returns an empty
     * string once the context is collected, but many other methods call get() without checking for
     * null.
     */
    private WeakReference<Context> mContextReference;
    private WeakReference<DWebView> mDwebViewReference;

    /**
     * When true, every isOpen*Ad check returns true before any other check, and the Toast method
     * becomes visible.
     */
    private static boolean IS_DEBUG_VERSION; //显示广告状态
    /**
     * Read by every ad gate through isOpenVersion(); when false, all ad kinds are blocked unless
     * debug mode is on.
     */
    private static boolean isOnlineVersion = true; //是否为线上版本控制

    private String appId = "100000";
    private String userId = "100000";
    private int versionCode = -8888;
    private boolean isWebGlLost;

    /**
     * Time in milliseconds of the last interstitial shown by checkShowInterstitialAd. It starts at
     * 0, so the first check always passes the 60-second gap.
     */
    private long perShowInterstitialAdTime= 0;
    /**
     * Read by useNoAdTicket(); upadteUseNoadTicketStatus only ever writes false into it.
     */
    private boolean isUseNoAdTicket = false;
    private GameUtil() {
    }
    /**
     * Takes a weak reference to both the context and the WebView, and sets the app id that every
     * per-game path is built from.
     */
    public GameUtil(String app_id , DWebView  _dwebView, Context context) {
        mContextReference = new WeakReference<Context>(context);
        mDwebViewReference = new WeakReference<DWebView>(_dwebView);
        setAppId(app_id);
    }

    public void setContext(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return mContextReference.get();
    }

    public void setDWebView(DWebView _dwebview) {
        mDwebViewReference = new WeakReference<DWebView>(_dwebview);
    }

    public DWebView getDWebView() {
        return mDwebViewReference.get();
    }

    public void setAppId(String id) {
        appId = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Builds files/<dir>/<folderName> and creates any missing parent folders. With an empty
     * folderName, for example ("icons", ""), the path ends in a slash and only files/icons is
     * created.
     */
    public void createDirs(String dir, String folderName) {
        if (mContextReference.get() == null)
            return;
        String dirPath = mContextReference.get().getFilesDir().getPath() + "/" + dir + "/" + folderName;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Per-game root for a category, for example "games" with appId "g1_yy" gives
     * <filesDir>/games/g1_yy. An empty string means the context is gone, and getScreenDir relies
     * on that.
     */
    public String getRealFilePath(String path) {
        if (mContextReference.get() == null) {
            return "";
        }
        return mContextReference.get().getFilesDir().getPath() +  "/" + path  + "/" + appId;
    }

    /**
     * A game counts as installed if either entry page exists: test.html (the non-H5 entry) or
     * index.html (the H5 entry).
     */
    public boolean isGameExist() {
        String entry_path = getGameEntryPath();
        File f = new File(entry_path);
        String entry_path_h5 = getGameEntryPathH5();
        File f_h5= new File(entry_path_h5);
        return f.exists() || f_h5.exists();
    }

    public String getGameEntryPath() {
        return getRealFilePath("games") + "/test.html";
    }

    public String getGameEntryPathH5() {
        return getRealFilePath("games") + "/index.html";
    }
    //0 横屏 1 竖屏
    public int getScreenDir() {
        // Returns 0 for landscape and 1 for portrait. It checks whether the word "landscape"
        // appears anywhere in the entry HTML: index.html for H5 games and test.html otherwise. If
        // the word is absent, the result is portrait. If there is no context, the result defaults
        // to landscape.
        String game_root_path = getRealFilePath("games");
        if (game_root_path.length() == 0) {
            return 0;
        }
        if (!isH5Game()) {
            String s = FileInner.ReadFile(game_root_path + "/test.html", "utf-8");
            int indx = s.indexOf("landscape");
            if (indx < 0) {//竖屏
                return 1;
            }
        } else {
            String s = FileInner.ReadFile(game_root_path + "/index.html", "utf-8");
            int indx = s.indexOf("landscape");
            if (indx < 0) {//竖屏
                return 1;
            }
        }
        return 0;
    }

    /**
     * Finds the foreground Activity by reflection on the framework's ActivityThread. It walks the
     * activity records in the mActivities map and returns the first record whose "paused" field is
     * false. It returns null if every record is paused or if any of the caught reflection lookups
     * fail.
     */
    public static Activity getCurrentActivity() {
        try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);

                Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);

                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String parseRealPath(String path) {
        if (path.startsWith("/data")) {
            return path;
        }
        if (path.startsWith("wx://cache")) {
            return path.replace("wx://cache", getRealFilePath("caches"));
        }
        if (path.startsWith("wx://user")) {
            return path.replace("wx://user", getRealFilePath("users"));
        }
        return getRealFilePath("games") + "/" + path;
    }

    /**
     * The context is replaced before the empty-id check, so a call with an empty appId or userId
     * still rebinds the context but creates no folders.
     */
    public void initGame(Context _context) {
        mContextReference = new WeakReference<Context>(_context);
        if ("".equals(appId) || "".equals(userId))
            return;
        createDirs("games", appId);
        createDirs("users", userId);
        createDirs("caches", userId);
        createDirs("icons", "");
    }

    /**
     * Deletes the whole games folder, which holds every downloaded game. The caches and users
     * folders are removed only for the current appId.
     */
    public void clearDir() {
        String dirPathgames = mContextReference.get().getFilesDir().getPath() + "/games/";
        FileInner.DeleteFile(dirPathgames);
        FileInner.DeleteFile(getRealFilePath("caches"));
        FileInner.DeleteFile(getRealFilePath("users"));
    }

    /**
     * Downloads each listed game's icon to files/icons/<id>.png, skipping icons already on disk.
     * This is the same naming that getIconPath reads.
     */
    public void downloadMiniGameIcons() {
        List<GameInfo> list = DataManager.getInstance().getGameList();
        for (GameInfo game : list) {
            String iconName = game.getId()+".png";
            String iconPath = mContextReference.get().getFilesDir().getPath() + "/icons/" + iconName;
            if (FileInner.Exists(iconPath)) {
                continue;
            }
            FileDownloader.getImpl().create(game.getImgurl()).
                    setPath(iconPath).start();
        }
    }

    public String getGameName () {
        return DataManager.getInstance().getGameName(getAppId());
    }

    public String getIconPath() {
       return  mContextReference.get().getFilesDir().getPath() + "/icons/" + getAppId() + ".png";
    }

    /**
     * Game versions are kept in the per-user store, keyed by app id. quietDownload writes the
     * server version here after a successful unzip.
     */
    public void setGameVersion(String app_id, String version) {
        LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).setItem(app_id, version);
    }

    public String getGameVersion(String app_id) {
        return LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).getItem(app_id);
    }

    /**
     * Moves the game to the front of the "history" JSON list. Entries are matched by game_name,
     * and the last matching index is removed. Example: history [A, B, C] plus B gives [B, A, C]; a
     * new game D gives [D, A, B, C]. Unknown app ids leave history untouched.
     */
    public void setGameHistory(String app_id) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(app_id);
        if (gameInfo != null) {
            GameRealData _gamedata = new GameRealData(gameInfo.getId(), gameInfo.getName(),
                    gameInfo.getImgurl(), gameInfo.getDownUrl(),gameInfo.getVersion(),"1");
            LocalStorageHelp LSHelp = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
            String str = LSHelp.getItem("history");
            List<GameRealData> list = JSONArray.parseArray(str,GameRealData.class);
            if (list == null)
                list = new ArrayList<GameRealData>();
            // Stays -1 when there is no match, so nothing is removed and the new entry is only
            // inserted.
            int index = -1;
            for(int i=0;i<list.size();i++){
                if(list.get(i).game_name.equals(_gamedata.game_name))
                    index = i;
            }
            if(index != -1)
                list.remove(index);
            list.add(0, _gamedata);
            LSHelp.setItem("history", JSON.toJSONString(list));
        }
    }

    public void clearGamePath(String gameId) {
        String gamesDir = mContextReference.get().getFilesDir().getPath() + "/games/" + gameId;
        String cachesDir = mContextReference.get().getFilesDir().getPath() + "/caches/" + gameId;
        String usersDir = mContextReference.get().getFilesDir().getPath() + "/users/" + gameId;
        FileInner.DeleteFile(gamesDir);
        FileInner.DeleteFile(cachesDir);
        FileInner.DeleteFile(usersDir);
    }

    public void quitApp() {
        getCurrentActivity().finish();
    }

    /**
     * True only when the stored "vip" value is exactly "1", as written by setVip(true); a missing
     * or empty value counts as false.
     */
    public Boolean _getIsFakeVip() {//has ticket ?
        String item = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).getItem("vip");
        if (item == null || item.length() == 0)
            return false;
        return item.equals("1");
    }

    /**
     * VIP status is either the stored flag or an unexpired paid period; every ad gate checks this.
     */
    public Boolean getIsVip() {
        return _getIsFakeVip() || _getIsVipReal();
    }

    /**
     * Requires a stored login with a non-empty openId and a "vipEndTime" other than empty or "0".
     * That value is read as seconds and compared to the current time in milliseconds.
     */
    public Boolean _getIsVipReal() {//is vip ?
        Boolean result = false;
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
        String loginJson = LSH.getItem("login");
        if (loginJson == null || loginJson.length() == 0) {
            return false;
        }
        LoginInfo loginInfo = JSONObject.parseObject(loginJson,LoginInfo.class);
        if (loginInfo.getOpenId().length() == 0) {
            return false;
        }

        String endtime = LSH.getItem("vipEndTime");
        if (endtime == null || endtime.length() == 0) {
            return false;
        }
        if (endtime.equals("0"))
            return false;
        // Seconds are converted to milliseconds. For example, "100" becomes 100000 ms, which is
        // long past, so the result is false.
        long endtime_value = Long.parseLong(endtime) * 1000;
        long currentTime = new Date().getTime();
        if (endtime_value - currentTime > 0)
            return true;
        return false;
    }

    public String getLoginOpenId () {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
        String loginJson = LSH.getItem("login");
        if (loginJson == null || loginJson.length() == 0) {
            return "";
        }
        LoginInfo loginInfo = JSONObject.parseObject(loginJson,LoginInfo.class);
        if (loginInfo.getOpenId().length() == 0) {
            return "";
        }
        return loginInfo.getOpenId();
    }

    public boolean isLogin () {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
        String loginJson = LSH.getItem("login");
        if (loginJson == null || loginJson.length() == 0) {
            return false;
        }
        LoginInfo loginInfo = JSONObject.parseObject(loginJson,LoginInfo.class);
        if (loginInfo.getOpenId().length() == 0) {
            return false;
        }
        return true;
    }

    public void setVip(Boolean v) {
        String v_str = v ? "1" : "0";
        LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).setItem("vip", v_str);
    }

    public Boolean getIsEducationVip() {
        if (_getIsVipReal())
            return true;
        String item = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).getItem("educationvip");
        if (item == null || item.length() == 0)
            return false;
        return item.equals("1");
    }

    public void setEducationVip(Boolean v) {
        String v_str = v ? "1" : "0";
        LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId()).setItem("educationvip", v_str);
    }

    /**
     * Stored in the shared app-wide store (both ids fixed), not per user, so it survives a user
     * switch.
     */
    public void saveGameMd5(Context _context, String md5) {
        LocalStorageHelp.getInstance(_context,"100000","100000").setItem("firstGameMd5", md5);
    }

    /**
     * Returns true when no hash has been saved yet or the saved hash differs. Equal hashes mean
     * the bundled game is already installed.
     */
    public boolean isNeedUpdateInstall(Context _context, String md5) {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(_context,"100000","100000");
        String str = LSH.getItem("firstGameMd5");
        if (str == null || str.length() == 0)
            return true;
        return !str.equals(md5);
    }
    /**
     * Builds a VIEW intent for the APK. On Android 7 and later it uses a FileProvider content URI,
     * because plain file URIs are refused there; older versions use the file URI directly. Read,
     * write and persistable URI access is granted to every activity that can handle the intent.
     */
    public static void installApk(final Context context,String filePath) {
        try {
            File mFile = new File(filePath);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.calsanex.wdbbmnsj.fileprovider1", mFile);
            } else {
                uri = Uri.fromFile(mFile);
            }
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList != null) {
                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    }
                }
            }
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread through a cast to Activity, so the context passed in
                    // must be an Activity. Any failure, including a failed cast, is only printed.
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always downloads to the same files/App/download/temp.apk, so only one APK download can use
     * this path at a time. On success the APK is installed at once, and the handler then receives
     * "true"; any other result gives "false".
     */
    public static void downLoadApk(final Context _context, String url, final CompletionHandler<String> _handle) {
        FileInner.MakeDir(_context.getFilesDir() + "/App/download");
        final String path = _context.getFilesDir() + "/App/download/temp.apk";// 自定義存放路徑
        // A stale temp.apk, as judged by FileInner.isFileTimeExpired, is removed first so the
        // download does not reuse an old file.
        if (FileInner.isFileTimeExpired(path)) {
            FileInner.DeleteFile(path);
        }
        Downloader.load(path, url, new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                // The downloader reports the saved file name on success; any other value,
                // including empty, is treated as failure.
                if (!TextUtils.isEmpty(retValue) && retValue.equals("temp.apk")) {
                    // 成功才继续安装
                    installApk(_context, path);
                    _handle.complete("true");
                } else {
                    _handle.complete("false");
                }
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
                _handle.setProgressData(value);
            }

        }, false);
    }

    public int getAppVersionCode () {
        return this.versionCode;
    }

    public void setAppVersionCode (int ver_code) {
        this.versionCode = ver_code;
    }

    /**
     * Static flag that only records a request; isAutoCreateShortCut simply returns it.
     */
    private static boolean isRquestShortCutPermission = false;
    public static void setrequstShortCutPermissionFlag(boolean shouldRequestShortCutPermission) {
        isRquestShortCutPermission = shouldRequestShortCutPermission;
    }
    public static boolean isAutoCreateShortCut() {
        return isRquestShortCutPermission;
    }

    /**
     * Uses the app-wide store. The first call ever writes "1" and returns true, and every later
     * call returns false, even within the same run.
     */
    public boolean isApplicationFirstLaunch() {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(),"100000","100000");
        String str = LSH.getItem("isApplicationFirstLaunch");
        if (str == null || str.length() == 0) {
            LSH.setItem("isApplicationFirstLaunch", "1");
            return true;
        }
        return false;
    }

    //是否首次打开应用
    private static final String KEY_FIRST_OPEN_TIME = "FIRST_OPPEN_TIME_01";
    /**
     * On the first call it records the current time under KEY_FIRST_OPEN_TIME. That timestamp is
     * what getApkInstallMillis and isUseDay later read as the install time.
     */
    public boolean isNewUser() {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String value = LSH.getItem(KEY_FIRST_OPEN_TIME);
        if (value == null || value.length() == 0) {
            LSH.setItem(KEY_FIRST_OPEN_TIME, String.valueOf(System.currentTimeMillis()));
            return true;
        }
        return false;
    }
    /**
     * Calls isNewUser first so that a first-open time always exists. It then returns true once at
     * least useDays calendar days have passed since that time. With useDays 0 this is true from
     * the first day, and it is false only if the stored value fails to parse.
     */
    private boolean isUseDay(int useDays) {
        //第一次打开app
        isNewUser();
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String value = LSH.getItem(KEY_FIRST_OPEN_TIME);
        int dayInterval = 0;
        try {
            dayInterval = getDayInterval(Long.parseLong(value));
            if (dayInterval - useDays >= 0){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void openDebugModel() {
        IS_DEBUG_VERSION = true;
    }
    //服务器开关打开时，安装超过5分钟后才开放开屏和插屏广告
    boolean isOpenAdsWithSwitchTwo() {
        // When the server switch "ad_time_over_5min" equals 1, ads wait until more than 5 minutes
        // after the first-open time. For example, a first open at T gives false at T+4 min and
        // true at T+6 min. When the switch is off, or isUseDay(0) fails, the result is true.
        boolean isUseDayFlag = false;
        boolean isServerOpenAd = false; //服务器控制
        isUseDayFlag = isUseDay(0);
        if (isUseDayFlag) {
            isServerOpenAd = (1 == DataManager.getInstance().getServerAdConfig("ad_time_over_5min"));
            if (isServerOpenAd) {//安装超过5分钟，开屏和插屏广告开放
                long installTime = getApkInstallMillis();
                long sinceInstallMillis = System.currentTimeMillis() - installTime;
                if (sinceInstallMillis > 5 * 60 * 1000) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * When the server switch "ad_time_low_3min" equals 1, interstitials need more than 3.0 minutes
     * of use on the previous day; 3.0 exactly is not enough. When the switch is off, they are
     * always allowed.
     */
    boolean isOpenInterstitialAdWithSwitch() {
        boolean ret = false;
        boolean isServerOpenAd = false; //服务器控制
        isServerOpenAd = (1 == DataManager.getInstance().getServerAdConfig("ad_time_low_3min"));
        if (isServerOpenAd) {
            float preDayUseMinutes = PersistenceData.getInstance().getPreDayUseMin();
            ret = preDayUseMinutes > 3.0f;
        }
        else {
            ret = true;
        }
        return ret;
    }

    /**
     * Gates are checked in order: debug forces true; then the ad SDK must be initialised and the
     * build online; VIP users and no-ad ticket holders get no ads. Returning users always pass,
     * and new users must also pass the 5-minute install switch.
     */
    public boolean isOpenSplashAd() {
        if(IS_DEBUG_VERSION) return IS_DEBUG_VERSION;
        if (!isAdSdkInited()  ) return false;
        if(!isOnlineVersion()) return false;//屏蔽
        if (getIsVip()) return false; //year vip or temporary vip
        if (useNoAdTicket()) return false;
        boolean bNewUser = PersistenceData.getInstance().isNewuser();
        if (!bNewUser) return  true;
        return isOpenAdsWithSwitchTwo();
    }
    public boolean isOpenBIAds() {
        if(IS_DEBUG_VERSION) return IS_DEBUG_VERSION;
        if (false == isAdSdkInited()  ) return false;
        if(!isOnlineVersion()) return false;//屏蔽
        if (getIsVip()) return false; //year vip or temporary vip
        if (useNoAdTicket()) return false;
        boolean bNewUser = PersistenceData.getInstance().isNewuser();
        if (!bNewUser) return  true;
        return isOpenAdsWithSwitchTwo();
    }
    /**
     * Same chain as the splash gate, but without the new-user and install-time checks.
     */
    public boolean isOpenNativeNotificationAd() {
        if(IS_DEBUG_VERSION) return IS_DEBUG_VERSION;
        if (false == isAdSdkInited()  ) return false;
        if(!isOnlineVersion()) return false;//屏蔽
        if (getIsVip()) return false; //year vip or temporary vip
        if (useNoAdTicket())  return false; //ad ticket
        return true;
    }

    /**
     * Same base chain; the last step applies the previous-day usage switch instead of the
     * install-time switch.
     */
    public boolean isOpenInterstitialAd() {
        if(IS_DEBUG_VERSION) return IS_DEBUG_VERSION;
        if (false == isAdSdkInited()  ) return false;
        if(!isOnlineVersion()) return false;//屏蔽
        if (getIsVip()) return false; //year vip or temporary vip
        if (useNoAdTicket()) return false;
        return isOpenInterstitialAdWithSwitch();
    }
    public boolean isOpenNativeAd() {
        if(IS_DEBUG_VERSION) return IS_DEBUG_VERSION;
        if (false == isAdSdkInited()  ) return false;
        if(!isOnlineVersion()) return false;//屏蔽
        if (getIsVip()) return false; //year vip or temporary vip
        if (useNoAdTicket()) return false;//ad ticket
        return true;
    }

    /**
     * Takes old game folders, in the order PersistenceData.getDeleGamePath supplies them, and adds
     * up their sizes until the sizes cover spaceNeed. If the supply runs out first, it returns
     * false and deletes nothing. Otherwise the folders are deleted on a background thread, so true
     * is returned before the space is actually freed.
     */
    private static boolean deleteOldGames(long spaceNeed) {
        // 获取文件大小
        List<String> temp = new ArrayList<String>();
        while (spaceNeed > 0) {
            String name = PersistenceData.getInstance().getDeleGamePath();
            if (null == name) {
                return false;
            }
            long size = FileInner.getFileDirSize(name);
            spaceNeed -= size;
            temp.add(name);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iter = temp.iterator();
                while (iter.hasNext()) {
                    FileInner.DeleteFile(iter.next());
                }
            }
        }).start();
        return true;
    }

    /**
     * Example: a 100 MB download with 250 MB free gives need = 300 - 250 = 50 MB, so old games
     * totalling at least 50 MB are chosen for deletion. With 400 MB free, need is negative and
     * nothing is deleted. If not enough can be freed, the foreground activity shows a toast and
     * the download is refused.
     */
    public static boolean checkDownload(BaseDownloadTask task, int totalSizeBytes) {
        boolean canDownload = true;
        long allowance = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        // Free space must reach three times the download size. The 3L literal makes the product a
        // long, so large sizes do not overflow int.
        long need = totalSizeBytes * 3L - allowance;  // 留两倍出来
        if (need > 0) {
            if (!deleteOldGames(need)) {
                //tell user device memory is too small, can not download
                Activity activity = getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity.getApplicationContext(), "您的设备内存不足，无法下载新的游戏哦！", Toast.LENGTH_LONG).show();
                }
                canDownload = false;
            }
        }
        return  canDownload;
    }
    /**
     * Reads the JSON array of URLs stored under "QuietDownloadOkList" in the app-wide store; a
     * missing or empty value gives an empty list.
     */
    private List<String> getQuietDownloadOkList() {
        List<String> allQuietDownloadOkList = new ArrayList<String>();
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(),"100000","100000");
        String content = LSH.getItem("QuietDownloadOkList");
        if (content == null || content.length() == 0) {
            return allQuietDownloadOkList;
        }
        return JSONObject.parseArray(content,String.class);
    }
    private boolean isQuietDownloadComplete(String url) {
        List<String> allQuietDownloadOkList = getQuietDownloadOkList();
        int inx = allQuietDownloadOkList.indexOf(url);
        if (inx > -1) {
            return true;
        }
        return false;
    }
    /**
     * True only when the active network is Wi-Fi; no active network counts as false.
     */
    private boolean isWifi(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public boolean isWifi() {
        return isWifi(mContextReference.get());
    }

    /**
     * Reports whether the mobile network is available, not whether it is the active one; a missing
     * context gives false.
     */
    public boolean isMobileConnected() {
        Context _context = mContextReference.get();
        if (_context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null)
                return networkInfo.isAvailable();
        }
        return false;
    }

    private static int RETRY_COUNT_MAX = 2;
    private static int RETRY_COUNT_CURRENT = 0;
    private static String quietGameid;
    /**
     * The current quiet-download URL, game id and name are static, so the download and unzip
     * callbacks read them after the call that set them has returned. Only one quiet-download chain
     * can run at a time without overwriting them.
     */
    private static String quietUrl = null;//简易锁
    private static String quietGameName;
    /**
     * Downloads recommended games one after another, on Wi-Fi only. It pops entries off mapList,
     * which removes them from the caller's list, until it finds a URL not yet in the completed
     * list. It downloads that URL into the cache folder, unzips it into games/<id>/, records it as
     * complete, and then calls itself again for the next entry. Failures wait 5 seconds before
     * continuing.
     */
    public void quietDownload(final  List<Map<String, Object>> mapList) {
        quietUrl = null;
        quietGameid = null;
        // Resolves to <filesDir>/caches/<appId>, the same folder that is deleted after a
        // successful unzip.
        final String realCachePath = parseRealPath("wx://cache");
        //只在WiFi环境下静默下载
        if (!isWifi(mContextReference.get()))
            return;
        final CompletionHandler downloadHandler = new CompletionHandler() {
            @Override
            public void complete(Object retValue) {
                if (retValue != null) {
                    DataStatistics.onPushData(mContextReference.get(), "erge", "静默下载推荐游戏包完成");

                    Log.e("静默下载","下载成功 解压中...");
                    // The target folder uses the static game id set when this download started,
                    // not this instance's appId.
                    String gameDir = mContextReference.get().getFilesDir().getPath() + "/games/" +  GameUtil.quietGameid + "/";

                    //unzip
                    String fullZip = String.valueOf(retValue);
                    String realCacheZip = parseRealPath("wx://cache/"+ fullZip);
                    createDirs("games", GameUtil.quietGameid);

                    Unzip unzip = new Unzip(new CompletionHandler<String>() {
                        @Override
                        public void complete(String retValue) {
                            // Unzip reports null on success and a non-null error otherwise.
                            if (retValue != null) {//error not null
                                Log.e("静默下载","解压失败 name:" + GameUtil.quietGameid);

                                //wait some seconds and recursion call
                                Timer timer = new Timer();
                                // The failed entry has already been removed from mapList, so after
                                // the 5-second wait the chain continues with the next entry.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        quietDownload(mapList);
                                    }
                                }, 5000);
                                return;
                            }
                            //del cache
                            FileInner.DeleteFile(getRealFilePath("caches"));
                            String serverver = DataManager.getInstance().getVersion(GameUtil.quietGameid);
                            setGameVersion(GameUtil.quietGameid, serverver);
                            // Once the URL is recorded, isQuietDownloadComplete will skip it in
                            // later runs.
                            PersistenceData.getInstance().updateQuietDownloadOkList(GameUtil.quietUrl);

                            Log.e("静默下载","解压成功 name:" + GameUtil.quietGameid);
                            Log.e("静默下载","开始下一项下载！！！");
                            quietDownload(mapList);
                        }
                        @Override
                        public void complete() {

                        }

                        @Override
                        public void setProgressData(String value) {

                        }
                    });
                    unzip.execute(realCacheZip, gameDir);
                }
                else {
                    DataStatistics.onPushData(mContextReference.get(), "erge", "静默下载推荐游戏包失败");
                    //wait some seconds and recursion call
                    Log.e("静默下载","下载失败 name:" + GameUtil.quietGameid);
                    // A one-shot timer: it cancels itself when it fires and restarts the chain
                    // with the remaining entries.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            quietDownload(mapList);
                        }
                    }, 5000);
                }
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(Object value) {
            }
        };
        // Entries whose URL is already complete are dropped and the loop moves on. It returns
        // either when the list is empty or after queuing exactly one download.
        while (true) {
            int size = mapList.size();
            if (size <= 0)
                return;
            Map<String, Object> map = mapList.remove(0);
            quietUrl = map.get("down_url").toString();
            quietGameid = map.get("game_name").toString();
            quietGameName =  map.get("real_name").toString();
            if (quietUrl != null && ! isQuietDownloadComplete(quietUrl)) {
                Log.e("静默下载","开始下载 name:" + GameUtil.quietGameid + " url:"+ GameUtil.quietUrl);
                RETRY_COUNT_CURRENT = 0;
                FileDownloader.getImpl().setup(mContextReference.get());
                // Returns right after queuing, so the next entry is handled only by the callback.
                // This keeps downloads strictly sequential.
                Downloader.addLoadTask(realCachePath,quietUrl,downloadHandler,true);
                return;
            }
        }
    }

    /**
     * Always shows the message when a foreground activity exists and is not finishing. The public
     * Toast method below does the same only in debug mode.
     */
    private void showToast(final String str) {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
        }
    }
    public void Toast(final String str) {
        if(IS_DEBUG_VERSION) {
            Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static  boolean isNeedShowInterstitialAd = false;
    /**
     * Only raises a request flag; checkShowInterstitialAd decides later whether to act on it and
     * clears it.
     */
    public static synchronized void needShowInterstitialAd(){
        isNeedShowInterstitialAd = true;
    }
    /**
     * Does nothing unless an ad was requested and the interstitial gate allows it. It then
     * proceeds only when isErgeVisersion() returns true.
     */
    public synchronized void checkShowInterstitialAd() {
        if (isNeedShowInterstitialAd == false || isOpenInterstitialAd() == false) {
            return;
        }
        if(isErgeVisersion()){
            // The flag is true at this point, so this clears the request even if the 60-second gap
            // then blocks the ad.
            isNeedShowInterstitialAd = !isNeedShowInterstitialAd;
            //两次插屏间隔需超过60秒
            long curTime = System.currentTimeMillis();
            // Whole seconds since the last shown interstitial; it must be above 60. For example,
            // 61 s shows the ad and 60 s does not. The time is updated only when an ad is shown.
            long duration = (curTime - perShowInterstitialAdTime) / 1000;
            if (duration > 60) {
                perShowInterstitialAdTime = curTime;
                ReflectionCallUtil.showInterstitialAd((BaseActivity)mContextReference.get());
            }
        }
    }
    /**
     * Picks a random downloaded game other than the current one. Completed URLs are filtered by
     * DataManager.leanQuietDownloadOkList. If nothing is left, or the URL has no app id, a toast
     * is shown. Otherwise the game is recorded in history and launched through GameManager.
     */
    public void randomPalyGame(){
        List<String> quietDownloadOkList = getQuietDownloadOkList();
        String appUrl = DataManager.getInstance().getGameUrl(appId);
        int inx = quietDownloadOkList.indexOf(appUrl);
        if (inx > -1)
             quietDownloadOkList.remove(inx);
        List<String> leanQuietDownloadOkList = DataManager.getInstance().leanQuietDownloadOkList(quietDownloadOkList);
        if(leanQuietDownloadOkList.size()<=0){
            showToast("还没有其他已下载的游戏哦!");
            return;
        }
        // Uniform index in [0, size): with 4 games, Math.random()*4 is floored to 0, 1, 2 or 3.
        int index = (int) Math.floor(Math.random() * leanQuietDownloadOkList.size());
        String randomGameUrl = leanQuietDownloadOkList.get(index);
        String appid = DataManager.getInstance().getAppId(randomGameUrl);
        if(appid!=null){
            // Skips launching while the loading layer is visible, so a game that is already
            // loading is not started twice.
            if(mContextReference!=null&&mContextReference.get()!=null){
                View load = ((BaseActivity) mContextReference.get()).findViewById(R.id.loading_layer);
                if(load!=null){
                    int visibility = load.getVisibility();
                    if(visibility==View.VISIBLE){
                        return;
                    }
                }
            }
            GameManager gameManager = new GameManager(mContextReference.get(), appid);
            gameManager.setGameHistory(appid);
            gameManager.runGame();
        }else {
            showToast("还没有其他已下载的游戏哦!");
        }

    }

    public void runGameTest() {
    }

    /**
     * Static holder for the pay result handler; it is set and read through the static accessors.
     */
    private static CompletionHandler<String> wechatAppPayHandle = null;

    public static CompletionHandler<String> getWechatAppPayHandle(){
        return wechatAppPayHandle;
    }

    public static void setWechatAppPayHandle(CompletionHandler<String> value){
        wechatAppPayHandle = value;
    }

    public boolean isWebGlLost(){
        return isWebGlLost;
    }

    public void setWebGlLost(boolean value){
        isWebGlLost = value;
    }

    public static boolean isOnlineVersion() {
        return isOnlineVersion;
    }

    public static void setOnlineVersion(boolean isOnlineVersion) {
        GameUtil.isOnlineVersion = isOnlineVersion;
    }
    /**
     * Suffix checks on appId: "x_h5yy" is an H5 game and "x_yy" is a plain game. "x_h5yy" ends in
     * "5yy", not "_yy", so no id matches both.
     */
    public boolean isH5Game() {
        if (appId.length() > 0 && appId.endsWith("_h5yy")) {
            return true;
        }
        return false;
    }
    public boolean isGame() {
        if (appId.length() > 0 && appId.endsWith("_yy")) {
            return true;
        }
        return false;
    }

    //单个单品游戏筛选
    public boolean isErgeVisersion(){
        return false;
    }
    public boolean isOPPOGameVersion()
    {
        return false;
    }

    public boolean isUseToponAds() {
        return true;
    }
    public boolean isUseingAdVoucher() {
        return false;
    }

    /**
     * The flag ends up false whether or not the context is present, so useNoAdTicket() returns
     * false after this call.
     */
    public void upadteUseNoadTicketStatus() {
        isUseNoAdTicket = false;
        if (mContextReference.get() != null) {
            BaseActivity activity = (BaseActivity) mContextReference.get();
            isUseNoAdTicket = false;
        }
    }

    public boolean useNoAdTicket() {
        return isUseNoAdTicket;
    }

    /**
     * Set once the ad SDK reports it is ready; until then every ad gate returns false unless debug
     * mode is on.
     */
    private static boolean isAdSdkInited = false;
    public static void setIsAdSdkInited(boolean inited) {
        isAdSdkInited = inited;
    }

    public static boolean isAdSdkInited() {
        return isAdSdkInited;
    }

    public static boolean isAllwoInitTopOnSdk() {
        return true;
    }

    //new user first app the apk installed time
    public long getApkInstallMillis() {
        // Reads the first-open timestamp written by isNewUser. If none is stored, it returns the
        // current time, which makes the elapsed time zero.
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        String value = LSH.getItem(KEY_FIRST_OPEN_TIME);
        if (TextUtils.isEmpty(value)) {
            //no storage
            return System.currentTimeMillis();
        }
        return Long.parseLong(value);
    }
    //获取天数间隔
    public static int getDayInterval (long millis, long firstDayMillis) {
        // Counts calendar days in the default time zone, not 24-hour spans. For example, 23:00 on
        // day 1 to 01:00 on day 2 counts as 1, although only 2 hours passed.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date firstDay = new Date(firstDayMillis);
        Date otherDay =  new Date(millis);
        try {
            // Formatting to yyyyMMdd and parsing back drops the time of day, so both dates become
            // local midnight before the day difference is taken. A parse failure gives 0.
            firstDay = sdf.parse(sdf.format(firstDay));
            otherDay = sdf.parse(sdf.format(otherDay));
        } catch (Exception e) {
            return 0;
        }
        /** 获取相距天数*/
        return (int) ((otherDay.getTime() - firstDay.getTime()) / (1000 * 60 * 60 * 24));
    }
    //获取天数  currberTime-firstOpenTime
    public static int getDayInterval (long firstOpenTime) {
        // Days from firstOpenTime up to now; isUseDay compares this with the required day count.
        return getDayInterval(System.currentTimeMillis(), firstOpenTime);
    }
    /**
     * 判断app是否为debug版本
     * @param context
     * @return
     */
    public boolean isDebug(Context context) {
        // True when the app was built with the debuggable flag in its ApplicationInfo.
        if(context.getApplicationInfo()!=null)
            return (context.getApplicationInfo().flags & (ApplicationInfo.FLAG_DEBUGGABLE)) != 0;
        else
            return false;
    }
    public static boolean isMainManufacturer() {
        // Lower-cases the build manufacturer and matches it against a fixed list of substrings.
        // goToMarket uses the result to choose between opening a store page and downloading the
        // APK directly.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if(manufacturer.indexOf("huawei")>=0||manufacturer.indexOf("vivo")>=0||manufacturer.indexOf("oppo")>=0
                ||manufacturer.indexOf("xiaomi")>=0||manufacturer.indexOf("redmi")>=0){
            return true;
        }
        return false;
    }
    public static void goToMarket(Activity ctx, String appPackageName, String downloadUrl) {
        PackageManager packageManager = ctx.getPackageManager();
        Intent localIntent =packageManager.getLaunchIntentForPackage(appPackageName);
        // If the target app is installed, its launch intent is started in a new or reset task.
        if(localIntent!=null){
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ctx.startActivity(localIntent);
        }else {
            //未安装目标应用，跳转应用市场或直接下载安装包
            if(isMainManufacturer()){
                try {
                    // Opens the target app's page in a market app; if no activity handles market
                    // links, the error is only printed.
                    Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    ctx.startActivity(marketIntent);
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if(TextUtils.isEmpty(downloadUrl)){
                    return;
                }
                // The handler ignores the result, because downLoadApk starts the install itself on
                // success; the toast appears right away, not when the download finishes.
                downLoadApk(ctx, downloadUrl, new CompletionHandler<String>() {
                    @Override
                    public void complete() {
                    }
                    @Override
                    public void complete(String retValue) {
                    }
                    @Override
                    public void setProgressData(String value) {
                    }
                });
                if (!ctx.isFinishing()) {
                    Toast.makeText(ctx.getApplicationContext(), "开始下载...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }// end goToMarket
    /**
     * Any non-empty value stored under "NeedJavaCatlog" in the app-wide store turns this on.
     */
    public static boolean isNeedJavaLogFile(Context context) {
        LocalStorageHelp LSH = LocalStorageHelp.getInstance(context, "100000", "100000");
        String value = LSH.getItem("NeedJavaCatlog");
        return TextUtils.isEmpty(value) == false;
    }

    /**
     * Compares the default display's pixel size; a square display counts as portrait.
     */
    public static boolean isScreenLandscape(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ctx.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        if(dm.widthPixels>dm.heightPixels) {
            return true;
        }
        return false;
    }
    public static boolean isNeedCloseMainWindow() {
        return IS_NEED_CLOSE_MAIN_WINDOW;
    }
    /**
     * Both values are set by initMaxWindowCount from the device's total RAM; until it runs they
     * stay at 1 and false.
     */
    static int MAX_GAME_WINDOW_COUNT         = 1;
    static boolean IS_NEED_CLOSE_MAIN_WINDOW = false;
    public static int getMaxGameWindowCount() {
        return MAX_GAME_WINDOW_COUNT;
    }
    /**
     * Caps the number of game windows by RAM: one per whole gigabyte, at least 1 and at most 3.
     * Devices with 1 GB or less are also marked to close the main window.
     */
    public static void initMaxWindowCount(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Uses decimal gigabytes with integer division. For example, 3.8e9 bytes gives 3, 1.5e9
        // gives 1, and 0.9e9 gives 0.
        long totalMemGb = (mi.totalMem/1000)/1000/1000;
        int windowCount = (int)Math.floor(totalMemGb);
        // Any count above 2 becomes 3, so a device with 5 GB also gets 3 windows.
        windowCount = windowCount > 2 ? 3:windowCount;
        MAX_GAME_WINDOW_COUNT =  windowCount;

        // A 0 GB result would allow no windows, so it is raised to 1.
        MAX_GAME_WINDOW_COUNT = MAX_GAME_WINDOW_COUNT > 0 ? MAX_GAME_WINDOW_COUNT :1;
        // True when the whole-gigabyte count is 0 or 1; for example, a device with 1.5e9 bytes
        // gets one window and closes the main one.
        IS_NEED_CLOSE_MAIN_WINDOW = totalMemGb > 1 ? false:true;
    }
}
