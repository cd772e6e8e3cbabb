/*
 * Receives call-event broadcasts and passes each one to an overridable hook chosen by its numeric
 * action code. onReceive handles only the call-message action. It reads the CallMessage and the
 * talk time from the intent extras, then matches callAction against the CallAction codes. The base
 * hooks do nothing, so subclasses override just the ones they need.
 */
package com.dorvolor.av.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable

import com.dorvolor.av.lib.message.CallMessage

import timber.log.Timber

open class CallEventMessage : BroadcastReceiver() {

    /**
     * Only these numeric values are compared with CallMessage.callAction, never the enum constants
     * themselves.
     */
    enum class CallAction(val value: Int) {
        OUTGOING(1008), INCOMING(1012), DENY(1009),
        HANGUP(1010), ANSWER(1011), BUSY(1013),
        CALL_CONNECTED(1015),
        CALL_ERROR(1016),
        CALL_MESSAGE(1017);
    }

    enum class CallType(val value: Int) {
        VIDEO(0), VOICE(1), GROUP_VIDEO(2), GROUP_VOICE(3),
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            if (it.action == "com.dorvolor.av.lib.call.message") {
                // Talk time sent with the broadcast, or 0 when the extra is absent.
                val communicationTime = it.getLongExtra("communicationTime", 0L)
                // The extra must be present and must be a CallMessage; otherwise the !! or the
                // cast throws inside onReceive.
                val message = it.getParcelableExtra<Parcelable>("callMessage")!! as CallMessage
                Timber.d("====================onReceive=======================${message.callAction} $intent")
                val action = message.callAction
                // Codes with no branch here, such as CALL_CONNECTED (1015), are ignored. Only the
                // outgoing, incoming and call-message hooks receive the context, which must then
                // be non-null.
                when (action) {
                    CallEventMessage.CallAction.OUTGOING.value -> onOutgoing(context!!, message)
                    CallEventMessage.CallAction.INCOMING.value -> onIncoming(context!!, message)
                    CallEventMessage.CallAction.DENY.value -> onDeny(message, communicationTime)
                    CallEventMessage.CallAction.HANGUP.value -> onHangup(message, communicationTime)
                    CallEventMessage.CallAction.ANSWER.value -> onAnswer(message)
                    CallEventMessage.CallAction.BUSY.value -> onBusy(message)
                    CallEventMessage.CallAction.CALL_ERROR.value -> {
                        onCallError(message)
                    }
                    CallEventMessage.CallAction.CALL_MESSAGE.value -> {
                        onCallMessage(context!!, message, communicationTime)
                    }
                }
            }
        }
    }


    open fun onAnswer(message: CallMessage) {}
    open fun onBusy(message: CallMessage) {}

    open fun onCallMessage(
        context: Context,
        message: CallMessage,
        communicationTime: Long
    ) {
    }

    open fun onHangup(message: CallMessage, communicationTime: Long) {}
    open fun onDeny(message: CallMessage, communicationTime: Long) {}
    open fun onCallError(message: CallMessage) {}
    open fun onIncoming(context: Context, message: CallMessage) {}
    open fun onOutgoing(context: Context, message: CallMessage) {}

}
