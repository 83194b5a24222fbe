/*
 * Keeps named Task objects in a map and posts each one to the main-thread Handler with the task
 * itself as the token, so one task can be cancelled on its own. onPause cancels the posts and
 * shrinks each remaining delay, and run reposts the tasks with what is left.
 */
package com.example.littleGame.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.littleGame.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面的定时任务，按名称添加和取消；页面暂停时停止计时，恢复后继续
 */
public class TimedTask {
    // 原生广告延时
    private static final long NATIVE_AD_DELAY = 30 * 1000;

    private BaseActivity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<String, Task> mTasks = new HashMap<>();
    private boolean isRunning = false;

    public TimedTask(BaseActivity activity) {
        mActivity = activity;
    }

    // 开始计时
    public TimedTask run() {
        if (!isRunning) {
            isRunning = true;
            for (Task task : mTasks.values()) {
                schedule(task);
            }
        }
        return this;
    }

    // 默认任务：延时显示原生广告
    public void initDefaultTask() {
        addTask("NativeAdTask");
    }

    public void addTask(String name) {
        // Any earlier task with this name is cancelled first, so adding the same name twice
        // restarts the countdown; only "NativeAdTask" creates a new task, and other names just
        // cancel.
        cancelTask(name);
        if (!"NativeAdTask".equals(name)) {
            return;
        }
        Task task = new NativeAdTask(mActivity, name, NATIVE_AD_DELAY);
        mTasks.put(name, task);
        if (isRunning) {
            schedule(task);
        }
    }

    public void cancelTask(String name) {
        Task task = mTasks.remove(name);
        if (task != null) {
            mHandler.removeCallbacksAndMessages(task);
        }
    }

    public void onResume() {
        run();
    }

    public void onPause() {
        isRunning = false;
        long now = SystemClock.uptimeMillis();
        for (Task task : mTasks.values()) {
            mHandler.removeCallbacksAndMessages(task);
            // Example: a 30000 ms task that is paused 12000 ms after scheduling keeps mRemain at
            // 18000, and the next run fires it 18000 ms after resume.
            task.mRemain -= now - task.mStart;
        }
    }

    private void schedule(final Task task) {
        // uptimeMillis is the clock that postAtTime uses. The entry is removed from the map before
        // onEvent runs, so onEvent can add a task with the same name.
        task.mStart = SystemClock.uptimeMillis();
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                mTasks.remove(task.mName);
                task.onEvent();
            }
        }, task, task.mStart + task.mRemain);
    }
}
