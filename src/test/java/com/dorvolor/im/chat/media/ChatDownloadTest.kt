/*
 * Checks that a file message received in a chat is downloaded before it can be opened. The test
 * stores a PDF in the server's upload store as Bob's, then has Bob send a file message carrying
 * the attachment JSON Base64-encoded in binaryContent. It starts FileDownloader's service by hand
 * so the app's bind finds it. It then opens the file screen from the message row, taps open too
 * early and gets nothing, waits for the button's text to change when the download ends, and reads
 * the viewer intent's uri back to the same bytes.
 */
package com.dorvolor.im.chat.media

import android.content.ComponentName
import android.content.Intent
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.dorvolor.im.DownloadFileActivity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.component.MessageFileItemView
import com.dorvolor.server.UploadEndpoints
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J41: a file received in a chat is downloaded (FileDownloader) from the files host when opened, then handed to a viewer. */
@RunWith(RobolectricTestRunner::class)
class ChatDownloadTest {
    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() {
        // Unbinds FileDownloader before the service it was bound to is destroyed, then resets
        // WorkManager; service is null if the test never started one.
        FileDownloader.getImpl().unBindService()
        service?.destroy()
        WorkManagerReset.reset()
    }

    /**
     * Set by downloadService so tearDown can destroy the service it created.
     */
    private var service: ServiceController<FileDownloadService.SeparateProcessService>? = null

    /** Android binds FileDownloader's service (declared by its library) when the app asks; Robolectric runs none, so the test starts it and hands over its binder. */
    private fun downloadService() {
        val app = RuntimeEnvironment.getApplication()
        // create() runs the service's onCreate, and the binder its onBind returns is registered
        // for that component name, so a bindService call from the app gets it.
        val controller = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().also { service = it }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileDownloadService.SeparateProcessService::class.java),
            controller.get().onBind(Intent(app, FileDownloadService.SeparateProcessService::class.java)))
    }

    @Test
    fun aReceivedFileIsDownloadedThenOpensButNotBeforeItIsThere() {
        val me = SignedIn.user("5553601", "Ann")
        val bob = SignedIn.user("5553602", "Bob", store = false)
        says(bob, me, "Here is the plan")
        // Bob's device uploaded the file and sends its message
        val server = TestServer.server
        val key = "chats/${bob.id}/plan.pdf"
        val bytes = "%PDF-1.4 Bob's plan".toByteArray()
        // Stored under the state lock as bob's upload, keyed by the same path the url is made
        // from.
        synchronized(server.state) { UploadEndpoints.store(server).files[key] = UploadEndpoints.StoredFile(key, bytes, "application/pdf", bob.id!!) }
        // The size is the byte count: "%PDF-1.4 Bob's plan" is 19 bytes.
        val attachment = JSONObject().put("type", 3).put("name", "plan.pdf").put("fileType", "pdf").put("url", UploadEndpoints.fileUrl(server, key)).put("size", bytes.size)
        // binaryContent carries the attachment JSON as Base64 with NO_WRAP, so the string has no
        // line breaks inside the JSON.
        SignedIn.sends(bob, me, """{"type":1010,"searchableContent":"[File]",""" +
            """"binaryContent":"${Base64.encodeToString(attachment.toString().toByteArray(), Base64.NO_WRAP)}"}""")

        // Registered before the chat opens, so the binder is in place by the time the file screen
        // can start a download.
        downloadService()
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        // Taps the file card inside the row of the type 1010 message.
        ChatScreen.find(MediaChat.row(chat, 1010)) { it is MessageFileItemView }!!.performClick()
        val open = SignedIn.waitFor("the file screen") { shadowOf(chat).nextStartedActivity }
        val screen = Robolectric.buildActivity(DownloadFileActivity::class.java, open).setup().get()
        assertTrue(screen.findViewById<TextView>(R.id.fileTv).text.startsWith("plan.pdf"))

        // tapped before the file is there: nothing opens
        screen.findViewById<View>(R.id.openBtn).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)

        // The open button's text turns into the "use other app" string when the download is done,
        // so the wait compares against that resource.
        SignedIn.waitFor("the download") { screen.findViewById<TextView>(R.id.openBtn).text.takeIf { it == screen.getString(R.string.string_use_other_app_open) } }
        SignedIn.pause()
        screen.findViewById<View>(R.id.openBtn).performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // The viewer's uri ends with the stored key under files/, and reading it through the
        // content resolver gives back bob's bytes.
        assertTrue(viewer.dataString, viewer.dataString!!.endsWith("/files/chats/${bob.id}/plan.pdf"))
        assertEquals("%PDF-1.4 Bob's plan", screen.contentResolver.openInputStream(viewer.data!!)!!.use { String(it.readBytes()) })
    }
}
