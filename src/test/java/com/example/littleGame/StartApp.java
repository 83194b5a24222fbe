/*
 * Acts as a small Android host on top of Robolectric: it resolves Intents against the manifest,
 * keeps its own Activity stack in tasks and running services in services, and drives their
 * lifecycles by hand. runUntil does the work: it advances the main Looper in 20 ms steps and turns
 * Activity starts, permission requests and service starts recorded by shadows into real
 * controllers. It also finishes Activities that called finish and passes their result to the
 * requester. launch empties the stack and starts the LAUNCHER Activity, and tests then call agree,
 * runUntil or run. HostTest calls freshProcess before each test so app singletons start empty.
 */
package com.example.littleGame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calsanex.wdbbmnsj.R;
import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.cocos2dx.javascript.SDKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（不是测试）：用 Robolectric 充当 Android，启动清单中的 LAUNCHER Activity 并打印屏幕和日志。
 * mvn -q test -Dtest=StartApp [-Dagree=true|false]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    // 主机的 Activity 栈：控制器、请求方、请求码
    static class Task {
        /**
         * Owns the Activity; top() and the stack checks compare its Activity by identity.
         */
        ActivityController<? extends Activity> controller;
        /**
         * Kept so finish can turn the screen back to this Activity's orientation when it becomes
         * top again.
         */
        ActivityInfo info;
        /**
         * With requestCode, decides whether finish delivers onActivityResult; a code below 0
         * (launch uses -1) means no result.
         */
        Activity requester;
        int requestCode;
    }

    /**
     * Ordered bottom to top: the last element is the visible Activity.
     */
    static final List<Task> tasks = new ArrayList<>();
    /**
     * Keyed by service class name, so a repeated start of the same service reuses its controller.
     */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        // The command run uses the fixed port 18080; tests pass 0 instead.
        BackendServer backend = backend(18080);
        launch();
        runUntil(StartApp::settled, 30000);
        // -Dagree is optional; without it the run stops at the agreement screen.
        String agree = System.getProperty("agree");
        if (agree != null && top() instanceof PermissionActivity) {
            agree(Boolean.parseBoolean(agree));
            runUntil(StartApp::settled, 30000);
        }
        run(500);
        print();
        backend.stop();
    }

    // 启动完成：等待用户处理协议，或页面已加载且加载层已关闭
    static boolean settled() {
        Activity top = top();
        if (top instanceof PermissionActivity) {
            // The agreement screen counts as settled because it is waiting for the user, not for
            // loading.
            return true;
        }
        ViewGroup loading = top == null ? null : top.findViewById(R.id.loading_parent);
        // Otherwise the top Activity needs a loading_parent with no children and a WebView that
        // has loaded a URL; a missing top or loading_parent means not settled.
        return loading != null && loading.getChildCount() == 0 && url(top) != null;
    }

    // 页面中 WebView 最后加载的地址
    static String url(Activity activity) {
        // Breadth-first walk from the decor view, so with several WebViews the shallowest one,
        // first in child order, is reported.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof WebView) {
                // Null while that WebView has loaded nothing.
                return shadowOf((WebView) view).getLastLoadedUrl();
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    // 模拟新进程：清掉应用的单例
    static void freshProcess() throws Exception {
        // FileProvider 缓存的路径按数据目录，每个测试的数据目录不同
        for (Class<?> c : new Class<?>[]{SDKWrapper.class, PersistenceData.class, DataManager.class, ActivityStack.class, Downloader.class, FileProvider.class}) {
            // For these classes' static fields: self-typed singletons are set to null and static
            // collections and maps are emptied.
            reset(c, null);
        }
        // Robolectric 在测试之间清空主线程消息，FileDownloader 待投递的回调也一并清掉
        reset(FileDownloadMessageStation.class, FileDownloadMessageStation.getImpl());
        // The ad SDK flag is static state outside the reset list, so it is cleared directly.
        GameUtil.setIsAdSdkInited(false);
        // launch turns real view animations back on; a test that does not launch starts with them
        // off.
        ShadowView.setUseRealViewAnimations(false);
        // 旧进程的下载服务也随之结束
        if (FileDownloadHelper.getAppContext() != null && FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
    }

    // 清掉单例、集合和映射（instance 为 null 时处理静态字段）
    private static void reset(Class<?> c, Object instance) throws Exception {
        for (Field field : c.getDeclaredFields()) {
            // Static fields when instance is null, instance fields otherwise; comparing the two
            // booleans picks exactly one group.
            if (Modifier.isStatic(field.getModifiers()) == (instance == null)) {
                field.setAccessible(true);
                // A field whose type is the class itself is treated as the singleton and set to
                // null.
                if (field.getType() == c) {
                    field.set(null, null);
                } else if (Collection.class.isAssignableFrom(field.getType())) {
                    ((Collection<?>) field.get(instance)).clear();
                } else if (Map.class.isAssignableFrom(field.getType())) {
                    ((Map<?, ?>) field.get(instance)).clear();
                }
            }
        }
    }

    static BackendServer backend(int port) {
        BackendServer backend = BackendServer.start(port);
        // Both host properties point at the server's actual port, which differs from the argument
        // when 0 asks for a free one.
        System.setProperty("api.host", "http://127.0.0.1:" + backend.port());
        System.setProperty("pangle.config.host", "http://127.0.0.1:" + backend.port());
        return backend;
    }

    static Activity launch() {
        // Each launch starts with an empty stack and no services, as on a cold start.
        tasks.clear();
        services.clear();
        // 像真机一样只在绘制时推进视图动画（已移除的视图不再播放）
        ShadowView.setUseRealViewAnimations(true);
        // A MAIN/LAUNCHER Intent limited to this package resolves to the manifest's launcher
        // Activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // No requester and requestCode -1, so the launcher Activity never returns a result.
        start(intent, null, -1);
        return top();
    }

    static Activity top() {
        return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1).controller.get();
    }

    // 按清单解析并启动 Activity；singleTask 或 REORDER_TO_FRONT 时复用已有的（正在结束的不复用）
    static void start(Intent intent, Activity requester, int requestCode) {
        // 像手机一样报 4 GB 内存（Robolectric 默认报 0），小游戏窗口数按内存定
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 2^30 bytes; 2L << 30 reports 2 GB as available.
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // An Intent that resolves to nothing is printed and ignored, not thrown.
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("host: no activity for " + intent);
            return;
        }
        // Taken before the stack changes: this is the Activity that the new or reused one will
        // cover.
        Activity covered = top();
        // The orientation switches before the Activity is created or resumed, so it sees the right
        // qualifiers.
        rotate(info.activityInfo);
        for (Task task : tasks) {
            // Reuse needs the same class, an Activity that is not finishing, and singleTask or
            // REORDER_TO_FRONT; otherwise a new instance is pushed even when one exists.
            if (task.controller.get().getClass().getName().equals(info.activityInfo.name) && !task.controller.get().isFinishing()
                    && (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)) {
                // Moving the task to the end makes it top.
                tasks.remove(task);
                tasks.add(task);
                // Already on top: pause, deliver onNewIntent, resume, with no stop.
                if (task.controller.get() == covered) {
                    task.controller.pause().newIntent(intent).resume();
                } else {
                    // Otherwise the covered Activity is stopped, and the reused one goes through
                    // newIntent, restart and resume.
                    cover(covered);
                    task.controller.newIntent(intent).restart().resume();
                }
                return;
            }
        }
        Task task = new Task();
        // The Intent is made explicit for the resolved class before the Activity is built with it.
        task.controller = Robolectric.buildActivity(load(info.activityInfo.name, Activity.class),
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        task.info = info.activityInfo;
        task.requester = requester;
        task.requestCode = requestCode;
        tasks.add(task);
        // The covered Activity is paused and stopped before setup creates, starts and resumes the
        // new one; when the stack was empty, covered is null and nothing is stopped.
        cover(covered);
        task.controller.setup();
    }

    // 启动应用请求的服务（如 FileDownloader 的下载服务），已在运行的只再收到 onStartCommand
    private static void startService(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("host: no service for " + intent);
            return;
        }
        ServiceController<? extends Service> controller = services.get(info.serviceInfo.name);
        if (controller == null) {
            // The first start creates the service and stores its controller.
            controller = Robolectric.buildService(load(info.serviceInfo.name, Service.class), intent).create();
            services.put(info.serviceInfo.name, controller);
        }
        // Every start, first or repeated, reaches onStartCommand with flags 0.
        controller.withIntent(intent).startCommand(0, services.size());
    }

    // 像真机一样按清单的 screenOrientation 转屏
    private static void rotate(ActivityInfo info) {
        // Other orientations, e.g. unspecified, leave the current qualifiers as they are.
        if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        } else if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers("+port");
        }
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            // A missing class becomes IllegalStateException; a class of the wrong kind makes
            // asSubclass throw ClassCastException.
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void cover(Activity activity) {
        // Compared by identity; null or an Activity not on the stack stops nothing.
        for (Task task : tasks) {
            if (task.controller.get() == activity) {
                task.controller.pause().stop();
            }
        }
    }

    // 推进主线程：处理 Activity 的启动与结束，直到条件成立或超时
    static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The timeout is wall-clock time, while the Looper clock moves 20 ms per round plus
        // whatever idle() runs.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            ShadowActivity.IntentForResult next;
            // Recorded starts are read through the bottom task's shadow and handled one at a time,
            // idling after each so the new Activity's queued messages run before the next start.
            while (!tasks.isEmpty() && (next = shadowOf(tasks.get(0).controller.get()).getNextStartedActivityForResult()) != null) {
                // A permission request arrives as an Activity start with
                // ACTION_REQUEST_PERMISSIONS; it is answered by granting, and no screen is pushed.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    grantRequestedPermissions(top());
                } else {
                    // The current top becomes the requester, so its onActivityResult gets the
                    // result when the started Activity finishes.
                    start(next.intent, top(), next.requestCode);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent service;
            // Service starts recorded on the application are taken one by one until none are left.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
            // Walks from the top down because finish removes entries; going backwards keeps the
            // indexes still to visit valid.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.get(i);
                if (task.controller.get().isFinishing()) {
                    finish(task);
                }
            }
            // On timeout the condition is checked once more and its value returned, so callers can
            // assert on it.
            if (done.call() || System.currentTimeMillis() > end) {
                return done.call();
            }
            // Real 20 ms sleeps give background threads time to progress between rounds.
            Thread.sleep(20);
        }
    }

    static void run(long ms) throws Exception {
        // A condition that is never true makes runUntil just advance for ms of wall-clock time.
        runUntil(() -> false, ms);
    }

    private static void finish(Task task) {
        // Decided before removal, because top() changes once the task is gone.
        boolean wasTop = task.controller.get() == top();
        tasks.remove(task);
        Activity activity = task.controller.get();
        if (wasTop) {
            // Only the visible Activity needs pausing; a covered one was already paused and
            // stopped by cover.
            task.controller.pause();
        }
        task.controller.stop().destroy();
        // A result goes back only with a requester, a code of 0 or more and a requester that is
        // not destroyed; its code and data are what the finishing Activity set.
        if (task.requester != null && task.requestCode >= 0 && !task.requester.isDestroyed()) {
            shadowOf(task.requester).callOnActivityResult(task.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !tasks.isEmpty()) {
            // The new top gets its orientation back and is restarted and resumed.
            rotate(tasks.get(tasks.size() - 1).info);
            tasks.get(tasks.size() - 1).controller.restart().resume();
        }
    }

    // 用户在协议弹窗中点“同意”“好的”，或点“不同意”
    static void agree(boolean yes) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (yes) {
            // Accepting takes two taps on the latest dialog: confirm_button, then confirm2_button.
            dialog.findViewById(R.id.confirm_button).performClick();
            dialog.findViewById(R.id.confirm2_button).performClick();
        } else {
            // Declining taps the quit text instead.
            dialog.findViewById(R.id.text_quit).performClick();
        }
    }

    // 系统的权限弹窗：全部允许
    private static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no pending request there is nothing to answer.
        if (request != null) {
            // Grants in the application shadow first so permission checks agree with the callback;
            // the new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    static void print() {
        System.out.println("===== activities =====");
        for (Task task : tasks) {
            System.out.println(task.controller.get().getClass().getName());
        }
        if (top() != null) {
            System.out.println("===== screen: " + top().getClass().getSimpleName() + " =====");
            printView(top().getWindow().getDecorView(), "");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("===== dialog =====");
            printView(dialog.getWindow().getDecorView(), "");
        }
        System.out.println("===== toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("===== log =====");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type is an android.util.Log priority starting at VERBOSE = 2, so type - 2
            // indexes a one-letter level, e.g. WARN 5 gives index 3, 'W'.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
    }

    private static void printView(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry throws here; such a view is printed without a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        // VISIBLE adds nothing, GONE prints GONE, and any other value prints INVISIBLE.
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                .append(view instanceof WebView ? " url=" + shadowOf((WebView) view).getLastLoadedUrl() : "");
        System.out.println(line);
        // Children are printed depth-first, each level indented by two more spaces.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printView(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
