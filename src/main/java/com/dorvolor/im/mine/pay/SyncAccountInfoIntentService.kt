/*
 * Runs a background service that asks the user repository to refresh account info; start() sends
 * an explicit intent to it.
 */
package com.dorvolor.im.mine.pay

import android.app.IntentService
import android.content.Context
import android.content.Intent
import app.repository.RepositoryProvider
import com.dorvolor.api.repository.UserRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 在后台通过 UserRepository 同步账户信息
 */
class SyncAccountInfoIntentService : IntentService("UpdateBalanceIntentService") {

    private val repository: UserRepository = RepositoryProvider.userRepository

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SyncAccountInfoIntentService::class.java)
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // The launch returns at once, so onHandleIntent finishes before the fetch does, and the
        // fetch's result is not read here.
        GlobalScope.launch {
            repository.getUserAccountInfo()
        }
    }
}
