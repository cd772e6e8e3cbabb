/*
 * Opens and inspects the chat screen from a signed-in main screen. open taps a conversation row
 * and builds ChatActivity from the captured Intent. items and shown read the message adapter, and
 * row, action and popupText locate a message's view and tap through the long-press popups. Every
 * lookup runs inside SignedIn.waitFor, so it waits for views that appear only after asynchronous
 * work.
 */
package com.dorvolor.im.chat.actions

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MultiTypeAdapter
import app.chat.model.TmmMessage
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.main.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat screen as the Chats tab opens it, and what its rows and popups show. */
object ChatScreen {
    /**
     * The Robolectric shadow of the application, which holds the started activities and the latest
     * popup window.
     */
    val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Taps [name]'s row in the Chats tab and opens the chat with the Intent the app built. */
    fun open(main: MainActivity, name: String): ChatActivity {
        val row = SignedIn.waitFor("$name's chat") {
            // The list may not be inflated yet, so a null list counts as zero children; only rows
            // currently attached are searched.
            val list = main.findViewById<RecyclerView>(R.id.conversationListView)
            (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.conversationNameTv).text == name }
        }
        // The click goes to the row's conversation view, not to the row itself.
        row.findViewById<View>(R.id.conversation).performClick()
        val intent = SignedIn.waitFor("the chat screen") { app.nextStartedActivity }
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * Casts every adapter item to TmmMessage; an item of another type would throw
     * ClassCastException.
     */
    fun items(chat: ChatActivity) = (chat.findViewById<RecyclerView>(R.id.chatMessageListView).adapter as MultiTypeAdapter).items.map { it as TmmMessage }

    /**
     * Null bodies become empty strings, so the list holds no nulls.
     */
    fun shown(chat: ChatActivity) = items(chat).map { it.messageBody ?: "" }

    /** The row showing the message [text] once [ready] holds for its message. */
    fun row(chat: ChatActivity, text: String, ready: (TmmMessage) -> Boolean = { true }): View = SignedIn.waitFor("the row of $text") {
        // Text and ready are matched together, so a row waiting for, say, isSent is returned only
        // once that holds.
        val i = items(chat).indexOfFirst { it.messageBody == text && ready(it) }
        val list = chat.findViewById<RecyclerView>(R.id.chatMessageListView)
        // Scrolling first makes the RecyclerView bind the row; with i = -1 there is no scroll and
        // findViewHolderForAdapterPosition gives null, so the wait goes on.
        if (i >= 0) list.scrollToPosition(i)
        list.findViewHolderForAdapterPosition(i)?.itemView
    }

    /** Long-presses the row's message and picks [entry] from the quick panel. */
    fun action(row: View, entry: String) {
        // The long press goes to the message container view of the row.
        row.findViewById<View>(R.id.messageContainerView).performLongClick()
        popupText(entry).performClick()
    }

    /** The view with [text] in the popup shown last. */
    fun popupText(text: String): View = SignedIn.waitFor("\"$text\" in a popup") {
        // Searches the content view of the most recent popup window for a TextView whose text is
        // exactly text.
        app.latestPopupWindow?.contentView?.let { find(it) { v -> v is TextView && v.text.toString() == text } }
    }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, and the first
     * matching child subtree in index order wins.
     */
    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /** The text of the toast shown last (the app's ToastUtils shows it in its own view). */
    fun toast(): String? = SignedIn.waitFor("a toast") { org.robolectric.shadows.ShadowToast.getLatestToast() }
        .let { it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }

    /** The payloads waiting for [user] at the server. */
    fun mailbox(user: UserEntity) = TestServer.server.imMailbox(user.id!!).map { JSONObject(it).getJSONObject("payload") }
}
