/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are only logged. A refreshed
 * token is handed to ChatManager only when UserDataManager reports a user name. Otherwise the
 * service asks FirebaseInstanceId for an FCM token scoped to the app's sender id.
 */
package com.dorvolor.im.base.app

import cn.wildfirechat.remote.ChatManager
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorvolor.api.UserDataManager
import timber.log.Timber

class StChatMessageReceiver : FirebaseMessagingService() {
    override fun onCreate() {
        super.onCreate()
    }
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Timber.d("=============push onMessageReceived============"+message.toString())

    }
    // 用来重写 Token 刷新的逻辑，当 Token 刷新时，本方法会执行相应的动作。
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val googleApp = FirebaseApp.getInstance()
        val options = googleApp.options
        Timber.d("==========================================="+options.gcmSenderId)
        Timber.d("=============push receiver============")
        // Before a user name exists, the new token is not registered. An FCM token is requested
        // for the sender id, with an empty string when none is set, and any exception is
        // swallowed.
        if (!UserDataManager.getInstance().hasUserName()) {
            try {
                val firebaseInstanceId = FirebaseInstanceId.getInstance()
                firebaseInstanceId.getToken(FirebaseApp.getInstance().options.gcmSenderId?:"", "FCM")
            }catch (e:Exception){

            }
        } else {
            ChatManager.Instance().setDeviceToken(token, 6)
        }
    }
}
