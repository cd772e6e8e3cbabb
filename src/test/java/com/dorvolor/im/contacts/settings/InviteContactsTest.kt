/*
 * Tests of the invite screen that lists the device's phone book. A local ContentProvider,
 * PhoneBook, is registered under the contacts provider's authority and READ_CONTACTS is granted,
 * so the app's phone queries get two fixed rows. Carol also has an account, so her row must not be
 * pickable. Dave has none, and choosing him turns the invite button into an SMS intent addressed
 * to his number.
 */
package com.dorvolor.im.contacts.settings

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.contacts.invite.ContactsInviteActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J66: the phone book on the invite screen; someone already on the app can't be picked, someone else gets an SMS invitation. */
@RunWith(RobolectricTestRunner::class)
class InviteContactsTest {

    /** The device's phone book, as the contacts provider answers a query for phone rows. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same two rows, whatever the uri, selection, arguments or sort. Each
         * row follows the column order that was asked for, with null for any column other than
         * display name and number. For example, a projection of NUMBER then DISPLAY_NAME yields
         * the row "555-6611", "Carol".
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // Carol's number differs from her account's 5556611 only by the dash, and the test
                // expects her to count as on the app. Dave's "555 0199" matches no user.
                listOf("Carol" to "555-6611", "Dave" to "555 0199").forEach { (name, number) ->
                    addRow(projection!!.map { when (it) { Phone.DISPLAY_NAME -> name; Phone.NUMBER -> number; else -> null } })
                }
            }
        /**
         * The app only reads phone rows, so the remaining operations return no type and write
         * nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        Contacts.server
        // Registering under "com.android.contacts" makes the app's ContactsContract queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook::class.java, "com.android.contacts")
        // With the permission granted up front, the screen reads the phone book without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun onlyContactsNotOnTheAppCanBeInvitedBySms() {
        SignedIn.user("5556611", "Carol", store = false)
        SignedIn.user("5556600", "Ann")
        val tab = Contacts.tab(SignedIn.main())
        // The path to the invite screen is the Contacts toolbar's contacts_add item, then the add
        // screen's addInvite entry.
        tab.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.contacts_add, 0)
        SignedIn.opened(ContactsAddActivity::class.java).findViewById<View>(R.id.addInvite).performClick()
        val invite = SignedIn.opened(ContactsInviteActivity::class.java)
        val list = invite.findViewById<RecyclerView>(R.id.contactsListView)
        val button = invite.findViewById<TextView>(R.id.invite_contact)
        // The button stays disabled while no one is chosen.
        assertFalse(button.isEnabled)

        // Carol's row becomes disabled only once the app knows she is on it, so the test waits for
        // that before tapping her row.
        SignedIn.waitFor("Carol known as on the app") { SignedIn.row(list, "Carol").takeIf { !it.isEnabled } }.performClick()
        assertFalse("Carol is on the app already", button.isEnabled)
        SignedIn.row(list, "Dave").performClick()
        assertTrue(button.isEnabled)
        // The button's label carries the number chosen, here 1.
        assertEquals(invite.getString(R.string.contact_invite_to_TMM, 1), button.text.toString())

        button.performClick()
        val sms = SignedIn.next()
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The data is decoded because the space in Dave's number is percent-encoded in the smsto:
        // uri.
        assertEquals("smsto:555 0199", Uri.decode(sms.data.toString()))
        assertEquals(invite.getString(R.string.string_share_with_contacts), sms.getStringExtra("sms_body"))
    }
}
