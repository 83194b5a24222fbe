// Stand-in for the UTDID SDK's phone info: IMEI and IMSI from TelephonyManager; without the permission the device id
// falls back to ANDROID_ID and the IMSI to "".
package com.ta.utdid2.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneInfo {
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable ignored) {
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static String getImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }
}
