/*
 * Builds the call's proximity wake lock and wifi lock once, in a process-wide object whose fields
 * start unset. Each lock is created only when its service or wake lock level is available, so
 * either field may stay null.
 */
package com.dorvolor.av.lib.locks

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import com.blankj.utilcode.util.Utils

/**
 * The locks a call holds: the proximity lock that turns the screen off at the ear and the wifi
 * lock that keeps the connection up.
 */
object LockManager {
    private var proximityLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Creates the locks once, released; later calls keep them.
     */
    @Synchronized
    fun initialize() {
        // When neither lock could be created, a later call tries again.
        if (proximityLock != null || wifiLock != null) return
        val app = Utils.getApp()
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (power.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityLock = power.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "im:call-proximity")
        }
        val wifi = app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        @Suppress("DEPRECATION")
        wifiLock = wifi?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "im:call-wifi")
    }
}
