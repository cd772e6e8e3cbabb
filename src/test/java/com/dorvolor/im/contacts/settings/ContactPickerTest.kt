/*
 * Tests of the contact picker behind a new moment's mention button. The picker is reached from the
 * Moments tab's camera menu item and then the post screen's postAtTitle. toolbarRightBtn is its OK
 * button. Robolectric does not pass a result from one activity to another by itself, so the
 * picker's result intent is handed to the post screen with receiveResult. Opening the picker a
 * second time shows whether the earlier choice was carried over.
 */
package com.dorvolor.im.contacts.settings

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.moments.Moments
import com.dorvolor.im.moments.post.PostMomentsActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J67: the contact picker of a new moment's "mention": OK with no one chosen does nothing; a friend found by search is mentioned and shows checked next time. */
@RunWith(RobolectricTestRunner::class)
class ContactPickerTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aFriendFoundBySearchIsMentionedAndStaysChosen() {
        val bob = SignedIn.user("5556701", "Bob", store = false)
        val cid = SignedIn.user("5556702", "Cid", store = false)
        val ann = SignedIn.user("5556700", "Ann")
        Contacts.befriend(ann, bob)
        Contacts.befriend(ann, cid)
        // The camera item of the Moments toolbar is what opens PostMomentsActivity.
        Moments.tab(SignedIn.main()).requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.camera, 0)
        val post = SignedIn.opened(PostMomentsActivity::class.java)
        post.findViewById<android.view.View>(R.id.postAtTitle).performClick()
        var choose = SignedIn.opened(ContactsChooseActivity::class.java)
        var list = choose.findViewById<RecyclerView>(R.id.contactsListView)
        // Bob's row is looked up so the list is loaded before OK is tried.
        SignedIn.row(list, "Bob")

        choose.findViewById<android.view.View>(R.id.toolbarRightBtn).performClick()
        // OK with nothing checked must leave the picker open.
        assertFalse("no one chosen: nothing to hand back", choose.isFinishing)

        // The second argument, true, submits the query rather than only typing it.
        choose.findViewById<SearchView>(R.id.search_view).setQuery("Ci", true)
        // Settling inside each poll lets queued work run between checks of the filtered list.
        SignedIn.waitFor("only Cid") { SignedIn.settle(); list.takeIf { l -> SignedIn.texts(l).let { "Cid" in it && "Bob" !in it } } }
        SignedIn.row(list, "Cid").performClick()
        choose.findViewById<android.view.View>(R.id.toolbarRightBtn).performClick()
        assertTrue(choose.isFinishing)
        // This delivers the picker's result intent to the post screen as if the picker had
        // returned.
        shadowOf(post).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        // A mention is written as "@", the friend's tmmId and a trailing space.
        assertEquals("@${cid.tmmId} ", post.findViewById<EditText>(R.id.postEdit).text.toString())

        SignedIn.pause()
        post.findViewById<android.view.View>(R.id.postAtTitle).performClick()
        choose = SignedIn.opened(ContactsChooseActivity::class.java)
        list = choose.findViewById(R.id.contactsListView)
        // The second picker must show Cid checked and Bob not.
        assertTrue(SignedIn.row(list, "Cid").findViewById<CheckBox>(R.id.check).isChecked)
        assertFalse(SignedIn.row(list, "Bob").findViewById<CheckBox>(R.id.check).isChecked)
        // The OK label carries the count of checked friends, here 1, through string_ok_number.
        assertEquals(choose.getString(R.string.string_ok_number, 1), choose.findViewById<com.google.android.material.button.MaterialButton>(R.id.toolbarRightBtn).text.toString())
    }
}
