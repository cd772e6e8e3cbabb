/*
 * Opens a single-image picker from the scan screen under request code 99, and
 * ScanQrCodeActivity.onActivityResult decodes the chosen picture; taps within interval ms of the
 * last accepted one are ignored.
 */
package com.dorvolor.im.qr

import android.os.SystemClock
import android.view.View
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.Boxing

class ThrottledGalleryClickListener(private val interval: Long, private val activity: ScanQrCodeActivity) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (interval == 0L) {
            onThrottledClick()
            return
        }
        val currentClickTime = SystemClock.elapsedRealtime()
        // With interval 500, taps at 10000 and 10300 ms open the picker once, since 300 < 500
        // drops the second tap; dropped taps leave lastClickTime unchanged.
        if (currentClickTime - lastClickTime < interval) {
            return
        }
        onThrottledClick()
        lastClickTime = SystemClock.elapsedRealtime()
    }

    private fun onThrottledClick() {
        val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
        config.withMaxCount(1)
        Boxing.of(config).let {
            it.withIntent(activity, BoxingActivity::class.java)
            it.start(activity, 99)
        }
    }
}
