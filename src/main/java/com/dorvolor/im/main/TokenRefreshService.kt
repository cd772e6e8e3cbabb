/*
 * Refreshes the login token on a worker thread when it is about to expire. Each intent does
 * nothing unless a user name is stored. It then counts the whole minutes left before the stored
 * expiry time and refreshes only when 1 to 5 minutes remain. A 402 result posts a logout event,
 * and 200 ends the work. Any other code schedules this service again 3 seconds later by exact
 * alarm, up to three times counted in retryCount, and then posts logout.
 */
package com.dorvolor.im.main

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import net.jalvovia.HttpClient
import app.api.service.WalletApi
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.LoginRepository
import com.dorvolor.im.android.sdk.core.StChatManager
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import app.common.util.event.EventBus as MessageBus
import util.log.Logger
import java.util.concurrent.atomic.AtomicInteger

class TokenRefreshService : IntentService("TokenRefreshService") {

    private val loginRepository =
        LoginRepository(HttpClient.instance.create(WalletApi::class.java))

    /**
     * Number of retries this instance has scheduled; checked and raised only in the failure
     * branch.
     */
    private val retryCount = AtomicInteger()

    override fun onHandleIntent(intent: Intent?) {
        if (!UserDataManager.getInstance().hasUserName()) {
            return
        }
        val expiredTime = UserDataManager.getInstance().tokenExpiredTime
        // The stored expiry is in seconds, so it is turned into milliseconds, and the span is
        // measured in 60000 ms units. For example, an expiry 3 min 40 s away gives 3 and triggers
        // a refresh; an expiry already past gives 0 or less and does nothing.
        val spanTime = TimeUtils.getTimeSpanByNow(expiredTime * 1000, 60 * 1000)
        Logger.debug("expiredTime：$expiredTime    currentTime：${System.currentTimeMillis()}    spanTime：$spanTime")
        if (spanTime in 1..5) {
            val refreshToken = UserDataManager.getInstance().refreshToken
            val clientId = StChatManager.instance.clientId
            // The call runs synchronously here; the returned status code alone picks the branch
            // below.
            val code = loginRepository.refreshUserToken(refreshToken, clientId)
            Logger.debug("do refresh  $code")
            when (code) {
                402 -> {
                    MessageBus.getInstance().post("com.dorvolor.im.contacts.event.logout")
                }
                200 -> {
                    return
                }
                else -> {
                    // Three retries are allowed; the fourth failure posts logout instead.
                    if (retryCount.get() < 3) {
                        retryCount.incrementAndGet()
                        val operateIntent =
                            Intent(Utils.getApp(), TokenRefreshService::class.java)
                        operateIntent.action = "TokenRefreshService"
                        val pendingIntent =
                            PendingIntent.getService(Utils.getApp(), 0, operateIntent, 0)
                        val alarmManager =
                            Utils.getApp()
                                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // The alarm wakes the device and fires 3000 ms after now on the boot-based
                        // clock.
                        alarmManager.setExact(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 3000,
                            pendingIntent
                        )
                    } else {
                        MessageBus.getInstance().post("com.dorvolor.im.contacts.event.logout")
                    }
                }
            }
        }
    }

    companion object ServiceController {

        // Currently does nothing.
        fun startService(context: Context) {
        }

        // Currently does nothing.
        fun stopService(context: Context) {
        }
    }
}
