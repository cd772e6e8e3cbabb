/*
 * Shows a map and, once location permission is granted, requests the current position. On success
 * it centres the map there and prints the latitude and longitude; on failure or denial it prints
 * an error string instead. onCreate loads the map and wires a throttled button that adds two fixed
 * markers. It then sets a loading text before starting the permission request, so the callbacks
 * replace that text.
 */
package com.dorvolor.im.map

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.map.core.MapMarker
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.map.core.location.StLocationProvider
import com.dorvolor.map.core.map.MapView

class H5MapActivity : BaseActivity() {


    fun checkLocationPermission(){
        val convert = PermissionUtils.permission("LOCATION")
        // The callback is registered before convert.request() runs, so it is in place when the
        // result arrives.
        convert.callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
                // Even after a grant, the fine-location permission is checked again. If it is
                // missing, the method returns silently and tvLocationResult keeps the loading
                // text.
                if (androidx.core.content.ContextCompat.checkSelfPermission(
                        this@H5MapActivity,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // A new provider is created for each grant and given the activity lifecycle. Both
                // success and failure write their result into tvLocationResult.
                StLocationProvider(this@H5MapActivity).requestLocation(this@H5MapActivity.lifecycle){
                    onSuccessCallback = { location, _ ->
                         timber.log.Timber.d("===============onSuccess=================")
                         findViewById<MapView>(R.id.mapView).initLocation(location.latitude,location.longitude)
                         findViewById<AppCompatTextView>(R.id.tvLocationResult).text = "${location.latitude}    ${location.longitude}"
                    }
                    onFailCallback = {
                        timber.log.Timber.d("===============onFail=================")
                        findViewById<AppCompatTextView>(R.id.tvLocationResult).text = getString(R.string.location_error)
                    }
                }

            }

            override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                timber.log.Timber.d("===============onDenied=================")
                findViewById<AppCompatTextView>(R.id.tvLocationResult).text = getString(R.string.location_error)
            }
        })
        convert.request()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_map_view)
        findViewById<MapView>(R.id.mapView).loadMap()
        findViewById<AppCompatTextView>(R.id.addMarker).setOnClickListener(MarkerClickListener(500L,this))
        findViewById<AppCompatTextView>(R.id.tvLocationResult).text = getString(R.string.sr_loading)
        checkLocationPermission()
    }

    companion object{

    }

    class MarkerClickListener(// 两次点击之间的最小间隔，单位毫秒
        private val delay: Long, private val acitivity: H5MapActivity
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A zero delay skips throttling and never records the click time.
            if (delay == 0L) {
                val makers = listOf(MapMarker(30.80923,104.187428),MapMarker(30.90923,104.197428))
                acitivity.findViewById<MapView>(R.id.mapView).addMarkers(makers)
                return
            }
            // Clicks closer than delay to the last accepted click are ignored. Each accepted click
            // passes the same two markers to addMarkers again.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }
            val makers = listOf(MapMarker(30.80923,104.187428),MapMarker(30.90923,104.197428))
            acitivity.findViewById<MapView>(R.id.mapView).addMarkers(makers)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
