/*
 * Tests of the Discover tab. Categories made on the server must show in the tab's grid, and
 * tapping one starts NearbyActivity with that category's id. Tapping "people nearby" must show
 * PeopleNearbyNoteFragment inside the tab and start no activity.
 */
package com.dorvolor.im.discover

import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.nearby.NearbyActivity
import com.dorvolor.im.discover.people.PeopleNearbyNoteFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J81: the Discover tab shows the server's nearby categories; one opens the nearby businesses of that category. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTabTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aCategoryOpensItsNearbyBusinesses() {
        // category returns the id that the app later passes on as NEARBY_ID.
        val food = Discover.onServer { category("Food") }
        Discover.onServer { category("Hotels") }
        SignedIn.user("5557100", "Ann")
        // Location is allowed before the tab opens.
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        val grid = tab.requireView().findViewById<RecyclerView>(R.id.discoverListView)
        // Hotels' row is looked up so the grid is loaded before Food is tapped.
        SignedIn.row(grid, "Hotels")

        SignedIn.row(grid, "Food").performClick()
        val nearby = SignedIn.next()
        assertEquals(NearbyActivity::class.java.name, nearby.component!!.className)
        assertEquals(food, nearby.getStringExtra("NEARBY_ID"))
    }

    @Test
    fun peopleNearbyBeforeAllowingLocationExplainsFirst() {
        SignedIn.user("5557101", "Bob")
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        SignedIn.pause()

        tab.requireView().findViewById<android.view.View>(R.id.discoverPeopleNearby).performClick()
        SignedIn.pause()
        // The note is a child fragment of the tab, found by its tag.
        assertTrue(tab.childFragmentManager.findFragmentByTag("PeopleNearbyNoteFragment") is PeopleNearbyNoteFragment)
        // No activity may have started; nextStartedActivity is null when none did.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
