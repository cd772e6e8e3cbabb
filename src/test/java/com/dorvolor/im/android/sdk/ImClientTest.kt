package com.dorvolor.im.android.sdk

import android.view.View
import android.widget.TextView
import app.attachment.entity.AttachmentEntity
import app.chat.model.TmmMessage
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.LauncherActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.extension.sendImage
import com.dorvolor.im.android.sdk.extension.sendRedPacket
import com.dorvolor.im.android.sdk.extension.toTmmMessage
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.chat.vm.buildAndSendText
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.sdk.db.TmmDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** J17-J19: the IM facade over the IM client, the custom message types on the wire, the connection. */
@RunWith(RobolectricTestRunner::class)
class ImClientTest {
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Looks up the app's conversation wrapper for the single chat with uid; the !! fails the test
     * at once if the app has none.
     */
    private fun chatWith(uid: String) = StChatManager.getTmmConversation(StChatManager.singleConversation(uid))!!

    /** The first packet in the user's mailbox at the server. */
    private fun delivered(uid: String) = JSONObject(SignedIn.waitFor("a packet for $uid") { server.imMailbox(uid).firstOrNull() })

    /** The last message of my chat with uid, once it is done. */
    private fun lastMessage(uid: String, what: String, done: (TmmMessage) -> Boolean): TmmMessage = SignedIn.waitFor(what) {
        // Reads the IM client's conversation, converts its last message with toTmmMessage and
        // keeps it only when done accepts it; until then the block yields null and the wait
        // continues.
        ChatManager.Instance().getConversation(StChatManager.singleConversation(uid)).lastMessage?.toTmmMessage()?.takeIf(done)
    }

