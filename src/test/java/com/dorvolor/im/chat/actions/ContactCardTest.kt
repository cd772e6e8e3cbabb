/*
 * Sends a contact card from the chat's more panel and opens it. The picker is started by Intent
 * and built from it, and its result is handed back to the chat by hand through receiveResult. A
 * cancelled result is handed back first to show that nothing is sent. The card is then checked
 * twice: in Bob's mailbox at the server, decoded from Base64 JSON, and as a row in the chat that
 * opens the contact screen for the picked user.
 */
package com.dorvolor.im.chat.actions

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen.app
import com.dorvolor.im.chat.actions.ChatScreen.find
import com.dorvolor.im.chat.actions.ChatScreen.items
import com.dorvolor.im.chat.actions.ChatScreen.mailbox
import com.dorvolor.im.chat.ui.SelectContactActivity
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J26: a contact card picked from the chat's "more" panel, sent, and opened. */
@RunWith(RobolectricTestRunner::class)
class ContactCardTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Waits for a TextView anywhere under root whose text equals text exactly.
     */
    private fun text(root: View, text: String) = SignedIn.waitFor("\"$text\"") { find(root) { it is TextView && it.text.toString() == text } }

    /** Clicks the view or the nearest of its parents that takes clicks. */
    private fun tap(view: View) {
        var v: View = view
        // Climbs until a view has a click listener or its parent is no longer a View, then clicks
        // whatever it reached, so tapping a label taps the item that holds it.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    @Test
    fun aPickedCardIsSentAndOpensTheContactButLeavingThePickerSendsNothing() {
        val me = SignedIn.user("5557131", "Ann")
        val bob = SignedIn.user("5557132", "Bob", store = false)
        val carl = SignedIn.user("5557133", "Carl", store = false)
        // Carl is made Ann's contact before the picker opens; the test later picks him there by
        // name.
        Contacts.befriend(me, carl)
        says(bob, me, "Who is it?")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        SignedIn.waitFor("the history") { ChatScreen.shown(chat).takeIf { it == listOf("Who is it?") } }
        // Opens the more panel; the card entry is then searched for in the whole window's view
        // tree.
        chat.findViewById<View>(R.id.chatMore).performClick()
        tap(text(chat.window.decorView, chat.getString(R.string.string_contact_card)))
        val request = SignedIn.waitFor("the contact picker") { app.nextStartedActivity }
        assertEquals(SelectContactActivity::class.java.name, request.component!!.className)

        // back from the picker without a pick: nothing is sent
        shadowOf(chat).receiveResult(request, Activity.RESULT_CANCELED, null)
        SignedIn.pause()
        // After SignedIn.pause the chat must still hold only Bob's one message.
        assertEquals(1, items(chat).size)

        // The picker is built from the same request Intent that the chat started.
        val picker = Robolectric.buildActivity(SelectContactActivity::class.java, request).setup().get()
        tap(text(picker.window.decorView, "Carl"))
        SignedIn.waitFor("the pick") { picker.isFinishing.takeIf { it } }
        // The picker's result code and Intent go back to the chat with the original request.
        shadowOf(chat).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Waits for the payload of type 1006 in Bob's mailbox at the server.
        val card = SignedIn.waitFor("the card at Bob's") { mailbox(bob).firstOrNull { it.getInt("type") == 1006 } }
        // binaryContent is Base64 (flag 0, the default alphabet) of a JSON object whose userId
        // must be Carl's.
        assertEquals(carl.id, org.json.JSONObject(String(android.util.Base64.decode(card.getString("binaryContent"), 0))).getString("userId"))
        // Polls for the adapter index of the card row; -1 becomes null, so the wait continues.
        val i = SignedIn.waitFor("the card row") { items(chat).indexOfFirst { it.vCardMessage?.userId == carl.id }.takeIf { it >= 0 } }
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.chatMessageListView)
        // Scrolling inside the wait makes the row bound before its view is taken.
        val row = SignedIn.waitFor("the card's view") { list.scrollToPosition(i); list.findViewHolderForAdapterPosition(i)?.itemView }
        row.findViewById<View>(R.id.messageContainerView).performClick()
        val info = SignedIn.waitFor("the contact screen") { app.nextStartedActivity }
        assertEquals(ContactsInfoActivity::class.java.name, info.component!!.className)
        // The contact screen's Intent carries the card's user id in the USER_ID extra.
        assertEquals(carl.id, info.getStringExtra("USER_ID"))
    }
}
