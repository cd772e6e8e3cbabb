/*
 * Runs as an Android service that drives one-to-one and group calls over Agora RTM. Intents from
 * the app arrive in onStartCommand, while the RTM client, call-event and channel listeners deliver
 * invitation, membership and connection events. Both paths read and update shared call state: the
 * held remote invitation, the last local invitation, the pending outgoing invitations, the members
 * JSON, the call type and the answer timestamps. Results are reported by broadcasting a
 * CallMessage intent to a fixed receiver component, with EventBus posts for member refreshes. An
 * outgoing call takes two intents in order: CALL_OUTGOING creates and announces the channel, then
 * CALL_CONNECT sends the invitations.
 */
package com.dorvolor.av.lib

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import call.engine.AppInfo
import call.engine.toLocalCallMessage
import call.engine.toRemoteCallMessage
import app.common.util.event.EventBus
import com.dorvolor.av.lib.message.CallMessage
import com.dorvolor.av.lib.message.InvitationInfo
import com.dorvolor.av.lib.message.MessageHandlerOnAborted
import com.dorvolor.av.lib.message.MessageHandlerOnBannedByServer
import com.dorvolor.av.lib.message.MessageHandlerOnConnected
import com.dorvolor.av.lib.message.MessageHandlerOnConnecting
import com.dorvolor.av.lib.message.MessageHandlerOnDisconnected
import com.dorvolor.av.lib.message.MessageHandlerOnForcedOffline
import com.dorvolor.av.lib.message.MessageHandlerOnOtherReason
import com.dorvolor.av.lib.message.MessageHandlerOnReconnecting
import com.blankj.utilcode.util.GsonUtils
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class CallCenterService : Service(), RtmClientListener, RtmCallEventListener,RtmChannelListener {

    /**
     * Set in onCreate; every call, channel and invitation operation in this service goes through
     * it.
     */
    private lateinit var mCallManager: CallManager
    /**
     * Incoming invitation being handled. Handlers compare its channel id with new events to tell a
     * second caller, who gets busy, from events for the same call.
     */
    private var remoteInvitation: RemoteInvitation? = null
    /**
     * First invitation of the last successful send, or the one the peer reported receiving. While
     * it is non-null, any new incoming invitation is answered busy.
     */
    private var localInvitation: LocalInvitation? = null
    /**
     * Member list JSON for the current call, attached to broadcasts; set by CALL_OUTGOING and
     * required by CALL_CONNECT for group calls.
     */
    private var membersJson: String? = null
    /**
     * Milliseconds from answer to hangup, computed in sendHangup and attached to every broadcast,
     * not only hangups.
     */
    private var communicationTime = 0L
    /**
     * Set when a peer accepts our invitation; 0 means not answered, so the next hangup reports a
     * duration of 0.
     */
    private var answerTime = 0L
    private var hangupTime = 0L
    /**
     * The current user's id from the "uid" extra; used as caller id and to create channel ids, so
     * it must be set before CALL_OUTGOING.
     */
    private var userId: String? = null
    /**
     * Outgoing invitations still pending. In a group call, a member leaving ends the call only
     * when this list is empty and the channel has no members.
     */
    private var invitations: MutableList<LocalInvitation> = ArrayList()
    /**
     * -1 means no call; otherwise it is compared against the GROUP_VOICE and GROUP_VIDEO values to
     * choose group handling.
     */
    private var callType = -1;

    override fun onMessageReceived(rtmMessage: RtmMessage?, peerId: String?) {

    }

    override fun onImageMessageReceivedFromPeer(message: RtmImageMessage?, peerId: String?) {

    }

    override fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {
        TODO("Not yet implemented")
    }

    override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

    }

    override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {

    }

    override fun onTokenExpired() {

    }

    override fun onPeersOnlineStatusChanged(p0: MutableMap<String, Int>?) {
    }


    /**
     * The two when blocks run independently, so one event can fire both a state handler and a
     * reason handler. States outside 1 to 5 produce nothing for the state part, while every reason
     * other than 7 or 8 goes to the other-reason handler.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {

        when(state){
            1 -> {
                logDisconnected()
                MessageHandlerOnDisconnected()
            }
            2 -> {
                logConnecting()
                MessageHandlerOnConnecting()
            }
            3 -> {
                logConnected()
                MessageHandlerOnConnected()
            }
            4 -> {
                logDisconnectedAgain()
                MessageHandlerOnReconnecting()
            }
            5 -> {
                logAborted()
                MessageHandlerOnAborted()
            }
        }
        when(reason){
            7 -> {
                logBannedByServer()
                MessageHandlerOnBannedByServer()
            }
            8 -> {
                logForcedOffline()
                MessageHandlerOnForcedOffline()
            }
            else -> {
                logOtherReason(reason)
                MessageHandlerOnOtherReason(reason)
            }
        }
    }

    override fun onMessageReceived(rtmMessage: RtmMessage, fromMember: RtmChannelMember) {
    }

    override fun onImageMessageReceived(p0: RtmImageMessage?, p1: RtmChannelMember?) {
        TODO("Not yet implemented")
    }

    override fun onFileMessageReceived(p0: RtmFileMessage?, p1: RtmChannelMember?) {
        TODO("Not yet implemented")
    }

    /**
     * Joins are only logged; member lists are refreshed from onAttributesUpdated.
     */
    override fun onMemberJoined(member: RtmChannelMember) {
        Timber.d("====================onMemberJoined=======================${member}")

    }

    /**
     * The departure is announced first, then checkLeaveAllowed decides whether the whole call
     * ends. For non-group call types it answers true at once, so any member leaving ends the call.
     */
    override fun onMemberLeft(member: RtmChannelMember) {
        Timber.d("====================onMemberLeft=======================${member}")
        //此处发送离开广播
        EventBus.getInstance().postWithData("ACTION_LEAVE_REFRESH_MEMBERS", androidx.core.os.bundleOf("uid" to member.userId))
        checkLeaveAllowed(
            member.channelId, member.userId
        ) { isAllowed ->
            if (isAllowed) {
                endCall(callType)
            }
        }
    }


    /**
     * The empty uid asks listeners to refresh the whole member list rather than one member.
     */
    override fun onAttributesUpdated(channelAttributes: MutableList<RtmChannelAttribute>) {
        Timber.d("====================onAttributesUpdated=======================${channelAttributes}")
        //更新频道内的成员
        EventBus.getInstance().postWithData("ACTION_JOIN_REFRESH_MEMBERS", androidx.core.os.bundleOf("uid" to ""))
    }

    override fun onMemberCountUpdated(p0: Int) {
        Timber.d("====================onMemberCountUpdated=======================${p0}")
    }

    /**
     * In a group call the departed member's pending invitation is removed first. If invitations
     * still remain, the answer is false without asking the server; otherwise it is whether the
     * channel member list is empty. Example: invitations to A, B and C, B leaves, and two remain,
     * so the answer is false.
     */
    private fun checkLeaveAllowed(channelId: String, userId: String, callback: (Boolean) -> Unit) {
        if (isGroupCall()) {
                removeCallMember(channelId,userId)
                if (invitations.size > 0) {
                    callback(false)
                } else {
                    checkMemberCount(channelId,callback)
                }
        } else {
            callback(true)
        }
    }

    /**
     * mCallManager is lateinit and every handler uses it, so it must be set before any callback
     * runs. The client listener is added before initialize(), the call-event listener after it (it needs the client).
     */
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        Timber.d("====================CallCenterService onCreate=======================")
        EventBus.init(application)
        CallManager.init(
            this,
            AppInfo("YOUR_AGORA_APP_ID")
        )
        mCallManager = CallManager.getInstance()
        mCallManager.getRtmManager().addClientListener(this)
        mCallManager.getRtmManager().initialize()
        mCallManager.getRtmManager().getRtmCallManager()?.setEventListener(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared manager that onCreate initialized.
        CallManager.getInstance().release()
    }

    /**
     * Binding is not offered; clients drive the service only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A null intent returns at once without touching call state.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {

            return START_NOT_STICKY
        }

        val action = intent.action

        // Login is handled before callType and uid are read, so it leaves the call state
        // unchanged. Because it runs in a GlobalScope coroutine, this method returns before the
        // login completes.
        if ("ACTION__CALL_LOGIN" == action) {
            val uid = intent.getStringExtra("uid")
            val name = intent.getStringExtra("name")
            val avatar = intent.getStringExtra("avatar")

            GlobalScope.launch {
                mCallManager.getRtmManager().login(uid, name, avatar)
            }

            return START_NOT_STICKY
        }

        // Only an explicit callType extra replaces the stored one, so intents without it keep the
        // current call's type.
        val tempCallType = intent.getIntExtra("callType", -1)
        if (tempCallType != -1) {
            this.callType = tempCallType
        }

        // Net effect of the nested checks: any non-null uid extra becomes userId, and a missing
        // extra keeps the previous value.
        val uid = intent.getStringExtra("uid")
        if (uid != null) {
            if (userId != null) {
                if (userId != uid) {
                    userId = uid
                }
            } else {
                userId = uid
            }
        }

        Timber.d("====================CallCenterService onStartCommand=======================$action ${callType}")
        // The callType argument passed to the handlers below equals this.callType at this point.
        when (action) {

            "ACTION_LOGOUT" -> {

                mCallManager.getRtmManager().logout { success, error ->
                    Timber.d("====================CallCenterService logout=======================$success ${error}")

                }
            }

            "LOCAL_HANGUP" -> {
                handleLocalHangup(
                    callType,
                    intent
                )
            }

            "REMOTE_HANGUP" -> {
                handleRemoteHangup(callType, intent)
            }

            "CALL_CONNECT" -> {
                connectCall(intent)
            }

            "CALL_OUTGOING" -> {
                startOutgoingCall(intent)
            }

            "ANSWER_CALL" -> {
                answerCall(intent)
            }

            "DENY_CALL" -> {
                denyCall()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * State is cleared and the channel left before refusing. The refusal carries the response
     * "refuse", which the caller's handleLocalResponse maps to DENY. remoteInvitation is cleared
     * later by handleRemoteRefused when the refusal is reported back.
     */
    private fun denyCall() {
        membersJson = null
        localInvitation = null

        mCallManager.getRtmManager().leaveChannel  {}
        if (remoteInvitation != null) {
            refuse(remoteInvitation!!)
        }
    }

    /**
     * The group test reads the field, and the channelId extra must be present. After leaving, an
     * empty channel means endCall cancels any pending invitations. Otherwise only local state is
     * cleared and HANGUP is reported, so the remaining members keep their call.
     */
    private fun handleLocalHangup(
        callType: Int,
        intent: Intent
    ) {
        val channelId = intent.getStringExtra("channelId")
        if (isGroupCallType(this.callType)) {
      mCallManager.getRtmManager().leaveChannel  {}
          checkMemberCount(channelId!!) { count ->
              if (count) {
                  endCall(callType)
              } else {
                  this.membersJson = null
                  localInvitation = null
                  invitations.clear()
                  remoteInvitation = null
                  sendHangup(callType)
                  this.callType = -1
              }
            }
        } else {
            endCall(callType)
        }
    }

    /**
     * The channelId extra must be present, and for group calls membersJson must already be set by
     * CALL_OUTGOING. Invitations go out only if joinGroupCall reports the join allowed.
     */
    private fun connectCall(intent: Intent) {
        val channelId = intent.getStringExtra("channelId")!!
        if (isGroupCallType(callType)) {
            mCallManager.joinGroupCall(channelId,membersJson!!, this) { isAllowed ->
                if (isAllowed) {
                    startCall(channelId)
                }
            }
        } else {
            startCall(channelId)
        }
    }




    /**
     * userId must be set by an earlier intent carrying uid, because createChannelId is given it
     * with a non-null assertion.
     */
    private fun startOutgoingCall(intent: Intent) {
        // reset the call state and announce the outgoing call on a new channel
        remoteInvitation = null;
        invitations.clear();
      answerTime = 0L
       communicationTime = 0L
      hangupTime = 0L

        val channelId = mCallManager.createChannelId(userId!!)
        membersJson = intent.getStringExtra("membersJson")

        broadcastCallMessage(
            CallMessage(
                userId,
                channelId,
                callType,
                CallEventMessage.CallAction.OUTGOING.value,
                membersJson = membersJson
            )
        )

    }

    /**
     * Sends invitations with the state stored by startOutgoingCall: userId, callType and
     * membersJson.
     */
    private fun startCall(channelId:String) {
        requestOutgoingCall(userId!!,channelId,callType,membersJson)
    }
    /**
     * Without a held remote invitation nothing happens. The ANSWER broadcast comes later from
     * onRemoteInvitationAccepted, not from here.
     */
    private fun answerCall(intent: Intent) {
        val channelId = intent.getStringExtra("channelId")
        if(this.remoteInvitation!= null){
            acceptInvitation(this.remoteInvitation!!,channelId)
        }
    }

    /**
     * Each pending invitation is cancelled before the list is cleared. sendHangup runs before
     * callType is reset to -1, so the HANGUP message carries the ending call's type.
     */
    private fun endCall(callType: Int) {
        if (invitations.size > 0) {
            for (invitation in invitations) {
                cancelInvitation(invitation)
            }
        }
        this.membersJson = null
        invitations.clear()
        this.remoteInvitation = null
        this.localInvitation = null
        sendHangup(callType)
        this.callType = -1
    }

    /**
     * Stored so that later cancel and failure callbacks can be matched to it by channel id.
     */
    override fun onLocalInvitationReceivedByPeer(invitation: LocalInvitation) {
        localInvitation = invitation
        Timber.d("====================onLocalInvitationReceivedByPeer=======================${invitation.channelId}")
    }

    /**
     * Cancel events for any channel other than the held invitation's are ignored.
     */
    override fun onLocalInvitationCanceled(invitation: LocalInvitation) {
        Timber.d("====================onLocalInvitationCanceled=======================${invitation.channelId}")
        if (localInvitation == null) {
            return
        }
        if (localInvitation!!.channelId != invitation.channelId) {
            return
        }
        this.remoteInvitation = null
        this.localInvitation = null
    }

    /**
     * callType is restored from the invitation's JSON content. In a group call, one invitee
     * refusing reports nothing while other invitations are still pending. The refusal text is
     * mapped to an action by handleLocalResponse.
     */
    override fun onLocalInvitationRefused(invitation: LocalInvitation, text: String?) {
        Timber.d("====================onLocalInvitationRefused=======================${invitation.channelId} ${invitation.response} ${text}")
        //对端挂断
        var localJson = invitation.content
        val info = GsonUtils.fromJson(localJson,InvitationInfo::class.java)
        this.callType = info.callType
        checkLeaveAllowed(invitation.channelId,invitation.calleeId) { ifStop ->
            if(ifStop){
                handleLocalResponse(text,invitation)
            }
        }

    }

    /**
     * removeAll keeps only invitations to the accepting callee; for example, with A, B and C
     * invited and B accepting, only B's invitation remains for later handling.
     */
    override fun onLocalInvitationAccepted(invitation: LocalInvitation, text: String?) {
        Timber.d("====================onLocalInvitationAccepted=======================${invitation.channelId} ${text}")
        answerTime = System.currentTimeMillis()
        invitations.removeAll { pending->
              pending.calleeId != invitation.calleeId
          }


        sendLocalMessage(
            invitation,
            CallEventMessage.CallAction.ANSWER,
            this.membersJson
        )
    }

    /**
     * Failures are ignored unless they match the held invitation's channel; then callType comes
     * from the content, and resetLocalCall reports CALL_ERROR.
     */
    override fun onLocalInvitationFailure(invitation: LocalInvitation, code: Int) {
        Timber.d("====================onLocalInvitationFailure=======================${invitation.channelId} ${code}")

        if (localInvitation == null) {
            return
        }

        if (localInvitation!!.channelId != invitation.channelId) {
            return
        }

        val localJson = invitation.content
        val info = GsonUtils.fromJson(localJson,InvitationInfo::class.java)
        this.callType = info.callType

        resetLocalCall(invitation)
    }

    /**
     * Only invitations whose state is 1 are processed; others are dropped without a reply.
     */
    override fun onRemoteInvitationReceived(invitation: RemoteInvitation) {
        if (invitation.state == 1) {
            handleIncomingInvitation(invitation)
        }
    }

    override fun onRemoteInvitationAccepted(invitation: RemoteInvitation) {
        handleRemoteAccepted(invitation)
    }

    override fun onRemoteInvitationRefused(invitation: RemoteInvitation) {
        handleRemoteRefused(invitation)
    }

    /**
     * Reports CALL_ERROR, and for group calls leaves the channel that handleIncomingInvitation
     * joined.
     */
    override fun onRemoteInvitationFailure(invitation: RemoteInvitation, code: Int) {
        remoteInvitation = null;
        Timber.d("====================onRemoteInvitationFailure=======================${invitation.channelId} ${code}")
        sendRemoteMessage(
            invitation,
            CallEventMessage.CallAction.CALL_ERROR,
            membersJson,
            true,
        )
        if (isGroupCallType(callType)) {
            mCallManager.getRtmManager().leaveChannel  {}
        }
    }

    override fun onRemoteInvitationCanceled(invitation: RemoteInvitation) {
        handleRemoteCanceled(invitation)
    }

    /**
     * Steps run in order: a version check, busy if an outgoing call is held, callType taken from
     * the content, then busy if a different incoming call is held. Group calls store and announce
     * the invitation only after the channel join is allowed.
     */
    private fun handleIncomingInvitation(p0: RemoteInvitation) {
        val wrap = p0.content
        val info = GsonUtils.fromJson(wrap,InvitationInfo::class.java)

        // A forceVer of 1 or more broadcasts APP_UPDATE with UPDATE_FORCE set to 1 and drops the
        // invitation without replying. A value of 0 or less continues.
        if (info.forceVer != 0 || info.forceVer != 0) {
            if (info.forceVer < 1 && info.forceVer < 1) {
            } else {
                val intent = Intent()
                intent.putExtra("UPDATE_FORCE", 1)
                intent.action = "APP_UPDATE"
                this.sendBroadcast(intent)
                return
            }

        }

        if (localInvitation != null) {
            sendBusy(p0)
            return
        }

        Timber.d("====================onRemoteInvitationReceived=======================${p0.callerId} ${p0.channelId} ${p0.content}")

        callType = GsonUtils.fromJson(p0.content,InvitationInfo::class.java).callType

        // An invitation for the channel already held passes through and replaces the stored one.
        if (remoteInvitation != null) {
            if (remoteInvitation!!.channelId != p0.channelId) {
                sendBusy(p0)
                return
            }
        }

        if (isGroupCallType(callType)) {
            mCallManager.getRtmManager().joinChannel(p0.channelId,this) { isAllowed ->
                if (isAllowed) {
                    remoteInvitation = p0
                    sendRemoteMessage(
                        p0,
                        CallEventMessage.CallAction.INCOMING,
                        info.members?.let { GsonUtils.toJson(it) },
                        true,
                    )
                }
            }
        } else {
            remoteInvitation = p0
            sendRemoteMessage(
                p0,
                CallEventMessage.CallAction.INCOMING,
                membersJson,
                true,
            )
        }
    }


    /**
     * Reads the callType field; isGroupCallType below tests a passed value instead.
     */
    private fun isGroupCall(): Boolean =
        callType == CallEventMessage.CallType.GROUP_VIDEO.value || callType == CallEventMessage.CallType.GROUP_VOICE.value


    private fun isGroupCallType(callType: Int): Boolean =
        callType == CallEventMessage.CallType.GROUP_VOICE.value ||
                callType == CallEventMessage.CallType.GROUP_VIDEO.value

    /**
     * Same flow as handleLocalHangup, except that when the channel is empty or the call is
     * one-to-one, REMOTE_HANGUP is also posted on the EventBus after endCall.
     */
    private fun handleRemoteHangup(
        callType: Int,
        intent: Intent
    ) {
        val channelId = intent.getStringExtra("channelId")
        if (isGroupCallType(this.callType)) {
            mCallManager.getRtmManager().leaveChannel  { }
            checkMemberCount(channelId!!) { count ->
                if (count) {
                    endCall(callType)
                    EventBus.getInstance().post("REMOTE_HANGUP")
                } else {
                    this.membersJson = null
                    localInvitation = null
                    invitations.clear()
                    remoteInvitation = null
                    sendHangup(callType)
                    this.callType = -1
                }
            }
        } else {
            endCall(callType)
            EventBus.getInstance().post("REMOTE_HANGUP")
        }
    }

    /**
     * The callback clears previous invitation state before storing new state. On success, the
     * first invitation becomes localInvitation and all invitations become pending; on failure both
     * stay empty.
     */
    private fun requestOutgoingCall(
        uid: String,
        channelId: String,
        callType: Int,
        membersJson: String?
    ) {

        mCallManager.sendCallInvitations(
            uid,
            channelId,
            callType.toString(),
            membersJson
        ) { success, errorCode, invitationList ->
            this.localInvitation = null
            invitations.clear()
            if (success) {
                localInvitation = invitationList[0]
                invitations.addAll(invitationList)
            }
        }
    }

    /**
     * withPerson defaults to false for local messages; the remote variant requires it explicitly.
     */
    private fun sendLocalMessage(invitation: LocalInvitation, action: CallEventMessage.CallAction, joyson: String?, withPerson: Boolean = false)  {
        broadcastCallMessage(toLocalCallMessage(invitation,action,callType, withPerson, members = joyson))
    }
    private fun sendRemoteMessage(invitation: RemoteInvitation, action: CallEventMessage.CallAction,joyson: String?,  withPerson: Boolean )  {
        broadcastCallMessage(toRemoteCallMessage(invitation,action,callType, withPerson, members = joyson))
    }

    /**
     * Passes true to the callback when the channel has no members left.
     */
    private fun checkMemberCount(channelId: String, callback: (Boolean) -> Unit) {
        mCallManager.getChannelMembers(channelId) { members ->
            callback(members.isEmpty())
        }
    }

    /**
     * Duration is only measured once a call was answered. For example, answerTime 10000 and hangup
     * at 70000 give communicationTime 60000 ms. A hangup with no answer time reports 0.
     */
    private fun sendHangup(callType: Int) {
        if (answerTime > 0) {
            hangupTime = System.currentTimeMillis()
            communicationTime = hangupTime - answerTime
            answerTime = 0L
        } else {
            communicationTime = 0L
        }
        // The HANGUP message carries an empty channel id; broadcastCallMessage adds the duration
        // as a separate extra.
        broadcastCallMessage(CallMessage(userId, "", callType, CallEventMessage.CallAction.HANGUP.value))
    }



    /**
     * Clears invitations before CALL_ERROR is sent, but the message is still built from the passed
     * invitation; callType is reset only after sending so the message keeps it.
     */
    private fun resetLocalCall(invitation: LocalInvitation) {
        this.localInvitation = null
        this.remoteInvitation = null
        invitations.clear()
        sendLocalMessage(
            invitation,
            CallEventMessage.CallAction.CALL_ERROR,
            this.membersJson,
            false,
        )
        this.callType = -1
    }

    /**
     * The explicit component delivers the intent only to that receiver class. Because
     * communicationTime is attached to every message, non-hangup messages carry the last computed
     * duration.
     */
    private fun broadcastCallMessage(message: CallMessage) {

        //parcelable类型必须是实现Parcelable接口的才行
        val intent = Intent()
        intent.putExtra("callMessage", message)
        intent.putExtra("communicationTime", communicationTime)
        intent.action = "com.dorvolor.av.lib.call.message"
        intent.component = ComponentName(
            this,
            "com.dorvolor.im.chat.call.CallEventMessageBroadcast"
        )
        sendBroadcast(intent)
    }



    /**
     * "hangup" maps to HANGUP and "busy" to BUSY; anything else, including null, maps to DENY. The
     * pending invitation list is not cleared here.
     */
    private fun handleLocalResponse(response: String?, invitation: LocalInvitation) {
        when (response) {
            "hangup" -> sendLocalMessage(
                invitation,
                CallEventMessage.CallAction.HANGUP,
                this.membersJson
            )
            "busy" -> sendLocalMessage(
                invitation,
                CallEventMessage.CallAction.BUSY,
                this.membersJson
            )
            else -> sendLocalMessage(
                invitation,
                CallEventMessage.CallAction.DENY,
                this.membersJson
            )
        }
        this.membersJson = null
        this.localInvitation = null
        this.remoteInvitation = null
    }

    /**
     * The response string is set before refusing so that the caller's onLocalInvitationRefused
     * receives it as its text.
     */
    private fun refuse(invitation: RemoteInvitation) {
        invitation.response = "refuse"
        mCallManager.refuseRemoteInvitation(invitation) { _, _ -> }
    }

    /**
     * The caller's handleLocalResponse turns the "busy" response into a BUSY message.
     */
    private fun sendBusy(invitation: RemoteInvitation) {
        invitation.response = "busy"
        mCallManager.refuseRemoteInvitation(invitation) { success, errorCode ->
            Timber.d("====================RemoteInvitation busy=======================${errorCode}")
        }
    }

    private fun acceptInvitation(invitation: RemoteInvitation, channelId: String?) {
        mCallManager.acceptRemoteInvitation(invitation) { success, errorCode ->

        }
    }

    private fun cancelInvitation(invitation: LocalInvitation) {
        mCallManager.cancelLocalInvitation(invitation) { success, errorCode ->

        }
    }

    /**
     * answerTime is set only in onLocalInvitationAccepted, so a hangup on the callee side reports
     * a duration of 0.
     */
    private fun handleRemoteAccepted(invitation: RemoteInvitation) {
        this.remoteInvitation = invitation
        Timber.d("====================onRemoteInvitationAccepted=======================${invitation.channelId}")
        sendRemoteMessage(
            invitation,
            CallEventMessage.CallAction.ANSWER,
            this.membersJson,
            true,
        )
    }

    /**
     * Refusals for any channel other than the held invitation's are ignored; a match clears state
     * and reports DENY without members.
     */
    private fun handleRemoteRefused(invitation: RemoteInvitation) {
        Timber.d("====================onRemoteInvitationRefused=======================${invitation.callerId}  ${invitation.channelId} ${invitation.response}")

        if (remoteInvitation == null) {
            return
        }

        if (remoteInvitation!!.channelId != invitation.channelId) {
            return
        }

        this.remoteInvitation = null
        this.localInvitation = null
        this.membersJson = null
        sendRemoteMessage(
            invitation,
            CallEventMessage.CallAction.DENY,
            null,
            true,

        )
    }

    /**
     * Leaves a group channel, reports HANGUP without members, and clears both invitations after
     * the broadcast.
     */
    private fun handleRemoteCanceled(invitation: RemoteInvitation) {

        Timber.d("====================onRemoteInvitationCanceled=======================${invitation.channelId}")

        if (isGroupCallType(callType)) {
            mCallManager.getRtmManager().leaveChannel  {}
        }
        this.membersJson = null
        sendRemoteMessage(
            invitation,
            CallEventMessage.CallAction.HANGUP,
            null,
            true,
        )
        this.remoteInvitation = null
        this.localInvitation = null
    }


    /**
     * Only the first pending invitation to that user is removed, then the user is removed from the
     * channel and announced. With no match, the method only logs the count.
     */
    private fun removeCallMember(channelId: String, userId: String ) {
        val removedInvitation = invitations.firstOrNull { it.calleeId == userId }
        if (removedInvitation != null) {
            invitations.remove(removedInvitation)
            mCallManager.removeChannelMember(channelId,removedInvitation.calleeId) { }
            EventBus.getInstance().postWithData("ACTION_LEAVE_REFRESH_MEMBERS", androidx.core.os.bundleOf("uid" to removedInvitation.calleeId))
        }

        Timber.d("====================groupCheck=======================${invitations.size}")

    }

    private fun logOtherReason(reason: Int) {
        Timber.d("====================onOtherReason=======================${reason}")
    }
    private fun logForcedOffline() {
        Timber.d("====================onForcedOffline=======================")
    }
    private fun logBannedByServer() {
        Timber.d("====================onBannedByServer=======================")
    }
    private fun logAborted() {
        Timber.d("====================onAborted=======================")
    }
    /**
     * Logs for state 4 use the same text as logDisconnected.
     */
    private fun logDisconnectedAgain() {
        Timber.d("====================onDisconnected=======================")
    }
    private fun logConnected() {
        Timber.d("====================onConnected=======================")
    }
    private fun logConnecting() {
        Timber.d("====================onConnecting=======================")
    }
    private fun logDisconnected() {
        Timber.d("====================onDisconnected=======================")
    }
}
