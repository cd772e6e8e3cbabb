/*
 * Uploads a profile wallpaper image and reports the stored key. enqueueCoverUpload chains a
 * CompressImageWorker before this worker, giving both the same filePath input, and returns
 * LiveData for the upload step only. getKey reads the key from that step's finished WorkInfo. The
 * worker uploads under "member/wallpaper".
 */
package com.dorvolor.im.base.component

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.utils.upload.MediaUploadHelper
import timber.log.Timber

class UploadProfileCoverWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(
    context,
    workerParams
) {
    private val mediaUploadHelper = MediaUploadHelper()
    override suspend fun doWork(): Result {
        // A missing filePath throws here instead of returning a failure Result.
        val filePath = inputData.getString("filePath")!!

        val uploadResult = mediaUploadHelper.upload("member/wallpaper", filePath)

        // Success is returned even when the upload result is null, so getKey may return null for a
        // succeeded request.
        return Result.success(workDataOf("key" to uploadResult?.key).apply {
            Timber.d("=============================$uploadResult")
        })
    }
    companion object{
        fun getKey(workInfo: WorkInfo):String?{
            return workInfo.outputData.getString("key")
        }
        fun enqueueCoverUpload(filePath: String): LiveData<WorkInfo> {

            val data = workDataOf("filePath" to filePath)

            val compressImage = OneTimeWorkRequestBuilder<CompressImageWorker>()
                .setInputData(data)
                .build()
            val uploadProfileCover = OneTimeWorkRequestBuilder<UploadProfileCoverWorker>()
                .setInputData(data)
                .build()
            // The WorkManager instance comes from the chat manager's context, so that manager must
            // be set up before this is called.
            val workManager = WorkManager.getInstance(TmmChatManager.instance.context)
            workManager
                .beginWith(compressImage)
                .then(uploadProfileCover)
                .enqueue()
            // Observers see only the upload request. If compression fails, WorkManager also marks
            // this dependent request failed.
            return workManager.getWorkInfoByIdLiveData(uploadProfileCover.id)
        }
    }
}
