/*
 * Drives the chat screen under Robolectric against the test server. Each test creates users, has
 * Bob send messages through SignedIn.says, opens the main screen and then the chat. open() taps
 * the conversation row and builds ChatActivity itself from the captured Intent, because
 * Robolectric only records a started activity. shown() reads the adapter's items rather than
 * laid-out rows, so rows scrolled off screen count too. texts() reads what the server queued for
 * the other user, which is how sending and acknowledging are checked end to end.
 */
package com.dorvolor.im.chat.chat

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.main.MainActivity
import android.widget.EditText
import cn.wildfirechat.remote.ChatManager
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.TextMessageContent
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.extension.toTmmMessage
import com.dorvolor.im.android.sdk.core.StChatManager
import me.dkzwm.widget.srl.SmoothRefreshLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J20-J21: a chat opened from the Chats tab, its history, sending text. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Taps [name]'s row in the Chats tab and opens the chat with the Intent the app built. */
    private fun open(main: MainActivity, name: String): ChatActivity {
        // Retries until the list exists and has a row whose name text equals [name] exactly; a
        // missing list counts as zero rows, so the lookup yields null and is retried rather than
        // throwing.
        val row = SignedIn.waitFor("$name's chat") {
            val list = main.findViewById<RecyclerView>(R.id.conversationListView)
            (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.conversationNameTv).text == name }
        }
        row.findViewById<View>(R.id.conversation).performClick()
        // The row's click does not launch anything here; Robolectric only records the Intent it
        // started, which this wait picks up.
        val intent = SignedIn.waitFor("the chat screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be searched as soon as this returns.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** The payloads of [type] waiting for [user] at the server. */
    private fun texts(user: UserEntity, type: Int) = TestServer.server.imMailbox(user.id!!)
        .map { JSONObject(it).getJSONObject("payload") }.filter { it.getInt("type") == type }

    /** The texts the chat's list shows, in order. */
    private fun shown(chat: ChatActivity): List<String> {
        val list = chat.findViewById<RecyclerView>(R.id.chatMessageListView)
        // Both casts throw if the adapter is not a MultiTypeAdapter holding TmmMessage items; a
        // null body shows as an empty string, so the result keeps one entry per item.
        return (0 until list.adapter!!.itemCount).map { (list.adapter as app.adapter.MultiTypeAdapter).items[it] as app.chat.model.TmmMessage }
            .map { it.messageBody ?: "" }
    }

    @Test
    fun aChatOpensFromTheChatsTabWithItsHistoryPagedAndNewMessagesShow() {
        val me = SignedIn.user("5552001", "Ann")
        val bob = SignedIn.user("5552002", "Bob", store = false)
        (1..25).forEach { says(bob, me, "m$it") }
        val main = SignedIn.main()
        val chat = open(main, "Bob")
        // 25 messages and a page of 20 mean the chat opens on the newest 20, m6 to m25, oldest
        // first; m1 to m5 are not loaded yet.
        SignedIn.waitFor("the newest page") { shown(chat).takeIf { it.size == 20 } }
        assertEquals(listOf("m6", "m25"), listOf(shown(chat).first(), shown(chat).last()))
        // Opening the chat has already brought Bob's unread count to zero.
        assertEquals(0, ChatManager.Instance().getUnreadCount(StChatManager.singleConversation(bob.id!!)).unread)

        val refresh = chat.findViewById<SmoothRefreshLayout>(R.id.refreshLayout)
        // A pull to refresh loads the older page, which here holds only the remaining five, m1 to
        // m5.
        refresh.autoRefresh()
        SignedIn.waitFor("the older page") { shown(chat).takeIf { it.size == 25 } }
        assertEquals("m1", shown(chat).first())
        // A second pull finds nothing older: the wait ends when refreshing stops, and the list
        // must still hold 25 with auto-refresh switched off.
        refresh.autoRefresh()
        SignedIn.waitFor("the end of the history") { (!refresh.isRefreshing).takeIf { it } }
        assertEquals(listOf(25, false), listOf(shown(chat).size, refresh.isEnableAutoRefresh))

        says(bob, me, "Still there?")
        // The new message must be appended after m25 while the chat is open.
        SignedIn.waitFor("Bob's new message") { shown(chat).takeIf { it.last() == "Still there?" } }
        // the unread page the chat opened on is acknowledged to Bob, message by message; opening marked the rest read
        SignedIn.waitFor("the read receipts") { texts(bob, 2014).takeIf { it.size >= 20 } }
        // Waiting for at least 20 and then asserting exactly 20 fails if more than 20 of these
        // payloads have arrived by this point.
        assertEquals(20, texts(bob, 2014).size)
    }

    @Test
    fun aTypedTextIsSentAndShownButABlankOneIsNot() {
        val me = SignedIn.user("5552011", "Ann")
        val bob = SignedIn.user("5552012", "Bob", store = false)
        says(bob, me, "Hi Ann")
        val chat = open(SignedIn.main(), "Bob")
        SignedIn.waitFor("the history") { shown(chat).takeIf { it == listOf("Hi Ann") } }
        val input = chat.findViewById<EditText>(R.id.chatInputEt)
        val send = chat.findViewById<View>(R.id.chatSend)

        // Three spaces count as blank: the send button stays hidden, and clicking it must send
        // nothing, as the later list and mailbox checks show by holding exactly one sent text.
        input.setText("   ")
        assertEquals(View.GONE, send.visibility)
        send.performClick()
        input.setText("Hello Bob")
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        // Sending empties the input at once; the assertion runs before any wait.
        assertEquals("", input.text.toString())
        SignedIn.waitFor("my text in the list") { shown(chat).takeIf { it == listOf("Hi Ann", "Hello Bob") } }
        SignedIn.waitFor("the text at Bob's") { texts(bob, 1).takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Hello Bob"), texts(bob, 1).map { it.optString("searchableContent") })
        // A view holder for position 1 exists only once the list has laid out the new row, hence
        // the wait.
        val row = SignedIn.waitFor("the sent row") {
            chat.findViewById<RecyclerView>(R.id.chatMessageListView).findViewHolderForAdapterPosition(1)?.itemView
        }
        assertEquals(View.VISIBLE, row.visibility)
        // each bubble's text reads against it, a sent bubble differs from a received one, and neither shows a quote
        val received = chat.findViewById<RecyclerView>(R.id.chatMessageListView).findViewHolderForAdapterPosition(0)!!.itemView
        // Each bubble's background must be a GradientDrawable with a colour set, or the cast or
        // the !! throws; defaultColor gives a plain ARGB int to compare.
        val bubbles = listOf(received, row).map { (it.findViewById<View>(R.id.messageContainerView).background as GradientDrawable).color!!.defaultColor }
        val inks = listOf(received, row).map { it.findViewById<TextView>(R.id.messageTextContentTv).currentTextColor }
        assertTrue(bubbles[0] != bubbles[1] && bubbles[0] != inks[0] && bubbles[1] != inks[1])
        assertEquals(listOf(View.GONE, View.GONE), listOf(received, row).map { it.findViewById<View>(R.id.tvQuoteMessage).visibility })
    }

    /** Messages not yet sent have no uid: two of them are told apart, and one keeps its hash as its status and text change. */
    @Test
    fun messagesWithoutAUidAreToldApart() {
        val me = SignedIn.user("5552021", "Ann")
        SignedIn.main()
        // Each message is built locally with only an id, a sender, a conversation and a text, so
        // after toTmmMessage it has no server uid; ids 1 and 2 make the two messages.
        val (a, b) = listOf(1L, 2L).map { id ->
            Message().apply { messageId = id; sender = me.id; conversation = Conversation(Conversation.ConversationType.Single, "5552022"); content = TextMessageContent("t$id") }.toTmmMessage()
        }
        assertNotEquals(a, b)
        // The copy changes the status to Sent and the body, yet it must equal the original and
        // hash the same, so equality for uid-less messages cannot depend on either field.
        val sent = a.copy(status = MessageStatus.Sent.ordinal, messageBody = "edited")
        assertEquals(a, sent)
        assertEquals(a.hashCode(), sent.hashCode())
    }
}
