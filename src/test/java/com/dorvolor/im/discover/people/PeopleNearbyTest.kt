/*
 * Runs the people-nearby flow end to end. Another user is placed on the server 0.001 degree north
 * of the fix, and the signed-in user accepts the note on the Discover tab. The user then moves
 * through the search, complete-profile and list screens of a navigation graph. shown waits until
 * the navigation host's current fragment has the requested type and a view, so each step reads the
 * screen that is showing now. Finally the test checks what the server stored for the user.
 */
package com.dorvolor.im.discover.people

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import com.dorvolor.server.DiscoverEndpoints
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J84: people nearby: the person completes the profile (location, gender, bio), then sees the others nearby. */
@RunWith(RobolectricTestRunner::class)
class PeopleNearbyTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /**
     * Taps the toolbar's first menu item as a person would.
     */
    private fun toolbarAction(toolbar: MaterialToolbar) = toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun <T> shown(activity: PeopleNearbyActivity, type: Class<T>): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        // The primary navigation fragment is the destination on screen; one without a view is
        // still being created, so the wait skips it.
        return SignedIn.waitFor(type.simpleName) { host.childFragmentManager.primaryNavigationFragment?.takeIf { type.isInstance(it) && it.view != null } }
            .let { SignedIn.pause(); type.cast(it) }
    }

    @Test
    fun completeTheProfileThenSeeThoseNearby() {
        val other = SignedIn.user("5557401", "Deniz", store = false)
        Discover.onServer { people[other.id!!] = DiscoverEndpoints.Spot(other.id!!, 41.001, 29.0) }
        Discover.fixAt(41.0, 29.0)
        // Ada is created after Deniz, and her record is the one checked on the server at the end.
        val me = SignedIn.user("5557400", "Ada")
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        SignedIn.pause()
        tab.requireView().findViewById<View>(R.id.discoverPeopleNearby).performClick()
        // The note fragment is found by its tag in the tab's child fragment manager and must be
        // accepted before the people screen opens.
        SignedIn.pause()
        (tab.childFragmentManager.findFragmentByTag("PeopleNearbyNoteFragment") as PeopleNearbyNoteFragment).requireView()
            .findViewById<View>(R.id.noteOk).performClick()
        val screen = SignedIn.opened(PeopleNearbyActivity::class.java)

        shown(screen, PeopleNearbySearchFragment::class.java).requireView().findViewById<View>(R.id.nextButton).performClick()
        val profile = shown(screen, PeopleNearbyCompleteProfileFragment::class.java).requireView()
        profile.findViewById<View>(R.id.profileGenderFemale).performClick()
        profile.findViewById<View>(R.id.peopleBio).performClick()
        val editIntent = SignedIn.next()
        val edit = SignedIn.opened(PeopleInfoEditActivity::class.java, editIntent)
        toolbarAction(edit.findViewById(R.id.toolbar))
        assertEquals(edit.getString(R.string.comments_hint), toast())
        // Saving an empty bio shows the comments hint toast and leaves the edit screen open.
        assertFalse(edit.isFinishing)
        edit.findViewById<EditText>(R.id.profileEdit).setText("Coffee first")
        toolbarAction(edit.findViewById(R.id.toolbar))
        // The edit screen was built on its own, so its result is handed back to the people screen
        // by hand, with the intent that started it.
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        SignedIn.pause()
        toolbarAction(profile.findViewById(R.id.toolbar))

        val list = shown(screen, PeopleNearbyListFragment::class.java)
        SignedIn.row(list.requireView().findViewById<RecyclerView>(R.id.peopleNearbyListView), "Deniz")
        // The server's spot for Ada holds the typed bio and the fix's latitude, 41.0, not the
        // other user's 41.001.
        Discover.onServer { people[me.id!!] }!!.let { assertEquals("Coffee first", it.signature); assertEquals(41.0, it.lat, 1e-6) }
        // After the female choice, the server's user record holds gender 2.
        assertEquals(2, Discover.server.state.users.byId(me.id)!!.gender)
    }
}
