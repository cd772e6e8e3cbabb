// Stands in for play-services-location (com.google.android.gms.location), which needs a device's Play services app: Android's LocationManager gives the fixes and answers the settings check.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context.applicationContext)
}

/** The providers a fused fix comes from: every enabled one but the passive. */
internal fun usableProviders(manager: LocationManager) =
    manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }

internal fun locationManager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

/** Intervals in milliseconds, as the library's defaults. */
class LocationRequest {
    var interval = 3_600_000L
    var fastestInterval = 600_000L
}

class LocationResult private constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>) = LocationResult(locations)
    }
}

class LocationAvailability internal constructor(val isLocationAvailable: Boolean)

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}

    open fun onLocationAvailability(availability: LocationAvailability) {}
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val listeners = HashMap<LocationCallback, android.location.LocationListener>()

    /** Fixes of the enabled providers go to [callback] on [looper]; the newest known fix comes first. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        removeLocationUpdates(callback)
        val manager = locationManager(context)
        val providers = usableProviders(manager)
        val listener = android.location.LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        listeners[callback] = listener
        // Updates are requested at the request's fastestInterval here, with no minimum distance.
        // The library aims to deliver at the request's interval and uses fastestInterval only as a
        // floor, so this stub may report fixes more often than the library would.
        providers.forEach { manager.requestLocationUpdates(it, request.fastestInterval, 0f, listener, looper) }
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        Handler(looper).post {
            if (listeners[callback] !== listener) return@post
            callback.onLocationAvailability(LocationAvailability(providers.isNotEmpty()))
            if (last != null) callback.onLocationResult(LocationResult.create(listOf(last)))
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager(context).removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests += request }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse internal constructor(val isGpsUsable: Boolean, val isNetworkLocationUsable: Boolean) {
    override fun toString() = "LocationSettingsResponse(gps=$isGpsUsable, network=$isNetworkLocationUsable)"
}

class SettingsClient internal constructor(private val context: Context) {
    /** Passes when a provider is on; else fails with the settings screen as the resolution, as the library does. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        // The request's contents are ignored here: any enabled provider other than the passive one
        // passes. The library checks whether the device settings meet what the added requests
        // need.
        val manager = locationManager(context)
        if (usableProviders(manager).isNotEmpty()) return Tasks.forResult(LocationSettingsResponse(
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER), manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
        val settings = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)))
    }
}

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
}
