/*
 * Replaces Geocoder in the tests as a Robolectric shadow: every instance answers from the one
 * static places list, so a test can set what any Geocoder the app creates returns. isPresent
 * always reports a geocoder, and the resetter empties places between tests.
 */
package com.dorvolor.im

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * The device's geocoder (robolectric.properties): what it knows of places, for every Geocoder the
 * app makes. Robolectric's own keeps its answers on one instance, which a test can't reach.
 */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        /** The addresses a lookup by position answers. */
        @JvmStatic
        var places: List<Address> = emptyList()

        /**
         * Always true, so code that checks Geocoder.isPresent first, as PoiSearchHelper does, goes
         * on to the lookup.
         */
        @JvmStatic
        @Implementation
        fun isPresent() = true

        @JvmStatic
        @Resetter
        fun reset() {
            // Robolectric calls this between tests, so places set in one test do not reach the
            // next.
            places = emptyList()
        }
    }

    /**
     * The coordinates are ignored: every lookup by position returns the first maxResults places,
     * in list order.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = places.take(maxResults)
}
