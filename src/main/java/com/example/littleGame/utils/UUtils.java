/*
 * Static helpers for the game pages: home-screen shortcuts for the current game, the app settings
 * page, a package check, a device-info JSON string, connectivity, saving to the gallery and the
 * clipboard. get_android_info writes the UtdidManager value into the public static _openid, so
 * code reading _openid sees that value only after get_android_info has run.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.ui.OptionsDialog;
import com.ta.utdid2.device.UtdidManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UUtils {
    // 用户标识（设备id），登录时获取
    public static String _openid;

    // 用户协议确认前使用的临时标识
    private static final String TEMP_OPENID = UUID.randomUUID().toString();

    // 为当前小游戏创建桌面快捷方式
    public static void CreateShortCut(Activity activity) {
        // The cast means the activity passed in must be a BaseActivity; the shortcut reopens this
        // same activity class with the game id and a userid of "0" as extras.
        GameUtil gameUtil = ((BaseActivity) activity).getGameUtil();
        Intent intent = new Intent(activity, activity.getClass());
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("gameid", gameUtil.getAppId());
        intent.putExtra("userid", "0");
        // decodeFile returns null when the icon file is missing or cannot be read; the newer path
        // below then leaves the icon out.
        Bitmap icon = BitmapFactory.decodeFile(gameUtil.getIconPath());
        // Before Android 8.0 the legacy launcher broadcast is used; from 8.0 on, ShortcutManager
        // asks the launcher to pin the shortcut, with the game's appId as the shortcut id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameUtil.getGameName());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            activity.sendBroadcast(shortcut);
            return;
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, gameUtil.getAppId())
                .setShortLabel(gameUtil.getGameName())
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(builder.build(), null);
    }

    public static boolean hasShortcut(Context context, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return OptionsDialog.isShortCutExist(context, name);
        }
        // Matches name against the short label of each of this app's pinned shortcuts, so two
        // games with the same name count as one.
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (TextUtils.equals(info.getShortLabel(), name)) {
                return true;
            }
        }
        return false;
    }

    // 打开应用的权限设置页
    public static void OpenPermissionPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean checkWechatIsInstall(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is what produces false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 设备信息（含 openid），登录时上报
    public static String get_android_info(Context context) {
        return get_android_info(context, 1);
    }

    // isHasOpenId 为 1 时带上 openid
    public static String get_android_info(Context context, int isHasOpenId) {
        // Reads the UtdidManager value and stores it in _openid on every call, even when
        // isHasOpenId is not 1 and the value is left out of the result.
        _openid = UtdidManager.getInstance(context).getValue();
        return androidInfo(context, isHasOpenId == 1 ? _openid : null);
    }

    // 用户协议确认前不读取设备标识，使用临时 openid
    public static String get_android_info_temp(Context context) {
        // TEMP_OPENID is created once per process, so every call in one run returns the same id
        // and a restart gives a new one.
        return androidInfo(context, TEMP_OPENID);
    }

    private static String androidInfo(Context context, String openid) {
        Map<String, Object> info = new HashMap<>();
        // A null openid leaves the key out, so the JSON then has only package, brand, model and
        // os_version.
        if (openid != null) {
            info.put("openid", openid);
        }
        info.put("package", context.getPackageName());
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        return JSON.toJSONString(info);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case reads
        // as offline.
        return info != null && info.isConnected();
    }

    // 保存图片到相册，成功返回 1，失败返回 0
    public static int saveAlbum(Context context, String path) {
        try {
            // insertImage returns the new content URI string or null; a null and any exception
            // both map to 0.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
            return url != null ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // 复制到剪贴板
    public static void setPtimatyClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
