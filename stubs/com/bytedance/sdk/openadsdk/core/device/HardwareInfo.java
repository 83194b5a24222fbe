// Stand-in for the Pangle SDK's hardware info: CPU, memory, storage, sensors, cell network and battery,
// read through Android's APIs and /sys.
package com.bytedance.sdk.openadsdk.core.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.component.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.core.AppContextHolder;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;

class HardwareInfo {
    static int getCpuCount(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    private static String readCpuFreq(String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + name))) {
            return reader.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }

    static String getCpuMaxFrequency(Context context) {
        return readCpuFreq("cpuinfo_max_freq");
    }

    static String getCpuMinFrequency(Context context) {
        return readCpuFreq("cpuinfo_min_freq");
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    static String getTotalMemoryKb(Context context) {
        return String.valueOf(memoryInfo(context).totalMem / 1024);
    }

    static long getFreeMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    static long getTotalStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    static long getFreeStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    static JSONArray getSensorInfo(Context context) {
        JSONArray sensors = new JSONArray();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
            sensors.put(sensor.getName());
        }
        return sensors;
    }

    // the TelephonyManager network type of the active mobile connection, -1 when not on mobile data
    static int getCellConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtype() : -1;
    }

    // the cell network generation of that type (2 2G, 3 3G, 5 4G, 6 5G, 1 other), 0 when not on mobile data
    static int getNearbyCellType(int networkType) {
        return networkType < 0 ? 0 : NetworkUtils.getMobileType(networkType);
    }

    // the radio family of that type: 2 CDMA, 1 GSM/UMTS/LTE/NR, 0 when not on mobile data
    static int getCarrierType(int networkType) {
        switch (networkType) {
            case -1:
                return 0;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 2;
            default:
                return 1;
        }
    }

    // the registered cell as the system describes it, or fallback when it can't be read (no permission / no cell)
    @SuppressLint("MissingPermission")
    static String getCellId(Context context, String fallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (CellInfo info : tm.getAllCellInfo()) {
                if (info.isRegistered()) {
                    return info.toString();
                }
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    static long getMemorySize() {
        return memoryInfo(AppContextHolder.getContext()).totalMem;
    }

    static long getUptime() {
        return SystemClock.elapsedRealtime();
    }

    static boolean isCharging() {
        BatteryManager bm = (BatteryManager) AppContextHolder.getContext().getSystemService(Context.BATTERY_SERVICE);
        return bm != null && bm.isCharging();
    }
}
