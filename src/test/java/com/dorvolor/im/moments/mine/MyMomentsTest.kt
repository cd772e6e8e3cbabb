/*
 * Checks the timeline screen in two cases. In the first, the user reaches their own timeline from
 * the Moments tab, with its date headings, post button and notification row. In the second, a
 * friend's timeline is reached from their profile. Moments and notices are written straight into
 * the server store before the screens load. The texts helper flattens every visible row so the
 * order of headings and bodies can be compared by index. The server store is read again after each
 * action to confirm it took effect.
 */
package com.dorvolor.im.moments.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.moments.Moments
import com.dorvolor.im.moments.mine.moment.MyMomentsActivity
import com.dorvolor.im.moments.mine.notification.MomentsNotificationActivity
import com.dorvolor.im.moments.post.PostMomentsActivity
import com.dorvolor.server.Moment
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** J78 my timeline from the Moments tab, J79 its notifications (list, delete). */
@RunWith(RobolectricTestRunner::class)
class MyMomentsTest {
    /**
     * Reads the shared test server before each test.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * Lays the list out first so all loaded rows are children, then joins their visible texts in
     * row order.
     */
    private fun texts(list: RecyclerView): List<String> {
        SignedIn.layout(list)
        return (0 until list.childCount).flatMap { Moments.texts(list.getChildAt(it)) }
    }

    @Test
    fun myTimelineHasDateHeadingsAndItsNotificationsCanBeReadAndDeleted() {
        val me = SignedIn.user("13800000781", "Ann")
        val bob = SignedIn.user("13800000782", "Bob", store = false)
        // A date one year back, used to seed a moment whose heading shows the previous year.
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        Moments.onServer {
            // Added to the store directly so the moment carries last year's time. It uses a fixed
            // id "old1" and 0 as the third argument, as a text-only post does.
            moments.add(Moment("old1", me.id!!, 0, "Snow hike", lastYear.timeInMillis))
            val today = post(me.id!!, "Fresh bread")
            today.likes.add(bob.id!!)
            // A like from `bob` plus a notice to `me` give one unread notification on the
            // timeline.
            notify(me.id!!, bob.id!!, today.id, "")
        }

        val tab = Moments.tab(SignedIn.main())
        SignedIn.pause()
        tab.requireView().findViewById<View>(R.id.myMomentsContainer).performClick()
        val mine = SignedIn.opened(MyMomentsActivity::class.java)
        val list = mine.findViewById<RecyclerView>(R.id.momentsListView)
        // Waits for the oldest moment, so every row above it is loaded before the order is read.
        Moments.row(list, "Snow hike")
        val shown = texts(list)
        // the newest first: the post row of today, the notice, today's moment, then last year's under its year
        val today = mine.getString(R.string.DateUtils_today)
        // Headings come before the moments under them, and last year's group follows today's. With
        // "today" at index 0 and "Fresh bread" at 3, the first check holds.
        assertTrue(shown.toString(), shown.indexOf(today) < shown.indexOf("Fresh bread"))
        assertTrue(shown.toString(), shown.indexOf("Fresh bread") < shown.indexOf("${lastYear[Calendar.YEAR]}"))
        assertTrue(shown.toString(), shown.indexOf("${lastYear[Calendar.YEAR]}") < shown.indexOf("Snow hike"))
        // The notice row reads the unread count, a space, then the notifications label.
        assertTrue(shown.contains("1 " + mine.getString(R.string.name_notifications)))

        // a double tap on the post button opens one post screen
        SignedIn.pause()
        mine.findViewById<View>(R.id.titleMenu).performClick()
        mine.findViewById<View>(R.id.titleMenu).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Reads the application's queue of started activities: the first is the post screen and no
        // second one follows.
        assertEquals(PostMomentsActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertNull(app.nextStartedActivity)

        // the notice row (tapped twice) opens the notifications once and goes away
        SignedIn.pause()
        // The notice row is found by its text, then tapped twice.
        val notice = Moments.row(list, "1 " + mine.getString(R.string.name_notifications))
        notice.performClick()
        notice.performClick()
        val noticeScreen = SignedIn.opened(MomentsNotificationActivity::class.java)
        assertNull(app.nextStartedActivity)
        // Once opened, the notice row leaves the timeline, so no text starts with "1 ".
        assertTrue(texts(list).none { it.startsWith("1 ") })
        val noticeList = noticeScreen.findViewById<RecyclerView>(R.id.notifyListView)
        Moments.row(noticeList, "Bob")
        // Opening the notifications clears the unread count on the server; a missing entry also
        // counts as 0.
        assertEquals(0, Moments.onServer { unread[me.id!!] ?: 0 })

        noticeScreen.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.clear, 0)
        // The clear item deletes every notice owned by `me` on the server, then the list empties.
        SignedIn.waitFor("the notices gone on the server") { Moments.onServer { notices.none { it.owner == me.id } }.takeIf { it } }
        SignedIn.waitFor("an empty list") { noticeList.adapter!!.itemCount.takeIf { it == 0 } }
    }

    @Test
    fun aFriendsTimelineFromTheirProfileOffersNoPostButton() {
        val me = SignedIn.user("13800000783", "Ann")
        val bob = SignedIn.user("13800000784", "Bob", store = false)
        Contacts.befriend(me, bob)
        Moments.post(bob, "Harbour walk")
        val tab = Contacts.tab(SignedIn.main())
        // SignedIn.row finds the friend's row on the Contacts tab; tapping it opens his profile.
        SignedIn.row(tab.requireView().findViewById(R.id.contactsListView), "Bob").performClick()
        val profile = SignedIn.opened(ContactsInfoActivity::class.java)
        val entry = SignedIn.waitFor("the profile") { profile.findViewById<View>(R.id.infoMomentsTitle) }
        entry.performClick()
        val his = SignedIn.opened(MyMomentsActivity::class.java)
        Moments.row(his.findViewById(R.id.momentsListView), "Harbour walk")
        assertEquals("Bob", his.findViewById<TextView>(R.id.momentUserName).text.toString())
        assertEquals(View.GONE, his.findViewById<View>(R.id.titleMenu).visibility)

        // once Bob hides his moments from me, his timeline shows none
        Contacts.onServer { note(bob.id!!, me.id!!).hideMe = 1 }
        SignedIn.pause()
        entry.performClick()
        val hidden = SignedIn.opened(MyMomentsActivity::class.java)
        // Waits for the name first, so the screen has loaded his data before the list is read.
        SignedIn.waitFor("his name") { hidden.findViewById<TextView>(R.id.momentUserName).text.takeIf { it == "Bob" } }
        val list = hidden.findViewById<RecyclerView>(R.id.momentsListView)
        // At least one row is shown, but none holds the hidden moment's text.
        SignedIn.waitFor("the empty row") { SignedIn.layout(list); list.childCount.takeIf { it > 0 } }
        assertTrue(texts(list).none { it == "Harbour walk" })
    }
}