    @Test
    fun aTextReachesTheOtherUserAndTheAnswerShowsAsAnUnreadChat() {
        val me = SignedIn.user("5550401", "Ann").id!!
        val bob = SignedIn.user("5550402", "Bob", store = false).id!!
        val main = SignedIn.main()
        // Right after sign-in the connection status view is hidden, so no connection error is
        // shown.
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.connectStatusView).visibility)

        // runBlocking holds the test thread until the send call has finished.
        runBlocking { buildAndSendText(chatWith(bob), "Hello Bob", null) }
        // The mailbox entry is a JSON packet with from, fromName, uid and a payload object, all
        // checked below.
        val sent = delivered(bob)
        assertEquals(me, sent.getString("from"))
        assertEquals("Ann", sent.getString("fromName"))
        assertEquals("Hello Bob", sent.getJSONObject("payload").getString("searchableContent"))
        // Waits for the local copy to reach Sent; status is compared with the enum's ordinal
        // because TmmMessage keeps it as a number.
        val mine = lastMessage(bob, "the text sent") { it.status == MessageStatus.Sent.ordinal }
        // The uid the server gave the delivered packet must equal the messageUid the client
        // recorded for its own copy.
        assertEquals(sent.getLong("uid"), mine.message!!.messageUid)

        // Bob's answer is injected as a raw JSON packet from bob, addressed to me in both to and
        // target, with the text in payload.searchableContent.
        server.imPost(bob, JSONObject().put("kind", "message").put("to", JSONArray().put(me)).put("type", 0)
            .put("target", me).put("payload", JSONObject().put("type", 1).put("searchableContent", "Hi Ann")).toString())
        // The answer is the only incoming message, so the first conversation with unread messages
        // must be the chat with Bob.
        val chat = SignedIn.waitFor("the answer") { StConversationManager.getConversations().find { it.unReadCount > 0 } }
        // conversationId is the peer's user id, name the peer's display name and lastMessage the
        // plain text.
        assertEquals(listOf(bob, "Bob", "Hi Ann", 1), listOf(chat.conversationId, chat.name, chat.lastMessage, chat.unReadCount))
        // The app-wide unread total counts that single message as well.
        assertEquals(1, StChatManager.getUnreadCount().unread)
    }

    @Test
    fun aRedPacketCrossesTheWireWholeUnlessItsVersionIsNewer() {
        val me = SignedIn.user("5550403", "Ann").id!!
        val bob = SignedIn.user("5550404", "Bob", store = false).id!!
        SignedIn.main()
        // The red packet is built with id rp1, the text and type 0; the same three values are read
        // back below as _id, text and type.
        runBlocking { sendRedPacket(chatWith(bob), "Best wishes", RedPacketMessage("rp1", "Best wishes", 0)) }
        val sent = lastMessage(bob, "the red packet sent") { it.status == MessageStatus.Sent.ordinal }

        // Bob's client would decode what reached him; here it comes back to me as his.
        val packet = delivered(bob).put("to", JSONArray().put(me)).put("target", me)
        server.imPost(bob, packet.toString())
        // The only incoming message in this chat is the echoed packet, so isOutMessage false
        // identifies it.
        val got = lastMessage(bob, "the red packet back") { !it.isOutMessage }
        // The received copy keeps message type 1001 and exactly the sent copy's preview body.
        assertEquals(listOf(1001, false, sent.messageBody), listOf(got.messageType, got.isOutMessage, got.messageBody))
        assertEquals(listOf("rp1", "Best wishes", 0), got.redPacketMessage!!.run { listOf(_id, text, type) })

        // one made by a newer app version shows as unsupported
        packet.getJSONObject("payload").put("extra", "{\"v_code\":2}")
        server.imPost(bob, packet.toString())
        // The fallback is recognised by messageType 1 instead of 1001, with no red packet decoded.
        val newer = lastMessage(bob, "the newer one") { it.messageType == 1 }
        assertEquals(listOf(1, null), listOf(newer.messageType, newer.redPacketMessage))
        // The preview body is the unsupported-type string wrapped in square brackets.
        assertEquals("[" + RuntimeEnvironment.getApplication().getString(R.string.text_un_support_msg_type) + "]", newer.messageBody)
    }

    @Test
    fun aFileUploadedBeforeIsSentWithItsUrlWithoutAnotherUpload() {
        val me = SignedIn.user("5550405", "Ann").id!!
        val bob = SignedIn.user("5550406", "Bob", store = false).id!!
        SignedIn.main()
        val app = RuntimeEnvironment.getApplication()
        // Writes a three-byte file into the cache dir so the path the attachment names exists.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val url = "https://media.example/chats/photo.jpg"
        // The database insert runs on Dispatchers.IO, off the main thread; the row links
        // photo.path and the IMAGE type ordinal to the URL of an earlier upload.
        runBlocking(Dispatchers.IO) {
            TmmDatabase.getDatabase(app).dao.insert(AttachmentEntity(1L, photo.path, AttachmentType.IMAGE.ordinal, url))
        }
        val attachment = Attachment(AttachmentType.IMAGE.ordinal, photo.name, "jpg", filePath = photo.path)
        runBlocking { sendImage(chatWith(bob), me, "", attachment) }
        // binaryContent is Base64 of a JSON object, and its url must be the one stored in the
        // database.
        val binary = delivered(bob).getJSONObject("payload").getString("binaryContent")
        assertEquals(url, JSONObject(String(Base64.getDecoder().decode(binary))).getString("url"))
    }

    @Test
    fun aRefusedImTokenShowsTheConnectionError() {
        SignedIn.user("5550407", "Ann")
        // Replaces the stored IM token with a value the server refuses, before the launcher runs.
        UserDataManager.getInstance().setImToken("not-a-token")
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The launcher only starts MainActivity by Intent; the test takes that Intent from the
        // shadow application and builds the activity from it.
        val next = SignedIn.waitFor("the main screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The status view is checked only after the IM client reports STATUS_TOKEN_INCORRECT.
        SignedIn.waitFor("the refusal") { ChatManager.Instance().connectionStatus.takeIf { it == ChatManager.STATUS_TOKEN_INCORRECT } }
        val status = main.findViewById<TextView>(R.id.connectStatusView)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(main.getString(R.string.main_connect_error), status.text.toString())
    }
}
