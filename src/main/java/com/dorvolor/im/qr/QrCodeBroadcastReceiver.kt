/*
 * Relays an integer scan status to a callback. createScanIntent builds the "QrCodeScanAction"
 * broadcast carrying it under "SCAN_STATUS", and onReceive reads that extra back and passes it to
 * doAction.
 */
package com.dorvolor.im.qr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 创建Qr扫描状态的Receiver
 */
class QrCodeBroadcastReceiver(private val doAction:(Int) -> Unit) : BroadcastReceiver() {

    companion object {
        fun createScanIntent(status: Int): Intent {
            val scanIntent = Intent()
            scanIntent.putExtra("SCAN_STATUS", status)
            scanIntent.action = "QrCodeScanAction"
            return scanIntent
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra reports status 0.
        val status = intent.getIntExtra("SCAN_STATUS", 0)
        doAction(status)
    }
}
