/*
 * Tells whether Google Play services is installed and usable on the device.
 */
package com.dorvolor.im.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PlayServicesUtil {
    /**
     * Any other result, such as missing, disabled or needing an update, gives false.
     */
    fun isPlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
