package com.dorvolor.im.sdk.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils as v_2

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Only logs this receiver instance; the broadcast is otherwise ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        v_2.d("----------------------AlarmReceiver---------------------------$this")
    }
}
