/*
 * Robolectric tests of the Contacts tab against the shared test server. Friendships are set up on
 * the server with Contacts.befriend before the tab is opened. Rows are found by their visible text
 * through SignedIn.row. A tap is judged by the next activity intent the app starts.
 */
package com.dorvolor.im.contacts

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.contacts.newly.RequestFriendListActivity
import com.dorvolor.im.view.CommonSearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J61: the Contacts tab lists the friends the server holds; a friend opens the profile, "new friends" the requests. */
@RunWith(RobolectricTestRunner::class)
class ContactsTabTest {

    @Before
    fun setUp() {
        // Read only for its side effect, so the server exists before any user is made.
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theTabListsTheFriendsAndOpensTheirProfile() {
        // Ann is made last and without store = false, and it is her tab that is shown; Bob exists
        // here only as her friend.
        val bob = SignedIn.user("5556101", "Bob", store = false)
        val ann = SignedIn.user("5556100", "Ann")
        Contacts.befriend(ann, bob)
        val tab = Contacts.tab(SignedIn.main())
        val list = tab.requireView().findViewById<RecyclerView>(R.id.contactsListView)

        SignedIn.row(list, "Bob").performClick()
        val profile = SignedIn.next()
        assertEquals(ContactsInfoActivity::class.java.name, profile.component!!.className)
        // The profile is told whom to show only through the "USER_ID" string extra.
        assertEquals(bob.id, profile.getStringExtra("USER_ID"))

        // The "new friends" entry is a row in the same list as the friends, so it is found by its
        // string resource rather than a name.
        SignedIn.row(list, tab.getString(R.string.name_contact_new)).performClick()
        assertEquals(RequestFriendListActivity::class.java.name, SignedIn.next().component!!.className)
    }

    @Test
    fun aSearchThatFindsNobodyLeavesTheListAndAnEmptyOneShowsAll() {
        val bob = SignedIn.user("5556111", "Bob", store = false)
        val cid = SignedIn.user("5556112", "Cid", store = false)
        val ann = SignedIn.user("5556110", "Ann")
        Contacts.befriend(ann, bob)
        Contacts.befriend(ann, cid)
        val tab = Contacts.tab(SignedIn.main())
        val list = tab.requireView().findViewById<RecyclerView>(R.id.contactsListView)
        // The row is looked up only so that both friends are in the list before any query is
        // typed.
        SignedIn.row(list, "Cid")
        // The app's CommonSearchView wraps an appcompat SearchView, which is found by its own
        // search_view id.
        val search = tab.requireView().findViewById<CommonSearchView>(R.id.searchView).findViewById<SearchView>(R.id.search_view)

        // A query that matches no one must leave the full list in place, not empty it, so both
        // names are still expected after settling.
        search.setQuery("Zed", false)
        SignedIn.settle()
        assertTrue(SignedIn.texts(list).containsAll(listOf("Bob", "Cid")))
        search.setQuery("Bo", false)
        // takeIf yields null until the list holds Bob and not Cid; waitFor keeps polling until it
        // gets a value.
        SignedIn.waitFor("only Bob") { SignedIn.texts(list).takeIf { "Bob" in it && "Cid" !in it } }
        // Clearing the query must bring every friend back, so Cid's row is expected again.
        search.setQuery("", false)
        SignedIn.row(list, "Cid")
    }
}
