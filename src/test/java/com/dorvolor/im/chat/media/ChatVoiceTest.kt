/*
 * Robolectric tests that drive the chat's hold-to-record button and check what it sends.
 * MediaRecorder is shadowed by Microphone, so stopping a recording writes the words in
 * Microphone.heard into the recorder's output file. The tests then read those words back from the
 * server upload, or from the voice-to-text sheet. Each test has Bob message Ann so that their chat
 * exists, opens it, and switches the input to voice before calling record, which sets the words,
 * presses and releases.
 */
package com.dorvolor.im.chat.media

import android.Manifest
import android.media.MediaRecorder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import app.utils.VoicePlayer
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.server.UploadEndpoints
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** J22: a voice message recorded in a chat, sent, played; and a recording turned into text. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChatVoiceTest.Microphone::class])
class ChatVoiceTest {
    /** The device's microphone: what it hears ends up in the recorder's output file. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        /**
         * Writing after super.stop() replaces whatever the shadow left at outputPath. The upload
         * therefore carries exactly the words heard, which is why the first test can compare the
         * uploaded bytes with "hello bob".
         */
        @Implementation
        override fun stop() {
            super.stop()
            File(outputPath).writeText(heard)
        }

        companion object {
            /**
             * Static and shared by every recorder and test. It starts empty, and record overwrites
             * it before each press, so a press always records the words set for it.
             */
            var heard = ""
        }
    }

    @Before
    fun setUp() {
        // The value is unused; the property is read for the effect of its first access, before any
        // user is created on the server.
        TestServer.server
        // Granting the microphone permission up front lets a press start recording instead of
        // stopping at the runtime permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Holds the record button for [millis] while [words] are said, and lets go at (x, 0). */
    private fun record(chat: ChatActivity, words: String, millis: Long, x: Float = 0f) {
        Microphone.heard = words
        val button = chat.findViewById<View>(R.id.chatRecordBtn)
        // Both events share downTime t, and the up event is stamped t + millis. A 400 ms call
        // therefore yields a gesture 400 ms long from the app's point of view.
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Idling the main looper lets timers posted by the press run during the hold, as they
        // would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // The release point x shifts the gesture sideways; the second test passes 5000f to lift
        // well off the button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, 0f, 0))
    }

    @Test
    fun aRecordedVoiceIsSentAndPlaysButATooShortPressSendsNothing() {
        val me = SignedIn.user("5553101", "Ann")
        val bob = SignedIn.user("5553102", "Bob", store = false)
        says(bob, me, "Call me?")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        chat.findViewById<View>(R.id.chatVoice).performClick()

        // This press is too short to be sent. Together with the size check below, it proves that
        // only the 2500 ms recording reached Bob.
        record(chat, "too quick", 400)
        record(chat, "hello bob", 2500)
        // waitFor polls until the lambda gives a non-null value, here the first type-1011
        // attachment in Bob's mailbox.
        val voice = SignedIn.waitFor("the voice at Bob's") { MediaChat.attachments(bob, 1011).firstOrNull() }
        assertEquals(1, MediaChat.attachments(bob, 1011).size)
        assertEquals("hello bob", String(UploadEndpoints.file(TestServer.server, voice.getString("url"))!!.bytes))

        val row = MediaChat.row(chat, 1011)
        val local = ChatScreen.items(chat).first { it.messageType == 1011 }.attachment!!.filePath!!
        // The player can prepare the sent voice's local file only once ShadowMediaPlayer has media
        // info for it: 2500 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), ShadowMediaPlayer.MediaInfo(2500, 0))
        row.findViewById<View>(R.id.messageVoiceItemView).performClick()
        SignedIn.waitFor("the voice playing") { VoicePlayer.getInstance(chat).isPlaying().takeIf { it } }
    }

    @Test
    fun aRecordingReleasedSidewaysIsTurnedIntoTextAndSentAsText() {
        val me = SignedIn.user("5553111", "Ann")
        val bob = SignedIn.user("5553112", "Bob", store = false)
        says(bob, me, "Can you talk?")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        chat.findViewById<View>(R.id.chatVoice).performClick()

        // The recording lasts 2 s and is released 5000 px to the side, which opens the
        // voice-to-text sheet instead of sending audio.
        record(chat, "not right now", 2000, x = 5000f)
        val dialog = SignedIn.waitFor("the voice to text sheet") {
            (chat.supportFragmentManager.findFragmentByTag("VoiceTranslateBottomDialog") as androidx.fragment.app.DialogFragment?)?.dialog?.findViewById<EditText>(R.id.translateContentTv)
                ?.takeIf { it.text.isNotEmpty() }
        }
        // The sheet's text is capitalised and ends with a full stop, unlike the words heard. That
        // transformed text is what gets sent.
        assertEquals("Not right now.", dialog.text.toString())
        dialog.rootView.findViewById<View>(R.id.sendTextBtn).performClick()
        SignedIn.waitFor("the text at Bob's") { ChatScreen.mailbox(bob).firstOrNull { it.getInt("type") == 1 } }
        // Exactly one text message arrives, and no type-1011 voice appears: the sideways release
        // sent text alone.
        assertEquals(listOf("Not right now."), ChatScreen.mailbox(bob).filter { it.getInt("type") == 1 }.map { it.getString("searchableContent") })
        assertEquals(0, MediaChat.attachments(bob, 1011).size)
    }
}
