/*
 * Tests the add-contact screens opened from the Contacts tab's toolbar. An app id typed into the
 * search view either opens the profile or only shows a not-found toast. The phone search takes a
 * country code picked on CountryCodeActivity plus a number. Started activities are read from
 * Robolectric's records, and the country code result is handed back to the find screen by hand.
 */
package com.dorvolor.im.contacts

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.contacts.add.ContactsFindActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.login.CountryCodeActivity
import com.dorvolor.im.view.CommonSearchView
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J62: the Contacts tab's add screen finds a person by app id, and its phone screen by country code and number. */
@RunWith(RobolectricTestRunner::class)
class ContactsAddTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    private fun addScreen(): ContactsAddActivity {
        val tab = Contacts.tab(SignedIn.main())
        // The add action is triggered through the toolbar menu by its item id, as a tap on it
        // would be.
        tab.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.contacts_add, 0)
        return SignedIn.opened(ContactsAddActivity::class.java)
    }

    @Test
    fun anIdOpensThePersonsProfileAndAnUnknownOneOnlySaysSo() {
        val bob = SignedIn.user("5556201", "Bob", store = false)
        SignedIn.user("5556200", "Ann")
        val add = addScreen()
        val search = add.findViewById<CommonSearchView>(R.id.search).findViewById<SearchView>(R.id.search_view)

        // Passing true submits the query; no user has this id, so a toast follows and, as the null
        // check shows, no activity starts.
        search.setQuery("d000000000", true)
        SignedIn.settle()
        assertEquals(add.getString(R.string.string_search_user_not_found), Contacts.toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        search.setQuery(bob.tmmId, true)
        val profile = SignedIn.next()
        assertEquals(ContactsInfoActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.id, profile.getStringExtra("USER_ID"))
    }

    @Test
    fun aPhoneNumberUnderTheChosenCountryCodeOpensTheProfile() {
        val bob = SignedIn.user("5556211", "Bob", store = false)
        SignedIn.user("5556210", "Ann")
        val add = addScreen()
        add.findViewById<android.view.View>(R.id.addFind).performClick()
        val find = SignedIn.opened(ContactsFindActivity::class.java)
        find.findViewById<android.view.View>(R.id.tvCountryCodeTitle).performClick()
        val codes = SignedIn.opened(CountryCodeActivity::class.java)
        SignedIn.row(codes.findViewById(R.id.recyclerView) as RecyclerView, "+1").performClick()
        // Robolectric does not pass results between activities, so the request the find screen
        // started is answered here with RESULT_OK and the intent the code list set.
        shadowOf(find).receiveResult(shadowOf(find).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(codes).resultIntent)

        // The number is the one Bob was created with, searched under the +1 code just chosen.
        find.findViewById<EditText>(R.id.etPhone).setText("5556211")
        find.findViewById<android.view.View>(R.id.btSearch).performClick()
        val profile = SignedIn.next()
        assertEquals(bob.id, profile.getStringExtra("USER_ID"))
    }
}
