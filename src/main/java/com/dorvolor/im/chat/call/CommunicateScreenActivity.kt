/*
 * Runs the screen for a voice or video call. onCreate reads the call message from the intent,
 * picks the control fragment and asks for permissions, and only after they are granted does it set
 * up the engine. initCall wires the engine's connection, join and leave listeners, which push
 * member lists and connect or disconnect states to the fragment. User actions come back through
 * the CallEventListener overrides, which toggle engine state or end the call. Every ending path
 * goes through endCallAndFinish, and onSmall swaps the screen for a floating window.
 */
package com.dorvolor.im.chat.call

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import io.github.florent37.shapeofview.shapes.RoundRectView
import com.dorvolor.api.UserDataManager
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.userDisplayName
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.contacts.event.CallMessageEvent
import com.dorvolor.im.sdk.client.TmmCallManager
import app.ViewIds
import app.call.control.CallControl as AppCallControl
import app.call.control.CallEventListener
import app.call.control.createCallControl
import app.ui.ext.requestPermissions
import call.engine.CallControl
import call.engine.toNumberUid
import core.common.widget.floating.permission.FloatPermissionHelper
import core.common.widget.floating.window.FloatWindowManager
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Passes itself to createCallControl as the CallEventListener, so the app call control can reach
 * the answer, deny, hangup and toggle overrides below.
 */
class CommunicateScreenActivity() : BaseActivity(), CallEventListener {

    private lateinit var mUserId: String
    private var mRoomId: String? = null

    /**
     * 0 means a video call (camera permission, FaceTimeControlFragment, local and remote video,
     * preview); any other value is voice only.
     */
    private var callType = 0

    /**
     * These flags hold the last value sent to the engine; each toggle flips its flag, pushes it
     * and returns it.
     */
    private var speakerOn = false
    private var micOn = true
    private var videoOn = true

    private lateinit var mControlFragment: BaseControlFragment

    /**
     * Set only in initCall after permissions are granted, so every use goes through ?. and does
     * nothing before then.
     */
    private var mCall: CallControl? = null

    private lateinit var mCallControl: AppCallControl

    /**
     * Set by onSmall so that onDestroy, which follows its finish(), leaves the floating window
     * open.
     */
    private var isMinimized = false

    companion object {
        const val EXTRA_USER_ID = "USER_ID"
        const val EXTRA_ROOM_GROUP = "ROOM_GROUP"
        const val EXTRA_ROOM_TYPE = "ROOM_TYPE"
        const val EXTRA_ROOM_NAME = "ROOM_NAME"
        const val EXTRA_ROOM_AVATAR = "EXTRA_ROOM_AVATAR"
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_av_communication_layout)
        CallManager.setCallActive(false)
        // Volume keys adjust the voice-call stream instead of the media stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)

        // The !! here and on userId and channelId make the screen crash at once if started without
        // a full call message.
        val callMessage = CallEventMessageBroadcast.getCallMessage(intent)!!

        mUserId = callMessage.userId!!
        mRoomId = callMessage.channelId!!
        val members = callMessage.members
        callType = callMessage.normalizedCallType
        mCallControl = createCallControl(callMessage, this, callMessage.callAction)
        // With two or more members the caller info shown is the current user's own; with fewer, it
        // is the peer mUserId.
        val targetUid = if (members.size >= 2) {
            UserDataManager.getInstance().uid
        } else {
            mUserId
        }
        val userInfo = StChatManager.getUserInfo(targetUid)
        val roomName = userInfo.userDisplayName()
        // Written before the extras are copied into the fragment's arguments below, so the
        // fragment can read the name and avatar.
        intent.putExtra(EXTRA_ROOM_NAME, roomName)
        intent.putExtra(EXTRA_ROOM_AVATAR, userInfo.portrait)
        val beginTransaction = supportFragmentManager.beginTransaction()
        mControlFragment = if (callType == 0) {
            FaceTimeControlFragment()
        } else {
            SpeechControlFragment()
        }
        mControlFragment.arguments = intent.extras
        beginTransaction.add(R.id.control_fragment_container, mControlFragment)
        beginTransaction.commit()

