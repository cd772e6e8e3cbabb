/*
 * Tests forwarding a received message through ForwardMessageToSomeBodyActivity: to one chat with a
 * note, and to several chats with a blank note. Messages are set up on the server with says and
 * found through ChatManager. The forward screen is built from the intent that its start method
 * records. Results are checked in the sender's conversation and in each receiver's TestServer
 * mailbox, whose entries are JSON strings read by texts.
 */
package com.dorvolor.im.chat.ui.forward

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.TextMessageContent
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.sendText
import com.dorvolor.im.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForwardTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())


    /** The forward screen the chat screen's forward action opens for [message]. */
    private fun forwardScreen(from: MainActivity, message: Message): ForwardMessageToSomeBodyActivity {
        ForwardMessageToSomeBodyActivity.start(from, listOf(message))
        // Robolectric only records the intent that start() fires; building the activity from that
        // intent brings up the screen with the message list it was given.
        return Robolectric.buildActivity(ForwardMessageToSomeBodyActivity::class.java, app.nextStartedActivity).setup().get()
    }

    /**
     * The recent chats list fills in after loading, so the row is awaited by its name text among
     * the attached children.
     */
    private fun row(screen: ForwardMessageToSomeBodyActivity, name: String) = SignedIn.waitFor("the chat with $name") {
        val list = screen.findViewById<RecyclerView>(R.id.rvRecentChatList)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvName).text == name }
    }

    /**
     * The confirm popup is recognised by having a confirm button, so an unrelated popup is not
     * mistaken for it.
     */
    private fun confirmDialog() = SignedIn.waitFor("the confirm dialog") { app.latestPopupWindow?.contentView?.takeIf { it.findViewById<View>(R.id.confirmBtn) != null } }

    /**
     * Each mailbox entry is a JSON string; only payload.searchableContent is kept, which for these
     * text messages is their text.
     */
    private fun texts(mailbox: List<String>) = mailbox.map { JSONObject(it).getJSONObject("payload").getString("searchableContent") }

    @Test
    fun aMessageForwardedToAChatArrivesThereWithTheNote() {
        val me = SignedIn.user("5558041", "Ann")
        val bob = SignedIn.user("5558042", "Bob", store = false)
        val carl = SignedIn.user("5558043", "Carl", store = false)
        says(bob, me, "Meet at five")
        says(carl, me, "Hi Ann")
        val main = SignedIn.main()
        val im = ChatManager.Instance()
        val bobChat = StChatManager.singleConversation(bob.id!!)
        val carlChat = StChatManager.singleConversation(carl.id!!)
        // The search for "five" must find exactly one message in Bob's chat, and that Message is
        // the one forwarded.
        val message = SignedIn.waitFor("Bob's message") { im.searchMessage(bobChat, "five").singleOrNull() }
        SignedIn.waitFor("Carl's message") { im.getUnreadCount(carlChat).unread.takeIf { it == 1 } }
        // Ann answers Carl, so Carl's chat, ending with "Hi Carl", is among the recent chats the
        // forward screen lists.
        runBlocking { sendText(carlChat, "Hi Carl") }

        // the chat screen's forward action
        val screen = forwardScreen(main, message)
        row(screen, "Carl").performClick()
        val dialog = confirmDialog()
        // The single-target confirm popup names the chosen chat and shows the text being
        // forwarded.
        assertEquals("Carl", dialog.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("Meet at five", dialog.findViewById<TextView>(R.id.tvForwardContent).text.toString())

        // a forwarded text can be read whole before sending
        dialog.findViewById<View>(R.id.tvForwardContent).performClick()
        // Tapping the preview records a start for ForwardMessageSeeSeeActivity, which is built
        // here from that intent.
        val look = Robolectric.buildActivity(ForwardMessageSeeSeeActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals("Meet at five", look.findViewById<TextView>(R.id.tvContent).text.toString())

        dialog.findViewById<EditText>(R.id.edtPsText).setText("from Bob")
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        // The note is sent after the forwarded message, so once the note is the chat's last
        // message, both have gone out.
        val sent = SignedIn.waitFor("the forward in Carl's chat") {
            im.getConversation(carlChat).lastMessage?.takeIf { (it.content as? TextMessageContent)?.content == "from Bob" }
        }
        assertEquals(MessageDirection.Send, sent.direction)
        // The forward screen finishes once sending has started.
        assertTrue(screen.isFinishing)
        // Carl gets the forwarded message, then the note
        val mailbox = SignedIn.waitFor("Carl's mailbox") { TestServer.server.imMailbox(carl.id!!).takeIf { it.size == 3 } }
        assertEquals(listOf("Hi Carl", "Meet at five", "from Bob"), texts(mailbox))
    }

    @Test
    fun forwardingToSeveralChatsSendsToEachAndLeavesOutABlankNote() {
        val me = SignedIn.user("5558051", "Ann")
        val bob = SignedIn.user("5558052", "Bob", store = false)
        val carl = SignedIn.user("5558053", "Carl", store = false)
        says(bob, me, "Meet at five")
        says(carl, me, "Hi Ann")
        val main = SignedIn.main()
        val im = ChatManager.Instance()
        val message = SignedIn.waitFor("Bob's message") { im.searchMessage(StChatManager.singleConversation(bob.id!!), "five").singleOrNull() }
        SignedIn.waitFor("Carl's message") { im.getUnreadCount(StChatManager.singleConversation(carl.id!!)).unread.takeIf { it == 1 } }

        val screen = forwardScreen(main, message)
        // The toolbar's right button first switches to choosing several chats; after picks, it
        // counts them and confirms the choice.
        val multiple = screen.findViewById<TextView>(R.id.toolbarRightBtn)
        multiple.performClick()
        row(screen, "Bob").performClick()
        row(screen, "Carl").performClick()
        // Two picks make the button read the done label followed by (2).
        assertEquals(screen.getString(R.string.string_done) + "(2)", multiple.text.toString())
        // Runs main-looper work due within the next second before the button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        multiple.performClick()
        val dialog = confirmDialog()
        assertEquals(screen.getString(R.string.name_send) + "(2)", dialog.findViewById<TextView>(R.id.confirmBtn).text.toString())
        // A note of spaces only counts as blank, so neither chat gets a second message.
        dialog.findViewById<EditText>(R.id.edtPsText).setText("  ")
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        // Only Carl's copy is awaited; Bob's mailbox is then expected to hold the forward too,
        // because his own chat was picked.
        SignedIn.waitFor("Carl's copy") { TestServer.server.imMailbox(carl.id!!).takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Meet at five"), texts(TestServer.server.imMailbox(bob.id!!)))
        assertEquals(listOf("Meet at five"), texts(TestServer.server.imMailbox(carl.id!!)))
    }
}
