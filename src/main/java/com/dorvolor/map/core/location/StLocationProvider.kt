/*
 * Obtains the device position from the fused location provider and reports it through a listener
 * that holds two callbacks the caller can replace. A caller calls requestLocation with a lifecycle
 * and a lambda that sets those callbacks. The provider then observes that lifecycle: onCreate
 * registers a broadcast receiver, and onDestroy unregisters it and stops updates. If location is
 * enabled, the system settings are checked first, and only a successful check starts updates on
 * the main looper; these arrive in locationCallback as a GeoPoint plus a validity flag. Every
 * failure path ends in onFailCallback with one of three reason codes.
 */
package com.dorvolor.map.core.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings

import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import app.map.core.GeoPoint
import app.map.core.MapNavigator

class StLocationProvider(
    private val context: Context
) : DefaultLifecycleObserver {

    private val locationClient = LocationServices.getFusedLocationProviderClient(context.applicationContext)
    /**
     * One listener is shared by every result and failure path, and requestLocation hands it to the
     * caller's lambda so its callbacks are replaced before any result arrives.
     */
    private val locationListener = LocationListener()
    /**
     * Request code given to startResolutionForResult; the Activity receives it back when the
     * settings dialog closes.
     */
    private val requestCode = 1
    private val receiver = Receiver()
    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Receives the updates started in the settings-success path, delivered on the main looper.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationAvailability(availability: LocationAvailability) {
            super.onLocationAvailability(availability)
            // Only a report of unavailability triggers a failure; reports that location is
            // available are ignored, since positions come through onLocationResult.
            if (availability != null && !availability.isLocationAvailable) {
                //定位不可用
                locationListener.onFailCallback(LocationListener.FAIL_REASON_NODATA)
            }
        }

        override fun onLocationResult(result: LocationResult) {
            // Prefers the first position in the batch and falls back to lastLocation; NODATA is
            // reported only when neither exists.
            if (result != null && result.locations.isNotEmpty()) {
                val location = result.locations.first()
                val geoPoint = GeoPoint(location.latitude, location.longitude)
                locationListener.onSuccessCallback(
                    geoPoint,
                    isLocationValid(geoPoint)
                )
                return
            } else if (result != null && result.lastLocation != null) {
                val location = result.lastLocation!!
                val geoPoint = GeoPoint(location.latitude, location.longitude)
                locationListener.onSuccessCallback(
                    geoPoint,
                    isLocationValid(geoPoint)
                )
            } else {
                //定位失败
                locationListener.onFailCallback(LocationListener.FAIL_REASON_NODATA)
            }
        }
    }

    /**
     * Runs when requestLocation adds this observer, because Lifecycle replays ON_CREATE to a newly
     * added observer whose owner is already created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerLocationReceiver()
    }


    /**
     * Undoes both the receiver registration from onCreate and the update request, so it expects
     * onCreate to have run first.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        context.unregisterReceiver(receiver)
        locationClient.removeLocationUpdates(locationCallback)
    }

    private fun isLocationValid(location: GeoPoint): Boolean {
        //获取定位成功的话，判断地址是否合法
        return MapNavigator.instance.isInChina()
    }

    private fun registerLocationReceiver() {
        val filter = IntentFilter()
        // The system sends this broadcast when location providers are switched on or off.
        filter.addAction("android.location.PROVIDERS_CHANGED")
        context.registerReceiver(receiver, filter)
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(lifecycle: Lifecycle, onLocation: LocationListener.() -> Unit) {
        lifecycle.addObserver(this)
        onLocation.invoke(locationListener)
        if (LocationManagerCompat.isLocationEnabled(locationManager)) {
            try {
                // The default-constructed request is used both for the settings check and for the
                // updates themselves.
                val locationRequest = LocationRequest()
                val builder = LocationSettingsRequest.Builder().apply {
                    addLocationRequest(locationRequest)
                }
                val locationSettingsRequest = builder.build()
                val locationSettingsRespTask: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(context)
                    .checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
                        override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
                            timber.log.Timber.d("addOnSuccessListener:$locationSettingsResponse")
                            locationClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.getMainLooper()
                            )
                        }
                    })
                locationSettingsRespTask.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        timber.log.Timber.d("addOnFailureListener:$e")
                        // For a resolvable failure, the system dialog is shown on the context cast
                        // to Activity, and NODATA is reported right away without waiting for the
                        // user's choice; any other failure reports NODATA2.
                        if (e is ResolvableApiException) {
                            try {
                                e.startResolutionForResult(
                                    context as Activity,
                                    requestCode
                                )
                            } catch (error: IntentSender.SendIntentException) {
                            }
                            locationListener.onFailCallback(LocationListener.FAIL_REASON_NODATA)
                        } else {
                            locationListener.onFailCallback(LocationListener.FAIL_REASON_NODATA2)
                        }
                    }
                })
            } catch (e: Exception) {
                timber.log.Timber.d("location exception:$e")
                locationListener.onFailCallback(LocationListener.FAIL_REASON_NODATA)
            }
        } else {
            // Location is off: GPS is reported first, then the system location-source settings
            // screen is opened.
            locationListener.onFailCallback(LocationListener.FAIL_REASON_GPS)
            val openGpsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(openGpsIntent)
        }
    }

    /**
     * Holds the two callbacks as mutable properties whose defaults do nothing, so an event whose
     * callback was never set is dropped.
     */
    class LocationListener {

        /**
         * Reason codes: 0 means no position, a resolvable settings failure or an exception; 1
         * means location is disabled; 2 means an unresolvable settings failure.
         */
        companion object {
            const val FAIL_REASON_NODATA = 0

            const val FAIL_REASON_GPS = 1

            const val FAIL_REASON_NODATA2 = 2
        }


        var onSuccessCallback: (geoPoint: GeoPoint, locationValid: Boolean) -> Unit =
            { _: GeoPoint, _: Boolean ->

            }

        var onFailCallback: (reason: Int) -> Unit = { reason: Int ->

        }

    }

    /**
     * Registered for provider-change broadcasts in onCreate and unregistered in onDestroy.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }
}
