/*
 * Turns call lifecycle callbacks into app behaviour: ringing, call UI, stored call state and
 * call-record messages sent to the peer's conversation. Incoming and outgoing calls store the
 * message in CallStateStore and show UI through showCallNotification. That UI is either a
 * full-screen notification or a direct start of CommunicateScreenActivity, and the message travels
 * under the "EXTRA_ROOM_MESSAGE" extra. Hangup, deny and error silence the ringer, post an event,
 * may send a CallRecords message, and cancel notification 111. Busy, hangup, deny and error all
 * clear the stored message, close the floating window and remove the "timer_realtime" preference.
 */
package com.dorvolor.im.chat.call

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.common.util.context.AppContextProvider
import com.common.storage.prefs.SpUtils
import app.call.control.CallStateStore
import app.core.engine.audio.ringer.Ringer
import app.common.util.event.EventBus
import core.common.widget.floating.window.FloatWindowManager
import cn.wildfirechat.message.notification.TipNotificationContent
import com.dorvolor.api.UserDataManager
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.audio.OutgoingRinger
import com.dorvolor.av.lib.locks.LockManager
import com.dorvolor.av.lib.message.CallMessage
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.send
import com.dorvolor.im.android.sdk.extension.toDisplayText
import com.dorvolor.im.android.sdk.message.CallRecords
import com.dorvolor.im.android.sdk.message.CallTextMessageContent
import com.dorvolor.im.android.sdk.notify.StNotificationManager
import com.dorvolor.im.deeplink.DeepLinkIntentService
import com.dorvolor.im.setting.AppSettingPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.log.Logger

