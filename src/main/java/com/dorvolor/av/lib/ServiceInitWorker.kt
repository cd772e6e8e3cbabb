/*
 * Runs as a WorkManager job that logs a debug line, starts CallCenterService by its class and
 * always reports success.
 */
package com.dorvolor.av.lib

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.blankj.utilcode.util.ServiceUtils

class ServiceInitWorker(private val context: Context,
                        workerParameters: WorkerParameters
)
    : Worker(context, workerParameters) {
    override fun doWork(): Result {
        timber.log.Timber.d("=============Call ServiceInitWorker================")

        startCallCenterService(context)

        return Result.success()
    }

    private fun startCallCenterService(context: Context) {
        ServiceUtils.startService(CallCenterService::class.java)
    }

}
