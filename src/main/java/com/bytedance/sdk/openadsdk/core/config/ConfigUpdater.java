/*
 * Fetches SDK configuration from a server in the background and hands the parsed reply to a
 * ConfigCallback. refreshIfDue allows at most one request every ten minutes, tracked by a static
 * timestamp, and then schedules run on the TaskExecutor. run builds a description of the device
 * and app, encodes it if enabled, and posts it. The response handler decodes wrapped payloads,
 * checks a signed response code from the headers, and then reports success or falls back to local
 * configuration. In multi-process mode, broadcasts carry the refresh time and a completion notice
 * to the other processes' instances.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLDataLoader;
import com.bytedance.JProtect;
import com.bytedance.sdk.component.net.NetResponse;
import com.bytedance.sdk.component.net.callback.NetCallback;
import com.bytedance.sdk.component.net.request.BaseRequest;
import com.bytedance.sdk.component.net.request.PostRequest;
import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.component.task.TaskExecutor;
import com.bytedance.sdk.component.utils.CodecUtils;
import com.bytedance.sdk.component.utils.FileUtils;
import com.bytedance.sdk.component.utils.HashUtils;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.component.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.core.AdSdkInfo;
import com.bytedance.sdk.openadsdk.core.AppSettings;
import com.bytedance.sdk.openadsdk.core.HandlerHolder;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.SdkContext;
import com.bytedance.sdk.openadsdk.core.app.AppInfoProvider;
import com.bytedance.sdk.openadsdk.core.crypto.digest.DigestHelper;
import com.bytedance.sdk.openadsdk.core.event.EventReporter;
import com.bytedance.sdk.openadsdk.core.g.r;
import com.bytedance.sdk.openadsdk.core.net.NetworkManager;
import com.bytedance.sdk.openadsdk.core.o.k;
import com.bytedance.sdk.openadsdk.core.o.o;
import com.bytedance.sdk.openadsdk.core.process.ProcessHelper;
import com.bytedance.sdk.openadsdk.core.util.DeviceIdentifier;
import com.bytedance.sdk.openadsdk.core.device.DeviceUtils;
import com.bytedance.sdk.openadsdk.core.util.ToolUtils;
import com.bytedance.sdk.openadsdk.extra.ExtraParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater extends NamedTask {
   /**
    * Single shared instance, created lazily by getInstance with double-checked locking; volatile
    * so other threads never see a partly built object.
    */
   private static volatile ConfigUpdater instance;
   private final Context context;
   /**
    * Time of the last started refresh in milliseconds, shared by all callers in the process. It
    * starts at 0 so the first refreshIfDue always proceeds, and it is also set from other
    * processes' broadcasts.
    */
   private static final AtomicLong lastRefreshTime = new AtomicLong(0L);
   /**
    * When true, request bodies go through CodecUtils.encode before being sent.
    */
   private static boolean encodeEnabled = true;
   private final ConfigCallback callback;
   /**
    * Set after the first successful onSuccess in this process, so ExtraParams.onConfigLoaded runs
    * once per process.
    */
   private static volatile boolean initialized = false;

   private JSONObject encodeIfEnabled(JSONObject obj) {
      return encodeEnabled ? CodecUtils.encode(obj) : obj;
   }

   private ConfigUpdater(ConfigCallback cb) {
      super(k.k1629369969125dc(""));
      // A null callback falls back to the SDK-wide callback, so callback is never null as long as
      // SdkContext supplies one.
      this.callback = cb == null ? SdkContext.getConfigCallback() : cb;
      this.context = SdkContext.getContext();
      // Only multi-process setups listen, because single-process instances have no peers to sync
      // with. Registration errors are swallowed, leaving the instance usable without cross-process
      // sync.
      if (ProcessHelper.isMultiProcess()) {
         try {
            IntentFilter filter = new IntentFilter(k.k1629369969125dc(""));
            // The receiver requires the broadcast permission and runs on the shared handler rather
            // than the main looper default.
            this.context.registerReceiver(new ConfigReceiver(), filter, ToolUtils.getBroadcastPermission(), HandlerHolder.getHandler());
         } catch (Throwable ignored) {
         }
      }

   }

   /**
    * Only the callback from the first call is kept; callbacks passed to later calls are ignored.
    */
   public static ConfigUpdater getInstance(ConfigCallback cb) {
      if (instance == null) {
         synchronized(ConfigUpdater.class) {
            if (instance == null) {
               instance = new ConfigUpdater(cb);
            }
         }
      }

      return instance;
   }

   /**
    * Tells other processes when a refresh started so their throttle windows line up; non-positive
    * times and a missing context are ignored.
    */
   public static void sendTimeBroadcast(long time) {
      if (time > 0L) {
         if (SdkContext.getContext() != null) {
            try {
               Intent intent = new Intent();
               // Restricting the intent to this app's package keeps the timestamp inside the app.
               intent.setPackage(ToolUtils.getPackageName());
               intent.setAction(r.r1629369969076dc(""));
               // Action code 1, which ConfigReceiver treats as a timestamp update.
               intent.putExtra(r.r1629369969076dc(""), 1);
               intent.putExtra(r.r1629369969076dc(""), time);
               SdkContext.getContext().sendBroadcast(intent, ToolUtils.getBroadcastPermission());
            } catch (Throwable ignored) {
            }

         }
      }
   }

   /**
    * Sent after a successful fetch; ConfigReceiver handles its action code 2.
    */
   public static void sendRefreshBroadcast() {
      if (SdkContext.getContext() != null) {
         try {
            Intent intent = new Intent();
            intent.setPackage(ToolUtils.getPackageName());
            intent.setAction(k.k1629369969125dc(""));
            intent.putExtra(k.k1629369969125dc(""), 2);
            // The required permission here is the package name plus a suffix, unlike
            // sendTimeBroadcast, which uses getBroadcastPermission.
            SdkContext.getContext().sendBroadcast(intent, ToolUtils.getPackageName() + k.k1629369969125dc(""));
         } catch (Throwable ignored) {
         }

      }
   }

   /**
    * Stores a server-issued code only when the headers carry a valid signature over it; otherwise
    * it stores the default 1. body is null unless the response was a decoded payload, so plain
    * responses always record 1.
    */
   private void applyResponseCode(String body, Map<String, String> headers) {
      int responseCode = 1;

      try {
         if (!TextUtils.isEmpty(body) && headers != null) {
            // A missing or non-numeric header makes valueOf throw; the catch below then leaves
            // responseCode at 1.
            int code = Integer.valueOf(headers.get(AVMDLDataLoader.AVMDLDataLoader1629369969143dc("")));
            long timestamp = Long.valueOf(headers.get(AVMDLDataLoader.AVMDLDataLoader1629369969143dc("")));
            String sign = headers.get(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""));
            // The signed text is the body followed by the code and timestamp as decimal text. For
            // example, body "{}", code 2 and timestamp 1700 give "{}21700".
            String expectedSign = DigestHelper.digest(body + code + timestamp);
            // the code from the headers is only taken when its signature matches
            if (expectedSign != null && expectedSign.equalsIgnoreCase(sign)) {
               responseCode = code;
            }
         }
      } catch (Throwable ignored) {
      }

      ConfigStatus.update(responseCode);
   }

   // Removes the stored shared preferences file, if present.
   public static void clearLocalCache() {
      try {
         Context context = SdkContext.getContext();
         File prefsDir;
         // From API 24 the data directory is available directly.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prefsDir = new File(context.getDataDir(), o.o1629369969107dc(""));
         } else {
            File databasePath = context.getDatabasePath(o.o1629369969107dc(""));
            // Before API 24 it is derived from a database path: the file's parent is the databases
            // folder, whose parent is the app data directory.
            prefsDir = new File(databasePath.getParentFile().getParentFile(), o.o1629369969107dc(""));
         }

         File prefsFile = new File(prefsDir, o.o1629369969107dc(""));
         if (!prefsFile.exists()) {
            return;
         }

         if (prefsFile.isFile()) {
            // The preferences name is the file name with a suffix removed, as getSharedPreferences
            // and deleteSharedPreferences expect.
            String prefsName = prefsFile.getName().replace(o.o1629369969107dc(""), "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               context.deleteSharedPreferences(prefsName);
            } else {
               // On older APIs the cached instance is cleared first, so in-memory values are
               // dropped along with the file.
               SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
               sp.edit().clear().apply();
               FileUtils.delete(prefsFile);
            }
         }
      } catch (Throwable ignored) {
      }
   }

   public static boolean isInitialized() {
      return initialized;
   }

   /**
    * No user id means no request is sent; both refreshIfDue and run check this.
    */
   private boolean isUserIdEmpty() {
      return TextUtils.isEmpty(SdkConfig.getInstance().getUserId());
   }

   @JProtect
   private JSONObject buildRequestBody() {
      JSONObject body = new JSONObject();

      try {
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), DeviceUtils.getDeviceId());
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), DeviceIdentifier.get());
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), Build.MODEL);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), NetworkUtils.getNetworkType(this.context));
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), 1);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), 0);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), Build.VERSION.SDK_INT);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), String.valueOf(Build.VERSION.RELEASE));
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), AdSdkInfo.SDK_VERSION);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""));
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), AdSdkInfo.getVersionCode());
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), AppInfoProvider.getAppInfo());
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), ToolUtils.getPackageName());
         // 1 for the main process, 2 for any other.
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), ToolUtils.isMainProcess() ? 1 : 2);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), ToolUtils.getRomInfo());
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), Build.MANUFACTURER);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), SdkConfig.getInstance().getUserId());
         // Request time in seconds, which is also part of the signature below.
         long currentTime = System.currentTimeMillis() / 1000L;
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), currentTime);
         // The signed text is user id, seconds, then SDK version. For example, "u1", 1000 and
         // "5.0" give "u110005.0". A null user id gives a hash of the empty string.
         String signSource = SdkConfig.getInstance().getUserId() != null ? SdkConfig.getInstance().getUserId().concat(String.valueOf(currentTime)).concat(AdSdkInfo.SDK_VERSION) : "";
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), HashUtils.hash(signSource));
         Logger.debug(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc("") + ToolUtils.getRomInfo() + com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc("") + Build.MANUFACTURER);
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), DeviceUtils.getDeviceInfo(context));
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""));
         body.put(com.bytedance.sdk.openadsdk.core.o.r.r1629369969131dc(""), AppSettings.getInstance().getSettingsInfo());
         // Extra device and app parameters are written into the same object last.
         ExtraParams.appendDeviceParams(this.context, body);
         ExtraParams.appendAppParams(this.context, body);
      } catch (Exception ignored) {
      }

      return body;
   }

   /**
    * Starts a refresh unless one began less than ten minutes ago or no user id is set. Errors are
    * logged, not thrown.
    */
   public void refreshIfDue() {
      try {
         if (!this.isUserIdEmpty()) {
            long now = System.currentTimeMillis();
            // at most one refresh every 10 minutes
            if (now - lastRefreshTime.get() < 600000L) {
               return;
            }

            // The timestamp is set before the request runs, so a failed request still blocks
            // retries for the full window.
            lastRefreshTime.set(now);
            if (ProcessHelper.isMultiProcess()) {
               sendTimeBroadcast(now);
            }

            TaskExecutor.execute(this, 10);
         }
      } catch (Throwable t) {
         Logger.error(r.r1629369969076dc(""), r.r1629369969076dc(""), t);
      }

   }

   @Override
   public void run() {
      // Without a network connection the callback fails at once and no request is built.
      if (!NetworkUtils.isAvailable(this.context)) {
         try {
            this.callback.onFailure();
         } catch (Throwable ignored) {
         }

      } else if (!this.isUserIdEmpty()) {
         JSONObject body = this.buildRequestBody();
         PostRequest request = NetworkManager.getInstance().getClient().newPostRequest();
         request.setUrl(ToolUtils.buildUrl(com.bytedance.sdk.component.utils.h.h1629369969114dc("")));
         request.addHeader(com.bytedance.sdk.component.utils.h.h1629369969114dc(""), ToolUtils.getUserAgent());
         // The body is encoded only when encodeEnabled is set.
         request.setJson(this.encodeIfEnabled(body).toString());
         request.enqueue(new NetCallback() {
            @Override
            public void onResponse(BaseRequest call, NetResponse response) {
               // Only a successful response with a non-empty body counts; anything else takes the
               // failure path below.
               if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getBody())) {
                  String body = null;
                  JSONObject json = null;

                  try {
                     json = new JSONObject(response.getBody());
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }

                  if (json != null) {
                     // A status field of 3 marks a wrapped payload. It is decoded and re-parsed,
                     // and if decoding or parsing fails, json stays the outer object.
                     if (json.optInt(o.o1629369969107dc(""), -1) == 3) {
                        body = CodecUtils.decode(json.optString(o.o1629369969107dc("")));
                        if (!TextUtils.isEmpty(body)) {
                           try {
                              json = new JSONObject(body);
                           } catch (Throwable t) {
                              Logger.error(com.bytedance.sdk.openadsdk.core.o.c.c1629369969125dc(""), com.bytedance.sdk.openadsdk.core.o.c.c1629369969125dc(""), t);
                           }
                        }
                     }

                     try {
                        Map<String, String> headers = response.getHeaders();
                        // Runs before onSuccess so the status is recorded before the callback
                        // reads the configuration.
                        ConfigUpdater.this.applyResponseCode(body, headers);
                     } catch (Throwable ignored) {
                     }

                     try {
                        ConfigUpdater.this.callback.onSuccess(json);
                        // The flag is set only if onSuccess returned without throwing.
                        if (!ConfigUpdater.initialized) {
                           ConfigUpdater.initialized = true;
                           ExtraParams.onConfigLoaded();
                        }
                     } catch (Throwable ignored) {
                     }

                     // A successful fetch triggers a report of queued events, then notifies peer
                     // processes.
                     EventReporter.getInstance().report();
                     if (ProcessHelper.isMultiProcess()) {
                        ConfigUpdater.sendRefreshBroadcast();
                     }

                  } else {
                     // An unparseable body is handled like a failed request: fail the callback,
                     // then load the SDK-wide local configuration.
                     try {
                        ConfigUpdater.this.callback.onFailure();
                        SdkContext.getConfigCallback().loadLocalConfig();
                     } catch (Throwable ignored) {
                     }

                  }
               } else {
                  try {
                     ConfigUpdater.this.callback.onFailure();
                     SdkContext.getConfigCallback().loadLocalConfig();
                  } catch (Throwable ignored) {
                  }

               }
            }

            @Override
            public void onFailure(BaseRequest call, IOException e) {
               try {
                  // Network errors follow the same failure path as bad responses.
                  ConfigUpdater.this.callback.onFailure();
                  SdkContext.getConfigCallback().loadLocalConfig();
               } catch (Throwable ignored) {
               }

            }
         });
      }
   }

   /**
    * Handles the broadcasts from other processes. Code 1 copies a positive refresh time into
    * lastRefreshTime so this process also waits ten minutes. Code 2 calls this instance's callback
    * onFailure. Any other code is ignored.
    */
   private class ConfigReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent != null) {
            Logger.debug(com.bykv.vk.openvk.preload.a.b.c.c1629369969175dc(""), com.bykv.vk.openvk.preload.a.b.c.c1629369969175dc(""));
            int action = intent.getIntExtra(com.bykv.vk.openvk.preload.a.b.c.c1629369969175dc(""), -1);

            switch(action) {
            case 1:
               long time = intent.getLongExtra(com.bykv.vk.openvk.preload.a.b.c.c1629369969175dc(""), -1L);
               if (time > 0L) {
                  ConfigUpdater.lastRefreshTime.set(time);
               }
               break;
            case 2:
               try {
                  if (ConfigUpdater.this.callback != null) {
                     ConfigUpdater.this.callback.onFailure();
                  }
               } catch (Throwable ignored) {
               }
            }
         }

      }
   }
}
