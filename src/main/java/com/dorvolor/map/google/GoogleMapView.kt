/*
 * Wraps a Google Maps MapView behind the MapView2 interface: lifecycle calls are forwarded to the
 * underlying view, and MapMarker values become Google markers and camera moves. loadMap starts the
 * asynchronous map request. Until its callback stores the GoogleMap, every map operation goes
 * through a null-safe call and does nothing. A location given to initLocation is kept and replayed
 * once the map arrives, and the prepared listener is told after that. addMarkers keeps a handle to
 * one marker so that moveCurrentMarker can reposition it later.
 */
package com.dorvolor.map.google

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import app.map.res.DrawableRes
import app.map.core.MapMarker
import app.map.sdk.core.api.MapPreparedListener
import app.map.sdk.core.api.MapView2
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMapView : MapView, MapView2 {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only one listener is held, so each call to addMapPreparedListener replaces the previous one.
     */
    private var mMapPreparedListener: MapPreparedListener? = null
    private var mGMap: GoogleMap? = null

    private var mCurrentLocation: MapMarker? = null
    private var mCurrentMarker: com.google.android.gms.maps.model.Marker? = null
    /**
     * The stored location is handed to displayLocation before the listener is notified, so a
     * location set by initLocation while the map was loading is not lost.
     */
    private val mMapReadyCallback = object: OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) {
            mGMap = googleMap
            mCurrentLocation?.let {
                displayLocation(it)
            }
            mMapPreparedListener?.onMapPrepared(this@GoogleMapView)
        }
    }

    /**
     * The map operations below act only after the callback passed here has fired, so this has to
     * be called for markers and camera moves to take effect.
     */
    override fun loadMap(mapSource: Int) {
        getMapAsync(mMapReadyCallback)
    }

    override fun onMapCreate(bundle: Bundle?) {
        onCreate(bundle)
    }

    override fun onMapResume() {
        onResume()
    }

    override fun onMapPause() {
        onPause()
    }

    override fun onMapDestroy() {
        onDestroy()
    }

    override fun addMapPreparedListener(listener: MapPreparedListener) {
        this.mMapPreparedListener = listener
    }

    override fun moveCamera(lat: Double, lng: Double) {
        mGMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
    }

    /**
     * This acts only on the marker kept by addMarkers. Before addMarkers is called, or after it
     * gets an empty list, mCurrentMarker is null and the call does nothing.
     */
    override fun moveCurrentMarker(lat: Double, lng: Double) {
        mCurrentMarker?.setPosition(LatLng(lat, lng))
    }

    override fun addMarker(marker: MapMarker) {
        val latLng = LatLng(marker.latitude, marker.longitude)
        mGMap?.let { googleMap ->
            val markerOption = MarkerOptions()
            markerOption.position(latLng)
            markerOption.title(marker.address)
            markerOption.icon(BitmapDescriptorFactory.fromResource(marker.iconRes))
            googleMap.addMarker(markerOption)
        }
        // Each call centres the camera on the new marker at zoom 15, so after several calls the
        // last marker decides the view.
        mGMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    override fun addMarkers(markers: List<MapMarker>) {
        // The first marker is added once more with the selected icon and kept as the current marker
        var currentMarkerOption: MarkerOptions? = null
        if (markers.isNotEmpty()) {
            val mapMarker = markers[0]
            val latLng = LatLng(mapMarker.latitude, mapMarker.longitude)
            val markerOption = MarkerOptions()
            markerOption.position(latLng)
            markerOption.title(mapMarker.address)
            markerOption.icon(BitmapDescriptorFactory.fromResource(DrawableRes.selectedMarker))
            currentMarkerOption = markerOption
        }

        val builder = LatLngBounds.Builder()
        for (mapMarker in markers) {
            val latLng = LatLng(mapMarker.latitude, mapMarker.longitude)
            val markerOption = MarkerOptions()
            markerOption.position(latLng)
            markerOption.title(mapMarker.address)
            markerOption.icon(BitmapDescriptorFactory.fromResource(mapMarker.iconRes))
            mGMap?.addMarker(markerOption)
            builder.include(markerOption.position)
        }
        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so
        // the camera is moved only when markers is not empty.
        if (markers.isNotEmpty()) {
            val bounds = builder.build()
            // The 50 is the padding in pixels around the bounds, which keeps the outermost markers
            // away from the edge of the view.
            mGMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        }
        // For [A, B] the map ends up with three markers: A and B with their own icons, then A
        // again with DrawableRes.selectedMarker, and only that last one is kept in mCurrentMarker.
        currentMarkerOption?.let {
            mCurrentMarker = mGMap?.addMarker(it)
        }
    }

    override fun removeMarkers() {
        mGMap?.clear()
    }

    override fun displayLocation(locationMarker: MapMarker) {
        try {
            // Gestures are re-enabled on every call. Any exception from these map calls is caught
            // and dropped, so displayLocation never throws to its caller.
            mGMap?.uiSettings?.setAllGesturesEnabled(true)
            val latLng = LatLng(locationMarker.latitude, locationMarker.longitude)
            mGMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        }catch (e: Exception) { }
    }

    /**
     * This is not part of MapView2, so callers must hold this concrete type to reach it.
     */
    fun release() {
        mGMap?.clear()
    }

    /**
     * The location is stored so onMapReady can replay it. If the map is already ready the camera
     * animates now; otherwise displayLocation does nothing until the map arrives.
     */
    override fun initLocation(lat: Double, lng: Double) {
        mCurrentLocation = MapMarker(lat, lng)
        mCurrentLocation?.let {
            displayLocation(it)
        }
    }
}
