/*
 * Logs the user out in two steps. The service's worker thread resets the chat connection, releases
 * CallManager, clears the login state, then deletes the FCM token and instance id. start requests
 * that service, reports success at once and opens LoginActivity on a fresh task.
 */
package com.dorvolor.im.login

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvolor.api.UserDataManager
import com.dorvolor.av.lib.CallManager
import com.dorvolor.im.android.sdk.core.StChatManager

class LogoutIntentService : IntentService("LogoutIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        //断开连接
        StChatManager.instance.resetConnection()
        //释放audio工具
        CallManager.getInstance().release()
        //登录状态情况
        UserDataManager.getInstance().clearLoginState()
        // These Firebase calls run synchronously, which the IntentService worker thread allows.
        // Any exception is only logged, so the local cleanup above stays in effect.
        try {
            //删除token
            FirebaseInstanceId.getInstance()
                .deleteToken(FirebaseApp.getInstance().options.gcmSenderId ?: "", "FCM")
            //注销FCM
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    companion object {
        fun start(context: Context, callback: (Boolean) -> Unit) {
            context.startService(Intent(context, LogoutIntentService::class.java))
            // The callback fires as soon as the service is requested, before onHandleIntent has
            // run, so true does not mean cleanup has finished.
            callback(true)
            val intent = Intent(context, LoginActivity::class.java)
            // These flags clear the existing task, so LoginActivity is left as the only activity
            // and Back cannot return to signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
