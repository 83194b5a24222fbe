/*
 * Shows a full-width options panel as a styled dialog. It offers up to four recommended games plus
 * add-to-desktop, collect, restart and share buttons. The host wires in collect and restart
 * behaviour through onOpListener, which must be set before the dialog is first shown: initView
 * reads it in onCreate to choose the collect icon. onCreate asks for the launcher shortcut
 * permission only after the user agreement is confirmed. Static helpers build the launcher
 * provider URI and query it for an existing shortcut by title.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.UUtils;
import com.calsanex.wdbbmnsj.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionsDialog extends Dialog {
    private static final String TAG = "OptionsDialog";
    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives it.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    private WeakReference<BaseActivity> mContextReference;

    /*需要申请的权限列表*/
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    /**
     * Shared by all buttons and overwritten on each press or release.
     */
    private Animation animation;
    /**
     * When null, the collect and restart buttons do nothing and the collect icon keeps its layout
     * default.
     */
    private onOpListener mOp;

    public void setOpListener(onOpListener op) {
        mOp = op;
    }


    public OptionsDialog(BaseActivity ctx) {
        //指定dialog 的style
        super(ctx, R.style.CustomDialog);
        mContextReference = new WeakReference<>(ctx);
    }


    /**
     * initView runs before the permission request. Outside touches do not cancel the dialog, but
     * the option_layer click listener dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opration_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            checkAndRequestPermissions();
        }
    }

    /**
     * Multiplies dp by screen density and adds 0.5 before truncating, so it rounds half up: 180 dp
     * at density 2.625 is 472.5, which becomes 473 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Metrics of the activity's default display; only the landscape branch uses them.
     */
    private DisplayMetrics getMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        mContextReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Requests four random recommendations but drops them while the loading overlay is visible, so
     * the dialog never offers another game mid-install. An empty list shrinks the panel from 180
     * to 100 dp. Portrait fills the parent's width; landscape uses the display's heightPixels, the
     * shorter side, for both the panel and the item row.
     */
    private void initView() {
        //加载推荐游戏列表
        List<Map<String, String>> list = DataManager.getInstance().getRandomNavigateList(4, null);
        if (mContextReference != null && mContextReference.get() != null &&
                mContextReference.get().findViewById(R.id.loading_layer) != null &&
                mContextReference.get().findViewById(R.id.loading_layer).getVisibility() == View.VISIBLE) {
            list = new ArrayList<>();
        }


        LinearLayout linearLayout = findViewById(R.id.oplinearLayour);
        LinearLayout itemLayout = findViewById(R.id.item_container);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        ViewGroup.LayoutParams itemParams = itemLayout.getLayoutParams();
        DisplayMetrics displayMetrics = getMetrics();
        int orientation = mContextReference.get().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int height = 100;
            if (list.size() != 0) height = 180;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = dip2px(mContextReference.get(), height);
            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParams.height = dip2px(mContextReference.get(), 80);
            linearLayout.setLayoutParams(params);
            itemLayout.setLayoutParams(itemParams);
        } else {
            int height = 100;
            if (list.size() != 0) height = 180;
            params.width = displayMetrics.heightPixels;
            params.height = dip2px(mContextReference.get(), height);
            linearLayout.setLayoutParams(params);
            itemParams.width = displayMetrics.heightPixels;
            itemParams.height = dip2px(mContextReference.get(), 80);
            itemLayout.setLayoutParams(itemParams);


        }

        // Each recommendation gets weight 1 in the row. Its click registers the game's map with
        // DataManager before GameManager records the history and runs it, then closes the dialog.
        for (Map<String, String> map : list) {
            Item item = new Item(mContextReference.get());
            item.setNavigateData(map);
            item.setOnClickListener(v -> {
                String gameId = map.get("id");
                DataManager.getInstance().addGameInfo(map);
                GameManager gameManager = new GameManager(mContextReference.get(), gameId);
                gameManager.setGameHistory(gameId);
                gameManager.runGame();
                close();
            });

            itemLayout.addView(item, new LinearLayout.LayoutParams(itemParams.width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }


        //关闭弹出对话框
        findViewById(R.id.option_layer).setOnClickListener(v -> dismiss());


        // The collect icon reflects mOp's state only if the listener was set before onCreate ran.
        ImageView addDesktopBtn = findViewById(R.id.btn_add_desktop);
        ImageView shareBtn = findViewById(R.id.btn_share);
        ImageView collectBtn = findViewById(R.id.btn_add_collect);
        if (mOp != null) {
            int draId = mOp.getCollect() ? R.drawable.collected : R.drawable.collect;
            collectBtn.setImageResource(draId);
        }
        ImageView restartBtn = findViewById(R.id.btn_restart);


        //添加桌面快捷方式
        addDesktopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a shortcut only when none exists under the game's name. It then collects
                // the app id only when it is not already collected, leaving an existing collection
                // alone. Exceptions are printed and the dialog is dismissed either way.
                try {
                    if (!UUtils.hasShortcut(mContextReference.get(), mContextReference.get().getGameUtil().getGameName())) {
                        UUtils.CreateShortCut(mContextReference.get());
                    }
                    String appid = mContextReference.get().getGameUtil().getAppId();
                    if (!PersistenceData.getInstance().isGameCollect(appid)) {
                        PersistenceData.getInstance().CollectGameOrDisCollect(appid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();

            }
        });


        //收藏游戏
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned value is taken as the new collected state and picks the icon.
                if (mOp != null) {
                    boolean collect = mOp.setCollect();
                    DataStatistics.onPushData(mContextReference.get(), "按钮", "游戏收藏");
                    int drawId = collect ? R.drawable.collected : R.drawable.collect;
                    collectBtn.setImageResource(drawId);
                }
            }
        });


        //重玩游戏
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when a listener exists to perform the restart.
                if (mOp != null) {
                    mOp.onRestart();
                    dismiss();
                }
            }
        });

        //分享
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before opening the share board, all of whose arguments are null.
                Log.e("TEST_SHARE", " share onClick: ");
                dismiss();
                mContextReference.get().openShareBoard(null, null, null, null);
            }
        });


        //点击效果
        setClickAction(addDesktopBtn);
        // The share button gets no press effect.
        setClickAction(collectBtn);
        setClickAction(restartBtn);
    }


    /**
     * Scales the view down on press and back up on release. Returning false leaves the event
     * unconsumed, so the click listeners still fire.
     */
    private void setClickAction(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);

                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                }


                return false;
            }
        });
    }


    /**
     * Checks a single launcher shortcut permission and adds it to the list when it is not granted.
     * Only a non-empty list triggers the runtime request with code 100.
     */
    private void checkAndRequestPermissions() {
        String[] AllPermissions = new String[]{
                "com.android.launcher.permission.INSTALL_SHORTCUT"
        };
        /*逐个判断你要的权限是否已经通过*/
        for (String Permission : AllPermissions) {
            if (ActivityCompat.checkSelfPermission(mContextReference.get(), Permission) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Permission);/*添加没开启的权限到mNeedRequestPMSList中*/
            }
        }

        if (mNeedRequestPMSList.size() > 0) {  /*申请权限*/
            Log.e(TAG, "checkAndRequestPermissions: 1111111111111111111");
            // The array is sized to the list, so toArray fills it in place.
            String[] PMSArrayString = new String[mNeedRequestPMSList.size()];/*将List转为数组*/
            //申请运行时权限
            ActivityCompat.requestPermissions(mContextReference.get(), mNeedRequestPMSList.toArray(PMSArrayString), REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Returns false for a null context, an empty name or any query exception. Otherwise it queries
     * the launcher's favorites for rows titled with the trimmed name and returns true when at
     * least one matches. The cursor is closed before returning.
     */
    public static boolean isShortCutExist(Context context, String shortCutName) {
        boolean isInstallShortcut = false;
        if (context == null || TextUtils.isEmpty(shortCutName)) {
            return isInstallShortcut;
        }
        final String authority = getAuthority();
        final ContentResolver cr = context.getContentResolver();
        if (TextUtils.isEmpty(authority)) {
            return isInstallShortcut;
        }
        try {
            final Uri CONTENT_URI = Uri.parse(authority);
            final Cursor c = cr
                    .query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?",
                            new String[]{shortCutName.trim()}, null);
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "isShortCutExist:" + e.getMessage());
        }
        return isInstallShortcut;
    }

    public static String getAuthority() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String auth = "content://";
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
            auth += "com.android.launcher.settings";
        } else if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
            auth += "com.android.launcher2.settings";
        } else {
            auth += "com.android.launcher3.settings";
        }
        auth += "/favorites?notify=true";
        return auth;
    }


    /**
     * Both buttons dismiss the dialog; confirming also opens the app's permission page via UUtils.
     */
    private void permissionTipsDialog() {
        PermissionDialog dialog = new PermissionDialog(mContextReference.get());
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                UUtils.OpenPermissionPage(mContextReference.get());
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * setCollect returns the collected state that the icon should show, and getCollect supplies
     * the icon when the dialog is created.
     */
    public interface onOpListener {
        public boolean setCollect();

        public void onRestart();

        public boolean getCollect();
    }

    /**
     * Used by the recommendation items to close the dialog after launching a game.
     */
    public void close() {
        dismiss();
    }
}
