/*
 * Drives the in-call controls of a video call screen. initView reads the call message, room name
 * and avatar from the host activity's intent, picks either the outgoing waiting layout or the
 * incoming invite layout with an answer button, and wires every button to a throttled click
 * listener. Each listener forwards its action to mCallEvents, the activity cast in onAttach, so
 * onAttach must run before any click. Connection switches to the connected layout and starts the
 * chronometer, whose base can be restored from the "timer_realtime" preference written when the
 * call shrinks to a small window. Disconnection stops and hides the timer.
 */
package com.dorvolor.im.chat.call

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import com.common.storage.prefs.SpUtils
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.im.R
import app.ViewIds
import app.call.control.CallEventListener
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import core.common.widget.floating.permission.FloatPermissionHelper

/**
 * Control overlay for a video call. Call state, room name and avatar come from the hosting
 * activity's intent, and user actions go to mCallEvents.
 */
class FaceTimeControlFragment : BaseControlFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_face_time_control_layout

    override fun initView() {
        val callMessage=CallEventMessageBroadcast.getCallMessage(requireActivity().intent)
        val name=requireActivity().intent.getStringExtra("ROOM_NAME")
        val avatar=requireActivity().intent.getStringExtra("EXTRA_ROOM_AVATAR")

        setupExtras()

        requireView().findViewById<AppCompatTextView>(ViewIds.name).text=name
        requireView().findViewById<AppCompatImageView>(ViewIds.avatar).loadDefaultAvatarIfNeed(avatar,name)
        // Only OUTGOING gets the waiting text; any other action, or a null message, gets the
        // invitation text, a visible answer button and a hidden video action group.
        if (CallEventMessage.CallAction.OUTGOING.value==callMessage?.callAction){
            requireView().findViewById<AppCompatTextView>(ViewIds.tipsTv).text=getString(R.string.string_waiting_for)
        }else{
            // The invitation string is formatted with the literal "video" as its argument.
            requireView().findViewById<AppCompatTextView>(ViewIds.tipsTv).text= getString(R.string.string_invites_you_call).format("video")
            requireView().findViewById<Space>(ViewIds.spacer).setVisible()
            // RejectClickListener later checks this button's visibility to decide whether reject
            // means deny or hang up.
            requireView().findViewById<AppCompatImageButton>(ViewIds.answer).setVisible()
            requireView().findViewById<Group>(ViewIds.videoActionGroup).setGone()
            requireView().findViewById<AppCompatImageButton>(ViewIds.answer).setOnClickListener(
                AnswerClickListener(500L,this)
            )
        }
        // ANSWER is not OUTGOING, so the incoming setup above has already run; switching to the
        // connected layout afterwards hides the answer button and tips again, so this check must
        // stay after that branch.
        if (callMessage?.callAction==CallEventMessage.CallAction.ANSWER.value){
            showConnectedLayout()
            onCallConnected()
        }
        // Each listener gets a 500 ms throttle window and a reference back to this fragment, which
        // it uses to reach mCallEvents and the views.
        requireView().findViewById<AppCompatImageView>(ViewIds.switchCameraBtn).setOnClickListener(
            CameraSwitchClickListener(500L,this)
        )
        requireView().findViewById<AppCompatImageButton>(ViewIds.switchVoiceBtn).setOnClickListener(
            SpeakerClickListener(500L,this)
        )

        requireView().findViewById<AppCompatImageButton>(ViewIds.switchVideoBtn).setOnClickListener(
            VideoToggleClickListener(500L,this)
        )
        requireView().findViewById<AppCompatImageButton>(ViewIds.reject).setOnClickListener(
            RejectClickListener(500L,this)
        )
        requireView().findViewById<AppCompatImageButton>(ViewIds.microphoneButton).setOnClickListener(
            MicToggleClickListener(500L,this)
        )

        // The small window view is looked up with a safe call, so a layout without it gets no
        // listener and no crash.
        requireView().findViewById<AppCompatImageView>(ViewIds.smallWindow)?.setOnClickListener(
            SmallWindowClickListener(500L,this)
        )

    }


    /**
     * Hides the caller card and answer controls and shows the timer and video actions; calling it
     * twice leaves the same state, since it only sets visibility.
     */
    fun showConnectedLayout() {
        // 切换到连接后的 UI 状态
        requireView().findViewById<Space>(ViewIds.spacer).setGone()
        requireView().findViewById<AppCompatImageView>(ViewIds.avatar).setGone()
        requireView().findViewById<AppCompatTextView>(ViewIds.name).setGone()
        requireView().findViewById<AppCompatImageButton>(ViewIds.answer).setGone()
        requireView().findViewById<AppCompatTextView>(ViewIds.tipsTv).setGone()
        requireView().findViewById<Chronometer>(ViewIds.timer).setVisible()
        requireView().findViewById<Group>(ViewIds.videoActionGroup).setVisible()
    }


    override fun onCallConnected() {
        // Chronometer bases are elapsedRealtime readings, so a stored base from an earlier
        // small-window switch keeps the count going: base 50,000 with now 110,000 shows 01:00.
        // When the read yields null, the timer starts at 00:00 from now.
        val timerStartTime = SpUtils.getLong("timer_realtime", null)
        val startTime = timerStartTime ?: SystemClock.elapsedRealtime() // 恢复或新建
        requireView().findViewById<Chronometer>(ViewIds.timer).base=startTime
        requireView().findViewById<Chronometer>(ViewIds.timer).start()
        showConnectedLayout()
    }

    /**
     * Only stops and hides the chronometer; the rest of the layout stays in its connected state.
     */
    override fun onCallDisconnected() {
        // 格式化基于 SystemClock，但需手动停止
        requireView().findViewById<Chronometer>(ViewIds.timer).stop()
        requireView().findViewById<Chronometer>(ViewIds.timer).setGone()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity must implement CallEventListener, or this cast throws.
        mCallEvents = activity as CallEventListener
    }

    override fun onMemberStateChanged(uid: String, join: Boolean) {

    }
    override fun onMembersUpdated(members: List<CommunicateMember>) {
    }

    fun setupExtras() {}



    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Throttles answering. With interval 0 every click goes through; otherwise a click within
     * interval ms of the last handled one is dropped. Handled at 10,000 ms, a click at 10,300 is
     * ignored (300 < 500) and one at 10,600 passes. lastClickTime starts at 0, so the first click
     * passes once the device has been up longer than interval.
     */
    private class AnswerClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                fragment.mCallEvents.onAnswerCall()
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            fragment.mCallEvents.onAnswerCall()
            // The time is read again after the callback, so the window counts from when the action
            // returned, not from when the click arrived.
            lastClickTime=SystemClock.elapsedRealtime()
        }
    }
    /**
     * Same throttle pattern as AnswerClickListener, forwarding to onCameraSwitch.
     */
    private class CameraSwitchClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                fragment.mCallEvents.onCameraSwitch()
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            fragment.mCallEvents.onCameraSwitch()
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }
    /**
     * Throttled like the others. The Boolean returned by onToggleSpeaker picks the enabled or
     * disabled speaker icon, so the icon follows what the listener reports rather than a local
     * flag.
     */
    private class SpeakerClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                if (fragment.mCallEvents.onToggleSpeaker()){
                    fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.switchVoiceBtn).setImageResource(R.drawable.ic_loudspeaker_enable)
                }
                else{
                    fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.switchVoiceBtn).setImageResource(R.drawable.ic_loudspeaker_disable)
                }
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            if (fragment.mCallEvents.onToggleSpeaker()){
                fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.switchVoiceBtn).setImageResource(R.drawable.ic_loudspeaker_enable)
            }
            else{
                fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.switchVoiceBtn).setImageResource(R.drawable.ic_loudspeaker_disable)
            }
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }
    /**
     * Same throttle, forwarding to onToggleVideo with no icon change here.
     */
    private class VideoToggleClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                fragment.mCallEvents.onToggleVideo()
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            fragment.mCallEvents.onToggleVideo()
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }

    /**
     * Chooses between refusing and ending the call by the answer button's visibility. The button
     * is visible only while an incoming call is unanswered, since showConnectedLayout hides it. If
     * the view is gone, the comparison is false and the call is hung up.
     */
    private class RejectClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                if (fragment.view?.findViewById<AppCompatImageButton>(ViewIds.answer)?.visibility==View.VISIBLE){
                    fragment.mCallEvents.onDenyCall()
                }else{
                    fragment.mCallEvents.onCallHangUp()
                }
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            if (fragment.view?.findViewById<AppCompatImageButton>(ViewIds.answer)?.visibility==View.VISIBLE){
                fragment.mCallEvents.onDenyCall()
            }else{
                fragment.mCallEvents.onCallHangUp()
            }
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }
    /**
     * Mirrors SpeakerClickListener for the microphone: the result of onToggleMic picks the icon.
     */
    private class MicToggleClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                if (fragment.mCallEvents.onToggleMic()){
                    fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.microphoneButton).setImageResource(R.drawable.ic_microphone_enable)
                }
                else{
                    fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.microphoneButton).setImageResource(R.drawable.ic_microphone_disable)
                }
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            if (fragment.mCallEvents.onToggleMic()){
                fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.microphoneButton).setImageResource(R.drawable.ic_microphone_enable)
            }
            else{
                fragment.requireView().findViewById<AppCompatImageButton>(ViewIds.microphoneButton).setImageResource(R.drawable.ic_microphone_disable)
            }
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }
    /**
     * Asks the listener to shrink the call. Then, only with overlay permission, it stores the
     * chronometer base under "timer_realtime" so onCallConnected can resume the count. Without
     * permission, nothing new is stored.
     */
    private class SmallWindowClickListener(private val interval: Long,private val fragment:FaceTimeControlFragment) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval==0L){
                fragment.mCallEvents.onSmall()
                if (FloatPermissionHelper.getInstance().hasPermission(fragment.requireContext())){
                    SpUtils.putLong("timer_realtime",fragment.requireView().findViewById<Chronometer>(ViewIds.timer).base)
                }
                return
            }
            val currentTime=SystemClock.elapsedRealtime()
            if (currentTime-lastClickTime<interval){
                //屏蔽一段时间内的点击
                return
            }
            fragment.mCallEvents.onSmall()
            if (FloatPermissionHelper.getInstance().hasPermission(fragment.requireContext())){
                SpUtils.putLong("timer_realtime",fragment.requireView().findViewById<Chronometer>(ViewIds.timer).base)
            }
            lastClickTime=SystemClock.elapsedRealtime()
        }

    }
}
