/*
 * Tracks one opened activity as a window record: a weak reference to the activity, a type string
 * and the time it was opened or last refreshed. Records are compared by type string, by open time
 * and by the app id of the activity they hold. Because the reference is weak, the activity getters
 * return null and isDestory reports true once the activity has been collected.
 */
package com.example.littleGame.game;

import android.app.Activity;

import com.example.littleGame.BaseActivity;

import java.lang.ref.WeakReference;

class WindowInfo
{

    /**
     * Weak so this record does not keep a closed activity in memory; every read must allow for
     * null.
     */
    private WeakReference<Activity> activityWeakReference;
    private String                         activityType;
    private long                           openTime;

    public String getActivityType() {
        return activityType;
    }

    public Activity getActivity() {
        return activityWeakReference.get();
    }

    public long getOpenTime()
    {
        return openTime;
    }

    public WindowInfo(Activity activity, String activityType)
    {
        activityWeakReference = new WeakReference<Activity>(activity);
        this.activityType = activityType;
        // Open time is wall-clock milliseconds, so after() orders records by creation or by the
        // last updateOpenTime call.
        openTime = System.currentTimeMillis();
    }

    public void updateOpenTime()
    {
        openTime = System.currentTimeMillis();
    }

    public boolean isSameType(Activity activity)
    {
        // The activity's type is worked out by ActivityStack, then compared with this record's
        // stored type.
        return activityType.equals(ActivityStack.getActivityType(activity));
    }

    public boolean isSameType(WindowInfo windowInfo)
    {
        return activityType.equals(windowInfo.getActivityType());
    }

    public boolean isType(String activityType)
    {
        return this.activityType.equals(activityType);
    }

    /**
     * True only if this record is strictly newer; equal times give false in both directions.
     */
    public boolean after(WindowInfo windowInfo)
    {
        long t = windowInfo.getOpenTime();
        return t < openTime;
    }

    public boolean isGame(String appid)
    {
        // Only BaseActivity instances carry an appId, so any other or collected activity never
        // matches.
        if(activityWeakReference.get() != null && activityWeakReference.get() instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) activityWeakReference.get();
            return baseActivity.appId.equals(appid);
        }else{
            return false;
        }
    }

    public Class<?> getActivityClass(){
        if(activityWeakReference.get()!=null)
            return activityWeakReference.get().getClass();
        return null;
    }

    /**
     * Also true while the activity is still alive but finishing.
     */
    public boolean isDestory(){
        return activityWeakReference.get() == null || activityWeakReference.get().isFinishing();
    }

    public boolean isLands(){
        // Only the two landscape types count; the portrait types and any other string give false.
        return activityType.equals(WindowType.Landscape1) || activityType.equals(WindowType.Landscape2);
    }
}
