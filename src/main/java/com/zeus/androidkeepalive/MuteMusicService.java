/*
 * Runs a foreground service that loops a silent audio resource on a background thread, driven by
 * flags read from the KeepAliveManager singleton. onCreate and onStartCommand each post the
 * foreground notification. onStartCommand then either starts playback or asks the manager, on a
 * new thread, to close the service. onDestroy clears the shared status and stops and releases the
 * player on another thread. Below Android 12 it also restarts the service when the manager reports
 * it on, open, in background and not destroyed.
 */
package com.zeus.androidkeepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

public class MuteMusicService extends Service {
    private MediaPlayer _mediaPlayer;
    private Thread _playThread = null;
    private static final String TAG = "ZeusKeepAliveManager";
    /**
     * Static, so the notification channel is created at most once per process, even when the
     * service is created again.
     */
    private  static boolean _createdChannel = false;

    /**
     * Values held in CurServiceStatus: Running after onStartCommand, None after onDestroy.
     */
    public class Status {
        public static final int None = 0;
        public static final int Running = 1;
    }

    /**
     * Used as the foreground notification id by this service and by InnnerService.
     */
    public static int NotificationId = 100000;
    public static AtomicInteger CurServiceStatus = new AtomicInteger(Status.None);
    private final LocalBinder binder = new LocalBinder();

    /**
     * Lets a client bound within the same process reach this service instance directly.
     */
    public class LocalBinder extends Binder {
        public MuteMusicService getService() {
            return MuteMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ZeusKeepAliveManager---->start service,build version：" + android.os.Build.VERSION.SDK_INT);
        createNotificationAndStartForeground();
        // The notification is posted first and removed only if the manager reports the app
        // destroyed. stopForeground(true) drops foreground state and the notification but does not
        // stop the service.
        if (KeepAliveManager.getInstance().IsDestroy()) {
            Log.i(TAG, "app not running, close service.");
            stopForeground(true);
        }
    }

    public void startForegroundNotification() {
        createNotificationAndStartForeground();
    }

    /**
     * Makes up to three attempts. Any exception marks the attempt failed and loops again. After
     * the third failure it logs and returns without throwing, so callers never get an exception
     * from here.
     */
    private void createNotificationAndStartForeground() {
        int tryTimes = 0;
        while (true) {
            boolean success = true;
            tryTimes++;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Intent nfIntent = new Intent(this, MuteMusicServiceNotificationReceiver.class);

                    PendingIntent contentIntent = null;
                    // From Android 12 a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is added there; tapping the notification sends a broadcast to
                    // MuteMusicServiceNotificationReceiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getBroadcast(this, 0, nfIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    else
                        contentIntent = PendingIntent.getBroadcast(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // Icon fallback order: the manager's configured icon, then the application's
                    // manifest icon, then mipmap app_icon, then mipmap ic_launcher. Each step runs
                    // only while the id is still 0, and a final 0 is only logged.
                    int iconId = KeepAliveManager.getInstance().GetNotificationSmallIcon();
                    if (iconId == 0) {
                        try {
                            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
                            iconId = applicationInfo.icon;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e.fillInStackTrace());
                        }
                    }

                    if (iconId == 0) {
                        iconId = getResourceId(this, "app_icon", "mipmap", getPackageName());
                    }

                    if (iconId == 0) {
                        iconId = getResourceId(this, "ic_launcher", "mipmap", getPackageName());
                    }

                    if (iconId == 0) {
                        Log.e(TAG, "[KeepAlive] icon id is zero");
                    }

                    Notification.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //创建通道
                        if (!_createdChannel) {
                            _createdChannel = true;
                            NotificationChannel mChannel;
                            String id = "ZeusAndroidKeepAlive";
                            CharSequence name = "KeepAppAlive";
                            // This channel id must match the one passed to the Builder below, or
                            // the notification is posted with no existing channel.
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            mChannel = new NotificationChannel(id, name,importance);
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            mNotificationManager.createNotificationChannel(mChannel);
                        }

                        builder = new Notification.Builder(this,"ZeusAndroidKeepAlive");
                    } else {
                        builder = new Notification.Builder(this);
                    }

                    // A null or empty manager string falls back to the app label, which getAppName
                    // may itself return as null.
                    String showContent = KeepAliveManager.getInstance().GetNotificationStr();
                    if (showContent == null || showContent.length() == 0) {
                        showContent = getAppName(this);
                    }

                    builder.setSmallIcon(iconId)
                            .setWhen(System.currentTimeMillis())
                            .setTicker("KeepAppAlive")
                            .setContentTitle(showContent) // 标题
                            .setOngoing(true)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

                    // The accent color is set only when the manager reports a valid one; otherwise
                    // the system default stays.
                    if (KeepAliveManager.getInstance().IsValidNotificationSmallIconColor()) {
                        builder.setColor(KeepAliveManager.getInstance().GetNotificationSmallIconColor());
                    }

                    Notification notification = builder.build();

                    // Posting under the fixed NotificationId means repeated calls update one
                    // notification instead of adding more.
                    startForeground(NotificationId, notification);
                } else {
                    // Below Android 8 there are no channels: the service goes foreground with an
                    // empty Notification, then starts InnnerService, which does the same under the
                    // same id.
                    startForeground(NotificationId, new Notification());
                    Intent innerIntent = new Intent(this, InnnerService.class);
                    startService(innerIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "creat notification fail:" + e.toString(), e.fillInStackTrace());
                success = false;
            }

