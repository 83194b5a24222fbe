/*
 * Exposes native Android services to game scripts in a web view through the dsbridge JavaScript
 * interface: file access, downloads, unzipping, game launching, login, payment, permissions,
 * navigation lists and device or network queries. Most methods that take a path first map the
 * script's virtual path to a disk path with mGameUtil.parseRealPath. The asynchronous ones then
 * give the resolved path to a task object together with the CompletionHandler. Many methods cast
 * mContext to BaseActivity, StartGameActivity or Activity and delegate to it, so this object must
 * be created with a matching activity. mGameUtil is taken from that activity in the constructor
 * and can be refreshed with update().
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.ShowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
  /**
   * Host context; bridge methods cast it to BaseActivity, StartGameActivity or Activity when
   * called, so a context of another type fails with ClassCastException only at call time.
   */
  Context mContext;
  /**
   * Path resolver and app or game state helper taken from the host activity; it stays null until
   * update() sees a BaseActivity context.
   */
  GameUtil mGameUtil;
  /**
   * Time of the last accepted runMiniGame launch, in milliseconds. It starts at construction time,
   * so a launch requested within 2000 ms of creating this object is ignored.
   */
  private long preOpenTime = System.currentTimeMillis();

  public JsApi(Context context) {
    this.mContext = context;
    update();
  }

  /**
   * Re-reads the helper from the activity. For a context that is not a BaseActivity it leaves
   * mGameUtil as it was, which is null when called from the constructor.
   */
  public void update() {
    if (mContext instanceof BaseActivity) {
      mGameUtil = ((BaseActivity) mContext).getGameUtil();
    }
  }

  @JavascriptInterface
  public String testSyn(Object msg) {
    return msg + "［syn call］";
  }

  @JavascriptInterface
  public void testAsyn(Object msg, CompletionHandler<String> handler) {
    handler.complete(msg + " [ asyn call]");
  }

  @JavascriptInterface
  public void testNoArgAsyn(Object msg, final CompletionHandler<String> handler) {
    handler.complete( "testNoArgAsyn   called [ asyn call]");
  }

  public String testNever(Object msg) throws JSONException {
    return ((JSONObject) msg).getString("msg") + "[ never call]";
  }

  @JavascriptInterface
  public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
    // Runs for 11 seconds at a 1-second interval, pushing a counter that falls from 10 as progress
    // data, then completes with 0 when the timer finishes.
    new CountDownTimer(11 * 1000, 1000) {
      int i = 10;

      @Override
      public void onTick(long millisUntilFinished) {
        handler.setProgressData(i--);
      }

      @Override
      public void onFinish() {
        handler.complete(0);
      }
    }.start();
  }

  /**
   * 读取文件，同步方法，一般文本文件
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public String readFileSync(Object msg) throws JSONException, IOException {
    // getString throws JSONException when the name key is missing; the resolved file is read whole
    // as UTF-8 text on the calling thread.
    String name = ((JSONObject) msg).getString("name");
    String filePath = mGameUtil.parseRealPath(name);
    return FileInner.ReadFile(filePath, "utf-8");
  }

  /**
   * 读取文件，异步方法
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void readFile(Object msg, final CompletionHandler<String> handler) throws JSONException {
    JSONObject content = (JSONObject) msg;
    String name = content.getString("name");
    // The encoding key must be present, because getString throws JSONException without it.
    String encoding = content.getString("encoding");
    System.out.print(encoding);
    name = mGameUtil.parseRealPath(name);
    // The handler goes to the ReadFile task, which is what completes it, not this method.
    ReadFile task = new ReadFile(handler);
    task.execute(name);
  }

  /**
   * 下载文件
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void downloadFile(Object msg, final CompletionHandler<String> handler) throws JSONException {
    JSONObject content = (JSONObject) msg;
    String url = content.getString("url");
    String path = content.getString("path");
    if (path.equals("")) {
      path = "wx://cache";
    }
    String realPath = mGameUtil.parseRealPath(path);
    // URLs containing .zip keep autoResume true and get no version suffix.
    boolean autoResume = true;
    // Example: for realPath ending in img.png and version code 12, url a/img.png becomes
    // a/img.png?v=12 with resume off. A path ending in data, or in data. with a trailing dot,
    // counts as having no extension: the URL is unchanged and resume stays on.
    if (url.indexOf(".zip") == -1) {
      autoResume = false;
      // Searches for a dot only after the last slash, so dots in directory names do not count as
      // an extension.
      int indexOfDot = realPath.indexOf(".", realPath.lastIndexOf("/") + 1);
      // 不带扩展名的文件路径需要断点续传，带扩展名的不需要
      Boolean noExt = indexOfDot == -1 || indexOfDot == realPath.length() - 1;
      // 非zip且带扩展名的文件加上版本号

      if (!noExt) {
        int version = mGameUtil.getAppVersionCode();
        url += "?v=" + version;
      } else {
        autoResume = true;
      }
    }
    // Downloader receives the resolved destination, the possibly versioned URL, the handler to
    // complete and the resume flag.
    Downloader.addLoadTask(realPath, url, handler, autoResume);
  }

  /**
   * 静默下载游戏文件
   * @param msg
   * @throws JSONException
   */
  @JavascriptInterface
  public void quietDownload(Object msg) throws JSONException {
  }

  /**
   * 显示下载进度界面
   * @param msg
   * @throws JSONException
   */
  @JavascriptInterface
  public void downloadGameFile(Object msg) throws JSONException {
    // Throws ClassCastException unless the host is a StartGameActivity; msg is passed on without
    // being parsed.
    StartGameActivity activity = (StartGameActivity) mContext;
    activity.showLoadingView(msg);
  }

  /**
   * 保存文件，实际为重命名
   * @param msg
   * @param handler
   * @throws JSONException
   * @throws IOException
   */
  @JavascriptInterface
  public void saveFile(Object msg, final CompletionHandler<String> handler) throws JSONException, IOException {
    JSONObject content = (JSONObject) msg;
    String srcPath = content.getString("srcPath");
    String destPath = content.getString("destPath");
    // Both paths are resolved before the RenameFile task runs, so scripts may pass virtual paths
    // for source and destination.
    srcPath = mGameUtil.parseRealPath(srcPath);
    destPath = mGameUtil.parseRealPath(destPath);

    RenameFile task = new RenameFile(handler);
    task.execute(srcPath, destPath);
  }

  /**
   * 复制文件，实际同样为重命名
   * @param msg
   * @param handler
   * @throws JSONException
   * @throws IOException
   */
  @JavascriptInterface
  public void copyFile(Object msg, final CompletionHandler<String> handler) throws JSONException, IOException {
    JSONObject content = (JSONObject) msg;
    String srcPath = content.getString("srcPath");
    String destPath = content.getString("destPath");
    srcPath = mGameUtil.parseRealPath(srcPath);
    destPath = mGameUtil.parseRealPath(destPath);
    RenameFile task = new RenameFile(handler);
    task.execute(srcPath, destPath);
  }

  /**
   * 判断文件是否存在
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public boolean fileExists(Object msg) throws JSONException {
    String fileName = ((JSONObject) msg).getString("fileName");
    // Unlike exists, this skips parseRealPath and builds the path under filesDir/users/<appId>, so
    // fileName is relative to the current game's user folder.
    String userPath = mContext.getFilesDir().getPath() + "/users/" + mGameUtil.getAppId();
    return FileInner.Exists(userPath + "/" + fileName);
  }

  /**
   * 写文件,异步方式
   * @param msg
   * @param handler
   * @throws JSONException
   * @throws IOException
   */
  @JavascriptInterface
  public void writeFile(Object msg, final CompletionHandler<Boolean> handler) throws JSONException, IOException {
    JSONObject content = (JSONObject) msg;
    String path = content.getString("path");
    String data = content.getString("data");
    String encoding = content.getString("encoding");
    path = mGameUtil.parseRealPath(path);
    // WriteFile receives path, data and encoding in that order, and completes the Boolean handler.
    WriteFile task = new WriteFile(handler);
    task.execute(path, data, encoding);
  }

  /**
   * 写文件，同步方式
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public Boolean writeFileSync(Object msg) throws JSONException {
    JSONObject content = (JSONObject) msg;
    String path = content.getString("path");
    String data = content.getString("data");
    String encoding = content.getString("encoding");
    path = mGameUtil.parseRealPath(path);
    // Runs on the bridge's calling thread and returns FileInner's result directly.
    return FileInner.WriteFile(path, data, encoding);
  }

  /**
   * 删除文件或者文件夹
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void deleteFile(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
    String name = ((JSONObject) msg).getString("name");
    name = mGameUtil.parseRealPath(name);
    DeleteFile task = new DeleteFile(handler);
    task.execute(name);
  }

  /**
   * 获取游戏占用内存
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void getFileSizes(Object msg, final CompletionHandler<Long> handler) throws JSONException {
    // Measures the whole games folder in internal storage; msg is ignored.
    String filePath = mContext.getFilesDir().getPath() + "/games";
    GetFileSizes task = new GetFileSizes(handler);
    task.execute(filePath);
  }

  /**
   * 清除游戏内存
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void delMemorys(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
    // Reuses DeleteFile to remove the entire games folder in internal storage; msg is ignored.
    String filePath = mContext.getFilesDir().getPath() + "/games";
    DeleteFile task = new DeleteFile(handler);
    task.execute(filePath);
  }

  /**
   * 创建目录
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public boolean makeDir(Object msg) throws JSONException {
    String path = ((JSONObject) msg).getString("path");
    path = mGameUtil.parseRealPath(path);
    return FileInner.MakeDir(path);
  }

  /**
   * 判断文件是否存在
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public boolean exists(Object msg) throws JSONException {
    String name = ((JSONObject) msg).getString("name");
    name = mGameUtil.parseRealPath(name);
    return FileInner.Exists(name);
  }

  /**
   * 解压文件
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void unzip(Object msg, final CompletionHandler<String> handler) throws JSONException {
    JSONObject content = (JSONObject) msg;
    String srcPath = content.getString("srcPath");
    String destPath = content.getString("destPath");
    srcPath = mGameUtil.parseRealPath(srcPath);
    destPath = mGameUtil.parseRealPath(destPath);
    Unzip task = new Unzip(handler);
    task.execute(srcPath, destPath);
  }

  /**
   * Lets scripts learn the on-disk location that parseRealPath maps a virtual path to.
   */
  @JavascriptInterface
  public String getRealPath(Object msg) throws JSONException {
    String path = ((JSONObject) msg).getString("path");
    return mGameUtil.parseRealPath(path);
  }

  /**
   * 获取用户存储根目录
   * @param msg
   * @return
   */
  @JavascriptInterface
  public String getUserDataPath(Object msg) {
    // Returns the virtual root, not a disk path; scripts pass it back into methods that resolve it
    // with parseRealPath.
    return "wx://user";
  }

  @JavascriptInterface
  public void runMiniGame(Object msg) throws JSONException {
    // Debounce: a launch is accepted only when more than 2000 ms have passed since the last
    // accepted one. For example, with preOpenTime at 10000, a call at 11500 returns early and a
    // call at 12500 proceeds.
    long timeStamp = System.currentTimeMillis();
    if (timeStamp - preOpenTime > 2000) {
      String gameid = ((JSONObject) msg).getString("gameid");
      if (mContext instanceof Activity) {
        final Activity activity = (Activity) mContext;
        if (!activity.isFinishing()) {
          // The game is created and started on the UI thread, because bridge calls arrive on a
          // background thread.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              GameManager game = new GameManager(activity, gameid);
              game.setGameHistory(gameid);
              game.runGame();
            }
          });
        }
      }
    } else {
      return;
    }
    // Reached only on the accepted branch, so rejected calls do not extend the 2000 ms window. It
    // is also updated when the context is not an Activity or is finishing, even though nothing was
    // launched.
    preOpenTime = System.currentTimeMillis();
  }

  @JavascriptInterface
  public boolean isGameExist(Object msg) throws JSONException {
    String gameid = ((JSONObject) msg).getString("gameid");
    // A missing, empty or mismatched stored version means the local copy is not used: the game
    // folder is cleared and false is returned. With a matching version, the game counts as present
    // only if its test.html file exists.
    String storageVersion = mGameUtil.getGameVersion(gameid);
    String curVersion = DataManager.getInstance().getGameInfo(gameid).getVersion();
    if (storageVersion == null || storageVersion.length() == 0 || !storageVersion.equals(curVersion)) {
      // 版本不一致，清空游戏目录
      mGameUtil.clearGamePath(gameid);
      return false;
    }
    String path = mContext.getFilesDir().getPath();
    String filePath = path + "/games/" + gameid + "/test.html";
    return FileInner.Exists(filePath);
  }

  @JavascriptInterface
  public void navigateTo(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
    JSONObject obj = (JSONObject) msg;
    // gameid and url are cast straight from get, so a missing key throws JSONException and a
    // non-string value throws ClassCastException; path is optional and defaults to an empty
    // string.
    final String appId = (String) obj.get("gameid");
    final String url = (String) obj.get("url");
    String type = "";
    if (!obj.isNull("path")) {
      type = (String) obj.get("path");
    }
    final String extraData = obj.getString("extraData");

    // The supplied list replaces DataManager's game list before the dialog opens, whether or not
    // the user then confirms.
    String gameStr = obj.getString("list");
    List<GameInfo> gameList = JSONArray.parseArray(gameStr, GameInfo.class);
    DataManager.getInstance().setGameList(gameList);
    // On confirmation the handler completes with true after the chosen game is started; on cancel
    // it completes with false.
    new ShowDialog().show(mContext, "是否跳转到新的游戏", new ShowDialog.OnBottomClickListener() {
      @Override
      public void positive() {
        GameManager game = new GameManager(mContext, appId);
        game.setGameHistory(appId);
        game.runGame();
        handler.complete(true);
      }

      @Override
      public void negative() {
        handler.complete(false);
      }
    });
  }

  @JavascriptInterface
  public void quitApp(Object msg) {
    mGameUtil.quitApp();
  }

  @JavascriptInterface
  public void share(Object msg, final CompletionHandler<Boolean> handler) throws JSONException {
    JSONObject obj = (JSONObject) msg;
    String title = (String) obj.get("title");
    String content = (String) obj.get("text");
    String imgUrl = (String) obj.get("imgUrl");
    BaseActivity activity = (BaseActivity) mContext;
    activity.openShareBoard(title, content, imgUrl, handler);
  }

  /**
   * 请求第三方登录
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void getAuth(Object msg, final CompletionHandler<String> handler) throws JSONException {
    // Routing: ids below 3 go to getThirdAuth, 4 to miLogin and 5 to huaweiLogin. An id of 3, or
    // any id above 5, gets a JSON string with status fail and an error message.
    int platformId = (int) ((JSONObject) msg).get("platformId");
    BaseActivity baseActivity = (BaseActivity) mContext;
    if (platformId < 3) {
      baseActivity.getThirdAuth(platformId, handler);
    } else if (platformId == 4) {
      baseActivity.miLogin(handler);
    } else if (platformId == 5) {
      baseActivity.huaweiLogin(handler);
    } else {
      Map responseData = new HashMap<>();
      responseData.put("status", "fail");
      responseData.put("msg", "undefined login platfrom!!!");
      handler.complete(JSON.toJSONString(responseData));
    }
  }

  @JavascriptInterface
  public void logout(Object msg, final CompletionHandler<String> handler) {
    BaseActivity activity = (BaseActivity) mContext;
    activity.logout(handler);
  }

  /**
   * 静默登录
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void silentLogin(Object msg, final CompletionHandler<String> handler) throws JSONException {
  }

  /**
   * 本机一键登录
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void oneClickLogin(Object msg, final CompletionHandler<String> handler) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.oneClickLogin(handler);
  }

  /**
   * 小米登录
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void miLogin(Object msg, final CompletionHandler<String> handler) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.miLogin(handler);
  }

  /**
   * 小米自动登录
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void miAutoLogin(Object msg, final CompletionHandler<String> handler) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.miAutoLogin(handler);
  }

  /**
   * 小米支付
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void xiaomiPay(Object msg, final CompletionHandler<String> handler) throws JSONException {
    String orderInfo = ((JSONObject) msg).getString("order_info");
    BaseActivity activity = (BaseActivity) mContext;
    activity.xiaomiPay(orderInfo, handler);
  }

  @JavascriptInterface
  public void pay(Object msg, final CompletionHandler<String> handler) throws JSONException {
    String orderInfo = ((JSONObject) msg).getString("order_info");
    PayInfo payInfo = JSON.parseObject(orderInfo, PayInfo.class);
    // Type "1" sends only the inner order string to ReflectionCallUtil.alipay; any other type
    // hands the whole PayInfo to wechatPay.
    if (payInfo.getType().equals("1")) {
      BaseActivity activity = (BaseActivity) mContext;
      ReflectionCallUtil.alipay(activity, payInfo.getOrder_info(), handler);
    } else {
      BaseActivity activity = (BaseActivity) mContext;
      activity.wechatPay(payInfo, handler);
    }
  }

  @JavascriptInterface
  public void checkMissOrders(Object msg, final CompletionHandler<String> handler) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.checkMissOrders(handler);
  }

  @JavascriptInterface
  public void notifyOrderOver(Object msg, final CompletionHandler<String> handler) throws JSONException {
    String orderInfo = ((JSONObject) msg).getString("order_info");
    BaseActivity activity = (BaseActivity) mContext;

    activity.notifyOrderOver(orderInfo, handler);
  }

  @JavascriptInterface
  public String getPushToken(Object msg) {
    String fcmToken = DataManager.getInstance().getPushToken();
    // Logs only whether a token exists, never its value; the returned token may be null.
    Log.e("PUSH", "getPushToken: " + (fcmToken != null ? "received" : "null"));
    return fcmToken;
  }

  /**
   * 微信原生支付
   * @param msg
   * @param handler
   * @throws JSONException
   */
  @JavascriptInterface
  public void payWechatApp(Object msg, final CompletionHandler<String> handler) throws JSONException {
    String orderInfo = ((JSONObject) msg).getString("order_info");
    BaseActivity activity = (BaseActivity) mContext;
    activity.wechatAppPay(orderInfo, handler);
  }

  @JavascriptInterface
  public void openMall(Object msg) throws JSONException {
    // Stores the current Unix time in seconds under both updateTime and noticeTime, in app
    // 100000's storage for the current user. For example, 12345678 ms is stored as "12345".
    LocalStorageHelp help = LocalStorageHelp.getInstance(mContext, "100000", mGameUtil.getUserId());
    help.setItem("updateTime", String.valueOf(new Date().getTime() / 1000));
    help.setItem("noticeTime", String.valueOf(new Date().getTime() / 1000));
    BaseActivity activity = (BaseActivity) mContext;
    activity.openCommonMall();
  }

  @JavascriptInterface
  public void openMiniGamePlatform(Object msg) throws JSONException {
    final BaseActivity activity = (BaseActivity) mContext;
    // The activity is started on the UI thread, and any exception from startActivity is only
    // printed.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Intent intent = new Intent(activity, StartGameActivity.class);
          activity.startActivity(intent);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  @JavascriptInterface
  public void backToGameActivity(Object msg) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.backToGameActivity();
  }

  @JavascriptInterface
  public void setNavigateList(Object msg) throws JSONException {
    List<Map<String,String>> navigateList = new ArrayList<>();
    org.json.JSONArray navigateArray = ((JSONObject) msg).getJSONArray("datas");
    for(int i = 0; i < navigateArray.length(); i++) {
      // Each array element is converted to a string and re-parsed with fastjson into a map.
      Map<String,String> navigateObj = (Map<String,String>)JSON.parse(navigateArray.get(i).toString());

      // One element without a type key ends the whole call, so neither the persisted list nor the
      // in-memory list changes.
      if(!navigateObj.containsKey("type")) {
        return;
      }
      navigateList.add(navigateObj);
    }
    // 持久化一份
    PersistenceData.getInstance().setNavigateList(JSON.toJSONString(navigateList));
    // 内存保存数据
    DataManager.getInstance().setNavigateList(navigateList);
  }

  @JavascriptInterface
  public void payResultNotification(Object msg) throws JSONException {
    JSONObject payResultInfo = (JSONObject) msg;
    String event = payResultInfo.getString("type");
    String productName = payResultInfo.getString("name");
    String productId = payResultInfo.getString("id");
    // count, status and price must be present with matching types, or getInt or getBoolean throws
    // JSONException. The values are passed to onEventPurchase in this order.
    int count =payResultInfo.getInt("count");
    String currency = payResultInfo.getString("channel");
    Boolean status = payResultInfo.getBoolean("status");
    int price = payResultInfo.getInt("price");
    ReflectionCallUtil.onEventPurchase(event, productName, productId, count, currency, status, price);
  }

  @JavascriptInterface
  public void updateAppVersionCode(Object msg) throws JSONException {
    int version_code = ((JSONObject) msg).getInt("version_code");
    mGameUtil.setAppVersionCode(version_code);
  }

  @JavascriptInterface
  public String getAppInfo(Object msg) throws JSONException {
    Map result = new HashMap<>();
    result.put("appId", "670");
    result.put("appVersion", "1.0.0");
    result.put("isTest", false);
    // Returns fixed values serialized as a JSON object string.
    return JSON.toJSONString(result);
  }

  @JavascriptInterface
  public void finishActivity(Object msg) throws JSONException {
    BaseActivity activity = (BaseActivity) mContext;
    activity.finish();
  }

  @JavascriptInterface
  public boolean isMobileConnected(Object msg) throws JSONException {
    return mGameUtil.isMobileConnected();
  }

  @JavascriptInterface
  public boolean isWifi(Object msg) throws JSONException {
    return mGameUtil.isWifi();
  }

  @JavascriptInterface
  public void setWebGlLost(Object msg) throws JSONException {
    mGameUtil.setWebGlLost(true);
  }

  /**
   * 获取当前运行平台标识
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public String getCurPlatform(Object msg) throws JSONException {
    // Returns a fixed platform identifier, whatever the device.
    return "huawei";
  }

  /**
   * 显示服务协议
   * @param msg
   * @throws JSONException
   */
  @JavascriptInterface
  public void showProtocol(Object msg) throws JSONException {
    // The index is read before the activity checks, so a missing key throws even when the activity
    // is finishing. It reaches ProtocolWebViewActivity as the protocolType extra, and launch
    // exceptions are swallowed.
    int protocolType = ((JSONObject) msg).getInt("index");
    final BaseActivity ba = (BaseActivity) mContext;
    if (ba == null || ba.isFinishing()) {
      return;
    }
    ba.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent(ba, ProtocolWebViewActivity.class);
          intent.putExtra("protocolType", protocolType);
          ba.startActivity(intent);
        } catch (Exception ex) {

        }
      }
    });
  }

  /**
   * 判断主游戏是否启动
   * @param msg
   * @throws JSONException
   */
  @JavascriptInterface
  public boolean isMainGameLaunch(Object msg) throws JSONException {
    final Activity activity = (Activity) mContext;
    // True when the host activity's class name, relative to the app package, contains
    // MainGameActivity.
    if (activity.getLocalClassName().indexOf("MainGameActivity") >= 0) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * 是否线上正式版
   * @param msg
   * @return
   * @throws JSONException
   */
  @JavascriptInterface
  public boolean isOnlineVersion(Object msg) throws JSONException {
    return GameUtil.isOnlineVersion();
  }

  /**
   * 请求权限
   * @param msg
   * @throws JSONException
   */
  @JavascriptInterface
  public void requestPermissions(Object msg, final CompletionHandler<String> handler) throws JSONException {
    // Without an Activity context it returns early and the handler is never completed.
    if (mContext == null || !(mContext instanceof Activity)) {
      return;
    }
    String agree = ((JSONObject) msg).getString("agree");
    // Only the exact string "1" records the agreement; any other value skips saving, but
    // permissions are still requested.
    if (!TextUtils.isEmpty(agree) && agree.equals("1")) {
      // 用户同意用户协议，保存状态
      PersistenceData.getInstance().saveUserAgreementStaus();
    }
    BaseActivity activity = ((BaseActivity) mContext);
    // The handler is stored for the permission flow and is also completed with "true" right away,
    // before any permission prompt is answered.
    activity.setRequestPermissionsCallbck(handler);
    activity.checkAndRequestPermissions();
    HttpUtils.androidLogin(null);
    handler.complete("true");
  }

  @JavascriptInterface
  public String getProtocolConfig(Object msg) throws JSONException {
    Map result = new HashMap<>();
    result.put("user", "http://www.service-provider.example/service.html");
    result.put("yinsi", "http://www.service-provider.example/privatet.html");
    result.put("contact", "http://www.service-provider.example/contact.html");
    return JSON.toJSONString(result);
  }

  @JavascriptInterface
  public boolean isAndroidGame(Object msg) throws JSONException {
    return true;
  }

  @JavascriptInterface
  public boolean isErgeVersion(Object msg) throws JSONException {
    return false;
  }

  public boolean isMomoyuVersion() {
    return false;
  }

  public boolean isOnlineAndOPPOGameVersion() {
    // True only for online builds whose server ad config dc_a_gamecenter equals 1.
    return GameUtil.isOnlineVersion() && DataManager.getInstance().getServerAdConfig("dc_a_gamecenter") == 1;
  }

  @JavascriptInterface
  public int getParentCenterMode(Object msg) throws JSONException {
    // Modes: 1 for builds that are not online, 2 for online builds flagged by isMomoyuVersion or
    // isOPPOGameVersion, and 0 otherwise. Both helpers return false here, so online builds get 0.
    if (!GameUtil.isOnlineVersion()) {
      return 1; // 非线上版本
    }
    if (isMomoyuVersion() || isOPPOGameVersion()) {
      return 2;
    }
    return 0; // 默认模式
  }

  /**
   * oppo版本
   * @return
   */
  public boolean isOPPOGameVersion() {
    return false;
  }

  @JavascriptInterface
  public String testNoArgSyn(Object msg) throws JSONException {
    return "testNoArgSyn called [ syn call]";
  }
}
