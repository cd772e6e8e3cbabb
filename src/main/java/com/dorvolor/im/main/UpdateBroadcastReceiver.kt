/*
 * Passes the UPDATE_FORCE int extra of each broadcast to the callback given at construction, or 0
 * when the extra is absent.
 */
package com.dorvolor.im.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateBroadcastReceiver(private val doAction: (Int) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        doAction(intent.getIntExtra("UPDATE_FORCE", 0))
    }
}
