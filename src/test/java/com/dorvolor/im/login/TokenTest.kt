/*
 * Tests the token refresh that runs in front of authenticated calls, calling the repositories
 * directly instead of going through screens. login asks for an SMS code and logs in with it, then
 * waits for the login's own account sync; accountCall makes one authenticated request. With a
 * 60-second token life, the first test sees the token refreshed before the call. The second test
 * revokes the tokens, so the refresh is refused and the user is sent back to login and logged out.
 */
package com.dorvolor.im.login

import android.content.Intent
import android.os.Looper
import app.api.service.CaptchaApi
import app.api.service.WalletApi
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.repository.CommonRepository
import com.dorvolor.api.repository.LoginRepository
import com.dorvolor.api.repository.UserRepository
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.android.sdk.core.StChatManager
import kotlinx.coroutines.runBlocking
import net.jalvovia.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TokenTest {

    private val server = TestServer.server
    /**
     * The server's token life is saved when the class is built and restored after each test, since
     * both tests shorten it.
     */
    private val tokenLife = server.settings.tokenLifeSeconds

    @After
    fun tearDown() {
        server.setTokenLifeSeconds(tokenLife)
        WorkManagerReset.reset()
    }

    /** Logs the phone in as the login screen does (SMS code, then login.json) and returns the user id. */
    private fun login(phone: String): String {
        // Country code 1 and the login purpose must match the SMS lookup on the next line.
        runBlocking { CommonRepository(HttpClient.create(CaptchaApi::class.java)).requestCaptcha(phone, "1", "login") }
        val code = server.lastSmsCode("1", phone, "login")!!
        // Calls made before the login are skipped when looking for its account sync.
        val calls = server.calls().size
        val user = runBlocking {
            LoginRepository(HttpClient.create(WalletApi::class.java)).login(phone, "1", code, StChatManager.instance.clientId)
        }.data!!
        // the login's own balance sync runs on its own; let it end first
        repeat(40) { if (server.calls().drop(calls).contains("GET user/account.json")) return user.id!!; Thread.sleep(50) }
        return user.id!!
    }

    private fun accountCall() =
        runBlocking { UserRepository(HttpClient.create(WalletApi::class.java)).getUserAccountInfo() }

    @Test
    fun aTokenNearItsEndIsRefreshedBeforeTheCall() {
        server.setTokenLifeSeconds(60)
        login("5550171")
        val old = UserDataManager.getInstance().token
        val calls = server.calls().size
        assertTrue(accountCall().isSuccessful)
        // A different token after the call shows that the refresh took place.
        assertNotEquals(old, UserDataManager.getInstance().token)
        assertEquals(listOf("POST login/token.json", "GET user/account.json"), server.calls().drop(calls))
    }

    @Test
    fun aRefusedRefreshLogsTheUserOut() {
        server.setTokenLifeSeconds(60)
        // login returns the user id, so the tokens revoked are the ones just issued.
        server.revokeTokens(login("5550172"))
        val calls = server.calls().size
        assertFalse(accountCall().isSuccessful)
        // the refresh is refused (402), then the call goes out with the old token and gets 402 too
        assertEquals(listOf("POST login/token.json", "GET user/account.json"), server.calls().drop(calls))

        // Idling the main looper runs the work the refused call posted, which starts the login
        // screen and the logout service.
        shadowOf(Looper.getMainLooper()).idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val next = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, next.flags and flags)

        val logout = app.nextStartedService
        assertEquals(LogoutIntentService::class.java.name, logout.component!!.className)
        // The user entity stays stored until the logout service has run.
        assertNotNull(UserDataManager.getInstance().getUserEntity())
        Robolectric.buildIntentService(LogoutIntentService::class.java, logout).create().handleIntent()
        assertNull(UserDataManager.getInstance().getUserEntity())
        assertEquals("", UserDataManager.getInstance().token)
    }
}
