/*
 * Robolectric tests that publish a release on the shared test server, start the app as a stored
 * user and check whether MainActivity shows its update dialog. setUp clears published releases and
 * tearDown resets WorkManager, so no test sees another's state. startMain goes through
 * LauncherActivity, catches the intent it starts and builds MainActivity from that intent.
 * updateDialog then polls the fragment manager for the dialog's tag. Both rely on runUntil, which
 * alternates real sleeps, for the app's IO threads, with advancing the main looper.
 */
package com.dorvolor.im.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.LauncherActivity
import com.dorvolor.im.R
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The update prompt on the main screen: a newer release offered, a forced one, none. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * A getter, so every read returns whatever TestServer.server holds at that moment.
     */
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        // The server outlives a single test, so a release published earlier would otherwise decide
        // whether the dialog appears here.
        server.clearUpdates()
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Lets the app's IO threads work and runs the main looper until done() or about 5 s. */
    private fun runUntil(done: () -> Boolean) {
        // Each round sleeps 50 ms of real time and advances the looper's clock by 100 ms, so
        // delayed posts also fire. If done() never holds, the loop just ends and the caller's
        // assertion reports the failure.
        repeat(100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
        }
    }

    /** A stored user starts the app: the launcher opens MainActivity, which is then created. */
    private fun startMain(): MainActivity {
        // Gson builds the entity from JSON, so only its name is set.
        UserDataManager.getInstance().saveUserEntity(Gson().fromJson("{\"name\":\"Ann\"}", UserEntity::class.java))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        // nextStartedActivity removes the intent as it returns it, so the also block keeps it
        // before the null check.
        runUntil { app.nextStartedActivity?.also { next = it } != null }
        // If the launcher started nothing within the polling window, the !! fails here.
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // MainActivity is built from the launcher's own intent, so it gets the same extras.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun updateDialog(main: MainActivity): UpdateDialogFragment? {
        // Returns null after the full wait when the dialog never shows, which
        // noDialogWithoutANewerRelease relies on.
        runUntil { main.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") != null }
        // One more idle once the fragment exists lets its view be created before callers read it.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") as UpdateDialogFragment?
    }

    @Test
    fun aNewerReleaseIsOfferedOnTheMainScreen() {
        // the app sends version 2.0.30
        server.publishUpdate("2.1.0", log = mapOf("New" to listOf("Faster chats")))
        val dialog = updateDialog(startMain())!!
        val view = dialog.requireView()
        // The subtitle is the published version with a "V" prefix.
        assertEquals("V2.1.0", view.findViewById<TextView>(R.id.tvUpdateSubTitle).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tvUpdateContent).text.contains("Faster chats"))
        // A release that is not forced keeps the close icon visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivCancel).visibility)
    }

    @Test
    fun aForcedReleaseCannotBeClosed() {
        server.publishUpdate("2.1.0", forced = true)
        val dialog = updateDialog(startMain())!!
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.ivCancel).visibility)
        // Beyond the hidden icon, the dialog itself cannot be cancelled, so back cannot dismiss it
        // either.
        assertFalse(shadowOf(dialog.requireDialog()).isCancelable)
    }

    @Test
    fun noDialogWithoutANewerRelease() {
        // The published version equals the app's own 2.0.30 and is marked forced, so an equal
        // version offers nothing even when forced.
        server.publishUpdate("2.0.30", forced = true)
        // Counted before start, because calls made by earlier tests on the shared server are still
        // recorded.
        val asked = server.calls().count { it == "GET version.json" }
        val main = startMain()
        assertNull(updateDialog(main))
        // Exactly one version check per start shows the app did ask and decided against the
        // dialog.
        assertEquals(asked + 1, server.calls().count { it == "GET version.json" })
    }
}
