/*
 * Tests the phone login from LoginActivity to MainActivity against the test server. It uses real
 * sleeps because the app's requests run off the main thread. requestCode builds the activity,
 * waits on RegisterFragment for the country, types the phone and returns the SMS code the server
 * recorded. typeCode enters a code on the verification screen, and nextScreen waits for
 * MainActivity to be started. The tests cover a first login with a name, a wrong code, and a
 * second login that skips the name screen.
 */
package com.dorvolor.im.login

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.core.util.RegionUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.main.MainActivity
import com.dorvolor.im.mine.pay.SyncAccountInfoIntentService
import com.dorvolor.im.style.widget.FillBlankView
import com.dorvolor.im.widget.ConfirmView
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val server get() = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * login and nav are set again by every requestCode, so a second login in the same test works
     * on the new activity.
     */
    private lateinit var login: LoginActivity
    private lateinit var nav: NavController
    /**
     * Holds the calling code shown on the register screen without its plus sign. The server's SMS
     * codes and users are looked up by it together with the phone.
     */
    private var prefix = ""

    @Before
    fun setUp() {
        TestServer.server
        // Robolectric cuts the Next buttons' endless progress animation to one repeat; the step
        // goes on only when the answer cancels it, so stretch it past any wait here
        ValueAnimator.setDurationScale(1000f)
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Runs the main looper with short real sleeps (the app's requests run on IO threads) until [done]. */
    private fun <T> waitFor(what: String, done: () -> T?): T {
        // Each of the 300 rounds sleeps 30 ms of real time and advances the looper by 100 ms. A
        // wait therefore gives up after about 9 s real and 30 s of looper time.
        repeat(300) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The first non-null answer ends the wait at once; null keeps the loop going.
            done()?.let { return it }
        }
        // The failure message carries the last six served calls and the latest toast to help find
        // where the flow stopped.
        throw AssertionError("timed out waiting for $what; served: ${server.calls().takeLast(6)}; toast: ${toast()}")
    }

    /** The text of the last toast (the app's ToastUtils puts it in a view of its own). */
    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun <T : android.view.View> view(id: Int): T = login.findViewById(id)!!

    /** LoginActivity as the launcher starts it; the phone typed on RegisterFragment; the code sent. */
    private fun requestCode(phone: String): String {
        login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        // A second of looper time lets the graph's first screen attach before the controller is
        // looked up and checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        nav = Navigation.findNavController(login, R.id.fragmentContainer)
        assertEquals(R.id.registerFragment, nav.currentDestination!!.id)
        prefix = view<TextView>(R.id.registerCountryCode).text.toString().removePrefix("+")
        // as a person would, wait for the country's name (looked up on an IO thread)
        val country = RegionUtils.getCountryName(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(prefix.toInt()))
        // The expected name is derived from the shown prefix through libphonenumber's region code,
        // so the check holds for whatever default country the device has.
        waitFor("the country name") { view<TextView>(R.id.registerCountryTv).text.toString().takeIf { it == country } }
        assertEquals("Next", (view<ConfirmView>(R.id.registerNext).getChildAt(0) as TextView).text.toString())
        view<EditText>(R.id.registerTelephone).setText(phone)
        // The Next button must be enabled once a phone has been typed.
        assertTrue(view<ConfirmView>(R.id.registerNext).isEnabled)
        view<ConfirmView>(R.id.registerNext).performClick()
        waitFor("the verification screen") { nav.currentDestination!!.id.takeIf { it == R.id.phoneVerificationFragment } }
        // The code is the server's record of the last SMS for this prefix and phone with the login
        // purpose.
        return server.lastSmsCode(prefix, phone, "login")!!
    }

    private fun typeCode(code: String) {
        view<FillBlankView>(R.id.verificationCode).setText(code)
        assertTrue(view<ConfirmView>(R.id.verificationNext).isEnabled)
        view<ConfirmView>(R.id.verificationNext).performClick()
    }

    private fun nextScreen(): Intent = waitFor("the next activity") {
        // nextStartedActivity pops one intent per poll, so intents for other activities are
        // dropped while waiting.
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun aFirstLoginAsksForTheNameThenOpensTheMainScreen() {
        val phone = "5550101"
        typeCode(requestCode(phone))
        waitFor("the name screen") { nav.currentDestination!!.id.takeIf { it == R.id.nameEditFragment } }
        view<EditText>(R.id.nameFirst).setText("Ann")
        view<EditText>(R.id.nameLast).setText("Lee")
        view<ConfirmView>(R.id.nameNext).performClick()
        nextScreen()
        // Starting the main screen also finishes the login activity.
        assertTrue(login.isFinishing)

        val user = UserDataManager.getInstance()
        assertTrue(user.hasUserName())
        assertEquals("Ann Lee", user.userName)
        val stored = server.user(prefix, phone)!!
        assertEquals("Ann Lee", stored.name)
        assertEquals(stored.id, user.uid)
        assertTrue(user.token!!.isNotEmpty())

        // the login queued the account sync; run it as the system would
        val sync = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == SyncAccountInfoIntentService::class.java.name }
        // Counting the account requests first lets the wait see a new one made by this run of the
        // service.
        val before = server.calls().count { it == "GET user/account.json" }
        // The intent service is built and run by hand, since Robolectric only records started
        // services and does not run them.
        Robolectric.buildIntentService(SyncAccountInfoIntentService::class.java, sync).create().handleIntent()
        waitFor("the account sync") { server.calls().count { it == "GET user/account.json" }.takeIf { it > before } }
    }

    @Test
    fun aWrongCodeIsRefusedAndClearedAndStoresNoUser() {
        val phone = "5550102"
        val code = requestCode(phone)
        // The wrong code is the right one plus one, wrapped to six digits: 123456 gives 123457,
        // and 999999 gives 000000.
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        typeCode(wrong)
        waitFor("the refusal") { toast() }
        assertEquals("Incorrect or expired verification code", toast())
        // The refused code is cleared from the field, which stays enabled for another try.
        assertEquals("", view<FillBlankView>(R.id.verificationCode).text.toString())
        assertTrue(view<FillBlankView>(R.id.verificationCode).isEnabled)
        assertEquals(R.id.phoneVerificationFragment, nav.currentDestination!!.id)
        assertNull(server.user(prefix, phone))
        assertFalse(UserDataManager.getInstance().hasUserName())
        assertEquals("", UserDataManager.getInstance().token)
        // A wrong try leaves the code the server sent unchanged.
        assertEquals(code, server.lastSmsCode(prefix, phone, "login"))
        // generateSequence drains every started activity until none is left, and none of them may
        // be the main screen.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun aNamedUserGoesFromTheCodeStraightToTheMainScreen() {
        val phone = "5550103"
        typeCode(requestCode(phone))
        waitFor("the name screen") { nav.currentDestination!!.id.takeIf { it == R.id.nameEditFragment } }
        view<EditText>(R.id.nameFirst).setText("Bo")
        view<EditText>(R.id.nameLast).setText("Ng")
        view<ConfirmView>(R.id.nameNext).performClick()
        nextScreen()
        // logged out: nothing stored; the next login of the phone knows the name from the server
        UserDataManager.getInstance().clearUserData()

        // A second requestCode builds a fresh LoginActivity and controller, replacing login and
        // nav.
        typeCode(requestCode(phone))
        nextScreen()
        // The new activity never leaves the verification screen, because the server already knows
        // the name.
        assertEquals(R.id.phoneVerificationFragment, nav.currentDestination!!.id)
        assertTrue(UserDataManager.getInstance().hasUserName())
        assertEquals("Bo Ng", UserDataManager.getInstance().userName)
    }
}
