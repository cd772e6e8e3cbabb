/*
 * Bottom sheet offering a voice call, a video call or cancel for one user or a group. show packs
 * the target into the fragment arguments, and onViewCreated reads uid and isGroup back and wires
 * three click-throttled buttons. A call button first asks ContactsViewModel whether the target
 * blocks the user. BlockCheckObserver then either shows a toast or runs the callback, which calls
 * placeCall to start a one-to-one or group call through CallManager and dismiss the sheet. A call
 * already held in CallStateStore makes placeCall return without doing anything.
 */
package com.dorvolor.im.chat.dialog

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import app.ApiResponse
import app.call.control.CallStateStore
import app.utils.ToastHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.api.entity.BlockInfoEntity
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.im.R
import com.dorvolor.im.contacts.add.ContactsViewModel
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.ViewIds

class DialogBottomSheetCall : BottomSheetDialogFragment() {

    val mContactsViewModel: ContactsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which happens after onCreate, so the
        // transparent theme reaches the sheet window.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_call_bottom_sheet_view,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Both values come from show. A sheet created without arguments throws here, and a missing
        // isGroup key reads as false.
        val uid = arguments?.getString("uid")!!
        val isGroup = arguments?.getBoolean("isGroup")!!
        // Minimum time between two handled clicks
        val delay: Long = 500
        val calVoiceBtn = requireView().findViewById<AppCompatTextView>(ViewIds.calVoiceBtn)
        calVoiceBtn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    observeBlockStatus(uid, R.string.string_call_voice_error_tips) {
                        val callType = if (isGroup) CallEventMessage.CallType.GROUP_VOICE else CallEventMessage.CallType.VOICE
                        placeCall(uid, isGroup, callType)
                    }
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                // The call is not placed here; it runs only when the LiveData returned by
                // isBlockBy emits and the observer lets it through.
                observeBlockStatus(uid, R.string.string_call_voice_error_tips) {
                    val callType = if (isGroup) CallEventMessage.CallType.GROUP_VOICE else CallEventMessage.CallType.VOICE
                    placeCall(uid, isGroup, callType)
                }
                // The timestamp is recorded only for clicks that got through, so ignored clicks do
                // not extend the window.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })

        val calVideoBtn = requireView().findViewById<AppCompatTextView>(ViewIds.calVideoBtn)
        calVideoBtn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    observeBlockStatus(uid, R.string.string_call_video_error_tips) {
                        val callType = if (isGroup) CallEventMessage.CallType.GROUP_VIDEO else CallEventMessage.CallType.VIDEO
                        placeCall(uid, isGroup, callType)
                    }
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                observeBlockStatus(uid, R.string.string_call_video_error_tips) {
                    val callType = if (isGroup) CallEventMessage.CallType.GROUP_VIDEO else CallEventMessage.CallType.VIDEO
                    placeCall(uid, isGroup, callType)
                }
                lastClickTime = SystemClock.elapsedRealtime()

            }
        })

        val cancelBtn = requireView().findViewById<AppCompatTextView>(ViewIds.cancelBtn)
        cancelBtn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    dismiss()
                    return
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                dismiss()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

    /**
     * Reached only through a BlockCheckObserver callback, after the block check has allowed the
     * call.
     */
    private fun placeCall(
        uid: String,
        isGroup: Boolean,
        callType: CallEventMessage.CallType
    ) {
        // A call is already in progress
        if (CallStateStore.getCallMessage() != null) {
            // Returning here also skips dismiss, so the sheet stays open.
            return
        }
        if (isGroup) {
            // Group calls also take the participant list from createSampleMembers; one-to-one
            // calls take only the uid.
            CallManager.startGroupCall(requireContext(), uid, callType,createSampleMembers())
        } else {
            CallManager.startCall(requireContext(), uid, callType)
        }
        // The sheet closes once CallManager has been asked to start either kind of call.
        dismiss()
    }

    private fun observeBlockStatus(uid: String, msgRes: Int, callback: () -> Unit) {
        // Observing with viewLifecycleOwner drops the observer when the sheet's view is destroyed.
        // Each emission that reaches the observer is checked again and can run the callback.
        mContactsViewModel.isBlockBy(uid).observe(viewLifecycleOwner,
            BlockCheckObserver(resId = msgRes, callback = callback)
        )
    }

    /**
     * Returns a fixed list of five CommunicateMember values, each with a uid, name and avatar;
     * only the first also passes a fourth positional argument, true.
     */
    private fun createSampleMembers(): List<CommunicateMember> {
        return listOf(
            CommunicateMember(
                uid = "2mlkhjjmaie0",
                name = "nora vale",
                avatar = "http://cdn.example/member/avatar/20201/6/6DA1DC9F5042EFA32558F039929F5B46.jpg",
                true,
            ),
            CommunicateMember(
                uid = "2m1yxpax1nct",
                name = "mila. qq ",
                avatar = "http://cdn.example/member/avatar/20201/6/6DA1DC9F5042EFA32558F039929F5B46.jpg",
            ),
            CommunicateMember(
                uid = "2m1b24i81c8w",
                name = "tom.fox ",
                avatar = "http://cdn.example/member/avatar/20201/6/6DA1DC9F5042EFA32558F039929F5B46.jpg",
            ),
            CommunicateMember(
                uid = "2m9o5e604aj1",
                name = "zed77 ",
                avatar = "http://cdn.example/member/avatar/20201/6/6DA1DC9F5042EFA32558F039929F5B46.jpg",
            ),
            CommunicateMember(
                uid = "2m1azwie4k21",
                name = "mila. ww ",
                avatar = "http://cdn.example/moments/image/20201/10/5D122E036F72AFDA99A3C6E002A5FE76.jpg?imageView2/1/w/330/h/330/q/80",
            )
        )
    }

    /**
     * T is unconstrained, but onChanged casts each value to ApiResponse, so any other value type
     * throws ClassCastException.
     */
    private class BlockCheckObserver<T : Any?>(
        private val resId: Int,
        private val callback: () -> Unit
    ) : Observer<T> {
        override fun onChanged(value: T) {
            val result = value as ApiResponse<*>
            // A failed response skips the block test and falls through to callback, so the call
            // still proceeds when the check itself fails.
            if (result.isSuccessful()) {
                // A successful response with null data also falls through to callback.
                val blockStatus = result.data as BlockInfoEntity?
                // Blocked non-friends get a toast instead of the call
                if (blockStatus != null && blockStatus.isBlock() && blockStatus.isNotFriend()) {
                    ToastHelper.showToast(resId)
                    return
                }
            }
            callback()
        }
    }

    companion object {
        /**
         * name and avatarUrl are stored in the arguments along with uid and isGroup. isGroup
         * defaults to false, which selects the one-to-one call types.
         */
        fun show(
            uid: String,
            name: String?,
            avatarUrl: String?,
            isGroup: Boolean = false,
            fragmentManager: FragmentManager
        ) {
            val dialog  = DialogBottomSheetCall()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("name", name)
            bundle.putString("avatarUrl", avatarUrl)
            bundle.putBoolean("isGroup", isGroup)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "DialogBottomSheetCall")
        }
    }

}
