package com.dorvolor.im.chat.call

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ViewIds
import app.call.control.CallStateStore
import com.dorvolor.av.lib.CallCenterService
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.av.lib.message.InvitationInfo
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.dialog.DialogBottomSheetCall
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.chat.packet.Packets
import com.dorvolor.server.CallEndpoints
import com.dorvolor.server.ContactsEndpoints
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

/** J38: a voice call from a chat's "more" panel rings the callee through the signalling stand-in, who answers from another device. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<CallCenterService>? = null

    @Before
    fun setUp() {
        TestServer.server
        CallStateStore.setCallMessage(null)
    }

    @After
    fun tearDown() {
        service?.destroy()
        CallStateStore.setCallMessage(null)
        WorkManagerReset.reset()
    }

    /** Hands the commands the app started the call service with to the (one) service, as Android would. */
    private fun deliver(): Int {
        var n = 0
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedService ?: return n
            val controller = service ?: Robolectric.buildService(CallCenterService::class.java).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++n)
        }
    }

    /** Ann, signed in, opens her chat with [other] and taps the voice call of the call sheet. */
    private fun voiceCall(me: UserEntity, other: String): FragmentActivity {
        // what TmmApplication does at a start with the user stored: log the user in to call signalling
        CallManager.setUserInfo(app, me.id!!, me.name, me.avatar)
        deliver()
        SignedIn.waitFor("the signalling login") { CallManager.getInstance().getRtmManager().userId?.takeIf { it == me.id } }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val chat = Packets.chat(SignedIn.main(), other)
        Groups.row(chat.findViewById(R.id.chatMoreListView), chat.getString(R.string.string_video_call)).performClick()
        val sheet = SignedIn.waitFor("the call sheet") { chat.supportFragmentManager.fragments.flatMap(::all).firstOrNull { it is DialogBottomSheetCall } }
        sheet.requireView().findViewById<TextView>(ViewIds.calVoiceBtn).performClick()
        return chat
    }

    private fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap(::all)

    @Test
    fun aVoiceCallFromAChatRingsTheOtherUser() {
        val ann = SignedIn.user("5553801", "Ann")
        val bob = SignedIn.user("5553802", "Bob", store = false)
        SignedIn.says(bob, ann, "Call me")
        voiceCall(ann, "Bob")
        SignedIn.waitFor("the outgoing call") { deliver().takeIf { it > 0 } }
        val screen = Groups.opened(CommunicateScreenActivity::class.java)
        SignedIn.waitFor("the invitations sent") { deliver().takeIf { it > 0 } }
        val rung = SignedIn.waitFor("the invitation at Bob's") { CallEndpoints.invitationsTo(TestServer.server, bob.id!!).firstOrNull() }
        assertEquals(ann.id, rung.caller)
        assertEquals(1, Gson().fromJson(rung.content, InvitationInfo::class.java).callType)
        // Bob answers on his device: Ann's side hears it and the call is connected
        assertEquals(true, CallEndpoints.answer(TestServer.server, rung.id, bob.id!!, accept = true))
        SignedIn.waitFor("the answer at Ann's") { CallStateStore.getCallMessage()?.takeIf { it.callAction == CallEventMessage.CallAction.ANSWER.value } }
        // Ann hangs up after a while: the call record (hang-up, with its duration) goes to Bob
        Groups.settle()
        screen.findViewById<android.view.View>(R.id.reject).performClick()
        SignedIn.waitFor("the hang-up") { deliver().takeIf { it > 0 } }
        val record = SignedIn.waitFor("the call record at Bob's") { com.dorvolor.im.chat.media.MediaChat.attachments(bob, 1007).firstOrNull() }
        assertEquals(listOf(3, 1), listOf(record.getInt("type"), record.getInt("callType")))
    }

    @Test
    fun callingSomeoneWhoBlockedYouIsRefused() {
        val bob = SignedIn.user("5553812", "Bob", store = false)
        val ann = SignedIn.user("5553811", "Ann")
        SignedIn.says(bob, ann, "Bye")
        synchronized(TestServer.server.state) { ContactsEndpoints.contacts(TestServer.server).note(bob.id!!, ann.id!!).blocked = 1 }
        val chat = voiceCall(ann, "Bob")
        SignedIn.waitFor("the refusal") { ShadowToast.getLatestToast() }
        assertEquals(chat.getString(R.string.string_call_voice_error_tips), ShadowToast.getLatestToast().view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast())
        assertEquals(0, deliver())
        assertEquals(emptyList<Any>(), CallEndpoints.invitationsTo(TestServer.server, bob.id!!))
    }
}