            if (success)
                return;

            if (tryTimes >= 3) {
                Log.e(TAG, "creat notification fail: tryTimes >= 3");
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The notification is posted again on every start command, before the open check, so the
        // service is in foreground even when it is about to close.
        createNotificationAndStartForeground();
        CurServiceStatus.set(Status.Running);

        if (CheckOpen())
            playMusicInThread();
        else {
            // The close request runs on its own thread, so onStartCommand returns without waiting
            // on the manager.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KeepAliveManager.getInstance().TryCloseMuteMusicService();
                }
            }).start();
        }

        // START_NOT_STICKY: after the system kills the process, the service is not recreated
        // unless start requests are still pending.
        return  START_NOT_STICKY;
    }

    /**
     * Returns true only if the manager reports the app not destroyed, keep-alive on and open. If
     * any of those queries throws, it returns true, so playback still starts.
     */
    private boolean CheckOpen() {
        try {
            boolean appRun = true;
            if (KeepAliveManager.getInstance().IsDestroy())
                appRun = false;

            Log.i(TAG, "app running:" + appRun);
            if (!appRun || !KeepAliveManager.getInstance().IsOn() || !KeepAliveManager.getInstance().IsOpen()) {
                return false;
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
            return true;
        }
    }

    private void playMusicInThread() {
        try {
            // Each call starts a new thread and overwrites _playThread, so only the latest thread
            // is joined at shutdown.
            _playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startPlayMusic();
                }
            });
            _playThread.start();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
        }
    }

    /**
     * Synchronized on the service, so start commands that arrive close together cannot create two
     * players. The player is made once, set to loop, and started only when it is not already
     * playing.
     */
    private synchronized void startPlayMusic() {
        try {
            if (_mediaPlayer == null) {
                _mediaPlayer = MediaPlayer
                        .create(getApplicationContext(), R.raw.silence);
                _mediaPlayer.setLooping(true);
            }

            if (_mediaPlayer != null) {
                if (!_mediaPlayer.isPlaying())
                {
                    Log.i(TAG, "start play music thread");
                    _mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
        }
    }

    /**
     * Static and handed the player and thread as arguments, so the stopping thread works on the
     * values read in onDestroy. Running it on a new thread keeps the join below from blocking
     * onDestroy.
     */
    private static void stopMusicInThread(MediaPlayer mediaPlayer, Thread thread) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopPlayMusic(mediaPlayer, thread);
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
        }
    }

    private static void stopPlayMusic(MediaPlayer mediaPlayer, Thread thread) {
        if (thread != null) {
            try {
                // Waits for the play thread to finish before its player is stopped; an interrupt
                // ends the wait and moves on to the stop.
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e.fillInStackTrace());
            }
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
            {
                Log.i(TAG, "stop play music thread");
                mediaPlayer.stop();
            }
            // Released whether or not it was playing; this player instance must not be used
            // afterwards.
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared before playback cleanup starts.
        CurServiceStatus.set(Status.None);

        stopMusicInThread(_mediaPlayer, _playThread);

        Log.i(TAG, "ZeusKeepAliveManager---->stop service");

        //重启服务
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S && KeepAliveManager.getInstance().IsOn() && KeepAliveManager.getInstance().IsOpen() && KeepAliveManager.getInstance().IsBackGround()) {
            // Reached only below Android 12, with the manager reporting keep-alive on, open and in
            // background. The app must also not be destroyed before the service is started again.
            if (!KeepAliveManager.getInstance().IsDestroy()) {
                Log.i(TAG, "ZeusKeepAliveManager---->restart service");
                KeepAliveManager.getInstance().startMuteMusicService();
            }
        }
    }

    /**
     * Helper service for releases below Android 8: it goes foreground under the outer service's
     * NotificationId, then stops itself right away.
     */
    public static class InnnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NotificationId, new Notification());
            stopSelf();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Looks a resource up by name in the given package. Returns 0 when the package is not found,
     * and getIdentifier also yields 0 for a missing resource, so callers treat 0 as "not found".
     */
    public static int getResourceId(Context context, String pVariableName, String pResourceType, String pPackageName) {
        PackageManager pm = context.getPackageManager();
        try {
            Resources res = pm.getResourcesForApplication(pPackageName);
            return res.getIdentifier(pVariableName, pResourceType, pPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
        }
        return 0;
    }

    /**
     * Reads the app label through the manifest's label resource id; any failure, such as a label
     * with no resource id, gives null.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e.fillInStackTrace());
        }
        return null;
    }
}
