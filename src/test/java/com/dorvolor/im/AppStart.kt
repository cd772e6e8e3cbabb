/*
 * Runs the whole app under Robolectric on a 360 by 640 dp xhdpi screen with native graphics, so
 * views really draw. The loop gives each screen time to work, takes the next activity it started
 * and builds it from that intent, until a screen starts nothing more; that last screen is then
 * dumped as text and as an image. It asserts nothing.
 */
package com.dorvolor.im

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README), not a test: starts the server stand-in and the app as a device
 * would (TmmApplication, then LauncherActivity), lets the main looper run, follows the activities the app opens, and for the
 * screen it reaches prints its texts and saves a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        TestServer.server
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Each round gives 40 × 50 ms = 2 s of real time and 40 × 100 ms = 4 s of main looper
        // time, and the loop stops when no new activity was started.
        while (true) {
            // the app's work on other threads (the config load ...) gets real time to finish
            repeat(40) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            // nextStartedActivity takes the intent off the queue, so each started screen is seen
            // once; null means the current screen settled.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // a library's own helper screens (the permission request ...) are a device's
            if (!next.component!!.className.startsWith("com.dorvolor.")) continue
            // Built with the intent it was started with, so its extras reach it.
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Lets the last screen finish posted work and animations before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.name}")
        texts(root).forEach { println("  $it") }
        // setup laid out the decor view, so its size is the screen's: 360 × 640 dp at xhdpi is 720
        // × 1280 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Named after the screen, so runs that stop on different screens write different files.
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /**
     * Collects visible texts depth first in child order; a group that is not visible hides its
     * whole subtree, and a TextView gives its text and hint, blank ones dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString(), view.hint?.toString() ?: "").filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
