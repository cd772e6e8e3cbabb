/*
 * Shows a map and lets the user confirm their current position as a result for the calling screen.
 * If fine-location permission is granted, the location callback centres the map, looks up an
 * address line and enables the OK button only when that address is non-empty. A throttled OK click
 * calls returnResult, which saves a map snapshot and returns its path, the address and the map's
 * coordinates before finishing. The shared SnapshotHelper is prepared in onCreate before any save.
 */
package com.dorvolor.im.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.map.core.location.StLocationProvider
import com.dorvolor.map.core.map.MapView
import app.common.map.core.snapshot.SnapshotHelper
import app.ui.ext.initToolbar
import app.ui.ext.setVisible
import app.utils.ToastHelper
import app.ViewIds
import java.util.Locale

/**
 * 描述：地图位置选择Activity
 */
class MapLocationActivity : AppCompatActivity() {

    private val snapshotHelper = SnapshotHelper()

    companion object {

        // Keys under which returnResult stores its extras in the result Intent.
        const val SNAPSHOT_FILE_PATH = "SNAPSHOT_FILE_PATH"

        const val LOCATION_ADDRESS = "LOCATION_ADDRESS"

        const val LATITUDE = "latitude"

        const val LONGITUDE = "longitude"

        const val REQUEST_CODE_LOCATION = 0x17
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_google_map)

        findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            initToolbar("", background = R.color.white)
            setNavigationOnClickListener {
                finish()
            }
        }

        // The button starts disabled, so no result can be returned until the location callback
        // finds a non-empty address.
        findViewById<MaterialToolbar>(ViewIds.toolbar).findViewById<MaterialButton>(ViewIds.toolbarRightBtn).apply {
            isEnabled = false
            setText(R.string.button_ok)
            setVisible()
            setOnClickListener(ThrottledClickListener(500, this@MapLocationActivity))
        }

        snapshotHelper.prepare()

        findViewById<MapView>(ViewIds.mapView).loadMap()

        // Without the permission onCreate ends here: the map is loaded but no location is
        // requested, and the OK button stays disabled.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        )
            return

        StLocationProvider(this).run {
            requestLocation(lifecycle) {
                onSuccessCallback = { location, _ ->
                    findViewById<MapView>(ViewIds.mapView).initLocation(location.latitude, location.longitude)
                    var address = ""
                    try {
                        // Asks the Geocoder for at most one result; any exception it throws is
                        // caught below and leaves the address empty.
                        val list: MutableList<Address> =
                            Geocoder(application, Locale.getDefault()).getFromLocation(
                                location.latitude,
                                location.longitude,
                                1
                            )
                        if (list.isNotEmpty())
                            // Only the first address line of the first result is used.
                            address = list[0].getAddressLine(0)
                    } catch (e: Exception) {
                        // a failed lookup leaves the address empty
                    }
                    if (address.isNotEmpty()) {
                        findViewById<AppCompatTextView>(ViewIds.addressTv).text = address
                        findViewById<MaterialToolbar>(ViewIds.toolbar).findViewById<MaterialButton>(
                            ViewIds.toolbarRightBtn
                        )
                            .isEnabled = true
                    } else {
                        // With an empty address the button stays disabled and a toast is shown
                        // instead.
                        ToastHelper.instance.showToastText(getString(R.string.location_error))
                    }
                }
                // A failed location request clears the address text and leaves the button state
                // unchanged.
                onFailCallback = {
                    findViewById<AppCompatTextView>(ViewIds.addressTv).run {
                        text = ""
                    }
                }
            }
        }
    }

    /**
     * Lets returnResult run at most once per interval of milliseconds; an interval of 0 turns the
     * throttle off.
     */
    private class ThrottledClickListener(
        private val interval: Long,
        private val activity: MapLocationActivity
    ) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (interval == 0L) {
                activity.returnResult()
                return
            }
            val currentTime = SystemClock.elapsedRealtime()
            // lastClickTime starts at 0, so the first click passes once uptime exceeds the
            // interval; with 500, a click at 1000 passes and one at 1200 is ignored.
            if (currentTime - lastClickTime >= interval) {
                activity.returnResult()
                // The time is read again after returnResult, so the interval counts from the end
                // of the previous call.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    fun returnResult() {
        val intent = Intent()

        val mapView = findViewById<MapView>(ViewIds.mapView)

        // Snapshot and coordinates come from the MapView's mLat and mLng, not directly from the
        // location callback.
        val imagePath = snapshotHelper.saveSnapshot(
            mapView.mLat,
            mapView.mLng
        )
        intent.putExtra(SNAPSHOT_FILE_PATH, imagePath)

        val addressTv = findViewById<AppCompatTextView>(ViewIds.addressTv)
        intent.putExtra(LOCATION_ADDRESS, addressTv.text.toString())
        intent.putExtra(LATITUDE, mapView.mLat)
        intent.putExtra(LONGITUDE, mapView.mLng)
        // The result Intent carries the snapshot path, the address text and both coordinates.
        setResult(RESULT_OK, intent)

        finish()
    }
}
