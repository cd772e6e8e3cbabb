/*
 * Holds the helpers the moments tests share. onServer and post read and change the server's moment
 * store under the server state lock. tab and page bring up the Moments tab and one of its pages
 * and wait until their views exist. row and texts find a list row by the visible text inside it.
 * Every wait goes through SignedIn.waitFor, whose block returns null until the thing is ready.
 */
package com.dorvolor.im.moments

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.Media
import com.dorvolor.server.Moment
import com.dorvolor.server.MomentsEndpoints
import com.flyco.tablayout.CommonTabLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/** What the moments tests share: moments on the server, the Moments tab and its pages, rows. */
object Moments {
    /**
     * Runs read with the moments store as receiver while holding the server state lock. Test
     * writes therefore never interleave with the server handling a request.
     */
    fun <T> onServer(read: MomentsEndpoints.Store.() -> T): T =
        synchronized(TestServer.server.state) { MomentsEndpoints.moments(TestServer.server).read() }

    /**
     * The third argument is 0 for a text-only post and 1 when images are given. Each image URL
     * becomes a Media of 300 by 200.
     */
    fun post(author: UserEntity, text: String, vararg images: String): Moment =
        onServer { post(author.id!!, text, if (images.isEmpty()) 0 else 1, images.map { Media(it, 300, 200) }) }

    /** MainActivity's fourth tab, shown. */
    fun tab(main: MainActivity): Fragment {
        // Selecting the bottom navigation item switches the nav host to the moments destination.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.momentsListFragment
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        // Waits until the nav host's primary fragment has a view and is of the class named
        // MomentsListFragment.
        return SignedIn.waitFor("the Moments tab") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null && it.javaClass.simpleName == "MomentsListFragment" } }
    }

    /** Taps the tab's title [index] (Trending, Friends, Topics, Favorites) and returns its page, shown. */
    fun page(tab: Fragment, index: Int): Fragment {
        val titles = tab.requireView().findViewById<CommonTabLayout>(R.id.momentTabLayout)
        // Clicks the title only when the pager is on another page. Page 0 on a fresh tab is
        // therefore returned without a click.
        if (tab.requireView().findViewById<ViewPager2>(R.id.momentViewPager).currentItem != index) titles.getChildAt(index).performClick()
        return SignedIn.waitFor("page $index") {
            SignedIn.layout(tab.requireView())
            // Pages are found by the tag "f" plus the index, so Topics is "f2"; the tab is laid
            // out on each try so the page gets attached.
            tab.childFragmentManager.findFragmentByTag("f$index")?.takeIf { it.view != null }
        }
    }

    /** The row of a list whose texts hold [text], once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        // Lays the list out on each try so newly loaded rows become children before they are
        // searched.
        SignedIn.layout(list)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } }
    }

    /**
     * Collects the texts of a view tree depth-first. A view that is not VISIBLE gives nothing, and
     * neither do its children, so hidden placeholders never match. Leaf views are read by
     * SignedIn.texts.
     */
    fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> SignedIn.texts(view)
    }
}
