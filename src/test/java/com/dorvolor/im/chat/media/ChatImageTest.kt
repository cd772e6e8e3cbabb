/*
 * Checks photos and videos picked through the Boxing album picker in a chat's more panel. Each
 * test puts media on the device through MediaChat, builds BoxingActivity from the chat's result
 * request, taps the first grid item and hands the picker's result to the chat. The upload is then
 * checked on the server, and the message row is tapped to open the image viewer or the video
 * player. NATIVE graphics mode gives real bitmaps, and setUp loads native graphics on the test's
 * thread before any IO thread does.
 */
package com.dorvolor.im.chat.media

import android.app.Activity
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import cc.shinichi.library.view.ImagePreviewActivity
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import com.kk.taurus.playerbase.widget.BaseVideoView
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.server.UploadEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** J23, J42: a photo picked from the albums of the chat's "more" panel is uploaded and sent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatImageTest {
    @Before
    fun setUp() {
        // The value is dropped; only what getting the server does matters here.
        TestServer.server
        // native graphics load here, on the test's thread (loaded first on an IO thread, its JNI finds no classes)
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    @Test
    fun aPhotoFromTheAlbumsIsUploadedAndSentAsAnImage() {
        val me = SignedIn.user("5553001", "Ann")
        val bob = SignedIn.user("5553002", "Bob", store = false)
        says(bob, me, "Show me")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        // The one photo on the device, so grid position 0 is beach.jpg.
        MediaChat.photoOnDevice("beach.jpg")

        MediaChat.more(chat, "Albums")
        val pick = shadowOf(chat).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(BoxingActivity::class.java, pick.intent).setup().get()
        // waitFor repeats the search from the window's root view until a GridView is found in the
        // picker.
        val grid = SignedIn.waitFor("the device's photos") { (picker.window.decorView.rootView as android.view.ViewGroup).let { ChatScreen.find(it) { v -> v is GridView } as GridView? } }
        grid.performItemClick(grid, 0, 0)
        // A single tap is enough to end the picker with RESULT_OK, with no separate confirm step.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The chat gets the picker's result by hand, against the same request it started.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val image = SignedIn.waitFor("the image at Bob's") { MediaChat.attachments(bob, 1008).firstOrNull() }
        val stored = UploadEndpoints.file(TestServer.server, image.getString("url"))!!
        // The stored upload is a JPEG, more than 100 bytes long, under the server's files/chats/
        // path, and owned by the sender.
        assertEquals("image/jpeg", stored.type)
        assertTrue(stored.bytes.size > 100)
        assertTrue(image.getString("url").startsWith(TestServer.server.baseUrl + "files/chats/"))
        assertEquals(listOf(me.id), listOf(stored.ownerId))

        // tapping the image opens it in the viewer
        MediaChat.row(chat, 1008).findViewById<View>(R.id.messageContainerView)
            .let { ChatScreen.find(it) { v -> v is ImageView && v.isShown } }!!.performClick()
        val preview = SignedIn.waitFor("the image viewer") { shadowOf(chat).nextStartedActivity }
        // The image message opens ImagePreviewActivity.
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
    }

    @Test
    fun aVideoFromTheAlbumsIsUploadedSentAndPlaysWhenTappedButALeftPickerSendsNothing() {
        val me = SignedIn.user("5553011", "Ann")
        val bob = SignedIn.user("5553012", "Bob", store = false)
        says(bob, me, "Film it")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        // 4096 bytes counting 0, 1, 2 and on, wrapping as bytes; only the length is checked later.
        val video = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "waves.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        MediaChat.inStore(video, true)
        // the phone is on Wi-Fi (on mobile data the player first asks before it plays)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Robolectric's media player needs info registered for the path before it can prepare: a
        // 60000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))

        MediaChat.more(chat, "Albums")
        val pick = shadowOf(chat).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(BoxingActivity::class.java, pick.intent).setup().get()
        val grid = ChatScreen.find(picker.window.decorView) { v -> v is GridView } as GridView
        grid.performItemClick(grid, 0, 0)
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val sent = SignedIn.waitFor("the video at Bob's") { MediaChat.attachments(bob, 1009).firstOrNull() }
        // Counting all messages of type 1008 to 1011 checks that the one video produced exactly
        // one such message.
        assertEquals(1, ChatScreen.mailbox(bob).count { it.getInt("type") in 1008..1011 })
        assertEquals("video/mp4", UploadEndpoints.file(TestServer.server, sent.getString("url"))!!.type)
        assertEquals(4096, UploadEndpoints.file(TestServer.server, sent.getString("url"))!!.bytes.size)

        // leaving the picker without a choice sends nothing
        MediaChat.more(chat, "Albums")
        val again = shadowOf(chat).nextStartedActivityForResult
        val left = Robolectric.buildActivity(BoxingActivity::class.java, again.intent).setup().get()
        // Back with nothing chosen ends the picker with RESULT_CANCELED; that result is still
        // handed to the chat, to show a cancelled pick is ignored.
        left.onBackPressed()
        shadowOf(chat).receiveResult(again.intent, shadowOf(left).resultCode, shadowOf(left).resultIntent)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).resultCode)

        // Still one message in that range after the cancelled pick.
        assertEquals(1, ChatScreen.mailbox(bob).count { it.getInt("type") in 1008..1011 })

        // tapping the video plays it
        MediaChat.row(chat, 1009).findViewById<View>(R.id.messageAttachmentVideoImg).performClick()
        val play = SignedIn.waitFor("the player") { shadowOf(chat).nextStartedActivity }
        // The player is built from the started intent; isPlaying turns true only with the Wi-Fi
        // state and media info set up earlier in place.
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, play).setup().get()
        val view = player.findViewById<BaseVideoView>(R.id.videoView)
        SignedIn.waitFor("the video playing") { view.isPlaying.takeIf { it } }
    }
}
