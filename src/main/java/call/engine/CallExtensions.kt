@file:JvmName("CallEngineKt")

package call.engine

import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.message.CallMessage
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation

/**
 * The numeric user id the media channel knows a user by: the same for the same uid, never
 * negative.
 */
fun String.toNumberUid(): Int = hashCode() and Int.MAX_VALUE

/**
 * A call message about an invitation this user sent; the peer is its callee.
 */
fun toLocalCallMessage(
    invitation: LocalInvitation,
    action: CallEventMessage.CallAction,
    callType: Int,
    remote: Boolean,
    members: String?
): CallMessage = CallMessage(
    invitation.calleeId,
    invitation.channelId,
    callType,
    action.value,
    remote,
    invitation.response,
    members
)

/**
 * A call message about an invitation this user received; the peer is its caller.
 */
fun toRemoteCallMessage(
    invitation: RemoteInvitation,
    action: CallEventMessage.CallAction,
    callType: Int,
    remote: Boolean,
    members: String?
): CallMessage = CallMessage(
    invitation.callerId,
    invitation.channelId,
    callType,
    action.value,
    remote,
    invitation.response,
    members
)
