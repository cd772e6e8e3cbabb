/*
 * The companion's static functions each start CallCenterService with an action and extras; init
 * must run once before getInstance, which otherwise throws. Signalling goes through RtmManager,
 * with callbacks reporting success and an error code, where -1 means there is no signalling
 * client. A group call's members travel as CommunicateMember JSON, kept as the channel's members
 * attribute, so joinGroupCall, removeChannelMember and fetchMembers all read and write the same
 * list. lineFree records whether a call screen is open.
 */
package com.dorvolor.av.lib

import android.content.Context
import android.content.Intent
import call.engine.AppInfo
import call.engine.CallControl
import com.blankj.utilcode.util.GsonUtils
import com.dorvolor.av.lib.message.InvitationInfo
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Calls: the companion turns the app's requests into commands for CallCenterService, which keeps
 * the call's state; the instance holds the signalling client (RtmManager) and this device's media
 * side (callControl) that the service and the call screen work with.
 */
class CallManager private constructor(context: Context, val appInfo: AppInfo) {
    /**
     * The singleton lives as long as the process, so it keeps the application context rather than
     * the one passed in.
     */
    private val appContext = context.applicationContext
    private val rtmManager = RtmManager(appContext, appInfo)

    /** This device's media side of a call. */
    val callControl = CallControl(appContext, appInfo)

    /** The media side while this device is in a call's channel, else null. */
    val currentCall: CallControl?
        get() = callControl.takeIf { it.isInChannel }

    fun getRtmManager(): RtmManager = rtmManager

    /**
     * Example: uid "u42" at millisecond 1234 gives "u42_1234"; two calls in the same millisecond
     * give the same id.
     */
    fun createChannelId(uid: String): String = "${uid}_${System.currentTimeMillis()}"

