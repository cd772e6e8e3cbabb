/*
 * The Me tab is checked against the server's profile for a signed-in user: name, a balance set
 * directly on the server and the tmm id line. Tapping settings twice is then checked to start
 * AppSettingsContainerActivity only once.
 */
package com.dorvolor.im.mine.mine

import android.widget.TextView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.setting.AppSettingsContainerActivity
import com.dorvolor.server.User
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeTabTest {

    @Before
    fun setUp() {
        // Only reads the shared server, so anything its first access sets up happens before the
        // test body.
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theMeTabShowsMyProfileAndBalanceAndOpensSettings() {
        val me = SignedIn.user("5550901", "Ann Lee")
        // The balance is set on the server after the user exists, so the tab must load it from
        // there.
        TestServer.server.userById(me.id!!)!!.balance = User.money("12.5")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        SignedIn.waitFor("my name") { main.findViewById<TextView>(R.id.mineName)?.text?.takeIf { it == "Ann Lee" } }
        // A stored 12.5 is shown with two decimals; startsWith allows text after it.
        SignedIn.waitFor("my balance") { main.findViewById<TextView>(R.id.mineBalance).text.takeIf { it.startsWith("12.50") } }
        // The id line is the localized label, a colon, and the server's tmmId.
        assertEquals(main.getString(R.string.my_profile_tmm_id) + ":" + TestServer.server.userById(me.id!!)!!.tmmId,
            main.findViewById<TextView>(R.id.mineId).text.toString())

        // a double tap opens the settings once
        main.findViewById<TextView>(R.id.mineSetting).performClick()
        main.findViewById<TextView>(R.id.mineSetting).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes each intent it returns, so this reads the first start.
        assertEquals(AppSettingsContainerActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // Nothing is left after the first start, so the second tap started nothing.
        assertNull(app.nextStartedActivity)
    }
}
