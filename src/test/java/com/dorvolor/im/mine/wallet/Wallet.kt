/*
 * Shared steps for the wallet tests: preparing a signed-in user on the test server, reaching
 * WalletActivity through the main screen, taking the next started activity and reading the last
 * toast. Robolectric does not launch the activities the app starts, so next takes the queued
 * intent and builds that activity itself. open and every screen change in the tests go through
 * next.
 */
package com.dorvolor.im.mine.wallet

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.crypto.CipherUtils
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.server.Money
import com.dorvolor.server.User
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The wallet as a signed-in person reaches it: Me tab, then the wallet row. */
object Wallet {

    /** A signed-in user holding [balance], with the payment password [pwd] if given. */
    fun user(phone: String, balance: String = "0", pwd: String? = null): User {
        // SignedIn.user signs in with the phone. The server's own User record is then fetched, so
        // balance and password changes land on the server.
        val me = TestServer.server.userById(SignedIn.user(phone, "Ann").id!!)!!
        me.balance = User.money(balance)
        // The password is stored as its SHA-256, the same form the tests pass to
        // Money.passwordMatches.
        pwd?.let { Money.setPassword(me, CipherUtils.sha256(it)) }
        return me
    }

    /** MainActivity, the Me tab, a tap on the wallet: the WalletActivity it opens. */
    fun open(): WalletActivity {
        val main = SignedIn.main()
        // Setting selectedItemId switches the bottom navigation to the Me tab.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        // walletCover lives on the Me tab, so waiting for it also covers the tab's loading.
        SignedIn.waitFor("the Me tab") { main.findViewById<View>(R.id.walletCover) }.performClick()
        return next(WalletActivity::class.java)
    }

    /** The activity the app started last, set up. */
    fun <A : Activity> next(type: Class<A>): A {
        // nextStartedActivity removes the intent it returns, so each call takes each started
        // activity only once.
        val intent = SignedIn.waitFor("${type.simpleName} to start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        // setup runs the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The text of the last toast (ToastUtils puts it in a view of its own). */
    fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
