/*
 * One long test of a friend's settings screen, reached from the profile's "more" menu item. Each
 * change is made on the screen and then awaited on the server, in the note that the server keeps
 * for the ordered pair (Ann, Bob). The edit form and the tag form open inside the same settings
 * activity, so all fields are found through settings. toolbarRightBtn acts as the save button for
 * whichever form is open. The test ends with deletion, which must remove both the friendship and
 * the note.
 */
package com.dorvolor.im.contacts.settings

import android.view.View
import android.widget.EditText
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.info.ContactSettingActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J65: a friend's settings, from the profile's menu: star, hide posts, block, alias, phones, remark, a new tag, delete. */
@RunWith(RobolectricTestRunner::class)
class ContactSettingsTest {

    @Before
    fun setUp() {
        Contacts.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theSettingsReachTheServerAndDeleteEndsTheFriendship() {
        val bob = SignedIn.user("5556501", "Bob", store = false)
        val ann = SignedIn.user("5556500", "Ann")
        Contacts.befriend(ann, bob)
        val tab = Contacts.tab(SignedIn.main())
        SignedIn.row(tab.requireView().findViewById(R.id.contactsListView), "Bob").performClick()
        val profile = SignedIn.opened(ContactsInfoActivity::class.java)
        // The profile has finished loading once its infoContactMessage view exists.
        SignedIn.waitFor("the profile") { profile.findViewById<View>(R.id.infoContactMessage) }
        profile.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        val settings = SignedIn.opened(ContactSettingActivity::class.java)
        val done = settings.findViewById<View>(R.id.toolbarRightBtn)
        // A visible delete button is taken as the sign that the friend's settings have loaded.
        SignedIn.waitFor("the friend's settings") { settings.findViewById<View>(R.id.deleteContactBtn)?.takeIf { it.visibility == View.VISIBLE } }
        SignedIn.settle()

        settings.findViewById<View>(R.id.starredContactsSwitchButton).performClick()
        settings.findViewById<View>(R.id.hideMyPostsSwitchButton).performClick()
        settings.findViewById<View>(R.id.blockSwitchButton).performClick()
        // The three switches are saved as flags, each expected to be 1, in the note for the
        // ordered pair (Ann, Bob).
        SignedIn.waitFor("star, hide and block on the server") { Contacts.onServer { note(ann.id!!, bob.id!!).takeIf { it.star == 1 && it.hideMe == 1 && it.blocked == 1 } } }

        // The edit form opens in place, so its fields are then found through the same activity.
        settings.findViewById<View>(R.id.editContactsBtn).performClick()
        SignedIn.pause()
        val alias = settings.findViewById<EditText>(R.id.aliasEditView)
        val phone = settings.findViewById<EditText>(R.id.mobileEdit)
        // The form starts from the friend's current name and phone number.
        assertEquals("Bob" to bob.phone, alias.text.toString() to phone.text.toString())
        phone.setText("")
        alias.setText("")
        // With both fields empty there is nothing to save, so the done button must be disabled.
        assertFalse("nothing to save", done.isEnabled)
        alias.setText("Bobby")
        phone.setText("5550123")
        settings.findViewById<EditText>(R.id.remarkEditView).setText("met at the fair")
        // Tapping the tags field opens the tag form in the same activity, and done then saves the
        // new tag there.
        settings.findViewById<View>(R.id.tagsEditView).performClick()
        SignedIn.pause()
        settings.findViewById<EditText>(R.id.tagEditView).setText("Fair")
        done.performClick()
        // Returning from the tag form, the edit screen should show one chip for the new tag.
        SignedIn.waitFor("the new tag on the edit screen") { settings.findViewById<ChipGroup>(R.id.tagsChipGroup)?.takeIf { it.childCount == 1 } }
        SignedIn.pause()
        // The alias typed before the tag detour must survive it.
        assertEquals("Bobby", settings.findViewById<EditText>(R.id.aliasEditView).text.toString())
        // This second done press saves the edit form itself.
        done.performClick()
        // waitFor hands back the lambda's result, so note is the server's note once it holds the
        // new alias.
        val note = SignedIn.waitFor("the edits on the server") { Contacts.onServer { note(ann.id!!, bob.id!!).takeIf { it.alias == "Bobby" } } }
        assertEquals(listOf("5550123"), note.phones)
        assertEquals("met at the fair", note.remarkText)
        // The note holds only tag ids, so each is looked up in the server's tags to compare by
        // name.
        assertEquals(listOf("Fair"), Contacts.onServer { note.tagIds.map { id -> tags.first { it.id == id }.name } })

        SignedIn.waitFor("back on the settings") { settings.findViewById<View>(R.id.deleteContactBtn) }
        SignedIn.pause()
        settings.findViewById<View>(R.id.deleteContactBtn).performClick()
        // The screen closes on delete; takeIf turns false into null so waitFor keeps polling.
        SignedIn.waitFor("the settings to close") { settings.isFinishing.takeIf { it } }
        assertFalse(Contacts.onServer { areFriends(ann.id!!, bob.id!!) })
        // Deleting must drop the note as well as the friendship.
        assertTrue(Contacts.onServer { noteOrNull(ann.id!!, bob.id!!) == null })
    }
}
