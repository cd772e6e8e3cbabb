package com.dorvolor.im.contacts

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.ContactsEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the contacts tests share: friendships on the server, the Contacts tab, rows and taps. */
object Contacts {
    val server get() = TestServer.server

    fun <T> onServer(read: ContactsEndpoints.Contacts.() -> T): T =
        synchronized(server.state) { ContactsEndpoints.contacts(server).read() }

    fun befriend(a: UserEntity, b: UserEntity) = onServer { befriend(a.id!!, b.id!!) }

    /** MainActivity's second tab, shown. */
    fun tab(main: MainActivity): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.contactsListFragment
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        return SignedIn.waitFor("the Contacts tab") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null && it.javaClass.simpleName == "ContactsListFragment" } }
    }

    /** A person reads a screen a moment before tapping (the app ignores taps within 500 ms). */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Lets answers on their way arrive (about a second of real time). */
    fun settle() = repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun next(): Intent = SignedIn.waitFor("a screen to open") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The screen the app started last, created and shown. */
    fun <T : Activity> opened(type: Class<T>): T {
        val next = next()
        check(next.component!!.className == type.name) { "opened ${next.component!!.className}" }
        return Robolectric.buildActivity(type, next).setup().get().also { pause() }
    }

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).contains(text) }
    }

    /** The text of the last toast (the app's ToastUtils puts it in a view of its own). */
    fun toast(): String? =
        org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
