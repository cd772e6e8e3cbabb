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

import f.j0.p_2

import i.c.a.b.y

/**
 * The instance yielded by the static instanceHolder keeps the Context passed to initialize, which
 * is why lint's static-field warning is suppressed.
 */
@SuppressLint("StaticFieldLeak")
class TmmChatManager private constructor(val context: Context) {

    companion object {

        /**
         * Stays 0, which Android treats as no resource, until initialize stores the caller's icon.
         */
        @DrawableRes
        var notificationIconRes: Int = 0

        private lateinit var instanceHolder: SafeLazy<TmmChatManager, Context>

        /**
         * Reading this before initialize has assigned instanceHolder throws
         * UninitializedPropertyAccessException.
         */
        val instance: TmmChatManager
            get() = instanceHolder.value

        var uploadEngine: ConfigFetcher? = null

        /**
         * The new engine is cleared right after it is stored. A previously attached engine is
         * replaced without being cleared.
         */
        fun attachUploadEngine(uploadEngine: ConfigFetcher) {
            TmmChatManager.uploadEngine = uploadEngine
            TmmChatManager.uploadEngine?.clear()
        }

        /**
         * Computed once, when the companion is first loaded, so later changes in y.b() are not
         * seen. Each path ends with "/" so a file name can be appended directly.
         */
        private val _videoPath = y.b() + "/video/"
        private val _audioPath = y.b() + "/audio/"
        private val _photoPath = y.b() + "/photo/"
        private val _filePath = y.b() + "/file/"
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
            notificationIconRes = iconRes
            // A repeated initialize call replaces the holder, so later instance reads come from
            // the new holder.
            instanceHolder = SafeLazy(context, ::TmmChatManager)
            // isLocalTest chooses the host handed to ChatManager.J0.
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
            // Kept ahead of every ChatManager.a() call below.
            ChatManager.J0(context, host)
            //监听红包消息
            ChatManager.a().L1(RedPacketMessageContent::class.java)
            ChatManager.a().L1(RedPacketCoinMessageContent::class.java)
            ChatManager.a().L1(TakeRedPacketMessageContent::class.java)
            //转账消息
            ChatManager.a().L1(TransferAccountsMessageContent::class.java)
            ChatManager.a().L1(TransferCoinAccountsMessageContent::class.java)
            //面对面收款
            ChatManager.a().L1(ReceiptMessageContent::class.java)
            //接收面对面收款
            ChatManager.a().L1(TakeReceiptMessageContent::class.java)
            //Vcard消息
            ChatManager.a().L1(VCardMessageContent::class.java)
            ChatManager.a().L1(CallTextMessageContent::class.java)
            ChatManager.a().L1(StImageMessageContent::class.java)
            ChatManager.a().L1(StVideoMessageContent::class.java)
            ChatManager.a().L1(StFileMessageContent::class.java)
            ChatManager.a().L1(StVoiceMessageContent::class.java)
            ChatManager.a().L1(StLocationMessageContent::class.java)
            ChatManager.a().L1(AckReadMessageContent::class.java)
            ChatManager.a().L1(AckDeliveredMessageContent::class.java)
            ChatManager.a().L1(AckAllReadMessageContent::class.java)
            ChatManager.a().L1(CallMessageContent::class.java)
            //收款
            ChatManager.a().L1(ReceiveMoneyMessageContent::class.java)
            ChatManager.a().L1(ChannelNewsMessageContent::class.java)
            ChatManager.a().L1(MiniAppMessageContent::class.java)
            ChatManager.a().L1(MomentMessageContent::class.java)
            ChatManager.a().L1(NearbyMessageContent::class.java)
            // A fresh StNotificationManager is made here and not kept. It gets the same iconRes
            // that initialize stored in notificationIconRes.
            StNotificationManager().initialize(
                context,
                iconRes,
                cls,
                chatCls,
                getDND,
                digestProvider
            )
        }
    }

    fun release() {
        // Uses the Context captured when this instance was constructed.
        p_2.f(context).c()
    }
}
