/*
 * Contract for a map implementation. loadMap picks the source, the lifecycle methods mirror the
 * host's create, resume, pause and destroy, and the remaining methods move the camera and manage
 * markers once the map is prepared.
 */
package app.map.sdk.core.api

import android.os.Bundle
import app.map.core.MapMarker

/**
 * A map implementation that com.dorvolor.map.core.map.MapView hosts and forwards its calls and
 * lifecycle to.
 */
interface MapView2 {
    fun loadMap(mapSource: Int)

    fun onMapCreate(bundle: Bundle?)

    fun onMapResume()

    fun onMapPause()

    fun onMapDestroy()

    fun addMapPreparedListener(mapPreparedListener: MapPreparedListener)

    fun moveCamera(lat: Double, lng: Double)

    fun moveCurrentMarker(lat: Double, lng: Double)

    fun addMarker(marker: MapMarker)

    fun addMarkers(markers: List<MapMarker>)

    fun removeMarkers()

    fun displayLocation(locationMarker: MapMarker)

    fun initLocation(lat: Double, lng: Double)
}
