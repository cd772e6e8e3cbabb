/*
 * Sets up the chat engine and exposes a process-wide TmmChatManager built from a stored Context.
 * initialize must run first. It records the notification icon and installs the instance holder. It
 * then calls setupChat, which starts ChatManager against a host, registers the app's own message
 * content classes with it, and starts StNotificationManager. Reading instance before initialize
 * fails, because the holder is lateinit. The media cache paths and the upload engine live in the
 * companion apart from that sequence.
 */
package com.dorvolor.im.sdk.client

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.annotation.DrawableRes

import app.sync.ConfigFetcher
import app.util.lazy.SafeLazy

import cn.wildfirechat.message.Message
import cn.wildfirechat.remote.ChatManager

import com.dorvolor.im.android.sdk.call.CallMessageContent
import com.dorvolor.im.android.sdk.message.AckAllReadMessageContent
import com.dorvolor.im.android.sdk.message.AckDeliveredMessageContent
import com.dorvolor.im.android.sdk.message.AckReadMessageContent
import com.dorvolor.im.android.sdk.message.CallTextMessageContent
import com.dorvolor.im.android.sdk.message.ChannelNewsMessageContent
import com.dorvolor.im.android.sdk.message.MiniAppMessageContent
import com.dorvolor.im.android.sdk.message.MomentMessageContent
import com.dorvolor.im.android.sdk.message.NearbyMessageContent
import com.dorvolor.im.android.sdk.message.ReceiptMessageContent
import com.dorvolor.im.android.sdk.message.ReceiveMoneyMessageContent
import com.dorvolor.im.android.sdk.message.StFileMessageContent
import com.dorvolor.im.android.sdk.message.StImageMessageContent
import com.dorvolor.im.android.sdk.message.StLocationMessageContent
import com.dorvolor.im.android.sdk.message.StVideoMessageContent
import com.dorvolor.im.android.sdk.message.StVoiceMessageContent
import com.dorvolor.im.android.sdk.message.TakeReceiptMessageContent
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessageContent
import com.dorvolor.im.android.sdk.message.VCardMessageContent
import com.dorvolor.im.android.sdk.message.java.RedPacketCoinMessageContent
import com.dorvolor.im.android.sdk.message.java.RedPacketMessageContent
import com.dorvolor.im.android.sdk.message.java.TransferAccountsMessageContent
import com.dorvolor.im.android.sdk.message.java.TransferCoinAccountsMessageContent
import com.dorvolor.im.android.sdk.notify.StNotificationManager

import androidx.work.WorkManager

import com.blankj.utilcode.util.PathUtils

/**
 * Suppresses lint's warning about a static field holding a Context, which arises because the
 * companion keeps this class, and with it context, reachable.
 */
@SuppressLint("StaticFieldLeak")
class TmmChatManager private constructor(val context: Context) {

