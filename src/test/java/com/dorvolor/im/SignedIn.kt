package com.dorvolor.im

import android.os.Looper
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
        val user = gson.fromJson(gson.toJson(TestServer.server.signUp("1", phone, name)), UserEntity::class.java)
        if (store) signIn(user)
        return user
    }

    /** [user] signs in on this phone, stored as LoginRepository stores them. */
    fun signIn(user: UserEntity) {
        // on a device the app's process is named after its package, and WorkManager runs work only in that process
        RuntimeEnvironment.getApplication().run { applicationInfo.processName = packageName }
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
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val next = waitFor("the main screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("the IM connection") { cn.wildfirechat.remote.ChatManager.Instance().connectionStatus.takeIf { it == cn.wildfirechat.remote.ChatManager.STATUS_CONNECTED } }
        return main
    }

    /** Runs the main looper with short real sleeps (network and IM work run on other threads) until [done]. */
    fun <T> waitFor(what: String, done: () -> T?): T {
        repeat(300) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
        }
        throw AssertionError("timed out waiting for $what; served: ${TestServer.server.calls().takeLast(6)}")
    }
}
