package com.dorvolor.av.lib

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import i.c.a.b.e0

class ServiceInitWorker(private val context: Context,
                        workerParameters: WorkerParameters
)
    : Worker(context, workerParameters) {
    /**
     * Always reports success, so WorkManager never retries this work even if the service does not
     * start.
     */
    override fun doWork(): Result {
        v.a.a.a("=============Call ServiceInitWorker================")

        startCallCenterService(context)

        return Result.success()
    }

    private fun startCallCenterService(context: Context) {
        e0.c(CallCenterService::class.java)
    }

}
