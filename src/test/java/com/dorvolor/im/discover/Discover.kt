/*
 * Helpers shared by the discover tests. onServer runs a block against the discover endpoints while
 * holding the lock on server.state. allowLocation and fixAt set up the device's location
 * permissions and GPS fix. tab selects the Discover tab on a main screen and waits until its
 * fragment has a view.
 */
package com.dorvolor.im.discover

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.DiscoverEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the discover tests share: the server's discover state, the Discover tab, rows, taps and screens. */
object Discover {
    val server get() = TestServer.server

    /**
     * The block runs with the discover state as its receiver, so callers write category(...) or
     * applet(...) directly, and its result is returned.
     */
    fun <T> onServer(read: DiscoverEndpoints.Discover.() -> T): T =
        synchronized(server.state) { DiscoverEndpoints.discover(server).read() }

    /**
     * Both fine and coarse location are granted, so either kind of request succeeds.
     */
    fun allowLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The device's location fix (GPS's last one). */
    fun fixAt(lat: Double, lon: Double) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

    /** MainActivity's third tab, shown. */
    fun tab(main: MainActivity): Fragment {
        // Selecting the bottom navigation item is what makes the navigation host show the Discover
        // destination.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.discoverFragment
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        // The fragment is matched by its simple class name, and only once its view exists can
        // callers use requireView.
        return SignedIn.waitFor("the Discover tab") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null && it.javaClass.simpleName == "DiscoverFragment" } }
    }

}
