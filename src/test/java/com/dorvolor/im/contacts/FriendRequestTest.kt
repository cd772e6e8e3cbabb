/*
 * Tests of answering a friend request on the new-friends screen. Bob's request to Ann is written
 * straight onto the server with apply, and newFriends opens the screen the way a user would.
 * Accepting is checked in three places: the row's add and added views, the friendship on the
 * server both ways, and the result code the screen sets. A request removed from the server after
 * the list loaded must change none of these.
 */
package com.dorvolor.im.contacts

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.newly.RequestFriendListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J63: another person's friend request shows on the new-friends screen; accepting it makes both friends. */
@RunWith(RobolectricTestRunner::class)
class FriendRequestTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The new-friends screen, opened from the Contacts tab's row, with Bob's request in it. */
    private fun newFriends(): Pair<RequestFriendListActivity, RecyclerView> {
        val tab = Contacts.tab(SignedIn.main())
        SignedIn.row(tab.requireView().findViewById(R.id.contactsListView), tab.getString(R.string.name_contact_new)).performClick()
        // SignedIn.opened takes the activity that the click on the "new friends" row started.
        val screen = SignedIn.opened(RequestFriendListActivity::class.java)
        return screen to screen.findViewById(R.id.newListView)
    }

    @Test
    fun acceptingTheOtherPersonsRequestMakesBothFriends() {
        val bob = SignedIn.user("5556301", "Bob", store = false)
        val ann = SignedIn.user("5556300", "Ann")
        // The request goes from Bob to Ann, so it shows on Ann's screen without Bob ever signing
        // in.
        Contacts.onServer { apply(bob.id!!, ann.id!!, "1") }
        val (screen, list) = newFriends()

        SignedIn.row(list, "Bob").findViewById<View>(R.id.add).performClick()
        // The row counts as accepted only once its added view is visible; takeIf keeps waitFor
        // polling until then.
        val row = SignedIn.waitFor("the row to show accepted") { SignedIn.row(list, "Bob").takeIf { it.findViewById<View>(R.id.added).visibility == View.VISIBLE } }
        assertEquals(View.GONE, row.findViewById<View>(R.id.add).visibility)
        // areFriends takes an ordered pair, so both directions are asserted.
        assertTrue(Contacts.onServer { areFriends(ann.id!!, bob.id!!) && areFriends(bob.id!!, ann.id!!) })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aRequestTheServerNoLongerHoldsOnlySaysSo() {
        val bob = SignedIn.user("5556311", "Bob", store = false)
        val ann = SignedIn.user("5556310", "Ann")
        Contacts.onServer { apply(bob.id!!, ann.id!!, "1") }
        val (screen, list) = newFriends()
        // The row is taken while the server still holds the request, so it is what the screen
        // showed before the request vanished.
        val row = SignedIn.row(list, "Bob")
        // Clearing applies after the list loaded leaves the screen offering a request the server
        // no longer has.
        Contacts.onServer { applies.clear() }

        row.findViewById<View>(R.id.add).performClick()
        // The only feedback awaited is this exact toast text.
        SignedIn.waitFor("the refusal") { Contacts.toast()?.takeIf { it == "Request not found" } }
        // After the refusal the add button is still visible, no friendship exists, and the result
        // stays RESULT_CANCELED, which is an activity's default result.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.add).visibility)
        assertFalse(Contacts.onServer { areFriends(ann.id!!, bob.id!!) })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
