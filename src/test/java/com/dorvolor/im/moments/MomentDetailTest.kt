/*
 * Tests a moment's like and favourite, and its detail screen, against the test server. trending
 * gives the first page of the moments tab, and openDetail taps a row there and takes the started
 * MomentsDetailActivity. Each test puts likes, comments or reposts on the server before the screen
 * loads them. The detail pager's pages are fragments tagged f0 to f2, read while the window is
 * laid out. The last test checks that the comments page and the tab bar fit on a 360x640dp screen.
 */
package com.dorvolor.im.moments

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J71 like and favourite, J72 a moment's detail (and J73's check that an empty comment is not sent). */
@RunWith(RobolectricTestRunner::class)
class MomentDetailTest {
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * Returns the list of moments on page 0 of the moments tab in the main activity.
     */
    private fun trending(): RecyclerView = Moments.page(Moments.tab(SignedIn.main()), 0).requireView().findViewById(R.id.momentRecyclerView)

    private fun openDetail(list: RecyclerView, text: String): MomentsDetailActivity {
        SignedIn.pause()
        Moments.row(list, text).performClick()
        return SignedIn.opened(MomentsDetailActivity::class.java)
    }

    @Test
    fun aLikeCountsOnceAndAFavouriteIsKept() {
        val me = SignedIn.user("13800000711", "Ann")
        val bob = SignedIn.user("13800000712", "Bob", store = false)
        val moment = Moments.post(bob, "Morning run")
        val list = trending()
        val row = Moments.row(list, "Morning run")

        val like = row.findViewById<TextView>(R.id.likeNum)
        like.performClick()
        // takeIf { it } turns false into null, so waitFor keeps waiting until the server has the
        // like.
        SignedIn.waitFor("the like on the server") { Moments.onServer { me.id in moment.likes }.takeIf { it } }
        SignedIn.pause()
        like.performClick() // a second tap does not like it twice
        SignedIn.settle()
        // The count stays 1 on screen and on the server: the second tap did not add a second like.
        assertEquals("1", like.text.toString())
        assertEquals(1, Moments.onServer { moment.likes.size })

        val detail = openDetail(list, "Morning run")
        // The favourite is the collection item of the toolbar menu.
        detail.findViewById<MaterialToolbar>(R.id.momentDetailToolbar).menu.performIdentifierAction(R.id.collection, 0)
        SignedIn.waitFor("the favourite on the server") { Moments.onServer { me.id in moment.collectors }.takeIf { it } }
    }

    @Test
    fun theDetailListsLikesCommentsAndRepostsAndSendsNoEmptyComment() {
        val me = SignedIn.user("13800000721", "Ann")
        val bob = SignedIn.user("13800000722", "Bob", store = false)
        val cid = SignedIn.user("13800000723", "Cid", store = false)
        val moment = Moments.post(bob, "Lake trip")
        // One like, one comment and one repost, so each of the three tabs should end in 1.
        Moments.onServer {
            moment.likes.add(cid.id!!)
            comments.add(com.dorvolor.server.MomentComment("c1", moment.id, cid.id!!, "Lovely water", System.currentTimeMillis()))
            post(cid.id!!, "Look at this", 3, parentId = moment.id)
        }
        val detail = openDetail(trending(), "Lake trip")
        SignedIn.layout(detail.window.decorView)
        assertTrue(Moments.texts(SignedIn.waitFor("the moment") { detail.findViewById<android.view.View>(R.id.momentDetailView) }).any { it.contains("Lake trip") })
        val tabs = detail.findViewById<TabLayout>(R.id.momentTabLayout)
        // Tab 0 is likes, 1 is comments and 2 is reposts, matching the pages read below.
        SignedIn.waitFor("the counts in the tabs") { (0..2).map { tabs.getTabAt(it)!!.text.toString() }.takeIf { t -> t.all { it.endsWith(" 1") } } }

        // Moves the pager to page, then waits for that page's fragment, tagged f plus the position
        // by ViewPager2. The window is laid out on each try so the fragment gets created.
        fun list(page: Int): RecyclerView {
            detail.findViewById<ViewPager2>(R.id.momentViewPager).currentItem = page
            return SignedIn.waitFor("page $page") { SignedIn.layout(detail.window.decorView); detail.supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        }
        // The likes page lists the liker by name.
        Moments.row(list(0), "Cid")
        Moments.row(list(2), "Look at this")
        val commentList = list(1)
        Moments.row(commentList, "Lovely water")

        // An empty comment is not sent: the dialog asks for text.
        detail.findViewById<View>(R.id.commentContainer).performClick()
        val dialog = SignedIn.waitFor("the comment dialog") { detail.supportFragmentManager.findFragmentByTag("CommentDialogFragment") as DialogFragment? }
        val send = SignedIn.waitFor("its send button") { dialog.dialog?.findViewById<View>(R.id.commentSend) }
        send.performClick()
        SignedIn.settle()
        // Still just the one comment put on the server, so the empty comment was not sent.
        assertEquals(1, Moments.onServer { comments.count { it.momentId == moment.id } })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun onAPhoneScreenTheCommentsTabShowsItsComments() {
        SignedIn.user("13800000731", "Ann")
        val bob = SignedIn.user("13800000732", "Bob", store = false)
        val moment = Moments.post(bob, "Hill walk")
        Moments.onServer { comments.add(com.dorvolor.server.MomentComment("c2", moment.id, bob.id!!, "Windy top", System.currentTimeMillis())) }
        val detail = openDetail(trending(), "Hill walk")
        // On the small screen the comment must be in a laid-out child of the list, not just in the
        // adapter.
        SignedIn.waitFor("the comment on screen") {
            detail.supportFragmentManager.findFragmentByTag("f1")?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { list -> (0 until list.childCount).any { Moments.texts(list.getChildAt(it)).any { t -> t.contains("Windy top") } } }
        }
        val tabs = detail.findViewById<TabLayout>(R.id.momentTabLayout)
        // The tab bar must have height, and its bottom on screen must lie within the window's
        // height, so it is not pushed off the screen.
        assertTrue(tabs.height > 0 && IntArray(2).also { tabs.getLocationOnScreen(it) }[1] + tabs.height <= detail.window.decorView.height)
    }
}