    companion object {

        /**
         * Zero until initialize assigns the icon passed to it.
         */
        @DrawableRes
        var notificationIconRes: Int = 0

        /**
         * Reading instance before initialize throws UninitializedPropertyAccessException, and each
         * initialize call replaces this holder with a new one.
         */
        private lateinit var instanceHolder: SafeLazy<TmmChatManager, Context>

        /**
         * Delegates to whichever holder initialize stored last.
         */
        val instance: TmmChatManager
            get() = instanceHolder.get()

        /**
         * Null until attachUploadEngine is called.
         */
        var uploadEngine: ConfigFetcher? = null

        /**
         * Stores the engine first and then calls clear on it, so clear acts on the newly attached
         * engine; any previously attached engine is simply overwritten.
         */
        fun attachUploadEngine(uploadEngine: ConfigFetcher) {
            TmmChatManager.uploadEngine = uploadEngine
            TmmChatManager.uploadEngine?.clear()
        }

        /**
         * Computed once, when the companion is first loaded, so later changes in
         * y.getExternalAppCachePath() are not seen. Each path ends with "/" so a file name can be
         * appended directly.
         */
        private val _videoPath = PathUtils.getExternalAppCachePath() + "/video/"
        private val _audioPath = PathUtils.getExternalAppCachePath() + "/audio/"
        private val _photoPath = PathUtils.getExternalAppCachePath() + "/photo/"
        private val _filePath = PathUtils.getExternalAppCachePath() + "/file/"
        /**
         * The getters only return the strings fixed at companion load, so callers get the same
         * path on every read and no directory is created here.
         */
        val videoPath get() = _videoPath
        val audioPath get() = _audioPath
        val photoPath get() = _photoPath
        val filePath get() = _filePath

        fun initialize(
            context: Context, appKey: String, @DrawableRes iconRes: Int,
            isDebug: Boolean, mainIntent: Intent, conversationIntent: Intent, isLocalTest: Boolean,
            getDND: () -> Boolean,
            digestProvider: (Int, Message) -> String
        ) {
            // The icon and holder are assigned before setupChat runs, so they stay in place even
            // if setupChat throws partway.
            notificationIconRes = iconRes
            // Passes the context and the constructor reference; building the TmmChatManager itself
            // is left to SafeLazy.
            instanceHolder = SafeLazy(context, ::TmmChatManager)
            // isLocalTest chooses the host handed to ChatManager.init.
            setupChat(
                context, if (isLocalTest) "203.0.113.10" else "chat-server.example",
                mainIntent, conversationIntent, iconRes, getDND, digestProvider
            )
        }

        /**
         * 初始化
         */
        fun setupChat(
            context: Context, host: String, cls: Intent,
            chatCls: Intent, @DrawableRes iconRes: Int,
            getDND: () -> Boolean,
            digestProvider: (Int, Message) -> String
        ) {
            // Kept ahead of every ChatManager.Instance() call below.
            ChatManager.init(context, host)
            //监听红包消息
            ChatManager.Instance().registerMessageContent(RedPacketMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(RedPacketCoinMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(TakeRedPacketMessageContent::class.java)
            //转账消息
            ChatManager.Instance().registerMessageContent(TransferAccountsMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(TransferCoinAccountsMessageContent::class.java)
            //面对面收款
            ChatManager.Instance().registerMessageContent(ReceiptMessageContent::class.java)
            //接收面对面收款
            ChatManager.Instance().registerMessageContent(TakeReceiptMessageContent::class.java)
            //Vcard消息
            ChatManager.Instance().registerMessageContent(VCardMessageContent::class.java)
            // The remaining registrations follow the same pattern: one content class per call, all
            // done after ChatManager.init and before StNotificationManager is started.
            ChatManager.Instance().registerMessageContent(CallTextMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(StImageMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(StVideoMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(StFileMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(StVoiceMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(StLocationMessageContent::class.java)
            // Read, delivered and all-read acknowledgements are registered as content classes like
            // any other message.
            ChatManager.Instance().registerMessageContent(AckReadMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(AckDeliveredMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(AckAllReadMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(CallMessageContent::class.java)
            //收款
            ChatManager.Instance().registerMessageContent(ReceiveMoneyMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(ChannelNewsMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(MiniAppMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(MomentMessageContent::class.java)
            ChatManager.Instance().registerMessageContent(NearbyMessageContent::class.java)
            // A new StNotificationManager is built on every setupChat call, and the icon and both
            // intents are passed through unchanged. The predicate wraps the getDND call rather
            // than its result, so do-not-disturb is checked again each time the predicate is
            // invoked. It yields true only when getDND returns false.
            StNotificationManager().initialize(
                context,
                iconRes,
                cls,
                chatCls,
                { !getDND() },
                digestProvider
            )
        }
    }

    /**
     * Cancels all unfinished WorkManager work for this app, not only work this class enqueued;
     * reaching it through instance needs initialize to have run.
     */
    fun release() {
        WorkManager.getInstance(context).cancelAllWork()
    }
}
