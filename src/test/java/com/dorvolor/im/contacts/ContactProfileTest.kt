/*
 * Tests the profile screen opened from the Contacts tab. The server first makes Ann and Bob
 * friends, gives Bob the alias Bobby in Ann's notes and posts one moment for Bob, and the profile
 * must show all of these. Then "message" opens the chat with Bob and closes the profile. A profile
 * opened for a non-friend from a phone contact offers the add button instead.
 */
package com.dorvolor.im.contacts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.repository.RelationshipRepository.SourceType
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.server.Media
import com.dorvolor.server.MomentsEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J64: a friend's profile from the Contacts tab shows what the server holds, and "message" opens the chat. */
@RunWith(RobolectricTestRunner::class)
class ContactProfileTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theProfileShowsTheFriendAndMessageOpensTheChat() {
        val bob = SignedIn.user("5556401", "Bob", store = false)
        val ann = SignedIn.user("5556400", "Ann")
        Contacts.befriend(ann, bob)
        // The alias set on the server is what both the contacts list row and the profile title
        // show.
        Contacts.onServer { note(ann.id!!, bob.id!!).alias = "Bobby" }
        // The moment is posted under the server lock, so the profile's moments strip has one item
        // to show.
        synchronized(Contacts.server.state) { MomentsEndpoints.moments(Contacts.server).post(bob.id!!, "sea", 1, listOf(Media("http://127.0.0.1/sea.jpg"))) }
        val tab = Contacts.tab(SignedIn.main())
        SignedIn.row(tab.requireView().findViewById(R.id.contactsListView), "Bobby").performClick()
        val profile = SignedIn.opened(ContactsInfoActivity::class.java)

        SignedIn.waitFor("the profile") { profile.findViewById<TextView>(R.id.infoName).text.toString().takeIf { it == "Bobby" } }
        // Bob's own name appears after a label, and the id line contains Bob's tmmId.
        assertTrue(profile.findViewById<TextView>(R.id.infoNickName).text.endsWith(": Bob"))
        assertTrue(profile.findViewById<TextView>(R.id.infoId).text.contains(bob.tmmId!!))
        SignedIn.waitFor("the moments strip") { profile.findViewById<RecyclerView>(R.id.infoMoments).adapter?.itemCount?.takeIf { it == 1 } }

        SignedIn.pause()
        profile.findViewById<TextView>(R.id.infoContactMessage).performClick()
        val chat = SignedIn.next()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat is opened for Bob's id, and the profile closes itself.
        assertEquals(bob.id, chat.getStringExtra("userId"))
        assertTrue(profile.isFinishing)

        // a phone contact who is no friend: the page offers Add friend, not Send message
        val carl = SignedIn.user("5556402", "Carl", store = false)
        // Carl is never befriended, and SourceType.CONTACT opens his page as a phone contact.
        ContactsInfoActivity.launch(profile, carl.id!!, SourceType.CONTACT)
        val stranger = SignedIn.opened(ContactsInfoActivity::class.java)
        val add = SignedIn.waitFor("the stranger's page") { stranger.findViewById<View>(R.id.infoSendGreeting) }
        assertEquals(View.VISIBLE to View.GONE, add.visibility to stranger.findViewById<View>(R.id.infoContactMessage).visibility)
    }
}
