/*
 * Carries a list of UploadImage objects between WorkManager steps as Java-serialized bytes and
 * uploads the files in parallel. enqueue adds CompressImagesWork before this worker when no item
 * is a video, and otherwise runs this worker alone on the same bytes. doWork builds a service path
 * for each file and asks the repository for upload URLs in one call. It then puts each file to its
 * matching URL concurrently and stores the updated list under "keys", which outputImages decodes.
 */
package com.dorvolor.im.base.component

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import app.ApiResult as ResourceEvent
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.isSuccess
import app.repository.RepositoryProvider
import com.dorvolor.common.file.FileTypeUtils
import com.dorvolor.common.file.FormatEnum
import com.dorvolor.im.utils.upload.MediaUploadHelper
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class UploadImagesWork(context: Context, workerParams: WorkerParameters) :
  CoroutineWorker(context, workerParams) {

  companion object {

    /**
     * Returns null while the output has no "keys" entry, such as when the work is still running or
     * has failed.
     */
    fun outputImages(workInfo: WorkInfo): List<UploadImage>? {
      val outputData = workInfo.outputData
      val keys = outputData.getByteArray("keys") ?: return null
      return ByteArrayInputStream(keys).use {
        ObjectInputStream(it).use {
          it.readObject() as MutableList<UploadImage>
        }
      }
    }

    fun enqueue(filePathList: List<UploadImage>): LiveData<WorkInfo> {
      val stream = ByteArrayOutputStream()
      stream.use {
        ObjectOutputStream(it).use {
          it.writeObject(filePathList)
          it.flush()
        }
      }
      val data = Data.Builder()
        .putByteArray("filePaths", stream.toByteArray())
        .build()
      // 检查是否包含视频文件
      val containsVideo = filePathList.find {
        FileTypeUtils.getFileFormat(it.path) == FormatEnum.VIDEO
      }
      val workManager = WorkManager.getInstance(Utils.getApp())
      return if (containsVideo == null) {
        // 先压缩再上传
        val compressWorkRequest = OneTimeWorkRequest.Builder(CompressImagesWork::class.java)
          .setInputData(data)
          .build()

        // This request gets no input of its own; WorkManager passes the compress step's output in
        // as its input data.
        val uploadWorkRequest = OneTimeWorkRequest.Builder(UploadImagesWork::class.java)
          .build()
        workManager
          .beginWith(compressWorkRequest)
          .then(uploadWorkRequest)
          .enqueue()
        // Observes only the final upload request, so compression progress is not reported
        // separately.
        workManager.getWorkInfoByIdLiveData(uploadWorkRequest.id)
      } else {
        // 直接传
        val uploadWorkRequest = OneTimeWorkRequest.Builder(UploadImagesWork::class.java)
          .setInputData(data)
          .build()
        workManager.enqueue(uploadWorkRequest)
        workManager.getWorkInfoByIdLiveData(uploadWorkRequest.id)
      }
    }

  }

  private val uploadHelper = MediaUploadHelper()

  override suspend fun doWork(): Result = coroutineScope {
    // A missing "filePaths" entry leaves an empty file list, and an empty JSON array is still sent
    // for upload params.
    val imageList = inputData.getByteArray("filePaths")?.let {
      ByteArrayInputStream(it).use {
        ObjectInputStream(it).use {
          it.readObject() as MutableList<UploadImage>
        }
      }
    }
    val files = imageList?.map {
      val format = FileTypeUtils.getFileFormat(it.path)
      val channel = if (format == FormatEnum.VIDEO) "moments/video" else "moments/image"
      // For example, "/a/b/x.jpg" yields "x.jpg"; url is replaced in place, so files and imageList
      // hold the same objects.
      val fileName = it.path!!.substring(it.path!!.lastIndexOf("/") + 1)
      it.url = uploadHelper.getUploadServicePath(channel, fileName)
      it
    }?.toMutableList() ?: ArrayList()
    val result =
      RepositoryProvider.commonRepository.getUploadParams(GsonUtils.toJson(files.map {
        it.url
      }))
    if (!result.isSuccess()) {
      // Returns the original input as output, so the caller sees no "keys" and outputImages yields
      // null.
      return@coroutineScope Result.failure(inputData)
    }
    result as ResourceEvent.Success<CommandParamEntity>
    val deferred = result.value.urls.map { url ->
      val uri = Uri.parse(url)
      Timber.d("=================>${uri.path}")
      // Matches a returned URL to a file when the URL's path contains that file's service path.
      val file = files.find { uri.path?.contains(it.url!!)!! }
      return@map async {
        val uploadImage = imageList?.find { it.path == file!!.path }
        val imagePath =
          uploadHelper.putFile(url, file!!.url!!, file.path!!)
        // After the put, path is cleared and url holds the uploaded path, or an empty string if
        // the upload returned nothing.
        uploadImage?.path = ""
        Timber.d("uploadImage result:$imagePath")
        if (imagePath.isNotEmpty()) {
          uploadImage?.url = imagePath
        } else {
          uploadImage?.url = ""
        }
        return@async uploadImage!!
      }
    }
    // If any upload throws, awaitAll rethrows and doWork finishes without writing results.
    val awaitAll = deferred.awaitAll()
    Timber.d("uploadImages awaitAll:${awaitAll.toMutableList()}")
    val uploadImages = awaitAll.toMutableList()
    val stream = ByteArrayOutputStream()
    stream.use {
      ObjectOutputStream(it).use {
        it.writeObject(uploadImages)
        it.flush()
      }
    }
    // Writes under "keys", the entry that outputImages reads.
    return@coroutineScope Result.success(
      Data.Builder()
        .putByteArray("keys", stream.toByteArray())
        .build()
    )
  }
}
