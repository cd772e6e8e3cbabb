/*
 * Checks the albums screen reached from the Me tab. Two moments are seeded, one with text only and
 * one with two images. The albums list must show a date heading and then only the picture moment's
 * two images. The toolbar then opens the user's timeline, which lists the text-only moment too. A
 * double tap on the entry must start the albums screen once.
 */
package com.dorvolor.im.moments.mine

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.mine.albums.MomentsAlbumsActivity
import com.dorvolor.im.moments.Moments
import com.dorvolor.im.moments.mine.moment.MyMomentsActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J80 my albums from the Me tab, opening my timeline. */
@RunWith(RobolectricTestRunner::class)
class AlbumsTest {
    /**
     * Reads the shared test server before each test.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    @Test
    fun theAlbumsListMyPicturesUnderTheirDateAndOpenMyTimeline() {
        val me = SignedIn.user("13800000801", "Ann")
        Moments.post(me, "Just words")
        Moments.post(me, "Beach", "http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg")
        val main = SignedIn.main()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.meFragment
        // The entry only exists once the Me fragment's view is shown, so it is waited for.
        val albumsEntry = SignedIn.waitFor("the albums entry") { main.findViewById<View>(R.id.mineAlbums) }
        SignedIn.pause()
        // a double tap opens the albums once
        albumsEntry.performClick()
        albumsEntry.performClick()
        val albums = SignedIn.opened(MomentsAlbumsActivity::class.java)
        // With the albums screen open, no second start is queued, so the second tap started
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // only the moment with pictures, under today's date
        val list = albums.findViewById<RecyclerView>(R.id.albumsListView)
        // Waits for any row holding an albumImageView; that box holds one child per image of the
        // moment.
        val box = SignedIn.waitFor("the pictures") {
            SignedIn.layout(list)
            (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<ViewGroup>(R.id.albumImageView) }
        }
        // The "Beach" post has two image URLs, so two children.
        assertEquals(2, box.childCount)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The first row is the date heading; with blank texts dropped it holds only the localised
        // "today" string.
        assertEquals(listOf(albums.getString(R.string.DateUtils_today)), Moments.texts(rows[0]).filter { it.isNotBlank() })
        // The second row is the same row whose image box was found above.
        assertEquals(box, rows[1].findViewById<ViewGroup>(R.id.albumImageView))
        // The text-only moment has no pictures, so it has no row in the albums.
        assertTrue(rows.none { Moments.texts(it).contains("Just words") })

        // The toolbar's my_moments item opens MyMomentsActivity.
        albums.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.my_moments, 0)
        val mine = SignedIn.opened(MyMomentsActivity::class.java)
        Moments.row(mine.findViewById(R.id.momentsListView), "Just words")
    }
}
