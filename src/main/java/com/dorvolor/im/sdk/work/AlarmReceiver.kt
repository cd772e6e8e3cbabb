/*
 * A broadcast receiver whose only action on each broadcast is a debug log naming this instance;
 * the context and intent are ignored.
 */
package com.dorvolor.im.sdk.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.d("----------------------AlarmReceiver---------------------------$this")
    }
}
