/*
 * Exercises the long-press actions on chat rows. Each test has Bob send messages first, opens the
 * chat from the main screen and types its own messages into the input. It then picks actions
 * through ChatScreen.action. Results are checked where each action lands: the clipboard and toast
 * for copy, the shown list for translate, recall and delete, and Bob's mailbox at the server for
 * recall and quote. The IM client's search is checked for delete.
 */
package com.dorvolor.im.chat.actions

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen.action
import com.dorvolor.im.chat.actions.ChatScreen.mailbox
import com.dorvolor.im.chat.actions.ChatScreen.row
import com.dorvolor.im.chat.actions.ChatScreen.shown
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.core.StChatManager
import android.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J25: a message's long-press actions in the chat screen. */
@RunWith(RobolectricTestRunner::class)
class MessageActionsTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun copyTranslateAndRecall() {
        // Ann is the signed-in user; Bob only sends through the server.
        val me = SignedIn.user("5557101", "Ann")
        val bob = SignedIn.user("5557102", "Bob", store = false)
        says(bob, me, "Hola amigo")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        SignedIn.waitFor("the history") { shown(chat).takeIf { it == listOf("Hola amigo") } }
        chat.findViewById<EditText>(R.id.chatInputEt).setText("See you tomorrow")
        chat.findViewById<View>(R.id.chatSend).performClick()
        // The copy action waits until the typed message's row is sent.
        val mine = row(chat, "See you tomorrow") { it.isSent() }

        action(mine, chat.getString(R.string.moments_content_copy))
        val clip = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the exact message text as the clipboard's first item.
        assertEquals("See you tomorrow", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(chat.getString(R.string.operate_success), ChatScreen.toast())

        // the first translation explains itself first; the peer's Spanish comes back in the app's language
        action(row(chat, "Hola amigo"), chat.getString(R.string.string_translate))
        ChatScreen.popupText(chat.getString(R.string.string_translate_introduce_content))
        // The confirm button of the explanation popup must be pressed before the translation runs.
        ChatScreen.app.latestPopupWindow.contentView.findViewById<View>(R.id.confirmBtn).performClick()
        // The translated text shows as an extra entry in the message list.
        SignedIn.waitFor("the translation") { shown(chat).takeIf { "Hello friend" in it } }

        action(row(chat, "See you tomorrow"), chat.getString(R.string.string_message_recall))
        // The recalled message disappears from the shown bodies.
        SignedIn.waitFor("the recall") { shown(chat).takeIf { "See you tomorrow" !in it } }
        // Bob's mailbox gains a payload of type 80 as the recall reaches him.
        SignedIn.waitFor("the recall at Bob's") { mailbox(bob).takeIf { m -> m.any { it.getInt("type") == 80 } } }
    }

    @Test
    fun quoteForwardAndDeleteSeveralButNotNone() {
        val me = SignedIn.user("5557111", "Ann")
        val bob = SignedIn.user("5557112", "Bob", store = false)
        says(bob, me, "Lunch at noon")
        says(bob, me, "Or at one")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        // Bob's two messages must show in order before any action.
        SignedIn.waitFor("the history") { shown(chat).takeIf { it == listOf("Lunch at noon", "Or at one") } }

        action(row(chat, "Lunch at noon"), chat.getString(R.string.string_quote))
        // The quote box shows the sender's name, a colon and the quoted text, with no space.
        assertEquals("Bob:Lunch at noon", chat.findViewById<TextView>(R.id.tvQuoteMessageBox).text.toString())
        chat.findViewById<EditText>(R.id.chatInputEt).setText("Fine")
        chat.findViewById<View>(R.id.chatSend).performClick()
        // Sending hides the quote area at once.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.quoteLayout).visibility)
        val sent = SignedIn.waitFor("the quoting text at Bob's") { mailbox(bob).firstOrNull { it.optString("searchableContent") == "Fine" } }
        // The quoting message's binaryContent is Base64 JSON whose messageBody is the quoted text.
        assertEquals("Lunch at noon", JSONObject(String(Base64.decode(sent.getString("binaryContent"), 0))).getString("messageBody"))

        action(row(chat, "Or at one"), chat.getString(R.string.string_forward))
        // Forward only starts ForwardMessageToSomeBodyActivity; the test checks the Intent and
        // goes no further.
        val forward = SignedIn.waitFor("the forward screen") { ChatScreen.app.nextStartedActivity }
        assertEquals(ForwardMessageToSomeBodyActivity::class.java.name, forward.component!!.className)

        action(row(chat, "Lunch at noon"), chat.getString(R.string.string_select))
        // Select mode shows a menu popup; it is kept to check that delete opens no new popup while
        // nothing is ticked.
        val menu = ChatScreen.app.latestPopupWindow
        // delete with nothing ticked asks nothing
        menu.contentView.findViewById<View>(R.id.deleteMessageBtn).performClick()
        // A wait whose block is at once true gives a single pass of waiting, so a popup has the
        // chance to appear.
        SignedIn.waitFor("a beat") { true }
        // The latest popup is still the menu, so no confirmation was shown.
        assertEquals(menu, ChatScreen.app.latestPopupWindow)
        row(chat, "Lunch at noon").findViewById<View>(R.id.checkBox).performClick()
        // SignedIn.pause comes between the two ticks; the second row is then looked up again.
        SignedIn.pause()
        row(chat, "Or at one").findViewById<View>(R.id.checkBox).performClick()
        menu.contentView.findViewById<View>(R.id.deleteMessageBtn).performClick()
        // With two rows ticked, delete asks for confirmation in a new popup.
        ChatScreen.popupText(chat.getString(R.string.string_delete_now))
        ChatScreen.app.latestPopupWindow.contentView.findViewById<View>(R.id.confirmBtn).performClick()
        // Only Ann's quoting reply is left after both of Bob's messages are deleted.
        SignedIn.waitFor("the rows gone") { shown(chat).takeIf { it == listOf("Fine") } }
        // The IM client's search no longer finds the deleted text in the conversation.
        assertEquals(0, ChatManager.Instance().searchMessage(StChatManager.singleConversation(bob.id!!), "Lunch").size)
    }
}

