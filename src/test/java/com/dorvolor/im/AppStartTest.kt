package com.dorvolor.im

import android.content.Intent
import android.os.Looper
import androidx.navigation.Navigation
import app.crypto.CipherUtils
import com.dorvolor.api.AppConfig
import app.map.core.MapSettings
import com.dorvolor.api.UserDataManager
import com.dorvolor.cosupload.aws.AwsUploadConfigHelper
import com.dorvolor.api.entity.me.UserEntity
import com.google.gson.Gson
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvolor.im.base.app.TmmApplication
import com.dorvolor.im.login.LoginActivity
import com.dorvolor.im.main.MainActivity
import net.jalvovia.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class AppStartTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** Starts the launcher and runs the main looper until it opens the next screen. */
    private fun launch(): Intent {
        // Taken before the launcher is built, so the activities it starts queue on this shadow.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // the first launch loads the app config on an IO thread before it moves on
        repeat(100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.nextStartedActivity?.let {
                // The launcher must already be finishing when its next screen starts.
                assertTrue(launcher.isFinishing)
                return it
            }
        }
        throw AssertionError("the launcher opened nothing")
    }

    @Test
    fun theLauncherOpensTheLoginScreenWhenNoUserIsStored() {
        // Robolectric creates the manifest's application class, so TmmApplication's startup has
        // run before the test body.
        assertTrue(RuntimeEnvironment.getApplication() is TmmApplication)
        // initNetwork ran whole: the interceptors are in and Retrofit is built
        assertNotNull(HttpClient.current!!.retrofit)

        val next = launch()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val navController = Navigation.findNavController(login, R.id.fragmentContainer)
        // Login opens on its register fragment.
        assertEquals(R.id.registerFragment, navController.currentDestination!!.id)
    }

    @Test
    fun theFirstStartLoadsTheAppConfigBeforeMovingOn() {
        val server = TestServer.server
        // Phone code "1" makes the config step take the non-86 branch checked below.
        server.settings.phoneCode = "1"
        launch()
        // The config request must have reached the server during the launch.
        assertTrue(server.calls().contains("GET start.json"))
        // any phone code but 86 picks map type 3
        assertEquals(3, MapSettings.getMapType())
        // The upload bucket must come from the served config.
        assertEquals(server.settings.uploadBucket, AwsUploadConfigHelper.getInstance().bucket)
    }

    @Test
    fun aStoredUserGoesStraightToTheMainScreen() {
        // a login stores the user the server answered with
        UserDataManager.getInstance().saveUserEntity(Gson().fromJson("{\"name\":\"Ann\"}", UserEntity::class.java))
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!
        // The main screen shows five bottom tabs, with the conversation tab selected first.
        assertEquals(5, tabs.menu.size())
        assertEquals(R.id.mainConversationTabFragment, tabs.selectedItemId)
    }

    @Test
    fun theContactCacheIsClearedOnTheFirstLaunchOnly() {
        // Both launches run in one test, so the first launch clears the entry and the second, no
        // longer first, must leave it in place.
        val cache = UserDataManager.getInstance().cachePrefs
        cache.encode("FriendContacts", "[]")
        launch()
        assertFalse(cache.containsKey("FriendContacts"))
        cache.encode("FriendContacts", "[]")
        launch()
        assertTrue(cache.containsKey("FriendContacts"))
    }

    @Test
    fun requestsAndResponsesRoundTripThroughTheCipher() {
        val body = "{\"phone\":\"5550100\",\"prefix\":\"1\"}"
        // Encrypting and then decrypting with the app's own methods must return the exact body.
        assertEquals(body, AppConfig.decrypt(AppConfig.encrypt(body)))
        // the server's URL-safe form, with its '=' padding dropped, decrypts the same
        val urlSafe = AppConfig.encrypt(body).replace('+', '-').replace('/', '_').trimEnd('=')
        // CipherUtils is called with the app's key directly, to check the URL-safe input path.
        assertEquals(body, CipherUtils.decrypt(urlSafe, AppConfig.getKey()))
    }
}
