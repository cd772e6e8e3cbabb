/*
 * A background worker that downloads a voice file from the "url" input into the app's external
 * cache directory and stores it as an attachment row for "msgId" with the conversation type from
 * "type". doWork takes the file name and a fallback extension from the URL and calls downloadFile.
 * downloadFile fetches the file with OkHttp, prefers an extension derived from the response
 * content type, and refuses a target that resolves outside the cache directory. Without a positive
 * msgId nothing is downloaded, and the worker returns success whenever no exception is thrown.
 */
package com.dorvolor.im.sdk.work

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.attachment.entity.AttachmentEntity
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.sdk.db.TmmDatabase
import com.blankj.utilcode.util.PathUtils
import java.io.File
import kotlin.io.use
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import timber.log.Timber

internal class VoiceDownloadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // A missing url input throws here, and WorkManager then marks the work as failed instead
        // of using a returned result.
        val url = inputData.getString("url")!!
        val msgId = inputData.getLong("msgId", -1)
        val convType = inputData.getInt("type", -1)
        // The name is the text between the last "/" and the last "."; the fallback extension is
        // the rest from that "." For "https://host/voice/abc.amr", the name is "abc" and the
        // extension is ".amr". Without a "." after the last "/", the whole segment is the name and
        // the extension is empty.
        val index = url.lastIndexOf(".").let { if (it > url.lastIndexOf("/")) it else url.length }
        Timber.d("================downloadFile msgId================>$msgId")
        // -1 is the default when msgId is missing, so a missing, zero or negative id skips both
        // the download and the insert.
        if (msgId > 0) {
            val dao = TmmDatabase.getDatabase(TmmChatManager.instance.context).dao
            val newFile = downloadFile(
                url,
                // external app cache path
                PathUtils.getExternalAppCachePath(),
                url.substring(url.lastIndexOf("/") + 1, index),
                url.substring(index, url.length)
            )
            Timber.d("================downloadFile result================>$newFile")
            // A null file means the HTTP status was not successful or the path was rejected; in
            // that case no row is written.
            if (null != newFile) {
                val entity = AttachmentEntity(
                    msgId,
                    newFile.absolutePath,
                    convType,
                    ""
                )
                dao.insert(entity)
            }
        }

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

    private fun downloadFile(
        urlStr: String,
        cacheDir: String,
        fileName: String,
        fileExt: String
    ): File? {
        Timber.d("================downloadFile================>$urlStr")
        var fileExts = fileExt
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(urlStr)
            .build()
        // execute() blocks, which a Worker allows because doWork runs off the main thread; network
        // errors throw out of doWork.
        val resp = client.newCall(request).execute()
        val mime = resp.header("content-type", null)
        // For example, a content type of "audio/mpeg" maps to "mp3", so the file is saved as
        // "abc.mp3" whatever the URL's extension was; a missing or unknown type keeps the
        // extension taken from the URL.
        val extFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        if (null != extFromMime) {
            fileExts = ".$extFromMime"
        }
        var file: File? = null
        if (resp.isSuccessful) {
            file = File(
                cacheDir,
                String.format("%s%s", fileName, fileExts)
            )
            // Canonical paths resolve "." and ".." segments and symbolic links, so the check
            // compares the place the file would really be written.
            if (!isInsideDir(File(cacheDir), file)) {
                resp.close()
                return null
            }
            val body = resp.body
            // file.sink() creates or truncates the file before any of the body is read.
            val sink = file.sink().buffer()
            body?.source().use { source ->
                if (null != source) {
                    sink.use { it.writeAll(source) }
                }
            }
        }
        return file
    }

    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        // Appending the separator keeps a sibling such as "/cacheX" from matching the base
        // "/cache"; a path equal to the base itself also fails the check.
        return filePath.startsWith(basePath + File.separator)
    }
}
