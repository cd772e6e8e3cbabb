package com.dorvolor.im.mine.mine

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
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
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun iRenameMyselfFromTheProfileScreen() {
        SignedIn.user("5550921", "Ann")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.mineInfoOver) }.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, app.nextStartedActivity).setup().get()
        SignedIn.waitFor("my name") { profile.findViewById<TextView>(R.id.profileName)?.text?.takeIf { it == "Ann" } }
        profile.findViewById<View>(R.id.profileNameTitle).performClick()
        val edit = Robolectric.buildActivity(MyProfileEditActivity::class.java, app.nextStartedActivity).setup().get()
        val field = edit.findViewById<EditText>(R.id.profileEdit)
        assertEquals("Ann", field.text.toString())

        // an empty name is not sent
        val updates = TestServer.server.calls().count { it == "POST user/update.json" }
        field.setText("")
        edit.findViewById<View>(R.id.toolbarRightBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(updates, TestServer.server.calls().count { it == "POST user/update.json" })
        assertFalse(edit.isFinishing)

        field.setText("Ann Lee")
        edit.findViewById<View>(R.id.toolbarRightBtn).performClick()
        SignedIn.waitFor("the new name") { TestServer.server.user("1", "5550921")!!.name.takeIf { it == "Ann Lee" } }
        SignedIn.waitFor("the edit screen to close") { edit.isFinishing.takeIf { it } }
    }
}
