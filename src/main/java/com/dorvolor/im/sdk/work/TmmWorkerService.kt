/*
 * A long-running service, built on MessageCenterService, shows or hides a foreground notification
 * depending on the boolean extra "show_notify" in each start intent. When the extra is true, it
 * creates the channel, builds the notification, posts it under id 101 and promotes the service to
 * the foreground with it. When it is false or missing, it cancels id 101 and leaves the foreground
 * state. A null intent, as delivered when a sticky service is restarted, changes nothing. Tapping
 * the notification opens the activity whose class name comes from app metadata, and the remaining
 * lifecycle callbacks only log.
 */
package com.dorvolor.im.sdk.work

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.sdk.core.MessageCenterService
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import timber.log.Timber

internal open class TmmWorkerService : MessageCenterService() {

    /**
     * Registers the channel that buildNotification refers to by the same id string; on Android O
     * and later a notification without a registered channel is not shown. Creating a channel whose
     * id already exists does not add a second one, so this runs on every build.
     */
    private fun createNotificationChannel2() {
        //构建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    "CHANNEL_ID_TMM_SERVICE",
                    "notification icon",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.description = "show app icon"
            val manager =
                applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * 显示前台服务通知
     */
    private fun buildNotification(): Notification {
        createNotificationChannel2()

        //设置跳转
        val activityPath = MetaDataUtils.getMetaDataInApp("activity.open.on.notification")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            component = ComponentName(packageName, activityPath)
            // Assignment replaces any flags. NEW_TASK is needed because the activity is started
            // from a service, which has no task of its own.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse the same PendingIntent
        // and refresh its intent, rather than create another one.
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(applicationContext, "CHANNEL_ID_TMM_SERVICE")
            .setSmallIcon(TmmChatManager.notificationIconRes)
            .setContentTitle("SampleChat")
            .setTicker("SampleChat")
            .setContentText("Easy Easy SampleChat")
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        }
        val notification = builder.build()
        // Posting directly, passing to startForeground and cancelling in cancelNotification all
        // use id 101, so the three places must keep the same number.
        NotificationManagerCompat.from(applicationContext)
            .notify(101, notification)
        return notification
    }

    private fun cancelNotification() {
        Timber.d("=================cancel notify======================")
        NotificationManagerCompat.from(applicationContext)
            .cancel(101)
        // stopForeground(true) also removes the foreground notification; the service itself keeps
        // running.
        stopForeground(true)
    }

    /**
     * The order matters: buildNotification creates the channel and notification before
     * startForeground promotes the service with them.
     */
    private fun showForegroundNotification() {
        Timber.d("=================initializeAppLockerNotification======================")
        val notification = buildNotification()
        startForeground(101, notification)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.d("----------------------onCreate---------------------------$this")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("----------------------onDestroy---------------------------$this")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (null != intent) {
            // An intent without this extra reads as false, so it hides the notification.
            if (intent.getBooleanExtra("show_notify", false)) {
                showForegroundNotification()
            } else {
                cancelNotification()
            }
        }
        return START_STICKY//当服务被kill掉，由系统重启服务
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        LogUtils.d("----------------------onTaskRemoved---------------------------$this")
    }
}
