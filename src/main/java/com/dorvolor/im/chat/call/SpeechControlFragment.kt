/*
 * Drives the voice call control panel. onAttach takes the CallEventListener and the call message
 * from the host activity, so it must run before initView. initView reads the room name and avatar
 * from the intent, inflates the outgoing or incoming button stub, and binds the answer, speaker,
 * mute, hang-up and minimize buttons to that listener. Each button has its own listener class that
 * drops repeat clicks within 500 ms. Answering swaps stubs and rebinds. The timer base is saved to
 * preferences on minimize and read back on connect, so the elapsed time carries over.
 */
package com.dorvolor.im.chat.call

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.storage.prefs.SpUtils
import app.ViewIds
import app.call.control.CallEventListener
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setGone
import app.ui.ext.setVisible
import view.lazy.LazyViewStub
import core.common.widget.floating.permission.FloatPermissionHelper
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.av.lib.message.CallMessage
import com.dorvolor.im.R
import util.log.Logger

class SpeechControlFragment : BaseControlFragment() {

    /**
     * Its callAction decides which stub initView inflates and whether the call opens already
     * answered.
     */
    var callMessage: CallMessage? = null

    /**
     * JvmName keeps this generated getter from clashing on the JVM with the private
     * getCallingStub() method below.
     */
    @get:JvmName("callingStubLazy")
    private val callingStub by lazy {
        LazyViewStub<View>(
            requireView().findViewById(
                ViewIds.speechControlCallingStub
            )
        )
    }

    @get:JvmName("calledStubLazy")
    private val calledStub by lazy {
        LazyViewStub<View>(
            requireView().findViewById(
                ViewIds.speechControlCalledStub
            )
        )
    }


    /**
     * Only departures are handled here: a leaving uid is removed from the member container, while
     * joins arrive through onMembersUpdated.
     */
    override fun onMemberStateChanged(uid: String, join: Boolean) {
        if (!join) {
            val containerView =
                requireView().findViewById<CommunicateGroupMemberContainerView>(ViewIds.communicateGroupMemberContainerView)
            containerView.remove(uid)
        }
    }

    override fun onMembersUpdated(members: List<CommunicateMember>) {
        Logger.d("=====================handlerMembers====================$members")
        // An empty list leaves the container untouched, so the members shown last stay on screen.
        if (members.isNotEmpty()) {
            requireView().findViewById<CommunicateGroupMemberContainerView>(ViewIds.communicateGroupMemberContainerView).setVisible()
            requireView().findViewById<CommunicateGroupMemberContainerView>(ViewIds.communicateGroupMemberContainerView)
                .setData(members)
        }
    }

    override fun onCallConnected() {
        // Prefers the base saved by SmallScreenClickListener, so a call reopened from the floating
        // window keeps its original start. Without it, counting starts now. Example: a base saved
        // 90 s before the current elapsedRealtime shows 01:30.
        val time =
            SpUtils.getLong("timer_realtime", null) ?: SystemClock.elapsedRealtime()
        requireView().findViewById<Chronometer>(ViewIds.timer).base = time
        requireView().findViewById<Chronometer>(ViewIds.timer).start()
    }

    override fun initView() {
        val roomName = requireActivity().intent.getStringExtra("ROOM_NAME")
        val roomAvatar = requireActivity().intent.getStringExtra("EXTRA_ROOM_AVATAR")
        onViewsReady()
        requireView().findViewById<AppCompatTextView>(ViewIds.name).text = roomName
        requireView().findViewById<AppCompatImageView>(ViewIds.avatar).loadDefaultAvatarIfNeed(roomAvatar, roomName)
        var view: View? = null
        // A null callMessage makes this false and takes the incoming branch.
        if (CallEventMessage.CallAction.OUTGOING.value == callMessage?.callAction) {
            // This placeholder text stays until onCallConnected starts the Chronometer, which then
            // overwrites it with the ticking time.
            requireView().findViewById<Chronometer>(ViewIds.timer).text =
                getString(R.string.string_waiting_for)
            view = getCallingStub().getOrInflate()
        } else {
            requireView().findViewById<Chronometer>(ViewIds.timer).text =
                String.format(getString(R.string.string_invites_you_call), "voice")
            view = getCalledStub().getOrInflate()
        }

        // ANSWER means the call was already accepted, so the calling stub is shown and the timer
        // starts at once. Any other action keeps the stub inflated above.
        val answerView = when (callMessage?.callAction) {
            CallEventMessage.CallAction.ANSWER.value -> {
                showCalledView().apply { onCallConnected() }
            }
            else -> {
                view
            }
        }
        bindButtons(answerView)

    }

    override fun onCallDisconnected() {
        requireView().findViewById<Chronometer>(ViewIds.timer).stop()
    }

