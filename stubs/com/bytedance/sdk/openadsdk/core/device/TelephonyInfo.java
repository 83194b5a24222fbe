// Stand-in for the Pangle SDK's telephony info: phone type, carrier and SIM operator from TelephonyManager.
package com.bytedance.sdk.openadsdk.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.core.AppContextHolder;

class TelephonyInfo {
    private static TelephonyManager manager() {
        return (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static boolean isAvailable() {
        TelephonyManager tm = manager();
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    static String getCarrierInfo() {
        TelephonyManager tm = manager();
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    static String getSimInfo() {
        TelephonyManager tm = manager();
        return tm == null ? "" : tm.getSimOperator();
    }
}
