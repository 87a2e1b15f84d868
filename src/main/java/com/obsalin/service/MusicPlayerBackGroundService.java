/*
 * Keeps the app's process active in the background by looping the raw resource blank in a
 * MediaPlayer and holding a partial wake lock. It can also run as a foreground service with an
 * ongoing notification. onCreate prepares the player and the lock, onStartCommand starts looping
 * playback once and posts the notification unless the start intent carries notify=false, and
 * onDestroy releases both. The notification channel is created at most once per service instance,
 * tracked by isCreateChannel.
 */
package com.obsalin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.obsalin.R;
import com.obsalin.core.ObsaLinActivity;

/**
 * Service in background, play music continually
 */
public class MusicPlayerBackGroundService extends Service implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    /**
     * Log tag.
     */
    private String markertg="MusicPlayerBackGroundService";
    /**
     * Decided again on each start command; when true, the service is promoted to the foreground.
     */
    private boolean isNotify=true;
    private NotificationManager notificationManager;
    private boolean isCreateChannel = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only works through startService.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer=MediaPlayer. create( this, R.raw.blank);
        mediaPlayer.setOnCompletionListener(this);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is acquired without a
        // timeout and held until onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"CPUKeepRunning");
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        wakeLock.release();
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of a sticky service, counts as notify on.
        // Otherwise the "notify" extra decides, defaulting to true, so only an explicit false
        // skips the notification.
        isNotify=intent==null||intent.getBooleanExtra("notify",true);
        Log.v(markertg,"onStartCommand"+isNotify);
        // The isPlaying check keeps repeated start commands from restarting playback that is
        // already looping.
        if(!mediaPlayer.isPlaying()){
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);
            // With looping on, the track repeats and does not reach completion.
            mediaPlayer.setLooping(true);
            onCompletion(mediaPlayer);
        }

        // The notification uses the fixed id 1, so later start commands replace the same
        // notification instead of adding new ones.
        if(isNotify)startForeground(1,buildNotification());
        // The base Service implementation returns START_STICKY, which is why a restart can deliver
        // a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    /**
     * 构建Notification
     */
    private Notification buildNotification() {
        Log.v(markertg,"buildNotification");
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android oreo notification
            if (notificationManager == null) {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name is used as the channel id, so it stays the same across service
            // instances.
            String channelId = getPackageName();

            // The flag stops a channel being built on every start command within one service
            // instance.
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                notificationChannel.setShowBadge(true);//是否显示角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        Intent nfIntent = new Intent(this, ObsaLinActivity.class);
        // Tapping the notification opens ObsaLinActivity. FLAG_UPDATE_CURRENT reuses the same
        // pending intent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getResources().getString(R.string.app_name))//设置通知栏标题
                .setTicker(getResources().getString(R.string.app_name))//设置通知栏刚开始出现的提示
                .setContentText("正在后台运行")
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)//设置通知栏重要性
                .setAutoCancel(false)//点击后通知不消失
                .setWhen(System.currentTimeMillis());//设置通知的即时时间，默认为系统发出通知的时间，通常不用设置


        // Notification.Builder.build exists only from API 16; older releases use getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

}
