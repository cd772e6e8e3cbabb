/*
 * A WorkManager worker that does no work and reports success on every run, so it is never retried.
 */
package com.dorvolor.im.sdk.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

internal class ServiceCheckerWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    override fun doWork(): Result {
        return Result.success()
    }
}