        // Nothing is initialised until the permissions are granted (the camera only for video); on
        // denial an outgoing call is hung up and an incoming one declined.
        requestPermissions(
            if (callType == 0) arrayOf("CAMERA", "MICROPHONE") else arrayOf("MICROPHONE"),
            getString(R.string.string_please_allow_access) ?: ""
        ) { allGranted ->
            if (!allGranted) {
                if (callMessage.callAction == CallEventMessage.CallAction.OUTGOING.value) {
                    onCallHangUp()
                } else {
                    onDenyCall()
                }
            } else {
                this.initCall(callMessage.callAction)
                // Load members
                handleMembers(members)
                // Hangup and error events end the call the same way; a member join also reloads
                // the full member list, while a leave only reports the state change.
                CallMessageEvent(lifecycle).let {
                    it.setHangupListener {
                        endCallAndFinish()
                    }
                    it.setMembersListener { uid, join ->
                        mControlFragment.onMemberStateChanged(uid, join)
                        if (join) {
                            lifecycleScope.launch {
                                mControlFragment.onMembersUpdated(mCallControl.loadMembers(mRoomId))
                            }
                        }
                    }
                    it.setErrorListener {
                        endCallAndFinish()
                    }
                }
            }
        }
    }

    /**
     * Waits 1000 ms before leaving the channel, releasing TmmCallManager and finishing. Several
     * paths can reach it for one call, and each posts its own delayed block on the calling
     * thread's looper.
     */
    fun endCallAndFinish() {
        CallManager.setCallActive(true)
        Handler().postDelayed({
            mCall?.leaveChannel()
            TmmCallManager.instance.release();
            finish()
        }, 1000)
    }

    /**
     * Drops the current user, so members [me, A, B] become [A, B] for the fragment.
     */
    fun handleMembers(members: List<CommunicateMember>) {
        // waits for the control fragment's view, which the fragment gets once the screen starts
        lifecycleScope.launchWhenStarted {
            mControlFragment.onMembersUpdated(members.filterNot {
                it.uid == UserDataManager.getInstance().uid
            })
        }
    }

    /**
     * Consuming the back key keeps the call screen from being closed that way; other keys behave
     * as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)

    }

    /**
     * Only an outgoing call joins the channel here, sending startCall once the join succeeds; an
     * incoming call joins in onAnswerCall.
     */
    fun initCall(callAction: Int) {
        mCall = CallManager.instance.callControl
        if (callAction == CallEventMessage.CallAction.OUTGOING.value) {
            mCall?.joinChannel(mRoomId, mUserId.toNumberUid()) { _, _, _ ->
                mCallControl.startCall(mUserId, mRoomId)
            }
        }
        // Local video goes into the large container and remote video into the small one, each
        // replacing what was there after a 300 ms delay.
        if (callType == 0) {
            mCall?.startLocalVideo {
                findViewById<FrameLayout>(ViewIds.largeVideoContainer).postDelayed({
                    findViewById<FrameLayout>(ViewIds.largeVideoContainer).removeAllViews()
                    findViewById<FrameLayout>(ViewIds.largeVideoContainer).addView(it)
                }, 300)
            }
            mCall?.setRemoteVideoListener {
                findViewById<RoundRectView>(ViewIds.smallVideoContainer).postDelayed({
                    findViewById<RoundRectView>(ViewIds.smallVideoContainer).removeAllViews()
                    findViewById<RoundRectView>(ViewIds.smallVideoContainer).addView(it)
                }, 300)

            }
            // Tapping the small view swaps the two videos, at most once per 500 ms.
            findViewById<RoundRectView>(ViewIds.smallVideoContainer).setOnClickListener(
                ClickThrottleListener(
                    500,
                    this
                )
            )
        }
        // State 2 (logged as connecting) and state 4 (logged as reconnecting) only log; state 3
        // turns the speaker off and reloads the member list.
        mCall?.setConnectionStateListener { state, _ ->
            Timber.d("=====================onConnectionStateChanged====================$state")
            when (state) {
                2 -> {
                    Timber.d("=====================CONNECTION_STATE_CONNECTING====================")
                }

                3 -> {
                    mCall?.setSpeakerphoneEnabled(false)
                    Timber.d("=====================join====================")
                    lifecycleScope.launch {
                        mControlFragment.onMembersUpdated(mCallControl.loadMembers(mRoomId))
                    }
                }

                4 -> {
                    Timber.d("=====================CONNECTION_STATE_RECONNECTING====================")
                }

                else -> {}
            }
        }
        // Runs on the UI thread because it touches the floating window, the fragment and views; a
        // remote leave hangs up, disconnects and finishes.
        mCall?.setUserOfflineListener { uid, _ ->
            runOnUiThread {
                closeFloatWindow()
                Timber.d("=====================remote exit====================$uid")
                mCallControl.hangup(true, mRoomId)
                mControlFragment.onCallDisconnected()
                endCallAndFinish()
            }
        }
        // The connected notice runs on the UI thread, while the member reload runs in a coroutine,
        // since loadMembers suspends.
        mCall?.setUserJoinedListener { uid, _ ->
            runOnUiThread {
                Timber.d("=====================remote join====================$uid")
                mControlFragment.onCallConnected()
            }
            lifecycleScope.launch {
                mControlFragment.onMembersUpdated(mCallControl.loadMembers(mRoomId))
            }
        }
    }

    /**
     * Returning to the screen removes any floating window and, for video, restarts the preview
     * stopped in onPause.
     */
    override fun onResume() {
        super.onResume()
        // Close Floating Window when return this
        if (FloatWindowManager.currentView() != null) {
            FloatWindowManager.dismiss()
        }
        if (callType == 0) {
            mCall?.startPreview()
        }
    }

    override fun onPause() {
        super.onPause()
        if (callType == 0) {
            mCall?.stopPreview()
        }
    }


    /**
     * A minimized call keeps its floating window; any other destroy removes it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isMinimized) {
            return
        }
        FloatWindowManager.dismiss()
    }

    fun closeFloatWindow() {
        if (FloatWindowManager.currentView() != null) {
            FloatWindowManager.dismiss()
        }
    }

    /**
     * With overlay permission it shows one floating view (only if none is showing) and finishes;
     * without it, it only unregisters the listener, and the screen stays open.
     */
    fun showFloatWindow() {
        if (FloatPermissionHelper.getInstance().hasPermission(applicationContext)) {
            if (FloatWindowManager.currentView() == null) {
                val floatView = FloatView(application)
                FloatWindowManager.builder(application).apply {
                    setView(floatView)
                    setAlpha(0, 0.7f)
                    setRatio(1, 0.2f)
                    setDraggable(true)
                    setGravity(
                        3,
                        50,
                        50
                    )
                    setAnimation(500, BounceInterpolator())
                    show()
                }
            }
            finish()
        } else {
            unregisterFloatListener()
        }
    }

    fun unregisterFloatListener() {
        FloatPermissionHelper.getInstance().unregister(this)
    }

    /**
     * Releases the app call control before the delayed engine teardown.
     */
    override fun onDenyCall() {
        mCallControl.release()
        endCallAndFinish()
    }

    /**
     * Joins the engine channel, then sends an invite for the current user's uid into the room once
     * the join succeeds.
     */
    override fun onAnswerCall() {
        mCall?.joinChannel(mRoomId, mUserId.toNumberUid()) { _, _, _ ->
            mCallControl.inviteMember(UserDataManager.getInstance().uid, mRoomId)
        }
    }

    override fun onCallHangUp() {
        mCallControl.hangup(roomId = mRoomId)
        endCallAndFinish()
    }

    override fun onCameraSwitch() {
        mCall?.switchCamera()
    }

    /**
     * Starting from micOn true, one call sets it to false, mutes local audio and returns false.
     */
    override fun onToggleMic(): Boolean {
        micOn = !micOn
        mCall?.muteLocalAudio(!micOn)
        return micOn
    }

    override fun onToggleVideo(): Boolean {
        videoOn = !videoOn
        mCall?.enableLocalVideo(videoOn)
        return videoOn
    }

    /**
     * Always returns false and changes nothing.
     */
    fun onToggleBeauty(): Boolean {
        return false
    }

    /**
     * isMinimized is set before showFloatWindow can call finish(), so onDestroy leaves the window
     * open.
     */
    override fun onSmall(): Boolean {
        isMinimized = true
        mCall?.reset()
        showFloatWindow()
        return true
    }

    override fun onToggleSpeaker(): Boolean {
        speakerOn = !speakerOn
        mCall?.setSpeakerphoneEnabled(speakerOn)
        return speakerOn
    }

    /**
     * Does nothing until both containers hold their video, so a tap before the remote video comes is
     * ignored.
     */
    fun swapVideoViews() {
        val popupSurfaceView =
            findViewById<FrameLayout>(ViewIds.largeVideoContainer).getChildAt(0) as? SurfaceView ?: return
        val smallSurfaceView =
            findViewById<RoundRectView>(ViewIds.smallVideoContainer).getChildAt(0) as? SurfaceView ?: return

        // Both containers are emptied first because a view that still has a parent cannot be added
        // to another.
        findViewById<FrameLayout>(ViewIds.largeVideoContainer).removeAllViews()
        findViewById<RoundRectView>(ViewIds.smallVideoContainer).removeAllViews()
        // The surface moving into the small container is placed on top, so it draws over the large
        // video instead of under it.
        popupSurfaceView.setZOrderMediaOverlay(true)
        popupSurfaceView.setZOrderOnTop(true)
        smallSurfaceView.setZOrderMediaOverlay(false)
        smallSurfaceView.setZOrderOnTop(false)
        findViewById<RoundRectView>(ViewIds.smallVideoContainer).addView(popupSurfaceView)
        findViewById<FrameLayout>(ViewIds.largeVideoContainer).addView(smallSurfaceView)
    }
}
