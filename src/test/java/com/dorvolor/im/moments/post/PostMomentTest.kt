/*
 * Posts a moment through the full post screen and checks what reaches the server and the feed. The
 * moment carries text, a picked photo, a place, a mention and a chosen audience. Each side screen
 * is driven by choose or by hand. Its result intent is then handed back with receiveResult, since
 * Robolectric does not return activity results on its own. Location and the geocoder are fixed
 * first, so the place list is known. The server's stored moment is then checked field by field
 * before the feed row.
 */
package com.dorvolor.im.moments.post

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.dorvolor.im.DeviceGeocoder
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.contacts.Contacts
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.discover.Discover
import com.dorvolor.im.moments.Moments
import com.dorvolor.server.UploadEndpoints
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

/** J76: a moment with text, a photo, a place, a mention and its audience, posted from the Moments tab. */
@RunWith(RobolectricTestRunner::class)
class PostMomentTest {
    /**
     * Reads the shared test server before each test.
     */
    @Before fun setUp() { TestServer.server }
    @After fun tearDown() = WorkManagerReset.reset()

    /**
     * The Robolectric application, used for permissions and the cache directory.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Picks the row showing [text] in the list of a screen the post screen opened, confirms, and hands the result back. */
    private fun choose(from: Activity, screen: Activity, list: RecyclerView, text: String) {
        Moments.row(list, text).performClick()
        SignedIn.pause()
        screen.findViewById<View>(R.id.toolbarRightBtn).performClick()
        shadowOf(from).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        SignedIn.pause()
    }

    @Test
    fun aMomentWithPhotoPlaceMentionAndAudienceIsPostedAndShownInTheFeed() {
        val me = SignedIn.user("13800000761", "Ann")
        val bob = SignedIn.user("13800000762", "Bob", store = false)
        val cid = SignedIn.user("13800000763", "Cid", store = false)
        Contacts.befriend(me, bob)
        Contacts.befriend(me, cid)
        // Granting these up front lets the location and picture steps run without permission
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Pins the device location and makes the geocoder return a single place, "Pier Cafe",
        // which the place screen then lists.
        Discover.fixAt(41.0, 29.0)
        DeviceGeocoder.places = listOf(Address(Locale.US).apply {
            featureName = "Pier Cafe"; setAddressLine(0, "1 Pier Road"); latitude = 41.001; longitude = 29.0 })

        val main = SignedIn.main()
        // The toolbar's camera item opens the post screen.
        Moments.tab(main).requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.camera, 0)
        val post = SignedIn.opened(PostMomentsActivity::class.java)
        val send = post.findViewById<View>(R.id.toolbarRightBtn)
        val edit = post.findViewById<EditText>(R.id.postEdit)

        // Text typed and erased again: with nothing to post, Post is off.
        edit.setText("C")
        // Post turns on with any text and off again when the text is empty.
        assertTrue(send.isEnabled)
        edit.setText("")
        assertFalse(send.isEnabled)

        // The trailing space and the caret at the end place the mention after the text; the stored
        // body below ends with the mention.
        edit.setText("Coffee by the sea ")
        edit.setSelection(edit.length())
        val picker = post.findViewById<RecyclerView>(R.id.postMediaPicker)
        SignedIn.layout(picker)
        // The first cell of the media picker holds the add button, which starts the picker;
        // SignedIn.next returns that intent.
        picker.getChildAt(0).findViewById<View>(R.id.fl_add_container).performClick()
        val boxing = SignedIn.next()
        // Writes a real 40 by 30 JPEG to the cache, so the upload has a file to send.
        val photo = File(app.cacheDir, "sea.jpg").also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Returns the picked photo as a Boxing result list of one ImageMedia pointing at that
        // file.
        shadowOf(post).receiveResult(boxing, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, arrayListOf(ImageMedia("1", photo.path))))
        SignedIn.pause()

        post.findViewById<View>(R.id.postLocationTitle).performClick()
        val place = SignedIn.opened(LocationActivity::class.java)
        choose(post, place, place.findViewById(R.id.locationListView), "Pier Cafe")
        // The chosen place's name is shown on the post screen.
        assertEquals("Pier Cafe", post.findViewById<android.widget.TextView>(R.id.postLocation).text.toString())

        post.findViewById<View>(R.id.postAtTitle).performClick()
        val mention = SignedIn.opened(ContactsChooseActivity::class.java)
        choose(post, mention, mention.findViewById(R.id.contactsListView), "Bob")

        // Who may see it: only Bob.
        post.findViewById<View>(R.id.postShareWithTitle).performClick()
        val share = SignedIn.opened(PostShareActivity::class.java)
        share.findViewById<View>(R.id.shareShareWith).performClick()
        val audience = SignedIn.opened(ContactsChooseActivity::class.java)
        choose(share, audience, audience.findViewById(R.id.contactsListView), "Bob")
        share.findViewById<View>(R.id.toolbarRightBtn).performClick()
        shadowOf(post).receiveResult(share.intent, Activity.RESULT_OK, shadowOf(share).resultIntent)
        SignedIn.pause()

        send.performClick()
        val moment = SignedIn.waitFor("the moment on the server") { Moments.onServer { moments.firstOrNull { it.userId == me.id } } }
        // The mention is stored in the body as "@" plus `bob`'s tmmId, right after the typed text.
        assertEquals("Coffee by the sea @${bob.tmmId}", moment.body)
        // The single media URL must resolve to a file the upload endpoint stored.
        assertNotNull(UploadEndpoints.file(TestServer.server, moment.media.single().url))
        assertEquals("Pier Cafe", moment.location!!["address"])
        assertEquals(listOf(bob.id), moment.mentions.map { it.uid })
        // Authority and audience are compared as one pair, so a failure shows both: authority 4
        // and only `bob`'s id.
        assertEquals(4 to setOf(bob.id), moment.authority to moment.audience)

        // The screen closes with its result; the Trending page reloads and shows the moment with its place.
        assertTrue(post.isFinishing)
        // The post screen finishes with a result; handing it to the main activity makes the
        // Trending page reload.
        shadowOf(main).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(post).resultIntent)
        val row = Moments.row(Moments.page(Moments.tab(main), 0).requireView().findViewById(R.id.momentRecyclerView), "Coffee by the sea")
        // The feed row shows the place name along with the text.
        assertTrue(Moments.texts(row).contains("Pier Cafe"))
    }
}
