/*
 * Tests message search from two entry points: the main screen's search over all chats and one
 * chat's history search. Both type a keyword into the SearchView and wait in results until the
 * visible rows match. They then click a row and check the ChatActivity Intent for the conversation
 * and the keyword, plus the focused message id in the single-chat case only. says puts in a
 * message from another user, while sendText sends one as the signed-in user. The tests wait on
 * unread counts so the search runs only after the incoming messages have arrived.
 */
package com.dorvolor.im.search

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.android.sdk.extension.sendText
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.ui.SearchHistoryMessageActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * A getter, so each use reads the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())


    /** The result rows on screen, as (name, message) texts, once [done] holds for them. */
    private fun results(screen: Activity, done: (List<Pair<String, String>>) -> Boolean): List<View> = SignedIn.waitFor("the results") {
        val list = screen.findViewById<RecyclerView>(R.id.searchResultListView)
        // childCount covers only attached views, and hidden ones are then dropped, so only rows
        // actually on screen are compared.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown }
        // The block gives null until done accepts the (name, message) pairs, which keeps the wait
        // going; it then returns the row views themselves.
        rows.takeIf { done(rows.map { r -> r.findViewById<TextView>(R.id.name).text.toString() to r.findViewById<TextView>(R.id.message).text.toString() }) }
    }

    /**
     * The SearchView sits inside the searchView include; submit is false, so only a text change
     * reaches the screen.
     */
    private fun type(screen: Activity, keyword: String) =
        screen.findViewById<View>(R.id.searchView).findViewById<SearchView>(R.id.search_view).setQuery(keyword, false)

    @Test
    fun searchingTheChatsOpensTheFoundChatWithTheKeyword() {
        val me = SignedIn.user("5558021", "Ann")
        val bob = SignedIn.user("5558022", "Bob", store = false)
        val carl = SignedIn.user("5558023", "Carl", store = false)
        says(bob, me, "Lunch at noon?")
        val main = SignedIn.main()
        // This message goes from the signed-in user to a third user and lacks the keyword, so that
        // chat must stay out of the results.
        runBlocking { sendText(StChatManager.singleConversation(carl.id!!), "Dinner later") }
        // The search starts only once the incoming message counts as unread, showing it has
        // reached the local store.
        SignedIn.waitFor("Bob's message") { ChatManager.Instance().getUnreadCount(StChatManager.singleConversation(bob.id!!)).unread.takeIf { it == 1 } }

        main.findViewById<View>(R.id.searchViewBtn).performClick()
        type(main, "lunch")
        // The keyword is lower case while the message begins with a capital L, so the match is
        // expected to ignore case.
        val row = results(main) { it.map { r -> r.first } == listOf("Bob") }.single()
        row.performClick()
        val chat = app.nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(StChatManager.singleConversation(bob.id!!), chat.getParcelableExtra<Conversation>("conversation"))
        assertEquals("lunch", chat.getStringExtra("searchKeyword"))
        // Searching all chats opens the chat with no message to focus on.
        assertFalse(chat.hasExtra("focusMessageId"))

        // an empty keyword finds nothing: the list gives way to the empty state
        type(main, "")
        SignedIn.waitFor("the empty state") { main.findViewById<RecyclerView>(R.id.searchResultListView).takeIf { !it.isShown } }
    }

    @Test
    fun searchingOneChatsHistoryOpensTheChatAtTheFoundMessage() {
        val me = SignedIn.user("5558031", "Ann")
        val bob = SignedIn.user("5558032", "Bob", store = false)
        says(bob, me, "Lunch at noon?")
        says(bob, me, "Or dinner")
        val main = SignedIn.main()
        val bobChat = StChatManager.singleConversation(bob.id!!)
        val im = ChatManager.Instance()
        // Both incoming messages must be unread before the signed-in user's reply is sent.
        SignedIn.waitFor("Bob's messages") { im.getUnreadCount(bobChat).unread.takeIf { it == 2 } }
        runBlocking { sendText(bobChat, "Lunch is fine") }

        SearchHistoryMessageActivity.start(main, bob.id, StConversationManager.getSingleTypeOrdinal())
        // start only queues the Intent; the history screen is built from it here.
        val screen = Robolectric.buildActivity(SearchHistoryMessageActivity::class.java, app.nextStartedActivity).setup().get()
        type(screen, "lunch")
        // Both the incoming and the own message contain the keyword; sorting makes row order
        // irrelevant, and the message without it must not appear.
        val rows = results(screen) { it.map { r -> r.second }.sorted() == listOf("Lunch at noon?", "Lunch is fine") }
        // The expected id comes from the chat SDK's own search for a word found only in the first
        // message, so exactly one result is required.
        val found = im.searchMessage(bobChat, "noon").single()
        // my own message shows my name, as the server holds it
        assertEquals("Ann", rows.first { it.findViewById<TextView>(R.id.message).text.toString() == "Lunch is fine" }.findViewById<TextView>(R.id.name).text.toString())
        rows.first { it.findViewById<TextView>(R.id.message).text.toString() == "Lunch at noon?" }.apply {
            assertEquals("Bob", findViewById<TextView>(R.id.name).text.toString())
        }.performClick()
        val chat = app.nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bobChat, chat.getParcelableExtra<Conversation>("conversation"))
        assertEquals("lunch", chat.getStringExtra("searchKeyword"))
        // -1 is the default, so a missing focusMessageId fails the check.
        assertEquals(found.messageId, chat.getLongExtra("focusMessageId", -1))
    }
}
