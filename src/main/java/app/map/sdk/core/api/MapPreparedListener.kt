/*
 * A single-method callback, registered through MapView2.addMapPreparedListener, that receives the
 * view once it is ready.
 */
package app.map.sdk.core.api

/**
 * Told once the map behind a MapView2 is ready for markers and camera moves.
 */
interface MapPreparedListener {
    fun onMapPrepared(map: MapView2)
}
