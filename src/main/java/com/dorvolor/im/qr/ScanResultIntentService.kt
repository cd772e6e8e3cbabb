/*
 * Routes scanned QR text, delivered as an intent extra, to the screen that fits it. onHandleIntent
 * reads the extras and, unless the scan limit is 1, passes the text to handleUrl. For http or
 * https links, handleUrl either decrypts the "p" query parameter and dispatches on the decrypted
 * host, or opens the link in a viewer. Any other text goes to scanCoin, which asks the coin
 * repository whether it is a coin address. Group scans store the id in groupId before
 * openChatOrJoinGroup or onGroupInfoUpdate read it.
 */
package com.dorvolor.im.qr

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import cn.wildfirechat.model.GroupInfo
import cn.wildfirechat.model.NullGroupInfo
import cn.wildfirechat.remote.ChatManager

import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.CoinRepository
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.JoinGroupActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.main.LoginAuthorizationActivity
import com.dorvolor.im.mine.coin.withdraw.CoinWithdrawActivity
import com.dorvolor.im.mine.transfer.TransferAccountsActivity

import cn.wildfirechat.remote.OnGroupInfoUpdateListener

import app.ApiResult
import net.jalvovia.HttpClient
import app.api.service.CoinApi
import app.crypto.CipherUtils
import app.group.GroupManager
import app.utils.ToastHelper

import timber.log.Timber

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * As an IntentService, intents are handled one at a time on a worker thread; the class is also
 * registered as a group info listener while a group's details are pending.
 */
class ScanResultIntentService : IntentService("ScanResultIntentService"), OnGroupInfoUpdateListener {

    /**
     * Runs only after openChatOrJoinGroup registered this listener, and unregisters first so later
     * updates cannot reopen the join screen. For example, with updates for groups A and B while
     * groupId is B, it opens JoinGroupActivity with B's name and portrait. If groupId is null or
     * nothing matches, nothing opens.
     */
    override fun onGroupInfoUpdate(groupInfos: MutableList<GroupInfo>?) {
        ChatManager.Instance().removeGroupInfoUpdateListener(this)
        var groupInfo: GroupInfo? = null
        groupId?.let { id ->
            groupInfos?.let {
                for (info in groupInfos) {
                    if (groupId == info.target) {
                        groupInfo = info
                        break
                    }
                }
            }
            groupInfo?.let {
                JoinGroupActivity.start(applicationContext, id, it.name, it.portrait)
            }
        }
    }

    private fun handleUrl(data: String?, isShowResult: Boolean, scanLimit: Int) {
        if ((data != null && data.startsWith("https://")) ||
            (data != null && data.startsWith("http://"))
        ) {
            val uri = Uri.parse(data)
            val path = uri.path
            Timber.d("------------------------->" + uri.host)
            Timber.d("------------------------->" + path)
            // A link with a "p" parameter carries an encrypted app URI; without it, the link is
            // treated as an ordinary web page.
            val param = uri.getQueryParameter("p")
            Timber.d("------------------------->" + param)
            if (param != null) {
                val decrypt: String = CipherUtils.decrypt(param)
                // An empty decryption result only shows the scan-failure toast and dispatches
                // nothing.
                if (TextUtils.isEmpty(decrypt)) {
                    ToastHelper.instance.showToastText(getString(R.string.string_scan_fail))
                } else {
                    val url = Uri.parse(decrypt)
                    Timber.d("------------------------->" + url)
                    Timber.d("------------------------->" + url.host)
                    Timber.d("------------------------->" + url.path)
                    Timber.d("------------------------->" + url.query)
                    when (url.host) {
                        "userInfo" -> {
                            ContactsInfoActivity.launch(
                                applicationContext,
                                userId = url.getQueryParameter("id")!!,
                                source = RelationshipRepository.SourceType.SCAN_QR
                            )
                        }
                        "groupInfo" -> {
                            // Kept in a field because openChatOrJoinGroup and onGroupInfoUpdate read
                            // it later, after this method has returned.
                            groupId = url.getQueryParameter("id")
                            val chatManager = ChatManager.Instance()
                            // The membership result decides between opening the chat and starting
                            // the join flow.
                            GroupManager.checkIsMember(groupId!!, UserDataManager.getInstance().uid) { result ->
                                openChatOrJoinGroup(result, chatManager)
                            }
                        }
                        "recMoney" -> {
                            val userId = url.getQueryParameter("id")
                            val amount = url.getQueryParameter("money")
                            // User info is requested only when an id is present, but the transfer
                            // screen opens either way, receiving whatever id and money values the
                            // URI had.
                            userId?.also {
                                StChatManager.instance.getUserInfo(it, true)
                            }
                            TransferAccountsActivity.startNewTask(
                                applicationContext,
                                userId,
                                amount,
                                4
                            )
                        }
                        "login" -> {
                            // A missing code is passed on as an empty string.
                            val code = url.getQueryParameter("code") ?: ""
                            LoginAuthorizationActivity.start(applicationContext, code)
                        }
                    }
                }
            } else {
                val intent = Intent()
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = "android.intent.action.VIEW"
                intent.data = uri
                startActivity(intent)
            }
            // Sent on every link path, whether or not anything was opened.
            sendBroadcast(
                QrCodeBroadcastReceiver.createScanIntent(
                    1
                )
            )
            return
        }
        scanCoin(data, isShowResult, scanLimit)
    }

