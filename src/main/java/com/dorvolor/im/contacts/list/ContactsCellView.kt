/*
 * Renders one contact row in a list adapter and starts voice or video calls from it. The delegate
 * claims only items whose isTypeZero is true. Its holder binds the avatar, the name (with the
 * search keyword highlighted when one is set), the call buttons, and a row click that is forwarded
 * through dispatchEvent. Call-button clicks pass through throttling listeners to the holder's
 * start methods. Those methods ask for permissions and start a call only when CallStateStore holds
 * no current call message.
 */
package com.dorvolor.im.contacts.list

import android.content.Context
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.call.control.CallStateStore
import app.ui.ext.highlightKeyword
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.requestPermission
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.blankj.utilcode.constant.PermissionConstants
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager

class ContactsCellView : ItemDelegate<ContactsVo, ContactsCellView.InnerCellView>() {

    object ContactsItemFilter : ItemMatcher<ContactsVo> {
        override fun matches(position: Int, itemData: ContactsVo): Boolean {
            // isTypeZero is nullable, and null fails the match just as false does, so only an
            // explicit true selects this cell.
            return itemData.isTypeZero == true
        }
    }

    override fun getMatcher(): ItemMatcher<ContactsVo> = ContactsItemFilter

    override fun getLayoutId2(): Int = R.layout.item_contacts

    override fun createView(view: View): InnerCellView = InnerCellView(view)

    inner class InnerCellView(view: View) : DelegateHolder<ContactsVo>(view) {
        override fun bind(itemData: ContactsVo, position: Int) {
            itemView.findViewById<AppCompatImageView>(R.id.avatar).also {
                it.loadDefaultAvatarIfNeed(itemData.avatar, itemData.userName)
            }
            itemView.findViewById<AppCompatTextView>(R.id.name).also {
                // A null or empty keyword shows the plain name; otherwise the name is shown with
                // the keyword highlighted, and a null userName leaves the text null.
                it.text = if (itemData.searchKeyWord.isNullOrEmpty()) {
                    itemData.userName
                } else {
                    itemData.userName?.highlightKeyword(context2, itemData.searchKeyWord)
                }
            }
            // Service and system accounts get no call buttons. uid must be non-null here, because
            // the !! throws otherwise. Both branches set visibility explicitly because holders are
            // reused for different rows.
            if (StChatManager.isServiceAccount(itemData.uid!!) || StChatManager.isSystemAccount(itemData.uid!!)) {
                itemView.findViewById<AppCompatImageView>(R.id.voiceCall).also { it.setGone() }
                itemView.findViewById<AppCompatImageView>(R.id.videoCall).also { it.setGone() }
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.voiceCall).also { it.setVisible() }
                itemView.findViewById<AppCompatImageView>(R.id.videoCall).also { it.setVisible() }
            }
            // New listeners are created on every bind, so the throttle timing starts over whenever
            // a row is rebound.
            itemView.findViewById<AppCompatImageView>(R.id.voiceCall).also {
                it.setOnClickListener(VoiceClickListener(500, this, itemData))
            }
            itemView.findViewById<AppCompatImageView>(R.id.videoCall).also {
                it.setOnClickListener(VideoClickListener(500, this, itemData))
            }
            // layoutPosition is read at click time, not taken from the bound position, so the item
            // looked up matches the row's current place in the layout.
            itemView.setOnClickListener {
                dispatchEvent(it, layoutPosition, getItem(layoutPosition), false)
            }
        }

        fun startVideoCall(context: Context, itemData: ContactsVo) {
            requestVideoCall(context, itemData)
        }

        fun startVoiceCall(context: Context, itemData: ContactsVo) {
            requestVoiceCall(context, itemData)
        }

        fun requestVideoCall(context: Context, itemData: ContactsVo) {
            // 请求权限
            val permissions = arrayOf(
                *PermissionConstants.getPermissions(PermissionConstants.CAMERA),
                *PermissionConstants.getPermissions(PermissionConstants.MICROPHONE)
            )
            val promptMsg = context.getString(R.string.prompt_permission_recording)
            // Camera and microphone are both required. Once they are granted, an existing call
            // message in CallStateStore makes the lambda return early, so no new call is started
            // while a call message is held.
            requestPermission(permissions, promptMsg) {
                CallStateStore.getCallMessage()?.apply {
                    return@requestPermission
                }
                CallManager.startCall(context, itemData.uid!!, CallEventMessage.CallType.VIDEO)
            }
        }

        fun requestVoiceCall(context: Context, itemData: ContactsVo) {
            // 请求权限
            val permissions = arrayOf(
                *PermissionConstants.getPermissions(PermissionConstants.MICROPHONE)
            )
            val promptMsg = context.getString(R.string.prompt_permission_recording)
            // Follows the same flow as the video request, but asks only for the microphone and
            // starts a VOICE call.
            requestPermission(permissions, promptMsg) {
                CallStateStore.getCallMessage()?.apply {
                    return@requestPermission
                }
                CallManager.startCall(context, itemData.uid!!, CallEventMessage.CallType.VOICE)
            }
        }

    }

    /**
     * Ignores clicks that arrive within delay ms of the last accepted one, and a delay of 0 turns
     * this off. With delay 500, a click at 10,000 ms is accepted and stamps about 10,000; the
     * stamp is taken after the call starts. A click at 10,300 is then dropped (300 < 500), and one
     * at 10,600 goes through.
     */
    class VideoClickListener(private val delay: Long, private val holder: InnerCellView, private val itemData: ContactsVo) :
        View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                holder.startVideoCall(holder.context2, itemData)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
                holder.startVideoCall(holder.context2, itemData)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Applies the same throttling as VideoClickListener, but routes to startVoiceCall.
     */
    class VoiceClickListener(private val delay: Long, private val holder: InnerCellView, private val itemData: ContactsVo) :
        View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                holder.startVoiceCall(holder.context2, itemData)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
                holder.startVoiceCall(holder.context2, itemData)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
