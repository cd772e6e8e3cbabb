package com.dorvolor.im.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.api.service.WalletApi
import app.repository.RepositoryProvider
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.api.repository.LoginRepository
import com.dorvolor.im.LauncherActivity
import com.dorvolor.im.R
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.qr.ScanResultIntentService
import com.dorvolor.server.LoginCodeStatus
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import net.jalvovia.HttpClient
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

@RunWith(RobolectricTestRunner::class)
class UpdateAndAuthorizationTest {

    private val server get() = TestServer.server

    @Before
    fun setUp() {
        server.clearUpdates()
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Lets the app's IO threads work and runs the main looper until done() or about 5 s. */
    private fun runUntil(done: () -> Boolean) {
        repeat(100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
        }
    }

    /** A stored user starts the app: the launcher opens MainActivity, which is then created. */
    private fun startMain(): MainActivity {
        UserDataManager.getInstance().saveUserEntity(Gson().fromJson("{\"name\":\"Ann\"}", UserEntity::class.java))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        var next: Intent? = null
        runUntil { app.nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun updateDialog(main: MainActivity): UpdateDialogFragment? {
        runUntil { main.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") != null }
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("UpdateDialogFragment") as UpdateDialogFragment?
    }

    @Test
    fun aNewerReleaseIsOfferedOnTheMainScreen() {
        // the app sends version 2.0.30
        server.publishUpdate("2.1.0", log = mapOf("New" to listOf("Faster chats")))
        val dialog = updateDialog(startMain())!!
        val view = dialog.requireView()
        assertEquals("V2.1.0", view.findViewById<TextView>(R.id.tvUpdateSubTitle).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tvUpdateContent).text.contains("Faster chats"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivCancel).visibility)
    }

    @Test
    fun aForcedReleaseCannotBeClosed() {
        server.publishUpdate("2.1.0", forced = true)
        val dialog = updateDialog(startMain())!!
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.ivCancel).visibility)
        assertFalse(shadowOf(dialog.requireDialog()).isCancelable)
    }

    @Test
    fun noDialogWithoutANewerRelease() {
        server.publishUpdate("2.0.30", forced = true)
        val asked = server.calls().count { it == "GET version.json" }
        val main = startMain()
        assertNull(updateDialog(main))
        assertEquals(asked + 1, server.calls().count { it == "GET version.json" })
    }

    /** Logs in at the server through the app's repositories (captcha, then login) and stores the session. */
    private fun logIn(phone: String) = runBlocking {
        assertTrue(RepositoryProvider.getCommonRepository().requestCaptcha(phone, "1", "login").isSuccessful)
        val code = server.lastSmsCode("1", phone, "login")!!
        val repository = LoginRepository(HttpClient.instance.create(WalletApi::class.java))
        assertTrue(repository.login(phone, "1", code, "test-client").isSuccessful)
    }

    /** Another device shows its login QR; the app's scan result opens the approval screen with its code. */
    private fun scanLoginQr(code: String): LoginAuthorizationActivity {
        val scan = Intent().putExtra("key_data", server.loginQrText(code))
        Robolectric.buildIntentService(ScanResultIntentService::class.java, scan).create().get().onHandleIntent(scan)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginAuthorizationActivity::class.java.name, next.component!!.className)
        val activity = Robolectric.buildActivity(LoginAuthorizationActivity::class.java, next).setup().get()
        // opening the screen tells the server the code was scanned
        runUntil { server.loginCode(code)!!.status == LoginCodeStatus.SCANNED }
        assertEquals(LoginCodeStatus.SCANNED, server.loginCode(code)!!.status)
        // a person reads the screen a moment before tapping (the buttons ignore taps within 500 ms of start-up)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun closingTheScreenApprovesNothing() {
        logIn("5550202")
        val code = server.newLoginCode()
        val activity = scanLoginQr(code)
        activity.findViewById<View>(R.id.ivClose).performClick()
        runUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(LoginCodeStatus.SCANNED, server.loginCode(code)!!.status)
    }
}
