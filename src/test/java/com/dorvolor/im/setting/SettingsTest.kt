/*
 * Tests the settings pages reached from the Me tab: dark mode, language, privacy switches, the
 * blacklist, notifications with about, and hiding posts from a friend. Each test signs in a
 * distinct phone and opens the container through settings. It then opens a child page by its entry
 * row and acts on list rows found with row. Results are checked where they land: AppCompatDelegate
 * and app preferences, the test server's user and privacy records, and the restart Intent queued
 * on the application. tearDown puts back night mode, the default locale and WorkManager, since the
 * tests change them for the whole process.
 */
package com.dorvolor.im.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.LauncherActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.settiings.ImSettingPreference
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.info.ContactSettingActivity
import com.dorvolor.im.contacts.info.ContactsInfoActivity
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.dorvolor.im.widget.SwitchButton
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvolor.server.ContactsEndpoints
import com.dorvolor.server.MeEndpoints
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
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so TestServer.server is read at each use rather than stored when the test instance
     * is made.
     */
    private val server get() = TestServer.server
    /**
     * JUnit makes a new instance per test, so this captures the locale before the test changes it,
     * for tearDown to restore.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        server
    }

    @After
    fun tearDown() {
        // The dark-mode test sets the process-wide default night mode; resetting it keeps later
        // tests in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        Locale.setDefault(locale)
        WorkManagerReset.reset()
    }

    /** The settings screen as the Me tab's Settings row opens it. */
    private fun settings(phone: String): AppSettingsContainerActivity {
        SignedIn.user(phone, "Ann")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        // The settings row exists only once the Me tab has been shown, hence the wait before the
        // click.
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineSetting) }.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Robolectric only records the started settings activity; it is built and set up here from
        // that Intent.
        return Robolectric.buildActivity(AppSettingsContainerActivity::class.java, intent).setup().get()
    }

    private fun AppSettingsContainerActivity.open(row: Int) {
        SignedIn.waitFor("the row") { findViewById<View>(row) }.performClick()
    }

    private fun AppSettingsContainerActivity.row(list: Int, position: Int): View =
        SignedIn.waitFor("row $position") {
            // Scrolling first makes the list bind the row, so findViewHolderForAdapterPosition can
            // return it; the chain gives null until the list exists and the row is bound, which
            // keeps the wait going.
            findViewById<RecyclerView>(list)?.apply { scrollToPosition(position) }?.findViewHolderForAdapterPosition(position)?.itemView
        }

    /** Lets the requests the screen sent on its own finish (a switch set from the config sends it back). */
    private fun settle() {
        var n = 0
        // The block gives null for the first ten calls and the count on the eleventh, so the wait
        // always lasts eleven polls.
        SignedIn.waitFor("a second") { if (++n > 10) n else null }
    }

    /**
     * nextStartedActivity removes what it returns, so each call sees the next started activity, or
     * null.
     */
    private fun restarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun darkModeIsSavedAndTheAppRestarts() {
        val settings = settings("5550911")
        settings.open(R.id.settingDarkModeEnterBtn)
        val save = settings.findViewById<View>(R.id.toolbarRightBtn)
        // picking the mode already in use leaves Save off
        settings.row(R.id.rvDarkMode, 1).performClick()
        assertFalse(save.isEnabled)
        settings.row(R.id.rvDarkMode, 0).performClick()
        assertTrue(save.isEnabled)
        save.performClick()
        // Picking row 0 and saving must leave MODE_NIGHT_YES both in AppCompatDelegate and in the
        // app's stored preference.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppSettingPreference.getInstance().getAppDarkMode())
        // The restart Intent is read at once here, with no wait, unlike the language test.
        assertEquals(LauncherActivity::class.java.name, restarted()!!.component!!.className)
    }

    @Test
    fun aLanguageIsSavedOnTheServerAndApplied() {
        val settings = settings("5550912")
        settings.open(R.id.settingLanguageEnterBtn)
        val save = settings.findViewById<View>(R.id.toolbarRightBtn)
        settings.row(R.id.rvLanguage, 0).performClick()
        assertFalse(save.isEnabled)
        // Row 7 is expected to be English, which is checked by its label before it is clicked.
        val english = settings.row(R.id.rvLanguage, 7)
        assertEquals(settings.getString(R.string.language_english), english.findViewById<TextView>(R.id.tvLanguageName).text.toString())
        english.performClick()
        save.performClick()
        // The app's config holds the language code first; the server record is checked next, and
        // the restart comes later, so it is waited for.
        SignedIn.waitFor("the language saved") { AppConfigHelper.getInstance().getLanguageSetting().takeIf { it == "en" } }
        assertEquals("en", server.user("1", "5550912")!!.language)
        assertEquals(LauncherActivity::class.java.name, SignedIn.waitFor("the restart") { restarted() }.component!!.className)
    }

    @Test
    fun privacySwitchesAreKeptByTheServer() {
        val settings = settings("5550913")
        val me = server.user("1", "5550913")!!
        settings.open(R.id.settingPrivacyEnterBtn)
        // The switch starts checked from the config loaded for this user; waiting for that keeps
        // the click from landing before the config.
        val confirm = SignedIn.waitFor("the config") {
            settings.findViewById<SwitchButton>(R.id.switchButtonForConfirmFriend)?.takeIf { it.isChecked }
        }
        // Without this, the request sent when the config set the switch could reach the server
        // after the click and undo it.
        settle()
        confirm.performClick()
        SignedIn.waitFor("friend_confirm off") { MeEndpoints.privacy(server, me.id).switches["friend_confirm"].takeIf { it == 0 } }

        settings.open(R.id.settingMethodsForFriendMeEnterBtn)
        val phone = SignedIn.waitFor("find me") { settings.findViewById<View>(R.id.findMeByPhoneSwitch) }
            .findViewById<SwitchButton>(R.id.btn_switch)
        SignedIn.waitFor("the config") { phone.isChecked.takeIf { it } }
        settle()
        phone.performClick()
        SignedIn.waitFor("phone_find off") { MeEndpoints.privacy(server, me.id).switches["phone_find"].takeIf { it == 0 } }
    }

    /** J14: the blacklist shows blocked people and opens them; one unblocked in their settings is gone from it on the way back. */
    @Test
    fun theBlacklistShowsBlockedPeopleAndOpensThem() {
        val other = SignedIn.user("5550915", "Bob Black", store = false)
        val settings = settings("5550914")
        val me = server.user("1", "5550914")!!.id
        // The friendship and the block are written straight into the server's records after
        // sign-in, so the blacklist must load them from there.
        Contacts.onServer { befriend(me, other.id!!); note(me, other.id!!).blocked = 1 }
        settings.open(R.id.settingPrivacyEnterBtn)
        settings.open(R.id.settingBlockedListEnterBtn)
        val list = SignedIn.waitFor("the list") { settings.findViewById<RecyclerView>(R.id.blackListView) }
        SignedIn.row(list, "Bob Black").performClick()
        val profile = SignedIn.opened(ContactsInfoActivity::class.java)
        assertEquals(other.id, profile.intent.getStringExtra("USER_ID"))

        SignedIn.waitFor("the profile") { profile.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.more) }
        profile.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.more, 0)
        val contact = SignedIn.opened(ContactSettingActivity::class.java)
        SignedIn.waitFor("the friend's settings") { contact.findViewById<View>(R.id.deleteContactBtn)?.takeIf { it.visibility == View.VISIBLE } }
        SignedIn.settle()
        contact.findViewById<View>(R.id.blockSwitchButton).performClick()
        SignedIn.waitFor("unblocked on the server") { Contacts.onServer { note(me, other.id!!).takeIf { it.blocked == 0 } } }
        // The profile was started from the settings screen with this Intent; delivering a canceled
        // result for it returns there, and the list must then drop the unblocked person.
        shadowOf(settings).receiveResult(profile.intent, Activity.RESULT_CANCELED, null)
        // Layout runs inside the wait, so the texts read are those of the refreshed rows.
        SignedIn.waitFor("Bob off the list") { list.takeIf { SignedIn.layout(it); SignedIn.texts(it).none { t -> t.endsWith("Black") } } }
    }

    @Test
    fun notificationSwitchesAndAbout() {
        val settings = settings("5550916")
        settings.open(R.id.settingMessageNotificationEnterBtn)
        SignedIn.waitFor("sound") { settings.findViewById<View>(R.id.imSettingFlagHSwitch) }
            .findViewById<View>(R.id.btn_switch).performClick()
        // The sound flag is read back from the SDK's preference right after the click, with no
        // wait.
        assertFalse(ImSettingPreference.getInstance().isSoundEnabled())
        // Backing out of the notification page lets the about row be opened from the container's
        // main page.
        settings.onBackPressed()
        settings.open(R.id.settingAboutEnterBtn)
        assertEquals(settings.getString(R.string.string_version_number, "2.0.30"),
            SignedIn.waitFor("about") { settings.findViewById<TextView>(R.id.settingVersion) }.text.toString())
    }

    /** J15: hide my posts from a friend picked in the settings' member grid; Done stays off while nothing changed. */
    @Test
    fun myPostsAreHiddenFromAPickedFriend() {
        val bob = SignedIn.user("5550917", "Bob Hide", store = false)
        val settings = settings("5550918")
        val me = server.user("1", "5550918")!!
        Contacts.onServer { befriend(me.id, bob.id!!) }
        settings.open(R.id.settingPrivacyEnterBtn)
        settings.open(R.id.settingHideMyPostsEnterBtn)
        val done = settings.findViewById<View>(R.id.toolbarRightBtn)
        // Row 0 of the member grid holds the add action, clicked through its groupChatActionBtn.
        val add = settings.row(R.id.groupMemberListView, 0)
        assertFalse(done.isEnabled)
        SignedIn.pause()
        add.findViewById<View>(R.id.groupChatActionBtn).performClick()

        // The picker opens inside the same container, so its contact list is looked up on the
        // settings screen.
        SignedIn.row(SignedIn.waitFor("the picker") { settings.findViewById<RecyclerView>(R.id.contactsListView) }, "Bob Hide").performClick()
        SignedIn.pause()
        // This button is looked up fresh rather than reusing done, so it is the one on screen
        // while the picker shows.
        settings.findViewById<View>(R.id.toolbarRightBtn).performClick()
        // The grid must reach 3 items after the pick; Done is then enabled because the set has
        // changed.
        SignedIn.waitFor("Bob in the grid") { settings.findViewById<RecyclerView>(R.id.groupMemberListView)?.adapter?.itemCount?.takeIf { it == 3 } }
        assertTrue(done.isEnabled)
        SignedIn.pause()
        done.performClick()
        SignedIn.waitFor("hidden on the server") { Contacts.onServer { note(me.id, bob.id!!).hideMe.takeIf { it == 1 } } }
    }
}
