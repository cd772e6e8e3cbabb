/*
 * Listens to status bar notifications and only logs. It logs each posted or removed notification's
 * content intent and the moment the listener connects, and takes no other action.
 */
package com.dorvolor.im.chat.call

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import util.log.Logger

class NotificationDismissedReceiver : NotificationListenerService() {


    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Logger.d("======================onNotificationPosted===========================" + sbn.notification.contentIntent)
    }


    override fun onListenerConnected() {
        super.onListenerConnected()
        Logger.d("======================onNotificationPosted onListenerConnected===========================")

    }


    /**
     * A NotificationListenerService is told about notifications from every app, not only this one,
     * so this logs them all.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        Logger.d("======================onNotificationRemoved===========================" + sbn.notification.contentIntent)

    }
}
