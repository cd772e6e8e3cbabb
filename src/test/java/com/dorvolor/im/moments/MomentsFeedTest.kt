/*
 * Checks the four pages of the Moments tab against moments seeded on the server. Three users are
 * made, only `bob` is befriended, and both `bob` and `cid` post with the same tag. Trending must
 * show both posts, Friends only the friend's, Topics the tag, and Favorites an empty page. Each
 * page is opened through Moments.page before its list is read.
 */
package com.dorvolor.im.moments

import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.widget.MultiStatusLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J70: the Moments tab's feeds, loaded from the server. */
@RunWith(RobolectricTestRunner::class)
class MomentsFeedTest {
    /**
     * Reads the shared test server before each test.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theTabShowsTrendingFriendsTopicsAndAnEmptyFavorites() {
        val me = SignedIn.user("13800000701", "Ann")
        val bob = SignedIn.user("13800000702", "Bob", store = false)
        // `cid` is not befriended, so his post is the one the Friends page must leave out.
        val cid = SignedIn.user("13800000703", "Cid", store = false)
        Contacts.befriend(me, bob)
        Moments.post(bob, "Sunset at the pier #sunset", "http://127.0.0.1/pier.jpg")
        Moments.post(cid, "Rain again #sunset")

        val tab = Moments.tab(SignedIn.main())
        val trending = Moments.page(tab, 0).requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)
        val bobsRow = Moments.row(trending, "Sunset at the pier")
        // The row holding the post's text also shows the author's name.
        assertTrue(Moments.texts(bobsRow).contains("Bob"))
        Moments.row(trending, "Rain again")

        val friends = Moments.page(tab, 1).requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)
        Moments.row(friends, "Sunset at the pier")
        // Runs only after the friend's row has appeared, so the list has loaded before the other
        // post's absence is checked.
        assertTrue((0 until friends.childCount).none { Moments.texts(friends.getChildAt(it)).any { t -> t.contains("Rain again") } })

        val topics = Moments.page(tab, 2).requireView().findViewById<RecyclerView>(R.id.topicListView)
        // The topic row shows the tag as "# sunset #".
        Moments.row(topics, "# sunset #")

        // Nothing kept among the favourites yet: the page says so instead of showing a blank list.
        val favorites = Moments.page(tab, 3).requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout)
        // The empty view counts as shown once the status layout holds more than one child; its
        // last child is then returned.
        SignedIn.waitFor("the empty favourites") { favorites.getChildAt(favorites.childCount - 1).takeIf { favorites.childCount > 1 } }
        // The favourites list behind the empty view has no items at all.
        assertEquals(0, favorites.findViewById<RecyclerView>(R.id.momentRecyclerView).adapter!!.itemCount)
    }
}
