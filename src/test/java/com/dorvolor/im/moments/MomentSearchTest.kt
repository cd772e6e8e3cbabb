/*
 * Checks moment search in two ways. A keyword is typed into the search screen opened from the
 * Moments tab toolbar. A topic row on the Topics page opens the same search screen for that topic.
 * results finds the search fragment's list by tag. showsOnly waits until one text is shown and
 * another is absent. A keyword that matches nothing must bring up the status layout's empty view.
 */
package com.dorvolor.im.moments

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.moments.list.index.MomentSearchActivity
import com.dorvolor.im.widget.MultiStatusLayout
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J75: searching moments from the Moments tab, and a topic's moments from the Topics page. */
@RunWith(RobolectricTestRunner::class)
class MomentSearchTest {
    /**
     * Reads the shared test server before each test so it exists before users are made.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * The search fragment is looked up by the tag "MomentSearchFragment"; the !! fails the test if
     * the screen never added it.
     */
    private fun results(search: MomentSearchActivity): RecyclerView =
        search.supportFragmentManager.findFragmentByTag("MomentSearchFragment")!!.requireView().findViewById(R.id.momentRecyclerView)

    /**
     * Waits until the list shows a row holding text and no row holding not. Moments.row does its
     * own waiting, and the whole check is retried until the unwanted row is gone.
     */
    private fun showsOnly(list: RecyclerView, text: String, not: String) = SignedIn.waitFor("\"$text\" without \"$not\"") {
        Moments.row(list, text)
        list.takeIf { (0 until it.childCount).none { i -> Moments.texts(it.getChildAt(i)).any { t -> t.contains(not) } } }
    }

    @Test
    fun aKeywordAndATopicFindTheirMomentsAndNoMatchSaysSo() {
        SignedIn.user("13800000751", "Ann")
        val bob = SignedIn.user("13800000752", "Bob", store = false)
        Moments.post(bob, "Sunset at the pier #sunset")
        Moments.post(bob, "Sunset on the hill #sunset")
        Moments.post(bob, "Rain all week")
        val tab = Moments.tab(SignedIn.main())

        // The toolbar's search item opens MomentSearchActivity.
        tab.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search, 0)
        val search = SignedIn.opened(MomentSearchActivity::class.java)
        // The SearchView sits inside the screen's own searchView container under the id
        // search_view.
        val field = search.findViewById<View>(R.id.searchView).findViewById<SearchView>(R.id.search_view)
        // Calling setQuery with submit set to false only changes the text, so results come from
        // the screen reacting to text changes, not to a submit.
        field.setQuery("pier", false)
        showsOnly(results(search), "Sunset at the pier", "Rain all week")

        // A word no moment holds: the page says nothing was found instead of a blank list.
        field.setQuery("snowstorm", false)
        val status = search.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)
        // The empty page counts as shown when the adapter holds no items and the status layout
        // holds more than one child. settle runs on each try to let the search finish.
        SignedIn.waitFor("the empty page") { SignedIn.settle(); status.takeIf { results(search).adapter!!.itemCount == 0 && it.childCount > 1 } }

        // A topic opens the search with its name: the topic's heading, then its moments.
        val topics = Moments.page(tab, 2).requireView().findViewById<RecyclerView>(R.id.topicListView)
        SignedIn.pause()
        Moments.row(topics, "sunset").performClick()
        val topic = SignedIn.opened(MomentSearchActivity::class.java)
        // The topic search shows both sunset moments and leaves out the post without the tag.
        showsOnly(results(topic), "Sunset on the hill", "Rain all week")
        Moments.row(results(topic), "Sunset at the pier")
    }
}
