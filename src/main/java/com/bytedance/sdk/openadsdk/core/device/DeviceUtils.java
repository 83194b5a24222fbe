/*
 * Gathers device facts for the ad SDK: network signal, MAC and IP addresses, screen state,
 * language, device class, brightness, battery and hardware readings. getDeviceInfo assembles most
 * of them into one JSON object, and reportDeviceInfo writes a separate set into CacheStore. Two
 * receivers and a phone-state listener are registered at most once each, guarded by static flags.
 * They keep the static screen and signal fields current, which isScreenOn and getNetworkSignal
 * then read. Calls that touch the customer controller skip Wi‑Fi, location or phone-state reads
 * when it forbids them.
 */
package com.bytedance.sdk.openadsdk.core.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLDataLoader;
import com.bykv.vk.openvk.preload.resources.strings.PreloadStrings;
import com.bytedance.JProtect;
import com.bytedance.sdk.component.utils.BootTimeUtils;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.component.utils.NetworkUtils;
import com.bytedance.sdk.component.utils.UtilStrings;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.SdkInstanceHolder;
import com.bytedance.sdk.openadsdk.core.CacheStore;
import com.bytedance.sdk.openadsdk.core.AdConfigHolder;
import com.bytedance.sdk.openadsdk.core.AdCacheManager;
import com.bytedance.sdk.openadsdk.core.DeviceInfoProvider;
import com.bytedance.sdk.openadsdk.core.AdSdkSettings;
import com.bytedance.sdk.openadsdk.core.AppContextHolder;
import com.bytedance.sdk.openadsdk.core.environment.EnvironmentInfo;
import com.bytedance.sdk.openadsdk.core.strings.CoreStrings;
import com.bytedance.sdk.openadsdk.core.text.FormatStrings;
import com.bytedance.sdk.openadsdk.core.text.TextStrings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Last raw reading delivered by the phone-state listener; Integer.MIN_VALUE means no callback
     * has arrived yet, and getNetworkSignal checks for it before converting.
     */
    private static int signalStrength = Integer.MIN_VALUE;
    /**
     * Set only after a registerReceiver call succeeds, so a failed attempt is retried on the next
     * call.
     */
    private static volatile boolean screenReceiverRegistered;
    private static volatile boolean packageReceiverRegistered;
    private static volatile boolean signalListenerRegistered;
    /**
     * Starts as true so the screen counts as on until a PowerManager read or a broadcast says
     * otherwise.
     */
    private static volatile boolean screenOn = true;
    /**
     * elapsedRealtime of the last PowerManager re-poll in isScreenOn, used to throttle those
     * polls.
     */
    private static long lastScreenCheckTime = 0;

    /**
     * Returns the signal as text. For network type 4 it reads the Wi‑Fi RSSI; for other types it
     * uses the cellular reading that the listener caches.
     */
    public static String getNetworkSignal(Context context, int applyType) {
        int networkType = NetworkUtils.getNetworkType(AppContextHolder.getContext());
        if (networkType == 4) {
            try {
                // The RSSI is read only when applyType is 0 and no controller exists or the
                // controller allows Wi‑Fi state.
                if (applyType == 0 && (AdSdkSettings.customController == null || AdSdkSettings.customController.isCanUseWifiState())) {
                    WifiManager wifiMgr = (WifiManager) context.getSystemService(CoreStrings.decode(""));
                    WifiInfo info = wifiMgr.getConnectionInfo();
                    if (info == null) {
                        return CoreStrings.decode("");
                    }
                    return info.getRssi() + CoreStrings.decode("");
                } else {
                    return CoreStrings.decode("");
                }
            } catch (Throwable ignored) {
                return CoreStrings.decode("");
            }
        } else if (TelephonyInfo.isAvailable()) {
            // Registers the listener lazily, so the first call usually finds the MIN_VALUE
            // sentinel and returns the fallback string.
            DeviceUtils.listenSignalStrength(context);
            if (applyType != 1 || signalStrength == Integer.MIN_VALUE) {
                return TextStrings.decode("");
            }
            // convert the reported ASU level to dBm
            switch (networkType) {
                case 2:
                    return signalStrength * 2 - 113 + TextStrings.decode("");
                case 1:
                case 3:
                case 5:
                case 6:
                    return signalStrength - 140 + CoreStrings.decode("");
                default:
                    return CoreStrings.decode("");
            }
        }
        return CoreStrings.decode("");
    }

    @JProtect
    private static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte is formatted separately and appended; the last character added by
                    // the final format call is then removed.
                    buf.append(String.format(FormatStrings.decode(""), aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    @JProtect
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        boolean isIPv4 = addr instanceof Inet4Address;
                        String sAddr = addr.getHostAddress().toUpperCase();
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // Example: "FE80::1%WLAN0" becomes "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Reads the current screen state before registering, so screenOn is correct before the first
     * broadcast arrives.
     */
    public static void registerScreenReceiver(Context context) {
        if (!screenReceiverRegistered) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(PreloadStrings.decode(""));
                if (powerManager != null) {
                    screenOn = powerManager.isScreenOn();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(PreloadStrings.decode(""));
                filter.addAction(PreloadStrings.decode(""));
                context.registerReceiver(screenStateReceiver, filter);
                screenReceiverRegistered = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    static class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AVMDLDataLoader.AVMDLDataLoader1629369969143dc("").equals(intent.getAction())) {
                screenOn = true;
                Logger.info(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""),
                        AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""));
            } else if (AVMDLDataLoader.AVMDLDataLoader1629369969143dc("").equals(intent.getAction())) {
                screenOn = false;
                Logger.info(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""),
                        AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""));
            }

        }
    }

    /**
     * A cached "on" is trusted as is. A cached "off" is re-checked with PowerManager at most once
     * every 10,000 ms, which covers screen-on broadcasts that were missed. isInteractive is used
     * on API 20 and later.
     */
    public static boolean isScreenOn() {
        if (!screenOn && SystemClock.elapsedRealtime() - lastScreenCheckTime >= 10000) {
            lastScreenCheckTime = SystemClock.elapsedRealtime();
            try {
                PowerManager powerManager = (PowerManager) AppContextHolder.getContext().getSystemService(PreloadStrings.decode(""));
                if (powerManager != null) {
                    screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return screenOn;
    }

    static class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent.getAction().equals(CoreStrings.decode(""))) {
                    JSONObject json = new JSONObject();
                    String data = intent.getDataString();
                    json.put(CoreStrings.decode(""), data);
                    json.put(CoreStrings.decode(""), System.currentTimeMillis());

                    String list = CacheStore.get(context).getString(CoreStrings.decode(""),"");
                    JSONArray jarr;
                    // An empty or missing stored value starts a new array instead of parsing "".
                    if (!TextUtils.isEmpty(list)) {
                        jarr = new JSONArray(list);
                    } else {
                        jarr = new JSONArray();
                    }
                    jarr.put(json);
                    CacheStore.get(context).putString(CoreStrings.decode(""), jarr.toString());
                }
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * In-memory copy of the result of getDeviceId, so later calls skip the cache and interface
     * lookups.
     */
    private static String deviceId;

    @JProtect
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            deviceId = AdCacheManager.getCached(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""), 48 * 60 * 60 * 1000);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AVMDLDataLoader.AVMDLDataLoader1629369969143dc("");

                TTCustomController ttCustomController = AdCacheManager.getSettings().getCustomController();
                if (ttCustomController != null && ttCustomController.isCanUseWifiState()
                        && ttCustomController.isCanUseLocation()) {
                    deviceId = getMacAddress(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""));
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = getMacAddress(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""));
                    }
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = AVMDLDataLoader.AVMDLDataLoader1629369969143dc("");
                }

                AdCacheManager.putCached(AVMDLDataLoader.AVMDLDataLoader1629369969143dc(""),deviceId);
            }
            return deviceId;
        }
    }

    /**
     * The size bucket is compared with LARGE using >=, so XLARGE screens also count as large.
     */
    public static boolean isLargeScreen(Context context) {
        try {
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取格式为language-COUNTRY的语言信息
     */
    public static String getLanguageTag() {
        // On API 21 and later this returns a full tag such as "en-US"; older versions return only
        // the language, such as "en".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String languageTag = Locale.getDefault().toLanguageTag();
            if (!TextUtils.isEmpty(languageTag)) {
                return languageTag;
            }
            return "";
        }
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTelevision(Context context) {
        try {
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads the system brightness setting (0 to 255) and scales it to 0 to 1 rounded to one
     * decimal, e.g. 200/255*10 = 7.84, rounded to 8, giving 0.8. A missing context, a failed read
     * or a negative value yields -1.
     */
    public static float getScreenBrightness() {
        int brightness = -1;
        try {
            final Context context = AppContextHolder.getContext();
            if (context != null) {
                brightness = android.provider.Settings.System.getInt(context.getContentResolver(), UtilStrings.decode(""), -1);
            }
        } catch (Throwable throwable) {
            Logger.error(UtilStrings.decode(""), throwable.getMessage());
        }

        // If the screen brightness is invalid, return -1
        if (brightness < 0) {
            return -1F;
        }
        return Math.round(brightness / 255f * 10) / 10f;
    }

    /**
     * The TV check runs first, so a TV with a large screen reports 3 rather than 2; anything else
     * reports 1.
     */
    public static int getDeviceType(Context context) {
        if (isTelevision(context)) {
            return 3;
        }
        if (isLargeScreen(context)) {
            return 2;
        }
        return 1;
    }

    // 0:not enable accessibility  1:enable accessibility  -1:service unavailable
    public static int getAccessibilityState() {
        // Only a null service gives -1; a null application context would throw here instead.
        AccessibilityManager am = (AccessibilityManager) AppContextHolder.getContext().getSystemService(PreloadStrings.decode(""));
        if (am == null) {
            return -1;
        }
        return am.isEnabled() ? 1 : 0;
    }

    @JProtect
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getDeviceId(context));
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getSubscriberId(context));
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getHardwareId(context));
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getAdvertisingId(context));
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getVendorId(context));
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getSerialNumber(context));
            // Wall-clock time minus time since boot gives the boot instant, e.g. 1,000,000 -
            // 400,000 = 600,000 ms.
            deviceInfo.put(PreloadStrings.decode(""), "" + (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
            deviceInfo.put(PreloadStrings.decode(""), "" + SystemClock.elapsedRealtime());
            deviceInfo.put(PreloadStrings.decode(""), SystemInfo.getInfo());
            deviceInfo.put(PreloadStrings.decode(""), DeviceInfoProvider.getBuildId(context));
            deviceInfo.put(PreloadStrings.decode(""), getDeviceType(context));
            deviceInfo.put(PreloadStrings.decode(""), 1);
            deviceInfo.put(PreloadStrings.decode(""), Build.VERSION.SDK_INT);
            deviceInfo.put(PreloadStrings.decode(""), Build.VERSION.RELEASE + "");
            deviceInfo.put(PreloadStrings.decode(""), Build.MANUFACTURER);
            deviceInfo.put(PreloadStrings.decode(""), Build.MODEL);
            deviceInfo.put(PreloadStrings.decode(""), Locale.getDefault().getLanguage());
            deviceInfo.put(PreloadStrings.decode(""), NetworkUtils.getNetworkTypeName(context));
            deviceInfo.put(PreloadStrings.decode(""), getDeviceId());
            deviceInfo.put(PreloadStrings.decode(""), ScreenInfo.getWidth(context));
            deviceInfo.put(PreloadStrings.decode(""), ScreenInfo.getHeight(context));
            deviceInfo.put(PreloadStrings.decode(""), RomInfo.getRomInfo());
            deviceInfo.put(PreloadStrings.decode(""), BuildConfigInfo.value);
            deviceInfo.put(PreloadStrings.decode(""), AdConfigHolder.getInstance().getConfigInfo());
            deviceInfo.put(PreloadStrings.decode(""), SdkInstanceHolder.getInstance().getInstanceInfo());
            deviceInfo.put(PreloadStrings.decode(""), getLanguageTag());
            float brightness = getScreenBrightness();
            // Keeps one decimal: 0.8 stays 0.8 and the -1 sentinel becomes -1.0.
            deviceInfo.put(PreloadStrings.decode(""), Math.ceil(brightness * 10) / 10.0);
            // Inverted encoding: 0 means the screen is on and 1 means it is off.
            deviceInfo.put(PreloadStrings.decode(""), isScreenOn() ? 0 : 1);
            deviceInfo.put(PreloadStrings.decode(""), HardwareInfo.getCpuCount(context));
            deviceInfo.put(PreloadStrings.decode(""), HardwareInfo.getCpuMaxFrequency(context));
            deviceInfo.put(PreloadStrings.decode(""), HardwareInfo.getCpuMinFrequency(context));
            // The percentage is truncated to an int, e.g. 45.7 becomes 45.
            deviceInfo.put(PreloadStrings.decode(""), (int) BatteryInfo.getBatteryLevel(context));
            deviceInfo.put(PreloadStrings.decode(""), BatteryInfo.getChargingState(context));
            String totalMem = HardwareInfo.getTotalMemoryKb(context);
            // Converts kilobytes to bytes, e.g. "2048" gives 2,097,152. A non-numeric value throws
            // here and ends the filling of the object.
            deviceInfo.put(PreloadStrings.decode(""), String.valueOf(Long.parseLong(totalMem) * 1024));
            deviceInfo.put(PreloadStrings.decode(""), String.valueOf(HardwareInfo.getFreeMemory(context)));
            deviceInfo.put(PreloadStrings.decode(""), String.valueOf(HardwareInfo.getTotalStorage(context)));
            deviceInfo.put(PreloadStrings.decode(""), String.valueOf(HardwareInfo.getFreeStorage(context)));
            deviceInfo.put(PreloadStrings.decode(""), HardwareInfo.getSensorInfo(context));
            deviceInfo.put(PreloadStrings.decode(""), getAccessibilityState());
            deviceInfo.put(PreloadStrings.decode(""), TelephonyInfo.getCarrierInfo());
            deviceInfo.put(PreloadStrings.decode(""), TelephonyInfo.getSimInfo());
            deviceInfo.put(PreloadStrings.decode(""), EnvironmentInfo.getInfo(context));
            deviceInfo.put(PreloadStrings.decode(""), AdConfigHolder.getInstance().getConfigInfo());
            deviceInfo.put(PreloadStrings.decode(""), SdkInstanceHolder.getInstance().getInstanceInfo());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Writes cell, memory, boot, uptime and charging samples into CacheStore and does nothing when
     * there is no application context. Each HardwareInfo helper calls getCellConnectionType again
     * rather than reusing the value read first.
     */
    public static void reportDeviceInfo() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            int cellconn = HardwareInfo.getCellConnectionType();
            CacheStore.get(context).putInt(PreloadStrings.decode(""), cellconn);

            int cellneartype = HardwareInfo.getNearbyCellType(HardwareInfo.getCellConnectionType());
            CacheStore.get(context).putInt(PreloadStrings.decode(""), cellneartype);

            int intcarriertype = HardwareInfo.getCarrierType(HardwareInfo.getCellConnectionType());
            CacheStore.get(context).putInt(PreloadStrings.decode(""), intcarriertype);

            String strcellid = HardwareInfo.getCellId(context, PreloadStrings.decode(""));

            // A null cell id skips the write, so any previously stored id remains.
            if (strcellid != null) {
                CacheStore.get(context).putString(PreloadStrings.decode(""), strcellid);
            }

            long memsize = HardwareInfo.getMemorySize();
            CacheStore.get(context).putLong(PreloadStrings.decode(""), memsize);

            long bootingtime = BootTimeUtils.getBootTime();
            CacheStore.get(context).putLong(PreloadStrings.decode(""), bootingtime);

            long uptime = HardwareInfo.getUptime();
            CacheStore.get(context).putLong(PreloadStrings.decode(""), uptime);
            // Stored as 1 or 0 because the value is written with putInt.
            int charging = HardwareInfo.isCharging() ? 1 : 0;
            CacheStore.get(context).putInt(PreloadStrings.decode(""), charging);
        }
    }

    /**
     * Uses one action plus a data scheme, so only intents whose data matches that scheme reach
     * PackageChangeReceiver. The flag is set only after registration succeeds.
     */
    public static void registerPackageReceiver(Context context) {
        if (!packageReceiverRegistered) {
            try {
                PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(TextStrings.decode(""));
                filter.addDataScheme(TextStrings.decode(""));
                context.registerReceiver(packageChangeReceiver, filter);
                packageReceiverRegistered = true;
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * A null controller counts as permission granted; only a controller that exists and denies
     * phone state stops the registration.
     */
    public static void listenSignalStrength(final Context context) {
        if (signalListenerRegistered) {
            return;
        }
        try {
            if (AdSdkSettings.customController != null && !AdSdkSettings.customController.isCanUsePhoneState()) {
                return;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TextStrings.decode(""));
            if (telephonyManager == null) {
                return;
            }

            PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    if (signalStrength != null) {
                        // Stores the raw GSM reading, which getNetworkSignal converts according to
                        // the network type.
                        DeviceUtils.signalStrength = signalStrength.getGsmSignalStrength();
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            // Set only after listen() returns, so a thrown exception leaves the flag false and
            // allows a later retry.
            signalListenerRegistered = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Both methods pass a null receiver to registerReceiver, which only returns the current sticky
     * battery intent and registers nothing.
     */
    public static class BatteryInfo {

        private static final IntentFilter batteryFilter = new IntentFilter(FormatStrings.decode(""));

        /**
         * Returns 1 only for BATTERY_STATUS_CHARGING; any other known status gives 0, and a
         * missing intent, missing extra or exception gives -1.
         */
        public static int getChargingState(Context context) {
            try {
                Intent batteryStatus = context.registerReceiver(null, batteryFilter);
                if (batteryStatus != null) {
                    int status = batteryStatus.getIntExtra(FormatStrings.decode(""), -1);
                    if (status == -1) {
                        return status;
                    }
                    return status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;
                }
            } catch (Throwable ignored) {
            }
            return -1;
        }

        /**
         * Computes level*100/scale, e.g. level 3 with scale 5 gives 60.0. A missing intent or an
         * exception gives 0.
         */
        public static float getBatteryLevel(Context context) {
            try {
                Intent batteryStatus = context.registerReceiver(null, batteryFilter);
                if (batteryStatus != null) {
                    int level = batteryStatus.getIntExtra(FormatStrings.decode(""), -1);
                    int scale = batteryStatus.getIntExtra(FormatStrings.decode(""), -1);
                    return ((float) (level * 100)) / scale;
                }
            } catch (Throwable ignored) {
            }
            return 0;
        }
    }

}
