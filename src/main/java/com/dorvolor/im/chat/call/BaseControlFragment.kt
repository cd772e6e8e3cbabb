/*
 * Base for call-control fragments: it binds the host activity as the call event sink on attach,
 * and subclasses must handle connection, disconnection and member changes.
 */
package com.dorvolor.im.chat.call

import android.content.Context
import app.call.control.CallEventListener
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.im.base.component.BaseFragment

abstract class BaseControlFragment : BaseFragment() {

    protected lateinit var mCallEvents: CallEventListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement CallEventListener, or this cast throws
        // ClassCastException during attach.
        mCallEvents = activity as CallEventListener
    }

    abstract fun onCallConnected()

    abstract fun onCallDisconnected()

    abstract fun onMemberStateChanged(uid: String, joined: Boolean)

    abstract fun onMembersUpdated(members: List<CommunicateMember>)

    override fun onDestroyView() {
        super.onDestroyView()


    }

}
