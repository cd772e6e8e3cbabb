package com.dorvolor.im

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.main.MainActivity
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app as a person who has logged in finds it: the user stored as LoginRepository stores it, then the launcher. */
object SignedIn {
    private val gson = Gson()

    /** A user of the server stand-in (a new one on another device when [store] is false). */
    fun user(phone: String, name: String, store: Boolean = true): UserEntity {
        // The server's answer is converted by writing it as JSON and parsing that as UserEntity,
        // so fields match by their JSON names.
        val user = gson.fromJson(gson.toJson(TestServer.server.signUp("1", phone, name)), UserEntity::class.java)
        // Not storing leaves a user who exists only on the server, like one on another phone.
        if (store) signIn(user)
        return user
    }

    /** [user] signs in on this phone, stored as LoginRepository stores them. */
    fun signIn(user: UserEntity) {
        // on a device the app's process is named after its package, and WorkManager runs work only in that process
        RuntimeEnvironment.getApplication().run { applicationInfo.processName = packageName }
        // Writes each token, the id, the name, the whole entity and the expiry: the set the class
        // comment says a login stores.
        UserDataManager.getInstance().run {
            token = user.token
            setRefreshToken(user.refreshToken)
            setImToken(user.imToken)
            setUid(user.id)
            setUserName(user.name)
            saveUserEntity(user)
            setTokenExpiredTime(user.expiresIn)
        }
    }

    /** [from] sends [text] to [to] from another device. */
    fun says(from: UserEntity, to: UserEntity, text: String) = sends(from, to, """{"type":1,"searchableContent":"$text"}""")

    /** [from] sends [to] a message of [payload] (its content's JSON) from another device. */
    fun sends(from: UserEntity, to: UserEntity, payload: String) = TestServer.server.imPost(from.id!!,
        """{"kind":"message","to":["${to.id}"],"type":0,"target":"${to.id}","line":0,"payload":$payload}""")

    /** The launcher, then the MainActivity it opens, with the IM connected. */
    fun main(): MainActivity {
        // The launcher is only set up; what matters is the activity it starts.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Waits until the launcher starts its next screen and takes that intent off the queue.
        val next = waitFor("the main screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // takeIf yields null until the status is STATUS_CONNECTED, so waitFor keeps looping until
        // the IM connection is up.
        waitFor("the IM connection") { cn.wildfirechat.remote.ChatManager.Instance().connectionStatus.takeIf { it == cn.wildfirechat.remote.ChatManager.STATUS_CONNECTED } }
        return main
    }

    /** Runs the main looper with short real sleeps (network and IM work run on other threads) until [done]. */
    fun <T> waitFor(what: String, done: () -> T?): T {
        // At most 300 rounds, 9 s of real time and 30 s of looper time; the first non-null value
        // from done ends the wait and is returned.
        repeat(300) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
        }
        // On timeout the message lists the last six calls the server received, showing how far the
        // app got.
        throw AssertionError("timed out waiting for $what; served: ${TestServer.server.calls().takeLast(6)}")
    }

    /** A person reads a screen a moment before tapping (the app ignores taps within 500 ms). */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Lets answers on their way arrive (about a second of real time). */
    fun settle() = repeat(10) {
        // Each of ten rounds sleeps 50 ms and advances the looper 100 ms.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Takes the started intent off the queue, so each one can be opened only once.
     */
    fun next(): Intent = waitFor("a screen to open") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The screen the app started last (or [intent]), created and shown. */
    fun <T : Activity> opened(type: Class<T>, intent: Intent = next()): T {
        // Throws IllegalStateException naming the activity that actually opened when it is not the
        // expected type; the default argument calls next, which waits for one.
        check(intent.component!!.className == type.name) { "opened ${intent.component!!.className}" }
        // pause afterwards lets the app's 500 ms tap guard pass before the test taps.
        return Robolectric.buildActivity(type, intent).setup().get().also { pause() }
    }

    /** Measures and lays out [view] on a phone-sized screen. */
    fun layout(view: View) {
        // Exactly 1080 px wide and 4000 px tall, so a long list lays out many rows at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = waitFor("\"$text\" in the list") {
        // Laid out again each round, because new adapter items become child views only after
        // layout; only rows laid out within the 4000 px are searched.
        layout(list)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).contains(text) }
    }

    /**
     * Unlike AppStart's version, every TextView counts here, visible or not, and hints are not
     * read.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
