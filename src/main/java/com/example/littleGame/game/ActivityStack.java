/*
 * Tracks the app's open activities and decides which of four mini-game window classes (two
 * landscape, two portrait) the next game opens in. pushActivity records each activity once on a
 * stack. For the four window classes it also records one WindowInfo entry per window type, and
 * popActivity removes both records. getOpenActivityClass reuses the class already running the
 * requested game. Otherwise it trims windows to the limit from GameUtil, then returns a free slot
 * of the wanted orientation or finishes the activity in an occupied one. The state lives in one
 * lazily created singleton.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.StartGameActivity;

import java.util.Vector;

public class ActivityStack {
    private static ActivityStack instance = null;
    /**
     * Activity history with the latest push on top; StackSelf keeps each activity at most once.
     */
    private StackSelf<BaseActivity> stackSelf = new StackSelf<>();

    /**
     * Holds at most one entry per window type, because addWindowInfo refreshes an existing entry
     * instead of adding a second one; open times here decide which slot gets reused.
     */
    private Vector<WindowInfo> windowInfoList = new Vector<>();

    private ActivityStack() {
    }

    /**
     * Chooses by runtime class; any other activity gets the empty string, which pushActivity uses
     * to skip WindowInfo tracking.
     */
    public static String getActivityType(Activity activity) {
        String type = "";
        if (activity instanceof MiniGameLandscapeSub1) {
            type = WindowType.Landscape1;
        } else if (activity instanceof MiniGameLandscapeSub2) {
            type = WindowType.Landscape2;
        } else if (activity instanceof MiniGamePortraitSub1) {
            type = WindowType.Portrait1;
        } else if (activity instanceof MiniGamePortraitSub2) {
            type = WindowType.Portrait2;
        }
        return type;
    }

    /**
     * Synchronized so two first callers cannot each build their own instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Counts null, finishing, or (on API 17 and up, where isDestroyed exists) destroyed activities
     * as gone.
     */
    private boolean isDestroyActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return false;
    }


    /**
     * A second activity of a tracked type only refreshes that entry's open time, which keeps the
     * list at one entry per type.
     */
    private synchronized void addWindowInfo(WindowInfo windowInfo) {
        WindowInfo foundWindowInfo = getWindowInfoWithType(windowInfo.getActivityType());
        if (foundWindowInfo == null) {
            windowInfoList.add(windowInfo);
        } else {
            foundWindowInfo.updateOpenTime();
        }
    }

    private synchronized WindowInfo getWindowInfoWithType(String activityType) {
        WindowInfo result = null;
        for (WindowInfo windowInfo : windowInfoList) {
            if (windowInfo.isType(activityType)) {
                result = windowInfo;
                break;
            }
        }

        return result;
    }

    private synchronized boolean existWindowInfo(String activityType) {
        for (WindowInfo windowInfo : windowInfoList) {
            if (windowInfo.isType(activityType)) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean removeWindowInfo(WindowInfo windowInfo) {
        return windowInfoList.remove(windowInfo);
    }

    /**
     * Returns the window class of the first entry running gameid, or null when that game has no
     * window.
     */
    private synchronized Class<?> getRunningGameClass(String gameid) {
        for (WindowInfo windowInfo : windowInfoList) {
            if (windowInfo.isGame(gameid)) {
                return windowInfo.getActivityClass();
            }
        }
        return null;
    }

    /**
     * 退出小游戏
     */
    private synchronized void clearAll() {
        // Finishes each tracked window that is not already finishing, also removing its task on
        // API 21 and up, then replaces both collections with empty ones; stacked activities
        // without a WindowInfo are dropped from tracking but not finished.
        for (WindowInfo windowInfo : windowInfoList) {
            Activity temp = windowInfo.getActivity();
            if (temp != null && !temp.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    temp.finishAndRemoveTask();
                } else {
                    temp.finish();
                }
            }
        }
        stackSelf = new StackSelf<>();
        windowInfoList = new Vector<>();
    }

    private synchronized Activity getOldActivity(boolean isLands) {
        // The large start value stands for "none found yet"; the loop keeps the entry of the
        // wanted orientation with the smallest open time, and the result stays null if there is
        // none.
        long openTime = 999999999999999999L;
        Activity result = null;
        for (WindowInfo windowInfo : windowInfoList) {
            if (windowInfo.isLands() == isLands) {
                if (windowInfo.getOpenTime() < openTime) {
                    openTime = windowInfo.getOpenTime();
                    result = windowInfo.getActivity();
                }
            }
        }
        return result;
    }

    /**
     * 修改小游戏信息，同时杀死最老的小游戏
     */
    private synchronized void clear(boolean isLands) {//isLands 是否是横屏
        // Makes room for one more window: while the stack holds more than limit minus one, it
        // finishes the oldest window of this orientation, or the bottom stack activity if none
        // exists, and removes it from both collections. Example: limit 4 with 4 activities stacked
        // gives maxCount 3, so exactly one is finished. If the bottom activity is not a window
        // type, its lookup yields null and the list is left unchanged.
        int maxCount = GameUtil.getMaxGameWindowCount() - 1;
        while (stackSelf.size() > maxCount) {
            Activity temp = getOldActivity(isLands);
            if (temp != null) {
                windowInfoList.remove(getWindowInfoWithType(getActivityType(temp)));
                stackSelf.removeElement(temp);
                temp.finish();
            } else {
                Activity bottom = stackSelf.remove(0);
                windowInfoList.remove(getWindowInfoWithType(getActivityType(bottom)));
                bottom.finish();
            }
        }
    }

    /**
     * Class of the latest pushed activity, or null on an empty stack.
     */
    public synchronized Class<?> getTopActivityClass() {
        if (!stackSelf.isEmpty()) {
            return stackSelf.peek().getClass();
        }
        return null;
    }

    /**
     * A game that already has a window gets that window's class back, so the same window is
     * reopened. Otherwise room is made first: a limit of 1 or less (maxCount 0 or below) closes
     * every window, any higher limit trims through clear. The orientation-only overload then picks
     * the slot.
     */
    public synchronized Class<?> getOpenActivityClass(boolean isLands, String gameid) {
        Class<?> runningClass = getRunningGameClass(gameid);
        if (runningClass == null) {
            final int maxCount = GameUtil.getMaxGameWindowCount() - 1;
            if (maxCount <= 0) {
                this.clearAll();
            } else {
                this.clear(isLands);
            }
            Log.e("JUSTS", "getOpenActivityClass:不存在 " + gameid);
            return getOpenActivityClass(isLands);
        }
        Log.e("JUSTS", "getOpenActivityClass:存在 " + gameid);
        return runningClass;
    }

    /**
     * Returns the first free slot of the orientation. If only slot 2 is taken, the last branch
     * returns slot 1. When both slots are taken, slot 2 is finished and reused if
     * windowInfo1.after(windowInfo2) holds, otherwise slot 1. The reused slot's entry is removed,
     * so the new activity's push adds a fresh one.
     */
    public synchronized Class<?> getOpenActivityClass(boolean isLands) {
        if (isLands) {
            if (existWindowInfo(WindowType.Landscape1) && existWindowInfo(WindowType.Landscape2)) {
                WindowInfo windowInfo1 = getWindowInfoWithType(WindowType.Landscape1);
                WindowInfo windowInfo2 = getWindowInfoWithType(WindowType.Landscape2);
                if (windowInfo1.after(windowInfo2)) {
                    windowInfo2.getActivity().finish();
                    removeWindowInfo(windowInfo2);
                    return MiniGameLandscapeSub2.class;
                } else {
                    windowInfo1.getActivity().finish();
                    removeWindowInfo(windowInfo1);
                    return MiniGameLandscapeSub1.class;
                }
            } else if (existWindowInfo(WindowType.Landscape1)) {
                return MiniGameLandscapeSub2.class;
            } else {
                return MiniGameLandscapeSub1.class;
            }
        } else {
            if (existWindowInfo(WindowType.Portrait1) && existWindowInfo(WindowType.Portrait2)) {
                WindowInfo windowInfo1 = getWindowInfoWithType(WindowType.Portrait1);
                WindowInfo windowInfo2 = getWindowInfoWithType(WindowType.Portrait2);
                if (windowInfo1.after(windowInfo2)) {
                    windowInfo2.getActivity().finish();
                    removeWindowInfo(windowInfo2);
                    return MiniGamePortraitSub2.class;
                } else {
                    windowInfo1.getActivity().finish();
                    removeWindowInfo(windowInfo1);
                    return MiniGamePortraitSub1.class;
                }
            } else if (existWindowInfo(WindowType.Portrait1)) {
                return MiniGamePortraitSub2.class;
            } else {
                return MiniGamePortraitSub1.class;
            }
        }
    }

    /**
     * 回退
     */
    public void pop() {
        // Takes the top activity off and starts the one now on top from it, or StartGameActivity
        // when the stack is empty; the popped activity itself is not finished here.
        if (stackSelf.size() > 0) {
            Activity temp = stackSelf.pop();
            if (stackSelf.size() > 0) {
                Activity top = stackSelf.peek();
                temp.startActivity(new Intent(temp, top.getClass()));
            } else {
                temp.startActivity(new Intent(temp, StartGameActivity.class));
            }
        }
    }


    /**
     * True only for activities not yet stacked. A repeated push, such as onNewIntent on an open
     * window, therefore keeps its stack position and open time.
     */
    boolean checkAllwoPush(Activity activity) {
        return stackSelf.indexOf(activity) < 0;

    }

    public synchronized void pushActivity(BaseActivity baseActivity) {
        if (checkAllwoPush(baseActivity)) {
            stackSelf.push(baseActivity);
            String activityType = getActivityType(baseActivity);
            if (!TextUtils.isEmpty(activityType)) {
                addWindowInfo(new WindowInfo(baseActivity, activityType));
            }
        }
    }

    /**
     * Removes the activity by identity; breaking right after the remove stops the for-each from
     * continuing over the changed Vector.
     */
    public synchronized void popActivity(Activity activity) {
        if (activity != null) {
            stackSelf.removeElement(activity);
            for (WindowInfo windowInfo : windowInfoList) {
                if (windowInfo.getActivity() == activity) {
                    windowInfoList.remove(windowInfo);
                    break;
                }
            }
        }
    }

    public synchronized void clearAllMinigame() {
        this.clearAll();
    }

    public int activityStackLength() {
        return 0;
    }

    public boolean isNeedShowQuitDialog() {
        return false;
    }
}
