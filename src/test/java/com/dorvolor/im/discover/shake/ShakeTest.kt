/*
 * Exercises the shake screen with a simulated accelerometer. openShake adds the sensor, sets the
 * location fix, signs in and opens the screen from the Discover tab. shake then feeds two readings
 * to the listeners the screen registered. The first test puts another user's shake on the server
 * about 220 m north and waits for the match card and the history row. The second test turns
 * location off and checks that a shake only shows the location error and never reaches the
 * server's shake endpoint.
 */
package com.dorvolor.im.discover.shake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/** J85: a shake (through the accelerometer) finds someone who shook nearby; the history lists them. */
@RunWith(RobolectricTestRunner::class)
class ShakeTest {

    @Before
    fun setUp() {
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The sensor manager's shadow both registers the accelerometer and delivers readings to the
     * listeners the screen registered.
     */
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The Shake screen, opened from the Discover tab, on a device with an accelerometer at a known place. */
    private fun openShake(phone: String): ShakeActivity {
        // The sensor is added before the screen opens, so an accelerometer is there when the
        // screen starts.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        Discover.fixAt(41.0, 29.0)
        SignedIn.user(phone, "Efe")
        Discover.allowLocation()
        val tab = Discover.tab(SignedIn.main())
        tab.requireView().findViewById<View>(R.id.discoverShake).performClick()
        return SignedIn.opened(ShakeActivity::class.java)
    }

    /** The phone is shaken: two accelerometer readings far apart, 100 ms between them (the detector reads the wall clock). */
    private fun shake() {
        val accelerometer = (app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 0f)).build())
        // The pause and the 100 ms sleep separate the two readings in real time, since the
        // detector reads the wall clock.
        SignedIn.pause()
        Thread.sleep(100)
        // A jump from 0 to 60 on every axis between the two readings is the large change that
        // stands for the shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(60f, 60f, 60f)).build())
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aShakeFindsSomeoneWhoShookNearbyAndTheHistoryKeepsThem() {
        val other = SignedIn.user("5557301", "Deniz", store = false)
        val screen = openShake("5557300")
        // The other user's shake is on the server before this phone is shaken, at 41.002, about
        // 220 m north of the fix.
        Discover.onServer { shake(other.id!!, 41.002, 29.0) }

        shake()
        val found = SignedIn.waitFor("the match") { screen.findViewById<View>(R.id.shakeUser).takeIf { it.visibility == View.VISIBLE } }
        assertTrue("Deniz" in SignedIn.texts(found))

        screen.findViewById<View>(R.id.titleMenu).performClick()
        val host = screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment
        // The history is a destination of the screen's navigation host, so it is looked up there
        // rather than in the activity's own fragments.
        val history = SignedIn.waitFor("the history") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it is ShakeHistoryFragment && it.view != null } }
        SignedIn.row(history.requireView().findViewById<RecyclerView>(ViewIds.recyclerView), "Deniz")
    }

    @Test
    fun aShakeWithLocationOffOnlyAsksForTheLocation() {
        shadowOf(locations).setLocationEnabled(false)
        val screen = openShake("5557302")
        shake()
        SignedIn.pause()
        assertEquals(screen.getString(R.string.location_error), toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.shakeUser).visibility)
        // No recorded server call names discover/shake, so the refusal happens on the device.
        assertTrue(Discover.server.calls().none { "discover/shake" in it })
    }
}
