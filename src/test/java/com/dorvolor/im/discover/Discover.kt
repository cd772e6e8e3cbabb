package com.dorvolor.im.discover

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.DiscoverEndpoints
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the discover tests share: the server's discover state, the Discover tab, rows, taps and screens. */
object Discover {
    val server get() = TestServer.server

    fun <T> onServer(read: DiscoverEndpoints.Discover.() -> T): T =
        synchronized(server.state) { DiscoverEndpoints.discover(server).read() }

    fun allowLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The device's location fix (GPS's last one). */
    fun fixAt(lat: Double, lon: Double) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

    /** MainActivity's third tab, shown. */
    fun tab(main: MainActivity): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.discoverFragment
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        return SignedIn.waitFor("the Discover tab") { host.childFragmentManager.primaryNavigationFragment?.takeIf { it.view != null && it.javaClass.simpleName == "DiscoverFragment" } }
    }

    /** A person reads a screen a moment before tapping (the app ignores taps within 500 ms). */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    fun next(): Intent = SignedIn.waitFor("a screen to open") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The screen the app started last, created and shown. */
    fun <T : Activity> opened(type: Class<T>, intent: Intent = next()): T {
        check(intent.component!!.className == type.name) { "opened ${intent.component!!.className}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { pause() }
    }

    fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        layout(list)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).contains(text) }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
