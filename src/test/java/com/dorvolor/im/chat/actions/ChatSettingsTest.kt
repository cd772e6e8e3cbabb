/*
 * Walks a 1:1 chat's settings screen from a chat opened on the main screen. The screen is reached
 * through the toolbar's more item and built from the captured Intent. Mute and pin are checked in
 * the IM client's conversation record, and each navigation entry by the class of the activity it
 * starts. Clearing the history finishes the screen with a result that the test hands back to the
 * chat by hand, as Robolectric does not deliver it.
 */
package com.dorvolor.im.chat.actions

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.chat.actions.ChatScreen.app
import com.dorvolor.im.chat.actions.ChatScreen.shown
import com.dorvolor.im.chat.chat.ChatRecipientPreferenceActivity
import com.dorvolor.im.chat.group.CreateNewGroupBySelectContactActivity
import com.dorvolor.im.chat.ui.SearchHistoryMessageActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J28: the 1:1 chat's settings screen, opened from the chat's toolbar. */
@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Clicks, waits for the next started activity and returns its component class name; each call
     * takes one Intent off the shadow's queue.
     */
    private fun opens(click: View): String = click.performClick().let { SignedIn.waitFor("a screen") { app.nextStartedActivity }.component!!.className }

    @Test
    fun mutePinSearchGroupProfileAndClear() {
        val me = SignedIn.user("5557121", "Ann")
        val bob = SignedIn.user("5557122", "Bob", store = false)
        // Bob's message gives the chat a conversation row named Bob in the Chats tab.
        says(bob, me, "Hi Ann")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        SignedIn.waitFor("the history") { shown(chat).takeIf { it == listOf("Hi Ann") } }
        // Fires the toolbar's more menu item directly through the menu, not through a view.
        chat.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        val request = SignedIn.waitFor("the chat settings") { app.nextStartedActivity }
        // The captured Intent builds the settings screen and is kept as the request for
        // receiveResult below.
        val settings = Robolectric.buildActivity(ChatRecipientPreferenceActivity::class.java, request).setup().get()
        val conversation = StChatManager.singleConversation(bob.id!!)

        settings.findViewById<View>(R.id.chatRecipientMuteSwitchButton).performClick()
        settings.findViewById<View>(R.id.chatRecipientStickySwitchButton).performClick()
        // Both switches are verified in the IM client's own conversation record, polled until
        // isSilent and isTop are both set.
        SignedIn.waitFor("muted and pinned") { ChatManager.Instance().getConversation(conversation).takeIf { it.isSilent && it.isTop } }

        // a double tap opens the search once
        val search = settings.findViewById<View>(R.id.chatRecipientSearchHistory)
        assertEquals(SearchHistoryMessageActivity::class.java.name, opens(search))
        search.performClick()
        // The second click left no new Intent in the queue.
        assertNull(app.nextStartedActivity)
        assertEquals(CreateNewGroupBySelectContactActivity::class.java.name, opens(settings.findViewById(R.id.groupChatActionBtn)))
        assertEquals(ContactsInfoActivity::class.java.name, opens(settings.findViewById(R.id.chatRecipientUserAvatarView)))

        settings.findViewById<View>(R.id.chatClearMessage).performClick()
        // Clearing finishes the settings screen; the wait lasts until isFinishing turns true.
        SignedIn.waitFor("the settings closed") { settings.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The result is delivered to the chat by hand, with the same request Intent and the
        // settings screen's result Intent.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).resultIntent)
        SignedIn.waitFor("the emptied chat") { shown(chat).takeIf { it.isEmpty() } }
        // searchMessage finding nothing shows the messages left the IM store, not just the list.
        assertEquals(0, ChatManager.Instance().searchMessage(conversation, "Hi").size)
    }
}
