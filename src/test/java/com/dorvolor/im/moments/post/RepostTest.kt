/*
 * Drives a repost end to end under Robolectric. A signed-in user befriends a poster, finds the
 * poster's moment on the first feed page, and the private repost helper taps its repost button,
 * fills the forward screen and sends. After each send the test reads the test server's moments
 * store to check the new moment's type, parent and body, and the notice given to the original
 * poster. The second repost, with empty words, must run after the first, because it picks the
 * newest of the user's moments by time.
 */
package com.dorvolor.im.moments.post

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.moments.Moments
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J77: a friend's moment reposted from its row in the feed, with a word of one's own or, left empty, the re-post label. */
@RunWith(RobolectricTestRunner::class)
class RepostTest {
    /**
     * Reading the server property is done only for its side effect, so the server exists before
     * any user is created.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /** Taps the repost button of the row showing [text], writes [words] and sends; the screen closes. */
    private fun repost(list: RecyclerView, text: String, words: String) {
        SignedIn.pause()
        Moments.row(list, text).findViewById<View>(R.id.repostNum).performClick()
        val forward = SignedIn.opened(PostForwardActivity::class.java)
        // The forward screen titles the moment with its poster's name, so the friend made in the
        // test must carry that name.
        assertEquals("@Bob", forward.findViewById<android.widget.TextView>(R.id.forwardMomentTitle).text.toString())
        forward.findViewById<EditText>(R.id.forwardEdit).setText(words)
        forward.findViewById<View>(R.id.forwardSend).performClick()
        // The helper returns only once the forward screen is finishing, so the server query that
        // follows sees the repost.
        SignedIn.waitFor("the repost sent") { forward.takeIf { it.isFinishing } }
    }

    @Test
    fun aRepostCarriesTheOriginalAndEmptyWordsBecomeTheLabel() {
        val me = SignedIn.user("13800000771", "Ann")
        val bob = SignedIn.user("13800000772", "Bob", store = false)
        Contacts.befriend(me, bob)
        val lake = Moments.post(bob, "Lake trip", "http://127.0.0.1/lake.jpg")
        val main = SignedIn.main()
        val tab = Moments.tab(main)
        val trending = Moments.page(tab, 0).requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)

        repost(trending, "Lake trip", "Worth a visit")
        // single() fails unless the signed-in user has exactly one moment, so this check holds
        // only before the second repost.
        val mine = Moments.onServer { moments.single { it.userId == me.id } }
        assertEquals(3, mine.type)
        assertEquals(lake.id, mine.parentId)
        assertEquals("Worth a visit", mine.body)
        assertEquals(1, Moments.onServer { notices.count { it.owner == bob.id && it.momentId == lake.id } })

        // The Friends page shows the repost with the moment it carries.
        val friends = Moments.page(tab, 1).requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)
        val row = Moments.row(friends, "Worth a visit")
        assertTrue(Moments.texts(row).any { it.contains("Lake trip") })

        // Sent with the words erased: the app puts its re-post label in their place.
        repost(trending, "Lake trip", "")
        // With two reposts stored, the newest by time is the empty-words one; the !! fails the
        // test if none is found.
        val second = Moments.onServer { moments.filter { it.userId == me.id }.maxByOrNull { it.time }!! }
        assertEquals(main.getString(R.string.name_re_post), second.body)
        assertEquals(lake.id, second.parentId)
    }
}
