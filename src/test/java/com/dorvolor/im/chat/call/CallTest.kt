package com.dorvolor.im.chat.call

import android.Manifest
import android.content.Intent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.call.control.CallStateStore
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.av.lib.CallCenterService
import com.dorvolor.av.lib.CallEventMessage
import com.dorvolor.av.lib.CallManager
import com.dorvolor.av.lib.CommunicateMember
import com.dorvolor.av.lib.message.InvitationInfo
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
import core.common.widget.floating.window.FloatWindowManager
import io.agora.rtm.ChannelAttributeOptions
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmStatusCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/**
 * J38: a voice or video call from a chat's "more" panel rings the callee through the signalling stand-in, who answers from
 * another device, and the call made small stands as a bubble; a group call started on another member's device rings this one and lists the members (GroupCallControl).
 */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<CallCenterService>? = null
    private val devices = ArrayList<RtmClient>()

    @Before
    fun setUp() {
        TestServer.server
        CallStateStore.setCallMessage(null)
    }

    @After
    fun tearDown() {
        devices.forEach { it.release() }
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

    /** What TmmApplication does at a start with the user stored: log the user in to call signalling. */
    private fun signalling(me: UserEntity) {
        CallManager.setUserInfo(app, me.id!!, me.name, me.avatar)
        deliver()
        SignedIn.waitFor("the signalling login") { CallManager.getInstance().getRtmManager().userId?.takeIf { it == me.id } }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /** Ann, signed in, opens her chat with [other] and taps [button] (voice or video) of the call sheet. */
    private fun call(me: UserEntity, other: String, button: Int = ViewIds.calVoiceBtn): FragmentActivity {
        signalling(me)
        val chat = Packets.chat(SignedIn.main(), other)
        SignedIn.row(chat.findViewById(R.id.chatMoreListView), chat.getString(R.string.string_video_call)).performClick()
        val sheet = SignedIn.waitFor("the call sheet") { chat.supportFragmentManager.fragments.flatMap(::all).firstOrNull { it is DialogBottomSheetCall } }
        sheet.requireView().findViewById<TextView>(button).performClick()
        return chat
    }

    private fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap(::all)

    @Test
    fun aVoiceCallFromAChatRingsTheOtherUser() {
        val ann = SignedIn.user("5553801", "Ann")
        val bob = SignedIn.user("5553802", "Bob", store = false)
        SignedIn.says(bob, ann, "Call me")
        call(ann, "Bob")
        SignedIn.waitFor("the outgoing call") { deliver().takeIf { it > 0 } }
        val screen = SignedIn.opened(CommunicateScreenActivity::class.java)
        SignedIn.waitFor("the invitations sent") { deliver().takeIf { it > 0 } }
        val rung = SignedIn.waitFor("the invitation at Bob's") { CallEndpoints.invitationsTo(TestServer.server, bob.id!!).firstOrNull() }
        assertEquals(ann.id, rung.caller)
        assertEquals(1, Gson().fromJson(rung.content, InvitationInfo::class.java).callType)
        // Bob answers on his device: Ann's side hears it and the call is connected
        assertEquals(true, CallEndpoints.answer(TestServer.server, rung.id, bob.id!!, accept = true))
        SignedIn.waitFor("the answer at Ann's") { CallStateStore.getCallMessage()?.takeIf { it.callAction == CallEventMessage.CallAction.ANSWER.value } }
        // Ann turns her microphone off: the device's microphone is muted
        SignedIn.settle()
        val audio = app.getSystemService(android.media.AudioManager::class.java)
        assertEquals(false, audio.isMicrophoneMute)
        screen.findViewById<View>(R.id.microphone_button).performClick()
        assertEquals(true, audio.isMicrophoneMute)
        // Ann hangs up after a while: the call record (hang-up, with its duration) goes to Bob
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
        val chat = call(ann, "Bob")
        SignedIn.waitFor("the refusal") { ShadowToast.getLatestToast() }
        assertEquals(chat.getString(R.string.string_call_voice_error_tips), ShadowToast.getLatestToast().view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast())
        assertEquals(0, deliver())
        assertEquals(emptyList<Any>(), CallEndpoints.invitationsTo(TestServer.server, bob.id!!))
    }

    @Test
    fun aVideoCallShowsTheCameraAndRingsTheOtherUser() {
        val ann = SignedIn.user("5553831", "Ann")
        val bob = SignedIn.user("5553832", "Bob", store = false)
        SignedIn.says(bob, ann, "Video?")
        call(ann, "Bob", ViewIds.calVideoBtn)
        SignedIn.waitFor("the outgoing call") { deliver().takeIf { it > 0 } }
        val screen = SignedIn.opened(CommunicateScreenActivity::class.java)
        assertTrue(screen.supportFragmentManager.fragments.any { it is FaceTimeControlFragment })
        val large = screen.findViewById<ViewGroup>(ViewIds.largeVideoContainer)
        val camera = SignedIn.waitFor("the camera view") { large.getChildAt(0) as? SurfaceView }
        // a tap on the small box before Bob's video comes leaves the camera where it is
        SignedIn.pause()
        screen.findViewById<View>(ViewIds.smallVideoContainer).performClick()
        assertEquals(camera, large.getChildAt(0))
        SignedIn.waitFor("the invitations sent") { deliver().takeIf { it > 0 } }
        val rung = SignedIn.waitFor("the invitation at Bob's") { CallEndpoints.invitationsTo(TestServer.server, bob.id!!).firstOrNull() }
        assertEquals(0, Gson().fromJson(rung.content, InvitationInfo::class.java).callType)
        // made small (the overlay allowed): a bubble stands in for the screen, and a tap on it brings the screen back
        ShadowSettings.setCanDrawOverlays(true)
        SignedIn.settle()
        screen.findViewById<View>(ViewIds.smallWindow).performClick()
        assertTrue(screen.isFinishing)
        val bubble = FloatWindowManager.currentView() as FloatView
        bubble.performClick()
        assertEquals(CommunicateScreenActivity::class.java.name, SignedIn.waitFor("the call screen again") { shadowOf(app).nextStartedActivity }.component!!.className)
        FloatWindowManager.dismiss()
    }

    /** The signalling client of [user]'s own device. */
    private fun device(user: UserEntity): RtmClient =
        RtmClient.createInstance(app, "group-call", null).also { it.login(null, user.id, null); devices.add(it) }

    private fun members(me: UserEntity, list: RecyclerView): Map<String, Boolean> {
        SignedIn.row(list, "Carl")
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<android.widget.TextView>(R.id.nameTv).text.toString() to (it.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE)
        }.also { check(me.name !in it) }
    }

    @Test
    fun aGroupCallRingsTheChosenMembersAndListsThemOnTheCallScreen() {
        val ann = SignedIn.user("5553821", "Ann")
        val bob = SignedIn.user("5553822", "Bob", store = false)
        val carl = SignedIn.user("5553823", "Carl", store = false)
        signalling(ann)
        SignedIn.main()
        // Bob's device starts a group voice call with Ann and Carl: joins the channel, keeps the member list on it, invites both
        val bobs = device(bob)
        val channelId = "${bob.id}_${System.currentTimeMillis()}"
        val chosen = listOf(CommunicateMember(bob.id, "Bob", null, true), CommunicateMember(ann.id, "Ann", null), CommunicateMember(carl.id, "Carl", null))
        bobs.createChannel(channelId, null).join(null)
        bobs.addOrUpdateChannelAttributes(channelId, listOf(RtmChannelAttribute("members", Gson().toJson(chosen))), ChannelAttributeOptions(true), null)
        val content = Gson().toJson(InvitationInfo(CallEventMessage.CallType.GROUP_VOICE.value, chosen))
        val sent = listOf(ann, carl).map { callee ->
            bobs.getRtmCallManager().createLocalInvitation(callee.id).apply { this.channelId = channelId; this.content = content }
                .also { bobs.getRtmCallManager().sendLocalInvitation(it, null) }
        }
        // Carl (on no device here) is rung through the server; Ann's device rings and shows the others, not yet in the call
        val atCarl = SignedIn.waitFor("the invitation at Carl's") { CallEndpoints.invitationsTo(TestServer.server, carl.id!!).firstOrNull() }
        assertEquals(listOf(bob.id, channelId, content), listOf(atCarl.caller, atCarl.channelId, atCarl.content))
        val screen = SignedIn.opened(CommunicateScreenActivity::class.java)
        val list = screen.findViewById<CommunicateGroupMemberContainerView>(ViewIds.communicateGroupMemberContainerView)
        assertEquals(mapOf("Bob" to false, "Carl" to false), members(ann, list))
        // Ann answers: Bob's invitation is accepted; Carl answers on his device and comes into the channel
        screen.findViewById<View>(R.id.answer).performClick()
        SignedIn.waitFor("Ann's answer") { deliver().takeIf { it > 0 } }
        SignedIn.waitFor("the answer at Bob's") { sent[0].takeIf { it.state == RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE } }
        assertEquals(true, CallEndpoints.answer(TestServer.server, atCarl.id, carl.id!!, accept = true))
        device(carl).createChannel(channelId, null).join(null)
        // Bob's device renews the member list on the channel: Ann's screen reloads it and shows both in the call
        bobs.addOrUpdateChannelAttributes(channelId, listOf(RtmChannelAttribute("members", Gson().toJson(chosen))), ChannelAttributeOptions(true), null)
        SignedIn.settle()
        assertEquals(mapOf("Bob" to true, "Carl" to true), members(ann, list))
    }
}
