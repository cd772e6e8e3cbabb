/*
 * Helpers shared by the contacts tests. onServer runs a block against TestServer's
 * ContactsEndpoints data while holding its state lock, and befriend is built on it. tab switches
 * MainActivity to the contacts tab and waits for its fragment, and toast reads the latest toast
 * text.
 */
package com.dorvolor.im.contacts

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.ContactsEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView

/** What the contacts tests share: friendships on the server, the Contacts tab, rows and taps. */
object Contacts {
    val server get() = TestServer.server

    /**
     * Holding server.state keeps the read or change from overlapping with other work that locks
     * the same state; the block's result is returned.
     */
    fun <T> onServer(read: ContactsEndpoints.Contacts.() -> T): T =
        synchronized(server.state) { ContactsEndpoints.contacts(server).read() }

    fun befriend(a: UserEntity, b: UserEntity) = onServer { befriend(a.id!!, b.id!!) }

    /** MainActivity's second tab, shown. */
    fun tab(main: MainActivity): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.contactsListFragment
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        // The fragment counts as shown only once it is the nav host's primary fragment, has a
        // view, and has ContactsListFragment as its class name.
        return SignedIn.waitFor("the Contacts tab") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null && it.javaClass.simpleName == "ContactsListFragment" } }
    }

    /** The text of the last toast (the app's ToastUtils puts it in a view of its own). */
    fun toast(): String? =
        org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
