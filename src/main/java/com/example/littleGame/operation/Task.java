/*
 * Base for a named delayed job run by TimedTask, which sets mStart when it schedules the job and
 * subtracts the elapsed time from mRemain on pause.
 */
package com.example.littleGame.operation;

import android.app.Activity;

/**
 * 定时任务：延时 delay 毫秒后执行 onEvent
 */
abstract class Task {
    private Activity mContext;
    final String mName;
    // 剩余等待时间及本次开始计时的时间
    long mRemain;
    long mStart;

    Task(Activity context, String name, long delay) {
        mContext = context;
        mName = name;
        mRemain = delay;
    }

    public abstract void onEvent();

    Activity getContext() {
        return mContext;
    }
}