    /**
     * Invites everyone in membersJson except this user, or uid when there is no member list, to
     * channelId. callback gets whether any invitation went out, the last error code, and the
     * invitations sent.
     */
    fun sendCallInvitations(
        uid: String,
        channelId: String,
        callType: String,
        membersJson: String?,
        callback: (success: Boolean, errorCode: Int, invitations: List<LocalInvitation>) -> Unit
    ) {
        val callManager = rtmManager.getRtmCallManager()
        // Without a signalling call manager nothing is sent, and the callback runs at once with
        // -1.
        if (callManager == null) {
            callback(false, -1, emptyList())
            return
        }
        val members = parseMembers(membersJson)
        // Example: members A, B and this user give callees A and B; entries without a uid are
        // dropped, and with no list the one uid is called.
        val callees = if (members.isEmpty()) listOf(uid) else members.mapNotNull { it.uid }.filter { it != rtmManager.userId }
        // A list holding only this user leaves nobody to call.
        if (callees.isEmpty()) {
            callback(false, -1, emptyList())
            return
        }
        // callType must be numeric, or toInt throws; an empty member list is sent as null.
        val content = GsonUtils.toJson(InvitationInfo(callType.toInt(), members.ifEmpty { null }))
        val sent = ArrayList<LocalInvitation>()
        // Counts down as replies arrive, so the callback runs once, after the last one.
        var pending = callees.size
        // Keeps only the latest failure; it stays 0 when none failed.
        var lastError = 0
        for (callee in callees) {
            val invitation = callManager.createLocalInvitation(callee)
            invitation.channelId = channelId
            invitation.content = content
            callManager.sendLocalInvitation(invitation, object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) = done(invitation, 0)
                override fun onFailure(errorInfo: ErrorInfo) = done(null, errorInfo.errorCode)

                fun done(invitation: LocalInvitation?, errorCode: Int) {
                    if (invitation != null) sent.add(invitation) else lastError = errorCode
                    // Example: three callees, two sent and one failing with code 5, give
                    // callback(true, 5, the two invitations).
                    pending--
                    if (pending == 0) callback(sent.isNotEmpty(), lastError, sent)
                }
            })
        }
    }

    /**
     * The caller of a group call joins its channel and keeps the member list on the channel, so
     * invitees can read it. callback gets whether both worked.
     */
    fun joinGroupCall(channelId: String, membersJson: String, listener: RtmChannelListener, callback: (joined: Boolean) -> Unit) {
        // Members are written only after the join succeeds; a failed join reports false without
        // writing.
        rtmManager.joinChannel(channelId, listener) { joined ->
            if (!joined) {
                callback(false)
                return@joinChannel
            }
            putMembers(channelId, membersJson) { callback(it) }
        }
    }

    /**
     * The users now in the channel other than this one.
     */
    fun getChannelMembers(channelId: String, callback: (members: List<RtmChannelMember>) -> Unit) {
        val client = rtmManager.getRtmClient()
        if (client == null) {
            callback(emptyList())
            return
        }
        client.getChannelMembers(channelId, object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>?) {
                // A null list counts as empty, and this user is filtered out.
                callback(responseInfo.orEmpty().filter { it.userId != rtmManager.userId })
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                // Failure also gives an empty list, so callers cannot tell it from an empty
                // channel.
                callback(emptyList())
            }
        })
    }

    fun acceptRemoteInvitation(invitation: RemoteInvitation, callback: (success: Boolean, errorCode: Int) -> Unit) {
        // Without a call manager the callback gets false and -1 at once; the same holds for the
        // two functions below.
        val callManager = rtmManager.getRtmCallManager() ?: return callback(false, -1)
        callManager.acceptRemoteInvitation(invitation, resultOf(callback))
    }

    fun refuseRemoteInvitation(invitation: RemoteInvitation, callback: (success: Boolean, errorCode: Int) -> Unit) {
        val callManager = rtmManager.getRtmCallManager() ?: return callback(false, -1)
        callManager.refuseRemoteInvitation(invitation, resultOf(callback))
    }

    fun cancelLocalInvitation(invitation: LocalInvitation, callback: (success: Boolean, errorCode: Int) -> Unit) {
        val callManager = rtmManager.getRtmCallManager() ?: return callback(false, -1)
        callManager.cancelLocalInvitation(invitation, resultOf(callback))
    }

    /**
     * Takes uid off the group call's member list; the channel's members are told.
     */
    fun removeChannelMember(channelId: String, uid: String, callback: (success: Boolean) -> Unit) {
        readMembers(channelId) { members ->
            val left = members.filter { it.uid != uid }
            // When uid was not listed, nothing is written and the result is still true.
            if (left.size == members.size) {
                callback(true)
            } else {
                putMembers(channelId, GsonUtils.toJson(left), callback)
            }
        }
    }

    /**
     * The group call's member list, each marked as joined when the user is in the channel.
     */
    suspend fun fetchMembers(channelId: String): MutableList<CommunicateMember> {
        // readMembers calls back on every path, which resumes this coroutine.
        val members = suspendCancellableCoroutine<List<CommunicateMember>> { cont ->
            readMembers(channelId) { cont.resume(it) }
        }
        // Asked after the member list, not at the same time; any failure counts as nobody in the
        // channel.
        val inChannel = suspendCancellableCoroutine<List<RtmChannelMember>> { cont ->
            val client = rtmManager.getRtmClient()
            if (client == null) {
                cont.resume(emptyList())
            } else {
                client.getChannelMembers(channelId, object : ResultCallback<List<RtmChannelMember>> {
                    override fun onSuccess(responseInfo: List<RtmChannelMember>?) = cont.resume(responseInfo.orEmpty())
                    override fun onFailure(errorInfo: ErrorInfo) = cont.resume(emptyList())
                })
            }
        }.map { it.userId }.toSet()
        // Example: a list of A and B with only A in the channel marks A joined and B not; this
        // user is not filtered out here.
        return members.map { it.copy(join = it.uid in inChannel) }.toMutableList()
    }

    /**
     * Leaves any call and logs the signalling client out.
     */
    fun release() {
        // The media channel is left before the signalling client is released.
        callControl.leaveChannel()
        rtmManager.release()
    }

    private fun putMembers(channelId: String, membersJson: String, callback: (Boolean) -> Unit) {
        val client = rtmManager.getRtmClient() ?: return callback(false)
        // Replaces only the members attribute; the true option asks for channel members to be
        // notified of the change.
        client.addOrUpdateChannelAttributes(
            channelId,
            listOf(RtmChannelAttribute(MEMBERS_KEY, membersJson)),
            ChannelAttributeOptions(true),
            object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) = callback(true)
                override fun onFailure(errorInfo: ErrorInfo) = callback(false)
            })
    }

    private fun readMembers(channelId: String, callback: (List<CommunicateMember>) -> Unit) {
        val client = rtmManager.getRtmClient() ?: return callback(emptyList())
        client.getChannelAttributes(channelId, object : ResultCallback<List<RtmChannelAttribute>> {
            override fun onSuccess(responseInfo: List<RtmChannelAttribute>?) {
                // A missing members attribute reads as an empty list, as does a failed read.
                callback(parseMembers(responseInfo.orEmpty().firstOrNull { it.key == MEMBERS_KEY }?.value))
            }

            override fun onFailure(errorInfo: ErrorInfo) = callback(emptyList())
        })
    }

    /**
     * One adapter for the three calls above: success gives (true, 0), failure gives the SDK's
     * error code.
     */
    private fun resultOf(callback: (Boolean, Int) -> Unit) = object : ResultCallback<Void> {
        override fun onSuccess(responseInfo: Void?) = callback(true, 0)
        override fun onFailure(errorInfo: ErrorInfo) = callback(false, errorInfo.errorCode)
    }

    companion object {
        private const val MEMBERS_KEY = "members"

        @Volatile
        private var sInstance: CallManager? = null

        /** false from the moment a call screen opens until it ends; see setCallActive */
        @Volatile
        private var lineFree = true

        /**
         * Sets up calls once for the process; later calls keep the first app info.
         */
        @JvmStatic
        fun init(context: Context, appInfo: AppInfo) {
            // Checked again under the lock, so two threads racing here still create only one
            // instance.
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) sInstance = CallManager(context, appInfo)
                }
            }
        }

        @JvmStatic
        fun getInstance(): CallManager =
            sInstance ?: throw IllegalStateException("CallManager.init must run before getInstance")

        /**
         * The JvmName is required: the default getter name, getInstance, would clash with the
         * function above.
         */
        val instance: CallManager
            @JvmName("instance") get() = getInstance()

        /**
         * The call screen passes false when it opens and true once the call ends.
         */
        @JvmStatic
        fun setCallActive(lineFree: Boolean) {
            // true marks the line free, so isInCall then returns false.
            this.lineFree = lineFree
        }

        @JvmStatic
        fun isInCall(): Boolean = !lineFree

        /**
         * Logs the user in to call signalling, so calls can reach them.
         */
        @JvmStatic
        fun setUserInfo(context: Context, uid: String, name: String?, avatar: String?) {
            // The name and avatar may be null and are sent as null extras.
            command(context, "ACTION__CALL_LOGIN") {
                putExtra("uid", uid)
                putExtra("name", name)
                putExtra("avatar", avatar)
            }
        }

        /**
         * Calls uid; the call screen opens once the service announces the outgoing call.
         */
        @JvmStatic
        fun startCall(context: Context, uid: String, callType: CallEventMessage.CallType) {
            command(context, "CALL_OUTGOING") {
                putExtra("uid", uid)
                // The call type travels as its numeric value.
                putExtra("callType", callType.value)
            }
        }

        /**
         * Calls the members as a group; a one-to-one type is taken as its group form.
         */
        @JvmStatic
        fun startGroupCall(
            context: Context,
            uid: String,
            callType: CallEventMessage.CallType,
            members: List<CommunicateMember>
        ) {
            // Example: VIDEO becomes GROUP_VIDEO and VOICE becomes GROUP_VOICE; group types and
            // any others pass unchanged.
            val groupType = when (callType) {
                CallEventMessage.CallType.VIDEO -> CallEventMessage.CallType.GROUP_VIDEO
                CallEventMessage.CallType.VOICE -> CallEventMessage.CallType.GROUP_VOICE
                else -> callType
            }
            command(context, "CALL_OUTGOING") {
                putExtra("uid", uid)
                putExtra("callType", groupType.value)
                // The members go as one JSON string, the same form that parseMembers reads.
                putExtra("membersJson", GsonUtils.toJson(members))
            }
        }

        /**
         * Sends the invitations of the outgoing call on channelId, once the caller is in it.
         */
        @JvmStatic
        fun startCall(context: Context, uid: String?, channelId: String?) {
            // Differs from the other startCall by its parameter types: nullable strings here, a
            // CallType there.
            command(context, "CALL_CONNECT") {
                putExtra("uid", uid)
                putExtra("channelId", channelId)
            }
        }

        /**
         * Ends the call on channelId; callOff tells that the other side is gone already.
         */
        @JvmStatic
        fun hangup(context: Context, channelId: String?, callOff: Boolean) {
            // callOff true sends REMOTE_HANGUP and false sends LOCAL_HANGUP; only the channel id
            // is attached.
            command(context, if (callOff) "REMOTE_HANGUP" else "LOCAL_HANGUP") {
                putExtra("channelId", channelId)
            }
        }

        /**
         * Declines the incoming call.
         */
        @JvmStatic
        fun release(context: Context) {
            // Only sends DENY_CALL with no extras; unlike the instance release, it neither leaves
            // a channel nor logs out.
            command(context, "DENY_CALL") {}
        }

        /**
         * Answers the incoming call on channelId as uid.
         */
        @JvmStatic
        fun inviteMember(context: Context, uid: String, channelId: String?) {
            command(context, "ANSWER_CALL") {
                putExtra("uid", uid)
                putExtra("channelId", channelId)
            }
        }

        private fun command(context: Context, action: String, extras: Intent.() -> Unit) {
            // apply runs the caller's extras block on the intent before it is sent.
            val intent = Intent(context, CallCenterService::class.java).setAction(action).apply(extras)
            try {
                // When this throws, the command is dropped: it is only logged and the caller is
                // not told.
                context.startService(intent)
            } catch (e: IllegalStateException) {
                // services cannot be started while the app is in the background
                Timber.w(e, "call command %s not delivered", action)
            }
        }

        private fun parseMembers(membersJson: String?): List<CommunicateMember> {
            // Null or empty input gives an empty list, as does a null parse result, such as from
            // the text null.
            if (membersJson.isNullOrEmpty()) return emptyList()
            return GsonUtils.fromJson<List<CommunicateMember>>(
                membersJson, GsonUtils.getListType(CommunicateMember::class.java)
            ) ?: emptyList()
        }
    }
}