class CallEventMessageBroadcast : CallEventMessage() {
    companion object {
        /**
         * Reads the extra under the same key that showCallNotification writes, and returns null
         * when the intent lacks it.
         */
        fun getCallMessage(intent: Intent): CallMessage? =
            intent.getParcelableExtra(
                "EXTRA_ROOM_MESSAGE"
            )


        private fun showCallNotification(
            context: Context?, intentAction: String?, message: CallMessage
        ) {
            // Without a user name nothing is shown at all, neither a notification nor an activity.
            if (!UserDataManager.getInstance().hasUserName()) {
                return
            }

            // The full-screen notification is used only for an incoming call while the app is in
            // the background on API 28 or higher. Outgoing calls, foreground incoming calls and
            // older API levels start the activity directly.
            if (StNotificationManager.isInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "CALL_INCOMING" == intentAction) {
                CallStateStore.setCallStartState(true)
                val fullScreenIntent =
                    Intent(context, DeepLinkIntentService::class.java)
                fullScreenIntent.action = intentAction
                fullScreenIntent.putExtra("EXTRA_ROOM_MESSAGE", message)
                // Request code 111 plus FLAG_UPDATE_CURRENT means a later incoming call reuses
                // this PendingIntent and replaces its extras with the newer message.
                val fullScreenPendingIntent = PendingIntent.getService(
                    context, 111,
                    fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Any callType other than the VOICE value is titled as video.
                val callType =
                    if (message.callType == CallEventMessage.CallType.VOICE.value) AppContextProvider.getContext().getString(
                        R.string.string_voice
                    ) else
                        AppContextProvider.getContext().getString(
                            R.string.string_video
                        )
                // Context must be non-null in this branch; the !! throws if it is not, whereas the
                // else branch skips a null context.
                val builder = NotificationCompat.Builder(context!!, "tmm_notification")
                builder.setSmallIcon(R.mipmap.ic_launcher)
                builder.setContentTitle(callType)
                // The text is the display text of the caller's conversation, so message.userId
                // must be non-null here.
                builder.setContentText(
                    StChatManager.getConversationInfo(message.userId!!).toDisplayText()
                )

                // The notification is ongoing and not auto-cancelled, so it stays until
                // cancel(111) runs in onHangup, onDeny or onCallError.
                builder.priority = NotificationCompat.PRIORITY_MAX
                builder.setCategory(NotificationCompat.CATEGORY_CALL)
                builder.setAutoCancel(false)
                builder.setOngoing(true)
                builder.setContentIntent(fullScreenPendingIntent)
                builder.setFullScreenIntent(fullScreenPendingIntent, true)

                val notification = builder.build()

                // Id 111 must match the ids passed to cancel in the termination callbacks.
                NotificationManagerCompat.from(context)
                    .notify(111, notification)
            } else {
                val intent = Intent(context, CommunicateScreenActivity::class.java)
                // A new task is required because the context can be a non-activity context such as
                // this receiver's.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = intentAction
                intent.putExtra("EXTRA_ROOM_MESSAGE", message)
                if (context != null) {
                    ContextCompat.startActivity(context, intent, null)
                }

            }

        }


        /**
         * Public entry point; it only reorders the arguments for showCallNotification.
         */
        fun notifyCall(context: Context?, message: CallMessage, intentAction: String) {
            showCallNotification(context, intentAction, message)
        }

    }

    /**
     * Every use goes through ?., so if Ringer.get() returns null, calls proceed without sound.
     */
    private var ringer: Ringer? = Ringer.get()

    init {
        // Runs each time an instance is constructed.
        LockManager.initialize()
    }

    override fun onCallMessage(context: Context, message: CallMessage, communicationTime: Long) {
        super.onCallMessage(context, message, communicationTime)
        Logger.d(
            "====================onCallIce=======================" + message.channelId + " " + communicationTime
        )

    }

    override fun onOutgoing(context: Context, message: CallMessage) {
        super.onOutgoing(context, message)

        Logger.d(
            "====================onOutCall=======================" + message.channelId
        )

        // The caller hears the RINGING tone until onAnswer stops it or a termination callback
        // silences it.
        ringer?.play(OutgoingRinger.Type.RINGING)

        CallStateStore.setCallMessage(message)
        notifyCall(context, message, "CALL_OUTGOING")

        // The tip is sent on IO in GlobalScope, so it outlives this receiver; failures are only
        // logged.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val tipContent = TipNotificationContent()
                    if (message.isVoiceCall) {
                        tipContent.tip = "audioCall_newCall_DORVOLOR:::"
                    } else {
                        tipContent.tip = "videoCall_newCall_DORVOLOR:::"
                    }

                    // A null userId throws here, but the catch below swallows it, so the outgoing
                    // call still proceeds.
                    StChatManager.singleConversation(message.userId!!).send(tipContent)
                } catch (e: Exception) {
                    Log.d("fetch", e.message ?: "")
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getRingtoneUri(): Uri {
        // Converts the system default ringtone setting URI through its string form.
        return Uri.parse(Settings.System.DEFAULT_RINGTONE_URI.toString())
    }

    /**
     * 来电：按设置或当前通话状态决定是否响铃并弹出通话界面
     */
    override fun onIncoming(context: Context, message: CallMessage) {
        super.onIncoming(context, message)
        Logger.d(
            "====================onInComingCall=======================" + message.channelId
        )
        StChatManager.getUserInfo(message.userId!!, true)

        CallStateStore.setCallMessage(message)


        // When the setting is off and the call is not a foreground call, the message is still
        // stored but there is no ring and no UI.
        if (AppSettingPreference.getInstance().isVoiceAndVideoCall()) {
            ringer?.start(
                getRingtoneUri(), false
            )
            notifyCall(context, message, "CALL_INCOMING")
        } else {
            if (CallStateStore.isForegroundCall()) {
                ringer?.start(
                    getRingtoneUri(), false
                )
                notifyCall(context, message, "CALL_INCOMING")
            }
        }

    }

    /**
     * 通话已接通
     * @param message CallMessage
     */
    override fun onAnswer(message: CallMessage) {
        super.onAnswer(message)
        Logger.d(
            "====================onAcceptCall=======================" + message.channelId
        )
        // Stops the ring once the call is answered, while CallStateStore keeps the now-active
        // message.
        ringer?.stop(true)
        CallStateStore.setCallMessage(message)

    }

    /**
     * 通话挂断，本端挂断时写入通话记录
     *
     * @param message CallMessage
     */

    override fun onHangup(
        message: CallMessage,
        communicationTime: Long
    ) {
        Logger.d(
            "====================onCancelCall=======================" + message.channelId + " " + communicationTime
        )
        ringer?.silence(true)
        // A remote hangup only posts REMOTE_HANGUP and sends no record. A local hangup posts
        // LOCAL_HANGUP and records the call.
        if (message.isRemote) {
            EventBus.getInstance().post("REMOTE_HANGUP")
        } else {
            EventBus.getInstance().post("LOCAL_HANGUP")
            // A positive time means the call connected, so a HANGUP record carries its formatted
            // duration; 94000 ms gives "01:34". Zero means it never connected and a CANCEL record
            // is sent.
            if (communicationTime > 0) {
                sendCallRecord(
                    message.userId!!,
                    CallRecords(
                        CallRecords.Type.HANGUP.value,
                        formatDuration(communicationTime, 4), message.callType
                    )
                )
            } else {
                sendCallRecord(
                    message.userId!!,
                    CallRecords(CallRecords.Type.CANCEL.value, callType = message.callType)
                )
            }

        }

        // This cleanup order (cancel the notification, clear state, close the float window, drop
        // the timer) repeats in onDeny, onCallError and partly in onBusy.
        NotificationManagerCompat.from(AppContextProvider.getContext()).cancel(111)
        CallStateStore.setCallMessage(null)

        FloatWindowManager.close()
        SpUtils.remove("timer_realtime")

    }

    override fun onDeny(message: CallMessage, communicationTime: Long) {
        Logger.d(
            "====================onDenyCall=======================" + message.channelId
        )
        ringer?.silence(true)
        // A DENY record is sent only when this side denied the call; a remote deny only broadcasts
        // DENY_CALL.
        EventBus.getInstance().sendBroadcast(Intent(), "DENY_CALL")
        if (!message.isRemote) {
            sendCallRecord(
                message.userId!!,
                CallRecords(CallRecords.Type.DENY.value, callType = message.callType)
            )
        }
        NotificationManagerCompat.from(AppContextProvider.getContext()).cancel(111)
        CallStateStore.setCallMessage(null)

        FloatWindowManager.close()
        SpUtils.remove("timer_realtime")

    }

    override fun onCallError(message: CallMessage) {
        super.onCallError(message)
        Logger.d("====================onErrorCall=======================" + message.channelId)
        ringer?.silence(true)
        EventBus.getInstance().post("ACTION_ERROR")

        NotificationManagerCompat.from(AppContextProvider.getContext()).cancel(111)
        // Errors always produce a CANCEL record whichever side caused them, unless the peer is the
        // current user.
        sendCallRecord(
            message.userId!!,
            CallRecords(CallRecords.Type.CANCEL.value, callType = message.callType)
        )
        CallStateStore.setCallMessage(null)
        
        FloatWindowManager.close()
        SpUtils.remove("timer_realtime")
    }

    override fun onBusy(message: CallMessage) {
        super.onBusy(message)

        Logger.d("====================onBusyCall=======================" + message.channelId)
        // The BUSY tone is requested and silence(true) follows at once; this path sends no record.
        ringer?.play(OutgoingRinger.Type.BUSY)
        ringer?.silence(true)
        EventBus.getInstance().sendBroadcast(Intent(), "DENY_CALL")
        CallStateStore.setCallMessage(null)

        FloatWindowManager.close()
        SpUtils.remove("timer_realtime")
    }

    /**
     * 00:34
     * 01:34:18
     */
    @SuppressLint("DefaultLocale")
    private fun formatDuration(millis: Long, precision: Int): String? {
        var hms = ""
        val H = 1000 * 3600L
        val SEC = 1000L
        // From 1 s to 1 h the result is mm:ss, from 1 h to 10 h it is hh:mm:ss, and under 1 s or
        // over 10 h it is an empty string. For example, 5658000 ms gives all = 5658, hour 1, min
        // 34 and sec 18, so "01:34:18".
        return if (SEC <= millis && H >= millis) {
            // 一小时以内：分:秒
            val all = millis / SEC
            var min = all % 3600 / 60
            val sec = all % 60
            hms = String.format("%02d:%02d", min, sec)
            hms
        } else if (H <= millis && H * 10 >= millis) {
            // 一小时以上：时:分:秒
            val all = millis / SEC
            var hour = all % 86400 / 3600
            val min = all % 3600 / 60
            val sec = all % 60
            hms = String.format("%02d:%02d:%02d", hour, min, sec)
            hms
        } else
            ""
    }

    private fun sendCallRecord(toId: String, records: CallRecords) {
        // Records addressed to the current user's own uid are dropped.
        if(toId == UserDataManager.getInstance().uid){
            return
        }
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The label compares against CallRecords.CallType, not
                    // CallEventMessage.CallType, and any non-voice value becomes the bracketed
                    // video string.
                    val content =
                        if (records.callType == CallRecords.CallType.VOICE.value) "[" + AppContextProvider.getContext()
                            .getString(
                                R.string.string_voice
                            ) + "]" else "[${
                            AppContextProvider.getContext().getString(
                                R.string.string_video
                            )
                        }]"
                    // The bracketed label is the visible text and the CallRecords travel with it;
                    // send failures are only logged.
                    StChatManager.singleConversation(toId).send(CallTextMessageContent(content, records))
                } catch (e: Exception) {
                    Log.d("fetch", e.message ?: "")
                    e.printStackTrace()
                }
            }
        }
    }


}