    /**
     * Controls are looked up inside the given stub, so a null view or a missing id leaves that
     * button unbound. The minimize button is searched in the fragment's root view instead.
     */
    private fun bindButtons(answerView: View?) {
        val img = answerView?.findViewById<View>(R.id.answer)
        val speakerView = answerView?.findViewById<AppCompatImageButton>(R.id.speaker_button)
        val micView = answerView?.findViewById<AppCompatImageButton>(R.id.microphone_button)
        val endView = answerView?.findViewById<View>(R.id.reject)
        val bigView = view
        val smallView = bigView?.findViewById<View>(R.id.zoomOutBtn)

        // bindButtons creates fresh listeners on each call, so rebinding also resets every
        // button's click throttle.
        img?.setOnClickListener(AnswerClickListener(500, this))

        speakerView?.setOnClickListener(SpeakerClickListener(500, this, speakerView))

        // The answer button is passed so that Reject can check its visibility and choose between
        // denying and hanging up.
        endView?.setOnClickListener(RejectClickListener(500, this, img))

        micView?.setOnClickListener(MicClickListener(500, this, micView))

        smallView?.setOnClickListener(SmallScreenClickListener(500, this))
    }



    /**
     * A click less than interval ms after the last handled one is dropped, and an interval of 0
     * turns the check off. The click time is recorded only after the action has run, and the other
     * listeners follow the same pattern.
     */
    class AnswerClickListener(private val interval: Long, private val fragment: SpeechControlFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {

            if (interval != 0L) {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
            }

            fragment.mCallEvents.onAnswerCall()
            // Switches to the calling stub and rebinds every button to that stub's views.
            refreshControls(fragment)

            if (interval != 0L) {
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class SpeakerClickListener(private val interval: Long, private val fragment: SpeechControlFragment, private val button: AppCompatImageButton) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval != 0L) {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
            }

            val toggleSpeaker = fragment.mCallEvents.onToggleSpeaker()
            // A true result from the toggle picks the enabled icon, and false picks the disabled
            // one.
            button.setImageResource(if (!toggleSpeaker) R.drawable.ic_loudspeaker_disable else R.drawable.ic_loudspeaker_enable)

            if (interval != 0L) {
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class RejectClickListener(private val interval: Long, private val fragment: SpeechControlFragment, private val answerView: View?) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval != 0L) {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
            }

            // While the answer button is visible the call is denied, otherwise it is hung up; a
            // null answerView always leads to hang-up.
            if (answerView?.visibility == View.VISIBLE) {
                fragment.mCallEvents.onDenyCall()
            } else {
                fragment.mCallEvents.onCallHangUp()
            }

            if (interval != 0L) {
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class MicClickListener(private val interval: Long, private val fragment: SpeechControlFragment, private val button: AppCompatImageButton) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {

            if (interval != 0L) {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
            }
            val toggleMic = fragment.mCallEvents.onToggleMic()
            button.setImageResource(if (!toggleMic) R.drawable.ic_microphone_disable else R.drawable.ic_microphone_enable)

            if (interval != 0L) {
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }

    class SmallScreenClickListener(private val interval: Long, private val fragment: SpeechControlFragment) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (interval != 0L) {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
            }

            fragment.mCallEvents.onSmall()

            // The base is saved only when floating-window permission is granted; otherwise
            // onCallConnected later starts the timer from the current time.
            if (FloatPermissionHelper.getInstance().hasPermission(fragment.requireContext())) {
                val chronometer = fragment.requireView().findViewById<Chronometer>(ViewIds.timer)
                SpUtils.putLong("timer_realtime", chronometer.base)
            }

            if (interval != 0L) {
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }

    /**
     * Hides the called stub and shows the calling stub, inflating each if needed. Returns the
     * calling stub's root, which may be null.
     */
    private fun showCalledView(): View? {
        getCalledStub().getOrInflate()?.setGone()
        return getCallingStub().getOrInflate()?.apply { setVisible() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity does not implement CallEventListener, and every
        // click listener calls through this field.
        mCallEvents = activity as CallEventListener

        callMessage = CallEventMessageBroadcast.getCallMessage(requireActivity().intent)
        // The !! throws when the intent has no call message or no channel id, so the attach fails
        // at this point.
        callMessage?.channelId!!
    }

    companion object {

        /**
         * Called by AnswerClickListener after the call is answered.
         */
        fun refreshControls(fragment: SpeechControlFragment) {
            fragment.rebindControls()
        }
    }

    private fun rebindControls() {
        val answerView = showCalledView()
        bindButtons(answerView)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_speech_control_layout
    }

    /**
     * Hook run in initView after the intent extras are read and before the name and avatar are
     * filled; it does nothing here.
     */
    open fun onViewsReady() {}

    private fun getCalledStub(): LazyViewStub<View> {
        return calledStub
    }

    private fun getCallingStub(): LazyViewStub<View> {
        return callingStub
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
