/*
 * Opens the chosen location in BaiDu map from NearbyMapNavFragment. It sets the fragment's mapName
 * to "BaiDuMap", asks MapNavigator to navigate to the fragment's latitude, longitude and address,
 * then dismisses the dialog.
 */
package com.dorvolor.im.discover.nearby

import android.os.SystemClock
import android.view.View
import app.map.core.MapNavigator

class BaiDuMapClickListener(private val interval:Long, private val fragment:NearbyMapNavFragment): View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (interval == 0L) {
            fragment.mapName = "BaiDuMap"
            MapNavigator.instance.openNavigation(fragment.requireContext(), fragment.mapName, fragment.latitude, fragment.longitude, fragment.address)
            fragment.dismiss()
        } else {
            // This guards against repeat taps. With an interval of 500, a tap 300 ms after the
            // last handled one returns early; a zero interval skips the check.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }
            fragment.mapName = "BaiDuMap"
            MapNavigator.instance.openNavigation(fragment.requireContext(), fragment.mapName, fragment.latitude, fragment.longitude, fragment.address)
            fragment.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
