/*
 * Profile edits from the Me tab. profile() opens MyProfileActivity from the intent the Me tab
 * starts and waits for the name "Ann". Renaming goes through MyProfileEditActivity, where an empty
 * name sends nothing and keeps the screen open. A region is handed back as an AreaActivity result,
 * and the profile shows its name, not its id, both for a province-level pick and for a bare
 * country.
 */
package com.dorvolor.im.mine.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.area.AreaActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyProfileTest {

    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * A getter over the application's shadow, read afresh each time.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** My profile screen, opened from the Me tab, once it shows my name. */
    private fun profile(): MyProfileActivity {
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineInfoOver) }.performClick()
        // Built from the intent the Me tab started, so the profile gets the same extras.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, app.nextStartedActivity).setup().get()
        SignedIn.waitFor("my name") { profile.findViewById<TextView>(R.id.profileName)?.text?.takeIf { it == "Ann" } }
        return profile
    }

    @Test
    fun iRenameMyselfFromTheProfileScreen() {
        SignedIn.user("5550921", "Ann")
        val profile = profile()
        profile.findViewById<View>(R.id.profileNameTitle).performClick()
        // Built from the intent the name row started.
        val edit = Robolectric.buildActivity(MyProfileEditActivity::class.java, app.nextStartedActivity).setup().get()
        val field = edit.findViewById<EditText>(R.id.profileEdit)
        assertEquals("Ann", field.text.toString())

        // an empty name is not sent
        val updates = TestServer.server.calls().count { it == "POST user/update.json" }
        field.setText("")
        edit.findViewById<View>(R.id.toolbarRightBtn).performClick()
        // 600 ms of looper time passes, long enough for any delayed send; none happened and the
        // screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(updates, TestServer.server.calls().count { it == "POST user/update.json" })
        assertFalse(edit.isFinishing)

        field.setText("Ann Lee")
        edit.findViewById<View>(R.id.toolbarRightBtn).performClick()
        // The new name is read from the server, so the edit must have been saved there and not
        // only shown.
        SignedIn.waitFor("the new name") { TestServer.server.user("1", "5550921")!!.name.takeIf { it == "Ann Lee" } }
        SignedIn.waitFor("the edit screen to close") { edit.isFinishing.takeIf { it } }
    }

    @Test
    fun aRegionPickedForMyProfileIsShownByItsName() {
        SignedIn.user("5550922", "Ann")
        val profile = profile()
        profile.findViewById<View>(R.id.profileRegionTitle).performClick()
        // The intent the region row started, used as the request the result answers.
        val picker = SignedIn.next()
        val updates = TestServer.server.calls().count { it == "POST user/update.json" }
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(AreaActivity.AREA_RESULT_ID, "TR-34-KD").putExtra(AreaActivity.AREA_RESULT_NAME, "Kadikoy"))
        // The count must rise above the earlier one, so the region was sent to the server.
        SignedIn.waitFor("the region saved") { TestServer.server.calls().count { it == "POST user/update.json" }.takeIf { it > updates } }
        SignedIn.settle()
        // The id "TR-34-KD" was sent, but the name "Kadikoy" is shown.
        assertEquals("Kadikoy", profile.findViewById<TextView>(R.id.profileRegion).text.toString())
        // a country with no provinces is picked as it is, and shown by its name too
        profile.findViewById<View>(R.id.profileRegionTitle).performClick()
        shadowOf(profile).receiveResult(SignedIn.next(), Activity.RESULT_OK,
            Intent().putExtra(AreaActivity.AREA_RESULT_ID, "DE").putExtra(AreaActivity.AREA_RESULT_NAME, "Germany"))
        // A country id with no province part is shown by its name as well.
        SignedIn.waitFor("the country shown") { profile.findViewById<TextView>(R.id.profileRegion).text.toString().takeIf { it == "Germany" } }
    }
}
