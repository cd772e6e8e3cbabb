/*
 * Compresses one image file in the background with Tiny. It reads the path under "filePath" and
 * writes the compressed file's path back under the same key, so a chained worker reading that key
 * can find it.
 */
package com.dorvolor.im.base.component

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.zxy.tiny.Tiny
import timber.log.Timber

class CompressImageWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(
    context,
    workerParams
) {
    override fun doWork(): Result {
        val filePath = inputData.getString("filePath")!!
        return Result.success(workDataOf("filePath" to let {
            val options = Tiny.FileCompressOptions()
            val tinyResult =
                Tiny.getInstance().source(filePath).asFile().apply {
                    withOptions(options)
                }.compressSync()
            // If Tiny gives no result or no outfile, a null filePath is written, and success is
            // still returned.
            tinyResult?.outfile
        }).apply {
            Timber.d("==================CompressImageWorker===========$this")
        })
    }
}
