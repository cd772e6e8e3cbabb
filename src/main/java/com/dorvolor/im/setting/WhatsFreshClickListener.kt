/*
 * Throttles clicks the same way as the version-update listener and likewise opens the store page
 * via launchMarketPage.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.View

internal class WhatsFreshClickListener(
    private val interval: Long,
    private val fragment: AppSettingsAboutFragment
) : View.OnClickListener {

    private var lastClickTime = 0L

    // Ignores clicks that arrive within the interval of the previous handled click.
    override fun onClick(view: View) {
        if (interval == 0L) {
            AppSettingsAboutFragment.launchMarketPage(fragment)
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
        AppSettingsAboutFragment.launchMarketPage(fragment)
        // The timestamp is taken after the launch call, so the blocking window starts when that
        // call returns.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
