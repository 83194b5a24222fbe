/*
 * Static helpers that attach the navigation drawer to an activity, show the B matrix dialog when a
 * persisted flag allows it, and convert between dp and px by screen density. UI work is posted
 * with runOnUiThread, so callers may invoke these helpers from any thread.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.view.DrawerMatrix;

import java.util.List;
import java.util.Map;

public class UIHelper {

    public static void ShowDrawerMatrix(Activity activity, ViewGroup viewGroup) {
        // The activity must be a BaseActivity, and the app id is read on the calling thread before
        // the work is posted.
        String appid = ((BaseActivity) activity).getGameUtil().getAppId();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Four entries are requested for this app id, and an empty result adds no drawer
                // to the view group.
                List<Map<String, String>> list = DataManager.getInstance().getRandomNavigateList(4, appid);
                if (list.size() > 0) {
                    new DrawerMatrix(activity, viewGroup).setNavigateDatas(list);
                }
            }
        });

    }

    public static void ShowBMatrixDialog(Activity activity) {
        if (PersistenceData.getInstance().isShowBMatrixDialog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BMatrixDialog bMatrixDialog = new BMatrixDialog(activity);
                    bMatrixDialog.show();
                }
            });

        }
        // Runs whether or not the dialog was shown, and after the check, so the flag is read
        // before it is updated.
        PersistenceData.getInstance().updateDayTimeFlag();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 300 px at density 3 gives 100 + 0.5, which truncates to 100 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
