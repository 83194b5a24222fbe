/*
 * Gathers the Android ID, IMEI, IMSI, brand, model and OS version into a DeviceInfo. getDeviceInfo
 * either answers at once or, for an Activity that lacks READ_PHONE_STATE, stores the request in
 * static fields and asks for the permission. The host must pass the permission result on to
 * onRequestPermissionsResult, which collects and answers. Only one pending request is held, so a
 * second one replaces the first.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ta.utdid2.device.Device;
import com.ta.utdid2.device.DeviceInfoProvider;

import org.cocos2dx.javascript.model.DeviceInfo;

public class DeviceInfoCollect {
    private static final int REQUEST_PHONE_STATE_CODE = 8226;

    // 等待权限结果的采集请求
    private static Context mContext;
    private static DeviceInfoCallback mCallback;

    public interface DeviceInfoCallback {
        void onResult(DeviceInfo deviceInfo);
    }

    public static void getDeviceInfo(Context context, DeviceInfoCallback callback) {
        // A context that is not an Activity cannot request permissions, so it is collected from at
        // once, even without the permission.
        if (context instanceof Activity && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 先申请电话权限，结果返回后再采集
            mContext = context;
            mCallback = callback;
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE_CODE);
            return;
        }
        callback.onResult(collect(context));
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PHONE_STATE_CODE && mCallback != null) {
            // The static fields are cleared before the callback, so a later result with the same
            // code does not answer twice. grantResults is not read, so a denial still collects.
            DeviceInfoCallback callback = mCallback;
            Context context = mContext;
            mCallback = null;
            mContext = null;
            callback.onResult(collect(context));
        }
    }

    private static DeviceInfo collect(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Device phone = DeviceInfoProvider.getDeviceInfo(context);
        // When the provider returns no Device, imei and imsi stay unset.
        if (phone != null) {
            info.imei = phone.getImei();
            info.imsi = phone.getImsi();
        }
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.os_version = Build.VERSION.RELEASE;
        return info;
    }
}
