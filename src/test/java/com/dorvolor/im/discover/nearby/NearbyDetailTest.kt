/*
 * Walks from the Discover tab to a nearby business's detail screen and exercises what it offers:
 * comments posted through a dialog, the dial and map buttons, the share menu and the navigation
 * sheet. place puts one business on the test server at 41.001, 29.0, so it must run before detail.
 * detail sets the location fix at 41.0, 29.0 and opens the category, then the business. Dialogs
 * and sheets are found by polling the fragment manager for an instance whose view exists. Each
 * outgoing intent is read with SignedIn.next after the tap that sends it.
 */
package com.dorvolor.im.discover.nearby

import android.content.Intent
import android.content.pm.PackageInfo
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J83: a business's detail from the nearby list: its comments (a blank one refused, a second one above the first), the dialer, its map, its share menu and navigation. */
@RunWith(RobolectricTestRunner::class)
class NearbyDetailTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Reads the message view of the latest toast; the result is null when no toast was shown or
     * the toast has no such view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The business [name] at the address "1 Sea Road" in a new category [category] on the server. */
    private fun place(category: String, name: String) = Discover.onServer { business(category(category), name, 41.001, 29.0, phone = "5551234", address = "1 Sea Road") }

    /** The detail of [name], reached from the Discover tab's [category] list around the location fix. */
    private fun detail(category: String, name: String): NearbyDetailActivity {
        Discover.fixAt(41.0, 29.0)
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        SignedIn.row(tab.requireView().findViewById(R.id.discoverListView), category).performClick()
        val nearby = SignedIn.opened(NearbyActivity::class.java)
        SignedIn.row(nearby.findViewById<RecyclerView>(ViewIds.nearbyListView), name).performClick()
        val detail = SignedIn.opened(NearbyDetailActivity::class.java)
        // Waiting until the address shows 1 Sea Road lets the screen finish loading before the
        // title is compared.
        SignedIn.waitFor("the detail") { detail.findViewById<TextView>(R.id.nearbyAddress).text.takeIf { it.contains("1 Sea Road") } }
        assertEquals(name, detail.findViewById<TextView>(R.id.nearbyTitle).text.toString())
        return detail
    }

    @Test
    fun theDetailTakesCommentsDialsAndShowsTheMap() {
        val cafe = place("Cafes", "Near Cafe")
        SignedIn.user("5557500", "Cem")
        val detail = detail("Cafes", "Near Cafe")

        detail.findViewById<View>(R.id.commentContainer).performClick()
        // Only a comment dialog that already has a view is taken, since a fragment that has been
        // added but not yet created has none.
        val dialog = SignedIn.waitFor("the comment box") { detail.supportFragmentManager.fragments.filterIsInstance<CommentDialogFragment>().firstOrNull { it.view != null } }
        SignedIn.pause()
        // Three spaces count as blank. The send is refused with the comments hint toast, and the
        // same dialog stays open for the next try.
        dialog.requireView().findViewById<EditText>(R.id.commentEdit).setText("   ")
        dialog.requireView().findViewById<View>(R.id.commentSend).performClick()
        assertEquals(detail.getString(R.string.comments_hint), toast())
        SignedIn.pause()
        dialog.requireView().findViewById<EditText>(R.id.commentEdit).setText("Great coffee")
        dialog.requireView().findViewById<View>(R.id.commentSend).performClick()
        SignedIn.row(detail.findViewById(R.id.commentListView), "Great coffee")
        // The server's list must hold exactly one comment, so a stored blank comment would fail
        // this wait.
        SignedIn.waitFor("the comment on the server") { Discover.onServer { cafe.comments.map { it["content"] } }.takeIf { it == listOf("Great coffee") } }
        // a second comment goes above the first
        SignedIn.pause()
        detail.findViewById<View>(R.id.commentContainer).performClick()
        // The earlier dialog is excluded by identity, so the box found here is the one this second
        // tap opened.
        val again = SignedIn.waitFor("a new comment box") { detail.supportFragmentManager.fragments.filterIsInstance<CommentDialogFragment>().firstOrNull { it !== dialog && it.view != null } }
        again.requireView().findViewById<EditText>(R.id.commentEdit).setText("Fresh pastries")
        again.requireView().findViewById<View>(R.id.commentSend).performClick()
        SignedIn.row(detail.findViewById(R.id.commentListView), "Fresh pastries")
        // Other rows of the list are filtered out, leaving only the order of the two comments,
        // newest first.
        assertEquals(listOf("Fresh pastries", "Great coffee"), SignedIn.texts(detail.findViewById(R.id.commentListView)).filter { it == "Fresh pastries" || it == "Great coffee" })

        detail.findViewById<View>(R.id.nearbyCall).performClick()
        val dial = SignedIn.next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The call button sends a dial intent, not a call, with the business's phone 5551234 as a
        // tel: URI.
        assertEquals("tel:5551234", dial.dataString)

        detail.findViewById<View>(R.id.nearbyMap).performClick()
        val map = SignedIn.opened(MapDisplayActivity::class.java)
        // The map opens on the business's own coordinates, not on the location fix at 41.0, 29.0.
        assertEquals(41.001, map.mLat, 1e-9)
        assertEquals(29.0, map.mLng, 1e-9)
    }

    @Test
    fun theDetailSharesOutAndNavigatesInAMapsApp() {
        place("Tea houses", "Sea Tea")
        SignedIn.user("5557510", "Dora")
        val detail = detail("Tea houses", "Sea Tea")

        // share: Other hands a text to other apps (Send To Friends: RichCardsTest)
        detail.findViewById<View>(R.id.titleMenu).performClick()
        val menu = SignedIn.waitFor("the share menu") { detail.supportFragmentManager.fragments.filterIsInstance<NearbyOperateDialogFragment>().lastOrNull { it.view != null } }
        SignedIn.waitFor("the share items") {
            // Scrolling to position 2 and laying the list out makes the RecyclerView bind that
            // row. Until then, findViewHolderForAdapterPosition returns null and the wait goes on.
            menu.requireView().findViewById<RecyclerView>(R.id.rvTopOperate).also { it.scrollToPosition(2); SignedIn.layout(it) }.findViewHolderForAdapterPosition(2)?.itemView
        }.performClick()
        assertEquals(Intent.ACTION_CHOOSER, SignedIn.next().action)

        // navigation: with no maps app the sheet says so; with one, the app hands it the place
        fun nav(): NearbyMapNavFragment {
            SignedIn.pause()
            detail.findViewById<View>(R.id.nearbyAddress).performClick()
            // A sheet being dismissed is skipped, so the second call gets the new sheet rather
            // than the cancelled one.
            return SignedIn.waitFor("the maps sheet") { detail.supportFragmentManager.fragments.filterIsInstance<NearbyMapNavFragment>().lastOrNull { it.view != null && !it.isRemoving } }
        }
        val none = nav()
        // With no maps app installed, the sheet shows the none message and hides the app's option.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(none.requireView().findViewById<View>(R.id.tvMapNone).visibility, none.requireView().findViewById<View>(R.id.tvMapGoogle).visibility))
        none.requireView().findViewById<View>(R.id.tvCancel).performClick()
        // Installing a package with this name in the shadow package manager is what makes the next
        // sheet offer the option.
        shadowOf(detail.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        val sheet = nav()
        sheet.requireView().findViewById<View>(R.id.tvMapGoogle).performClick()
        val go = SignedIn.next()
        assertEquals(listOf(Intent.ACTION_VIEW, "com.google.android.apps.maps"), listOf(go.action, go.`package`))
        // The navigation URI starts with the business's latitude and longitude, 41.001 and 29.0,
        // then a comma. The full dataString doubles as the failure message.
        assertTrue(go.dataString!!, go.dataString!!.startsWith("google.navigation:q=41.001,29.0,"))
    }
}
