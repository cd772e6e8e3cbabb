package com.dorvolor.im.discover.nearby

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import com.dorvolor.im.moments.detail.comments.CommentDialogFragment
import com.dorvolor.map.impl.MapDisplayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J83: a business's detail from the nearby list: its comments (a blank one refused), the dialer and its map. */
@RunWith(RobolectricTestRunner::class)
class NearbyDetailTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun theDetailTakesCommentsDialsAndShowsTheMap() {
        val cafe = Discover.onServer { business(category("Cafes"), "Near Cafe", 41.001, 29.0, phone = "5551234", address = "1 Sea Road") }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.0; longitude = 29.0; time = System.currentTimeMillis() })
        SignedIn.user("5557500", "Cem")
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        Discover.row(tab.requireView().findViewById(R.id.discoverListView), "Cafes").performClick()
        val nearby = Discover.opened(NearbyActivity::class.java)
        Discover.row(nearby.findViewById<RecyclerView>(ViewIds.nearbyListView), "Near Cafe").performClick()
        val detail = Discover.opened(NearbyDetailActivity::class.java)
        SignedIn.waitFor("the detail") { detail.findViewById<TextView>(R.id.nearbyAddress).text.takeIf { it.contains("1 Sea Road") } }
        assertEquals("Near Cafe", detail.findViewById<TextView>(R.id.nearbyTitle).text.toString())

        detail.findViewById<View>(R.id.commentContainer).performClick()
        val dialog = SignedIn.waitFor("the comment box") { detail.supportFragmentManager.fragments.filterIsInstance<CommentDialogFragment>().firstOrNull { it.view != null } }
        Discover.pause()
        dialog.requireView().findViewById<EditText>(R.id.commentEdit).setText("   ")
        dialog.requireView().findViewById<View>(R.id.commentSend).performClick()
        assertEquals(detail.getString(R.string.comments_hint), toast())
        Discover.pause()
        dialog.requireView().findViewById<EditText>(R.id.commentEdit).setText("Great coffee")
        dialog.requireView().findViewById<View>(R.id.commentSend).performClick()
        Discover.row(detail.findViewById(R.id.commentListView), "Great coffee")
        assertEquals(listOf("Great coffee"), Discover.onServer { cafe.comments.map { it["content"] } })

        detail.findViewById<View>(R.id.nearbyCall).performClick()
        val dial = Discover.next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5551234", dial.dataString)

        detail.findViewById<View>(R.id.nearbyMap).performClick()
        val map = Discover.opened(MapDisplayActivity::class.java)
        assertEquals(41.001, map.mLat, 1e-9)
        assertEquals(29.0, map.mLng, 1e-9)
    }
}
