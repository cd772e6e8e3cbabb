/*
 * Shows one location on a map. start packs the coordinates, a title and a map type into an Intent.
 * onCreate reads the coordinates back, stores them as the map view's initial location, loads the
 * map, and registers a listener that adds a marker there once the map is prepared.
 */
package com.dorvolor.map.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.map.res.DrawableRes
import app.map.res.IdRes
import app.map.res.LayoutRes
import app.map.core.MapMarker
import app.map.sdk.core.api.MapPreparedListener
import app.map.sdk.core.api.MapView2
import com.dorvolor.map.core.map.MapView

class MapDisplayActivity : AppCompatActivity() {

    companion object {
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"

        /**
         * title defaults to an empty string and mapType defaults to 0.
         */
        fun start(
            context: Context, latitude: Double, longitude: Double, title: String = "",
            mapType: Int = 0
        ) {
            val intent = Intent(context, MapDisplayActivity::class.java)
            intent.putExtra(LATITUDE, latitude)
            intent.putExtra(LONGITUDE, longitude)
            intent.putExtra("PLACE_TITLE", title)
            intent.putExtra("MAP_TYPE", mapType)
            context.startActivity(intent)
        }
    }

    var mLat: Double = 0.0
    var mLng: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.mapLayout)
        // A missing extra falls back to 0.0, which places the location at latitude 0, longitude 0.
        mLat = intent.getDoubleExtra(LATITUDE, 0.0)
        mLng = intent.getDoubleExtra(LONGITUDE, 0.0)
        intent.getStringExtra("PLACE_TITLE")
        // Each call looks the view up again by IdRes.mapView, and all three calls act on the same
        // view.
        findViewById<MapView>(IdRes.mapView).initLocation(mLat, mLng)
        findViewById<MapView>(IdRes.mapView).loadMap()
        findViewById<MapView>(IdRes.mapView).addMapPreparedListener(object : MapPreparedListener {
            override fun onMapPrepared(map: MapView2) {
                // Reads mLat and mLng from the fields set above, when the map reports it is
                // prepared; this marker uses DrawableRes.selectedMarker as its icon.
                map.addMarker(MapMarker(mLat, mLng, "", DrawableRes.selectedMarker, null))
            }

        })

    }

}
