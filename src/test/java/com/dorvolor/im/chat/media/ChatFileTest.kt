/*
 * Checks sending a file picked through the app's FilePickerActivity, which starts the system's
 * GET_CONTENT picker in turn. pickFile runs that chain. It answers the document request with a
 * uri, waits for the picker to finish and passes the picker's own code and intent back to the
 * chat. The test picks a file that does not exist first and a real one second, then checks that
 * only the real one reached Bob with its name, size and bytes, and that its row opens the file
 * screen and a viewer.
 */
package com.dorvolor.im.chat.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dorvolor.im.DownloadFileActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.component.MessageFileItemView
import com.dorvolor.server.UploadEndpoints
import lib.filepicker.ui.FilePickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J24: a file picked in a chat is uploaded, sent and opened from its row. */
@RunWith(RobolectricTestRunner::class)
class ChatFileTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Taps "File" in the more panel and picks [uri] in the device's document picker; returns the picker's result code. */
    private fun pickFile(chat: ChatActivity, uri: Uri): Int {
        MediaChat.more(chat, "File")
        val pick = shadowOf(chat).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, pick.intent).setup().get()
        // The picker's first act is to start the device's document request, which the test answers
        // instead of a user.
        val documents = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, documents.intent.action)
        // The picked uri comes back as the data of a RESULT_OK intent, the way the document picker
        // returns a choice.
        shadowOf(picker).receiveResult(documents.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The picker finishes only after it has dealt with the uri, so waiting for isFinishing
        // covers the copy.
        SignedIn.waitFor("the picked file copied") { picker.isFinishing.takeIf { it } }
        // The chat gets whatever code the picker ended with, so a failed pick reaches it as
        // cancelled.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return shadowOf(picker).resultCode
    }

    @Test
    fun aPickedFileIsUploadedSentAndOpensButAnUnreadableOneIsNotSent() {
        val me = SignedIn.user("5553201", "Ann")
        val bob = SignedIn.user("5553202", "Bob", store = false)
        says(bob, me, "Send the plan")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null)

        // gone.pdf is never written, so the picker ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, pickFile(chat, Uri.fromFile(File(dir, "gone.pdf"))))
        val plan = File(dir, "plan.pdf").apply { writeText("%PDF-1.4 the plan") }
        assertEquals(Activity.RESULT_OK, pickFile(chat, Uri.fromFile(plan)))

        val sent = SignedIn.waitFor("the file at Bob's") { MediaChat.attachments(bob, 1010).firstOrNull() }
        // Only one file message reached bob, so the unreadable pick sent nothing.
        assertEquals(1, MediaChat.attachments(bob, 1010).size)
        // 17 is the byte count of "%PDF-1.4 the plan".
        assertEquals(listOf("plan.pdf", 17L), listOf(sent.getString("name"), sent.getLong("size")))
        assertEquals("%PDF-1.4 the plan", String(UploadEndpoints.file(TestServer.server, sent.getString("url"))!!.bytes))

        // The file card is found inside the row of the type 1010 message, and its name label must
        // show the picked file's name.
        val card = ChatScreen.find(MediaChat.row(chat, 1010)) { it is MessageFileItemView }!!
        assertEquals("plan.pdf", card.findViewById<TextView>(R.id.messageFileNameTv).text.toString())
        card.performClick()
        val open = SignedIn.waitFor("the file screen") { shadowOf(chat).nextStartedActivity }
        val screen = Robolectric.buildActivity(DownloadFileActivity::class.java, open).setup().get()
        assertTrue(screen.findViewById<TextView>(R.id.fileTv).text.startsWith("plan.pdf"))
        screen.findViewById<View>(R.id.openBtn).performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // The viewer is given a uri for the same file name.
        assertTrue(viewer.data.toString().endsWith("plan.pdf"))
    }
}
