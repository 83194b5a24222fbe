/*
 * Runs a started, unbound service that keeps an uncancellable custom-layout music notification and
 * updates it from broadcasts. onStartCommand builds the notification and its RemoteViews. The
 * receiver registered in onCreate then edits those views for switching, new song and play state,
 * or cancels all notifications. Each edit ends in updateNotification, which rebuilds and re-posts
 * the notification under the same id. The notification's buttons send broadcasts with their own
 * actions, which this service does not listen for, carrying ACTION_PRE, ACTION_NEXT or
 * ACTION_PLAY_PAUSE.
 */
package com.example.littleGame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.example.littleGame.StartGameActivity;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.wdbbmnsj.R;

import java.io.FileInputStream;

import wendu.dsbridge.CompletionHandler;

public class MusicService extends Service {
    /**
     * These are the broadcast actions this service listens for; the receiver shows what each one
     * changes.
     */
    public static String ACTION = "to_service";
    public static String ACTION_UPDATE_SONG = "to_service2";
    public static String ACTION_UPDATE_PLAY_STATE = "to_service3";
    public static String ACTION_CANCEL_NOTIFICATION = "to_service4";
    public static String KEY_USR_ACTION = "key_usr_action";
    //后台给前台用户的操作信息
    public static final int ACTION_PRE = 0;
    public static final int ACTION_PLAY_PAUSE = 1;
    public static final int ACTION_NEXT = 2;
    public static String KEY_SONG_NAME = "key_song_name";
    public static String KEY_COVER_URL = "key_cover_url";
    public static String KEY_PLAY_STATE = "key_play_state";
    private String notificationChannelId = "playMusic";
    NotificationCompat.Builder mBuilder;
    private Context context;
    private RemoteViews remoteView;
    private Notification notification;
    /**
     * A fixed id makes every notify call replace the single notification instead of adding
     * another.
     */
    private int notifyId = 1;

    /**
     * This is the prefix for the button actions; a digit from 1 to 3 is appended for each button.
     */
    public static String MAIN_UPDATE_UI = "index_activity_ui";
    public static String UPDATE_ACTION = "update_action";