    /**
     * Built once per service instance on the shared HttpClient.
     */
    private val coinRepository =
        CoinRepository(HttpClient.instance.create(CoinApi::class.java))

    /**
     * A scan limit of 1 restricts the scan to coin addresses. The broadcast with 0 is sent first;
     * the lookup result comes later in a coroutine. A result of 1 opens the withdraw screen.
     * Otherwise, a limited scan shows the not-a-coin prompt, and an unlimited one shows the raw
     * text only when isShowResult is true.
     */
    private fun scanCoin(mData: String?, isShowResult: Boolean, scanLimit: Int) {
        val scanningContentLimit = scanLimit == 1
        sendBroadcast(QrCodeBroadcastReceiver.createScanIntent(0))

        if (mData != null) {
            // This method returns before the lookup finishes, so everything below runs in the
            // coroutine.
            GlobalScope.launch {
                val response = coinRepository.isCoinAddress(mData)
                if (response is ApiResult.Success) {
                    Log.d("fetch", "--------onSuccess---------->")
                    val isCoin = response.value
                    sendBroadcast(QrCodeBroadcastReceiver.createScanIntent(1))
                    if (isCoin == 1) {
                        CoinWithdrawActivity.start(applicationContext, mData)
                    } else {
                        if (scanningContentLimit) {
                            ToastHelper.instance.showToastText(getString(R.string.prompt_coin_is_not_coin_address))
                        } else {
                            if (isShowResult) {
                                ToastHelper.instance.showToastText(mData)
                            }
                        }
                    }
                }
                // Failure and End are handled the same way: broadcast with 1, then toast the
                // server message.
                if (response is ApiResult.Failure) {
                    Log.d("fetch", "--------onError---------->")
                    val msg = response.msg
                    sendBroadcast(QrCodeBroadcastReceiver.createScanIntent(1))
                    ToastHelper.instance.showToastText(msg)
                }
                if (response is ApiResult.End) {
                    Log.d("fetch", "--------onEnd---------->")
                    val msg = response.msg
                    sendBroadcast(QrCodeBroadcastReceiver.createScanIntent(1))
                    ToastHelper.instance.showToastText(msg)
                }
            }

        }
        // Null data with the limit set never reaches the lookup, so the closing broadcast and
        // prompt are sent here. With null data and no limit, only the broadcast with 0 is sent.
        if (scanningContentLimit) {
            if (mData == null) {
                sendBroadcast(QrCodeBroadcastReceiver.createScanIntent(1))
                ToastHelper.instance.showToastText(getString(R.string.prompt_coin_is_not_coin_address))
            }
        }
    }

    /**
     * Members go straight to the group conversation. For non-members, the listener is added before
     * getGroupInfo is called with true, so an update caused by that fetch is not missed. If real
     * info comes back at once, the listener is dropped and the join screen opens now; a
     * NullGroupInfo leaves the job to onGroupInfoUpdate.
     */
    private fun openChatOrJoinGroup(result: Boolean, chatManager: ChatManager) {
        if (result) {
            ChatActivity.launch(
                applicationContext,
                StChatManager.instance.groupConversation(groupId!!)
            )
        } else {
            chatManager.addGroupInfoUpdateListener(this)
            val groupInfo = GroupManager.getGroupInfo(groupId!!, true)
            if (groupInfo !is NullGroupInfo) {
                chatManager.removeGroupInfoUpdateListener(this)
                JoinGroupActivity.start(applicationContext, groupId!!, groupInfo?.name, groupInfo?.portrait)
            }
        }
    }

    /**
     * A null intent is ignored. The limit defaults to 0 and show-result to true; a limit of 1
     * skips link handling, so even URLs are checked as coin addresses.
     */
    public override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val data = intent.getStringExtra("key_data")
            val scanLimit =
                intent.getIntExtra("SCANNING_CONTENT_LIMIT", 0)
            val isShowResult =
                intent.getBooleanExtra("SCANNING_SHOW_RESULT", true)

            Timber.d("------------------------->$data")
            if (scanLimit != 1) {
                handleUrl(data, isShowResult, scanLimit)
            } else {
                scanCoin(data, isShowResult, scanLimit)
            }
        }
    }

    /**
     * Set only by the groupInfo branch and overwritten by each group scan.
     */
    var groupId: String? = null
}
