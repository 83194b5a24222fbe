/*
 * Shows a non-cancelable confirm dialog posted to the main looper, so it can be called from any
 * thread. Each button calls the matching listener method, and the dialog dismisses itself after
 * the click.
 */
package com.example.littleGame.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 确认对话框：确定回调 positive，取消回调 negative
 */
public class ShowDialog {

    // 可能在 js 线程调用，对话框在主线程显示
    public void show(final Context context, final String msg, final OnBottomClickListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Because cancel is disabled, the user can leave only by pressing a button, and
                // the listener must be non-null when that happens.
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.positive();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.negative();
                            }
                        })
                        .show();
            }
        });
    }

    public interface OnBottomClickListener {
        void positive();

        void negative();
    }
}
