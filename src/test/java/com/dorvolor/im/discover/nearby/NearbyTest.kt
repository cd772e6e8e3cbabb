/*
 * Checks the list of businesses near the device for a category. The test server holds businesses
 * at known coordinates, and Discover.fixAt sets the location fix. openNearby signs in, allows
 * location and taps the category on the Discover tab. The first test reads the list order, applies
 * the distance filter through its popup, then opens the map from the toolbar. The second test
 * turns location off before opening, then checks that the business is not listed and the map is
 * refused.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J82: the businesses of a category around the device's location fix, nearest first, filtered by distance, and on the map. */
@RunWith(RobolectricTestRunner::class)
class NearbyTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openNearby(phone: String, category: String): NearbyActivity {
        SignedIn.user(phone, "Ece")
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        SignedIn.row(tab.requireView().findViewById(R.id.discoverListView), category).performClick()
        return SignedIn.opened(NearbyActivity::class.java)
    }

    @Test
    fun businessesAroundTheFixNearestFirstThenWithinAKilometreAndOnTheMap() {
        val food = Discover.onServer {
            category("Grills").also {
                // From the fix at 41.0, 29.0, Near Cafe is 0.001 degree of latitude away (about
                // 111 m) and Far Kebab 0.05 degree (about 5.6 km). So only the cafe lies within a
                // kilometre.
                business(it, "Far Kebab", 41.05, 29.0)
                business(it, "Near Cafe", 41.001, 29.0)
            }
        }
        Discover.fixAt(41.0, 29.0)
        val nearby = openNearby("5557200", "Grills")
        val list = nearby.findViewById<RecyclerView>(ViewIds.nearbyListView)
        // Waiting for the far business's row, which comes last, makes sure both rows are in before
        // the order is read.
        SignedIn.row(list, "Far Kebab")
        val names = SignedIn.texts(list).filter { it.endsWith("Kebab") || it.endsWith("Cafe") }
        assertEquals(listOf("Near Cafe", "Far Kebab"), names)

        nearby.findViewById<View>(ViewIds.nearbyFilter).performClick()
        SignedIn.pause()
        // The filter is shown in a PopupWindow, so its content is reached through the
        // application's shadow rather than the activity's views.
        val popup = shadowOf(app).latestPopupWindow.contentView
        val distances = popup.findViewById<android.view.ViewGroup>(ViewIds.filterDistance)
        (0 until distances.childCount).map { distances.getChildAt(it) as TextView }.first { it.text == "<1km" }.performClick()
        popup.findViewById<View>(ViewIds.filterOk).performClick()
        // Laying the list out on each poll lets the RecyclerView rebind its rows once the filter
        // has changed the data.
        SignedIn.waitFor("the far one filtered out") { SignedIn.layout(list); SignedIn.texts(list).takeIf { "Far Kebab" !in it } }
        SignedIn.row(list, "Near Cafe")

        // performIdentifierAction runs the toolbar's first menu item as a tap would.
        nearby.findViewById<MaterialToolbar>(ViewIds.toolbar).menu.performIdentifierAction(nearby.findViewById<MaterialToolbar>(ViewIds.toolbar).menu.getItem(0).itemId, 0)
        val map = SignedIn.next()
        assertEquals(NearbyMapActivity::class.java.name, map.component!!.className)
        // food is whatever category returned, since also hands its receiver back. The map intent
        // must carry that value as NEARBY_ID.
        assertEquals(food, map.getStringExtra("NEARBY_ID"))
        assertTrue("Grills" in SignedIn.texts(SignedIn.opened(NearbyMapActivity::class.java, map).window.decorView))
    }

    @Test
    fun withLocationOffTheListAsksForItAndTheMapIsRefused() {
        Discover.onServer { business(category("Bakeries"), "Near Cafe", 41.001, 29.0) }
        Discover.fixAt(41.0, 29.0)
        // Location is switched off in the shadow location manager before the screen opens, so the
        // first load already sees it off.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        val nearby = openNearby("5557201", "Bakeries")
        val toolbar = nearby.findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        assertEquals(nearby.getString(R.string.location_error), ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString())
        // The business on the server is within reach of the fix, so its absence from the list
        // comes from location being off.
        assertFalse("Near Cafe" in SignedIn.texts(nearby.findViewById(ViewIds.nearbyListView)))
    }
}
