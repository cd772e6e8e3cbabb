/*
 * Tests of the mini-program list reached from the Discover tab's discoverShopping entry. Applets
 * made on the server must show as rows. Tapping one must start AppletsActivity with the applet in
 * its "APPLETS" extra, and a submitted search that matches none must leave the list with no items.
 */
package com.dorvolor.im.discover.applets

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import com.dorvolor.im.discover.applets.list.AppletsListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J87: the mini-program list from the Discover tab opens the one picked; a search that finds none empties it. */
@RunWith(RobolectricTestRunner::class)
class AppletsListTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Opens the list the way a user would: Discover tab, then its discoverShopping entry, then the
     * started AppletsListActivity.
     */
    private fun list(): AppletsListActivity {
        val tab = Discover.tab(SignedIn.main())
        SignedIn.pause()
        tab.requireView().findViewById<View>(R.id.discoverShopping).performClick()
        return SignedIn.opened(AppletsListActivity::class.java)
    }

    @Test
    fun aMiniProgramOpensInItsContainer() {
        // The applet made on the server is kept so its id can be compared with the one handed on.
        val game = Discover.onServer { applet("Word Game", "https://game.example/") }
        SignedIn.user("5557400", "Ann")
        val rows = list().findViewById<RecyclerView>(R.id.rvApplets)

        SignedIn.row(rows, "Word Game").performClick()
        val opened = SignedIn.next()
        assertEquals(AppletsActivity::class.java.name, opened.component!!.className)
        // The whole applet is passed as a parcelable, so both its id and its link must survive.
        val applet = opened.getParcelableExtra<AppletsEntity>("APPLETS")!!
        assertEquals(game.id, applet.id)
        assertEquals("https://game.example/", applet.linkUrl)
    }

    @Test
    fun aSearchThatFindsNoneLeavesNoRows() {
        Discover.onServer { applet("Quiz Night", "https://quiz.example/") }
        SignedIn.user("5557401", "Bob")
        val screen = list()
        val rows = screen.findViewById<RecyclerView>(R.id.rvApplets)
        // The row is looked up so the list is loaded before the search.
        SignedIn.row(rows, "Quiz Night")

        // The second argument, true, submits the query.
        screen.findViewById<View>(R.id.commonSearchView).findViewById<SearchView>(R.id.search_view).setQuery("Zebra", true)
        // Polling stops when the adapter reports zero items.
        SignedIn.waitFor("the list to empty") { rows.adapter!!.itemCount.takeIf { it == 0 } }
        assertFalse(SignedIn.texts(rows).contains("Quiz Night"))
    }
}
