/*
 * Wraps a map obtained from MapViewFactory inside a FrameLayout and forwards calls to it. After
 * inflation the inner map is created and added at full size if it is a View. The layout also
 * registers itself on the hosting AppCompatActivity's lifecycle, so create, pause, resume and
 * destroy reach the map. Every other method delegates through a null-safe call, so until
 * onFinishInflate has run, as with a view built in code, the calls do nothing.
 */
package com.dorvolor.map.core.map

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.map.core.MapMarker
import app.map.core.MapSettings
import app.map.core.MapViewFactory
import app.map.sdk.core.api.MapPreparedListener
import app.map.sdk.core.api.MapView2

class MapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Latest coordinates passed to initLocation; they are stored even when no inner map exists.
     */
    var mLat: Double = 0.0
    var mLng: Double = 0.0
    private var mMapView: MapView2? = null


    override fun onFinishInflate() {
        super.onFinishInflate()
        mMapView = MapViewFactory.instance.createMapView(context)
        if (mMapView is View) {
            val selfView = mMapView as View
            addView(selfView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        (context as AppCompatActivity).lifecycle.apply { addObserver(this@MapView) }
    }

    fun loadMap() {
        // The map type is read from MapSettings on each call, so a changed setting applies at the
        // next load.
        mMapView?.loadMap(MapSettings.instance.getMapType())
    }

    fun initLocation(lat: Double, lng: Double) {
        mLat = lat
        mLng = lng
        mMapView?.initLocation(lat, lng)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Receives a new empty Bundle, so no saved map state is restored.
        mMapView?.onMapCreate(Bundle())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mMapView?.onMapPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mMapView?.onMapResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mMapView?.onMapDestroy()
    }

    fun addMapPreparedListener(listener: MapPreparedListener) {
        mMapView?.addMapPreparedListener(mapPreparedListener = listener)
    }

    fun addMarker(marker: MapMarker) {
        mMapView?.addMarker(marker)
    }

    fun addMarkers(markers: List<MapMarker>) {
        mMapView?.addMarkers(markers)
    }

    fun removeMarkers() {
        mMapView?.removeMarkers()
    }

    fun moveCurrentMark(lat: Double, lng: Double) {
        mMapView?.moveCurrentMarker(lat, lng)
    }

    fun moveCamera(lat: Double, lng: Double) {
        mMapView?.moveCamera(lat, lng)
    }

    fun displayLocation(locationMarker: MapMarker) {
        mMapView?.displayLocation(
            locationMarker = locationMarker
        )
    }

}