    /**
     * Uses remoteView, mBuilder and notification, which are set in initNotificationBar, so it
     * expects onStartCommand to have run; before that these fields are null.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                // A missing extra defaults to 0, i.e. ACTION_PRE. Pre and next swap in their
                // pressed icons, while ACTION_PLAY_PAUSE and other values change only the title.
                int actionNum = intent.getIntExtra(KEY_USR_ACTION, 0);
                switch (actionNum) {
                    case ACTION_PRE:
                        remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous_1);
                        break;
                    case ACTION_NEXT:
                        remoteView.setImageViewResource(R.id.notification_next, R.drawable.next_1);
                        break;
                    default:
                        break;
                }
                remoteView.setTextViewText(R.id.notification_title, "切换中...");
                updateNotification();
            } else if (ACTION_UPDATE_SONG.equals(action)) {
                String songName = intent.getStringExtra(KEY_SONG_NAME);
                String coverUrl = intent.getStringExtra(KEY_COVER_URL);
                // A new song restores the normal pre and next icons set while switching; the cover
                // loads asynchronously and triggers a second update when ready.
                remoteView.setImageViewResource(R.id.notification_previous, R.drawable.previous);
                remoteView.setImageViewResource(R.id.notification_next, R.drawable.next);
                remoteView.setTextViewText(R.id.notification_title, songName);
                updateCover(coverUrl);
                updateNotification();

            } else if (ACTION_UPDATE_PLAY_STATE.equals(action)) {
                // A missing extra counts as playing, which shows the pause icon.
                boolean play = intent.getBooleanExtra(KEY_PLAY_STATE, true);
                int resourceId = play == false ? R.drawable.play_fill : R.drawable.pause;
                remoteView.setImageViewResource(R.id.notification_play, resourceId);
                updateNotification();
            } else if (ACTION_CANCEL_NOTIFICATION.equals(action)) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes every notification this app has posted, not only this one, and the
                // receiver stays registered.
                manager.cancelAll();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        intentFilter.addAction(ACTION_UPDATE_SONG);
        intentFilter.addAction(ACTION_UPDATE_PLAY_STATE);
        intentFilter.addAction(ACTION_CANCEL_NOTIFICATION);
        // The receiver stays registered for the service's whole lifetime and is unregistered in
        // onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so each start recreates the builder and views and re-posts
        // the notification, discarding the earlier song text and cover.
        initNotificationBar();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initNotificationBar() {
        // Channels exist only from Android O; earlier versions use the builder without one, and
        // minimal importance keeps the notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // 创建一个NotificationChannel
            // 参数分别是渠道的id，渠道的名称，渠道的重要等级
            NotificationChannel channel = new NotificationChannel(notificationChannelId, "通知栏播放", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("notification description");
            channel.setLightColor(Color.RED);
            // 声明一个数组，用于添加震动模式，这里对应的含义是静止100ms启动200ms静止300ms启动400ms静止500ms启动400ms静止300ms启动200ms静止400ms。
            long[] vibrationPatten = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            channel.setVibrationPattern(vibrationPatten);
            // 将新建的渠道添加到系统中
            manager.createNotificationChannel(channel);
        }
        mBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        Log.d("通知栏播放页init", "updateNotification: 更新状态栏歌曲新息");
        remoteView = new RemoteViews(getPackageName(), R.layout.notification);
        // Each button gets a distinct action so the three PendingIntents, which share request code
        // 0, stay separate; with one shared action, FLAG_UPDATE_CURRENT would merge them into one
        // intent carrying the last extra.
        Intent nextIntent = new Intent(MAIN_UPDATE_UI + "1");
        nextIntent.putExtra(UPDATE_ACTION, ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);


        Intent preIntent = new Intent(MAIN_UPDATE_UI + "2");
        preIntent.putExtra(UPDATE_ACTION, ACTION_PRE);
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(this, 0, preIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_previous, prePendingIntent);


        Intent playIntent = new Intent(MAIN_UPDATE_UI + "3");
        playIntent.putExtra(UPDATE_ACTION, ACTION_PLAY_PAUSE);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.notification_play, playPendingIntent);

        mBuilder.setWhen(System.currentTimeMillis()).setContentTitle("兔小萌儿歌").setContent(remoteView)
                .setSmallIcon(R.drawable.icon_music)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_music));// 设置通知图标
        notification = mBuilder.build();
        // FLAG_NO_CLEAR stops the user from swiping the notification away.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
        updateNotification();
    }

    private void updateNotification() {
        Log.d("通知栏播放页updata", "updateNotification: 更新状态栏歌曲新息");
        // Tapping the notification body brings up StartGameActivity, resetting its task if needed.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(this, StartGameActivity.class);
        notificationIntent.setComponent(componentName);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        notification.contentView = remoteView;
        notification = mBuilder.build();
        // build returns a fresh notification, so the no-clear flag has to be set again each time.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
    }

    public void updateCover(String coverUrl) {
        // A fixed path makes each cover replace the previous one; the file is deleted first so a
        // failed download cannot show the old image.
        String pathName = context.getFilesDir().getPath() + "/temp.jpg";
        FileInner.DeleteFile(pathName);
        Downloader.load(pathName, coverUrl, new CompletionHandler<String>() {

            @Override
            public void complete(String retValue) {
                // The image is decoded only when the loader reports the file name temp.jpg; any
                // other result leaves the current cover.
                if (retValue != null && retValue.equals("temp.jpg")) {
                    try (FileInputStream in = new FileInputStream(pathName)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        remoteView.setImageViewBitmap(R.id.notification_album, bitmap);
                        updateNotification();
                    } catch (Exception e) {
                        System.out.print(e);
                    }
                }
            }
            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String value) {

            }
        }, false);
    }
}
