/*
 * Checks the menu a moment row opens in the Moments feed, on a signed-in user's posts and another
 * user's posts, one of them flagged as an ad on the server. menu opens the dialog from a row's
 * button and waits until its views are laid out, and tap then clicks an entry in one of its two
 * lists. Each step checks either the intent the app starts or the server's store. The steps share
 * one feed list and run in order, so rows removed earlier are gone for later steps.
 */
package com.dorvolor.im.moments

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.moments.list.MomentAdOperateDialogFragment
import com.dorvolor.im.moments.list.MomentOperateDialogFragment
import com.dorvolor.server.ContactsEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J74: a moment's menu: share to a chat or out, report, block, delete; "not interested" on an ad. */
@RunWith(RobolectricTestRunner::class)
class MomentMenuTest {
    /**
     * Reads TestServer.server before each test, so the shared server all helpers below go through
     * is in place before users and moments are made.
     */
    @Before fun setUp() { TestServer.server }
    /**
     * Resets WorkManager after each test so queued work does not carry into the next test.
     */
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * True when any laid-out row's visible texts contain text. It only sees rows currently
     * attached as children, so callers lay the list out first.
     */
    private fun shown(list: RecyclerView, text: String) =
        (0 until list.childCount).any { Moments.texts(list.getChildAt(it)).any { t -> t.contains(text) } }

    /** Opens the menu of the row showing [text] (its more button, or [button]) and returns the menu's view. */
    private fun menu(main: MainActivity, list: RecyclerView, text: String, button: Int = R.id.moreButton, tag: String = MomentOperateDialogFragment::class.java.name): View {
        // Pauses before the click, as every opening step here does, so the click lands on a
        // settled screen.
        SignedIn.pause()
        Moments.row(list, text).findViewById<View>(button).performClick()
        // The dialog is found by its fragment tag, which defaults to the class name of the moment
        // menu; the ad menu passes its own class name.
        val dialog = SignedIn.waitFor("the menu") { main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }
        // Accepts the dialog's decor view once one of two layouts is ready: a view with
        // operateCancel (the ad menu) or both rvTopOperate and rvBottomOperate holding rows (the
        // moment menu). The view is laid out on every try so child counts reflect the adapters.
        return SignedIn.waitFor("its views") { dialog.dialog?.window?.decorView?.also { SignedIn.layout(it) }?.takeIf { it.findViewById<View>(R.id.operateCancel) != null || listOf(R.id.rvTopOperate, R.id.rvBottomOperate).all { id -> (it.findViewById<RecyclerView>(id)?.childCount ?: 0) > 0 } } }
    }

    /**
     * Clicks entry index of the menu list with the id list.
     */
    private fun tap(menu: View, list: Int, index: Int) {
        SignedIn.pause()
        val rv = menu.findViewById<RecyclerView>(list)
        // Scrolls and lays out first, because findViewHolderForAdapterPosition returns null for
        // positions with no laid-out holder, and the !! below would then fail.
        rv.scrollToPosition(index)
        SignedIn.layout(menu)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun theMenuSharesReportsBlocksDeletesAndDropsAnAd() {
        val me = SignedIn.user("13800000741", "Ann")
        // store = false leaves `bob` off the device's stored user, so the app stays signed in as
        // `me`.
        val bob = SignedIn.user("13800000742", "Bob", store = false)
        Moments.post(me, "My old post")
        val bobs = Moments.post(bob, "Bob shares a view")
        val ad = Moments.post(bob, "Buy new shoes")
        // Flags the third post as an ad on the server before the feed loads, so its row opens
        // MomentAdOperateDialogFragment from followButton.
        Moments.onServer { ad.isAd = 1 }
        val main = SignedIn.main()
        val page = Moments.page(Moments.tab(main), 0)
        val list = page.requireView().findViewById<RecyclerView>(R.id.momentRecyclerView)

        // Send to friends opens the forward screen; Other offers the moment to other apps.
        tap(menu(main, list, "Bob shares a view"), R.id.rvTopOperate, 0)
        // Top list entry 0 starts the forward screen; SignedIn.next returns the intent the app
        // started.
        assertEquals(ForwardMessageToSomeBodyActivity::class.java.name, SignedIn.next().component!!.className)
        tap(menu(main, list, "Bob shares a view"), R.id.rvTopOperate, 1)
        // Top list entry 1 starts an ACTION_CHOOSER intent.
        assertEquals(Intent.ACTION_CHOOSER, SignedIn.next().action)

        // Bottom entry 0 on another user's moment files a report. The server records it as a line
        // starting with the reporter id, then the moment id.
        tap(menu(main, list, "Bob shares a view"), R.id.rvBottomOperate, 0)
        SignedIn.waitFor("the report") { Moments.onServer { reports.firstOrNull { it.startsWith("${me.id} ${bobs.id}") } } }

        // "Not interested" drops the ad from my feed and from the server's answer.
        menu(main, list, "Buy new shoes", R.id.followButton, MomentAdOperateDialogFragment::class.java.name).findViewById<View>(R.id.operateOne).performClick()
        // The block yields null until the row is gone, so waitFor keeps laying the list out and
        // retrying.
        SignedIn.waitFor("the ad gone") { SignedIn.layout(list); (!shown(list, "Buy new shoes")).takeIf { it } }
        // notInterested maps a user id to the ad ids they dropped; the !! fails if `me` has no
        // entry at all.
        assertTrue(Moments.onServer { ad.id in notInterested[me.id]!! })

        // Deleting my own moment takes its row out of the feed.
        tap(menu(main, list, "My old post"), R.id.rvBottomOperate, 0)
        SignedIn.waitFor("my row gone") { SignedIn.layout(list); (!shown(list, "My old post")).takeIf { it } }
        // The deleted moment stays in the server's list with deletedAt set above zero rather than
        // being removed.
        assertTrue(Moments.onServer { moments.first { it.body == "My old post" }.deletedAt > 0 })

        // Hiding Bob's posts takes his row out too, and the server keeps his moments out of my feeds.
        tap(menu(main, list, "Bob shares a view"), R.id.rvBottomOperate, 1)
        SignedIn.waitFor("Bob's row gone") { SignedIn.layout(list); (!shown(list, "Bob shares a view")).takeIf { it } }
        // Takes the same lock on the server state that Moments.onServer uses, then reads the
        // contact note `me` keeps about `bob`; hideIt must be 1.
        assertEquals(1, synchronized(TestServer.server.state) { ContactsEndpoints.contacts(TestServer.server).noteOrNull(me.id!!, bob.id!!)?.hideIt })
    }
}
