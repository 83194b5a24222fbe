// Stand-in for the Pangle SDK's device id provider: ids read through Android's TelephonyManager, Settings and Build.
package com.bytedance.sdk.openadsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfoProvider {
    private static boolean canUsePhoneState() {
        return AdSdkSettings.customController == null || AdSdkSettings.customController.isCanUsePhoneState();
    }

    public static String getDeviceId(Context context) {
        try {
            return canUsePhoneState() ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return canUsePhoneState() ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId() : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getHardwareId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // the advertising and vendor ids come from Google Play services / a vendor OAID SDK, which this app does not ship
    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static String getVendorId(Context context) {
        return "";
    }

    public static String getSerialNumber(Context context) {
        try {
            return canUsePhoneState() ? Build.getSerial() : Build.UNKNOWN;
        } catch (Throwable e) {
            return Build.UNKNOWN;
        }
    }

    public static String getBuildId(Context context) {
        return Build.ID;
    }
}
