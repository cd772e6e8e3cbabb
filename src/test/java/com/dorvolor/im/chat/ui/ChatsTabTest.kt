/*
 * Checks the Chats tab of MainActivity: its conversation rows with last message and unread count,
 * the per-row menu (mark read, mute, contact info), the delete button with its confirm popup, and
 * the toolbar's plus panel. Messages are set up through SignedIn.says and sendText. The test waits
 * until the IM SDK's ChatManager reports them, then switches tabs so the list reloads before any
 * row is read. Most checks are made twice: once on the view and once on the ChatManager state
 * behind it.
 */
package com.dorvolor.im.chat.ui

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.extension.sendText
import com.dorvolor.im.chat.component.ConversationView
import com.dorvolor.im.chat.group.CreateNewGroupBySelectContactActivity
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatsTabTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Robolectric's shadow of the application records started activities and popup windows, and
     * the tests read these records to see what a tap opened.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())


    /** The row of the Chats list showing [name], once it is there. */
    private fun row(main: MainActivity, name: String): View? {
        // Only rows currently attached to the RecyclerView are searched, so a name that is off
        // screen or not yet loaded gives null, which waitFor callers treat as not yet.
        val list = main.findViewById<RecyclerView>(R.id.conversationListView) ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.conversationNameTv).text == name }
    }

    /** The person goes to another tab and comes back: the list is loaded again. */
    private fun backToChats(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.bottomNavigation).apply {
        // Selecting another tab first and then the chats tab makes a real change of tab; selecting
        // the chats tab alone would change nothing.
        selectedItemId = R.id.meFragment
        selectedItemId = R.id.mainConversationTabFragment
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theChatsTabListsChatsAndItsItemMenuMarksReadMutesAndDeletes() {
        val me = SignedIn.user("5558001", "Ann")
        val bob = SignedIn.user("5558002", "Bob", store = false)
        val carl = SignedIn.user("5558003", "Carl", store = false)
        says(bob, me, "Hello Ann")
        says(bob, me, "Are you there?")
        says(carl, me, "Hi Ann")
        val main = SignedIn.main()
        val bobChat = StChatManager.singleConversation(bob.id!!)
        val carlChat = StChatManager.singleConversation(carl.id!!)
        val im = ChatManager.Instance()
        // Both counts are checked together, so the wait ends only when Carl's one message and
        // Bob's two have all been delivered.
        SignedIn.waitFor("the messages") { im.getUnreadCount(carlChat).unread.takeIf { it == 1 && im.getUnreadCount(bobChat).unread == 2 } }
        // sendText suspends, so runBlocking waits for it; the next wait holds until the SDK marks
        // the message Sent, which makes "Hi Carl" the last message in Carl's chat.
        runBlocking { sendText(carlChat, "Hi Carl") }
        SignedIn.waitFor("my answer to Carl") { im.getConversation(carlChat).lastMessage?.status?.takeIf { it == MessageStatus.Sent } }
        backToChats(main)
        val bobRow = SignedIn.waitFor("Bob's chat") { row(main, "Bob") }
        assertEquals("Are you there?", bobRow.text(R.id.conversationMessageTv))
        // Bob's row shows his latest message and the count of both unread messages.
        assertEquals("2", bobRow.text(R.id.conversationUnreadTv))
        assertEquals("Hi Carl", SignedIn.waitFor("Carl's chat") { row(main, "Carl") }.text(R.id.conversationMessageTv))

        bobRow.findViewById<View>(R.id.conversationItemMoreBtn).performClick()
        // The item menu is a dialog, found as the latest one Robolectric's ShadowDialog recorded.
        SignedIn.waitFor("the item menu") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.markAsReadBtn) }.performClick()
        SignedIn.waitFor("Bob's chat read") { row(main, "Bob")?.takeIf { it.findViewById<View>(R.id.conversationUnreadTv).visibility == View.GONE } }
        assertEquals(0, im.getUnreadCount(bobChat).unread)

        row(main, "Bob")!!.findViewById<View>(R.id.conversationItemMoreBtn).performClick()
        // The button is awaited while it shows the mute label, so the tap turns muting on; the
        // result is checked both by the row's mute icon and by isSilent.
        SignedIn.waitFor("the item menu") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.muteBtn)?.takeIf { it.text == main.getString(R.string.string_mute) } }.performClick()
        SignedIn.waitFor("Bob's chat muted") { row(main, "Bob")?.takeIf { it.findViewById<View>(R.id.conversationMuteImg).visibility == View.VISIBLE } }
        assertEquals(true, im.getConversation(bobChat).isSilent)
        // Muting leaves the chat unpinned.
        assertFalse(im.getConversation(bobChat).isTop)

        row(main, "Bob")!!.findViewById<View>(R.id.conversationItemMoreBtn).performClick()
        SignedIn.waitFor("the item menu") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.contactInfoBtn) }.performClick()
        // nextStartedActivity takes the recorded intent off the queue, so it is read once, right
        // after the tap.
        val info = app.nextStartedActivity
        assertEquals(ContactsInfoActivity::class.java.name, info.component!!.className)
        assertEquals(bob.id, info.getStringExtra("USER_ID"))

        row(main, "Carl")!!.findViewById<View>(R.id.conversationItemDeleteBtn).performClick()
        // Deleting goes through a popup window, not a dialog, and only its confirm button removes
        // the chat.
        SignedIn.waitFor("the delete prompt") { app.latestPopupWindow?.contentView?.findViewById<View>(R.id.confirmBtn) }.performClick()
        SignedIn.waitFor("Carl's chat gone") { (row(main, "Carl") == null).takeIf { it } }
        // The ChatManager list of single chats now holds only Bob's conversation.
        assertEquals(listOf(bob.id), im.getConversationList(listOf(bobChat.type), listOf(0)).map { it.conversation.target })
    }

    @Test
    fun deletingTheOnlyChatLeavesTheListEmpty() {
        val me = SignedIn.user("5558006", "Ann")
        val bob = SignedIn.user("5558007", "Bob", store = false)
        says(bob, me, "Hello Ann")
        val main = SignedIn.main()
        val im = ChatManager.Instance()
        SignedIn.waitFor("Bob's message") { im.getUnreadCount(StChatManager.singleConversation(bob.id!!)).unread.takeIf { it == 1 } }
        backToChats(main)
        SignedIn.waitFor("Bob's chat") { row(main, "Bob") }.findViewById<View>(R.id.conversationItemDeleteBtn).performClick()
        SignedIn.waitFor("the delete prompt") { app.latestPopupWindow?.contentView?.findViewById<View>(R.id.confirmBtn) }.performClick()
        // With the only chat removed, the list has no child views and ChatManager has no single
        // chat left.
        SignedIn.waitFor("an empty list") { main.findViewById<RecyclerView>(R.id.conversationListView).takeIf { it.childCount == 0 } }
        assertEquals(0, im.getConversationList(listOf(Conversation.ConversationType.Single), listOf(0)).size)
    }

    @Test
    fun thePlusPanelOpensNewChatAddContactReceiveMoneyOrCoinAndScan() {
        SignedIn.user("5558011", "Ann")
        val main = SignedIn.main()
        // Camera permission is granted up front, so the scan entry is tapped with the permission
        // already held.
        app.grantPermissions(Manifest.permission.CAMERA)
        // The plus action view is tapped again for each entry, so every choice starts from a
        // freshly opened panel; the entries are taken in this order so the started activities can
        // be compared with the list below.
        val opened = listOf(R.id.newChat, R.id.addContactsMenu, R.id.receiveMoneyMenu, R.id.receiveCoinMenu, R.id.scanQrCode).map { entry ->
            main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.add).actionView!!.performClick()
            SignedIn.waitFor("the panel") { app.latestPopupWindow?.contentView?.findViewById<View>(entry) }.performClick()
            SignedIn.waitFor("the screen it opens") { app.nextStartedActivity }
        }
        assertEquals(listOf(CreateNewGroupBySelectContactActivity::class.java, ContactsAddActivity::class.java, ReceiveMoneyActivity::class.java,
            ReceiveMoneyActivity::class.java, ScanQrCodeActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // Entries 2 and 3, receive money and receive coin, open the same screen and differ only by
        // RECEIVE_TYPE, 0 and 1; an intent without the extra would read as −1.
        assertEquals(listOf(0, 1), opened.subList(2, 4).map { it.getIntExtra("RECEIVE_TYPE", -1) })
    }
}
