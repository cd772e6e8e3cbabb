/*
 * Uploads local media files to object storage and turns recorded audio into text through a speech
 * service. upload builds a dated, hashed storage path with getUploadServicePath, which gets the
 * bucket from the app config through getBucket. It then asks the common repository for a put url
 * for that path, sends the file there with putFile, and joins the returned path with the config's
 * host. recognizeSpeech works on its own: it posts an audio file and reads the recognized text
 * from the JSON reply. Both network calls use blocking execute() inside suspend functions.
 */
package com.dorvolor.im.utils.upload

import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.GsonUtils
import app.ApiResult as ResourceEvent
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.isSuccess
import app.repository.RepositoryProvider
import com.dorvolor.common.file.FileTypeUtils
import com.dorvolor.cosupload.aws.AwsUploadConfigHelper
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.blankj.utilcode.util.EncryptUtils
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import upload.model.MediaUploadResult
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

class MediaUploadHelper {
    private val activeCalls: MutableSet<Call> = LinkedHashSet()

    /**
     * Shared client with a 30-second connect timeout; putFile sends its requests through it.
     */
    private val httpClient: OkHttpClient

    init {
        val builder =
                OkHttpClient()
                        .newBuilder()

        builder.connectTimeout(30L, TimeUnit.SECONDS)
        httpClient = builder.build()
    }

    /**
     * Posts the file at path as a WAV body with the language and detailed format in the query, and
     * returns the reply's DisplayText. A missing field gives an empty string through optString,
     * while an empty body or any exception gives null.
     */
    suspend fun recognizeSpeech(path: String, mLanguage: String): String? {
        try {
            val client = OkHttpClient()
            val data = File(path)
            val file = data.asRequestBody("audio/wav;".toMediaTypeOrNull())
            val request =
                    Request.Builder()
                            .url(
                                    System.getProperty("speech.base.url", "https://francecentral.stt.speech.microsoft.com/") + "speech/recognition/conversation/cognitiveservices/v1?language=$mLanguage&format=detailed"
                            )
                            .header("Ocp-Apim-Subscription-Key", "YOUR_SPEECH_SUBSCRIPTION_KEY")
                            .post(file)
                            .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()

            Timber.d("We recognized: %s", responseBody)
            if (responseBody != null && responseBody.isNotEmpty()) {
                val jsonObject = JSONObject(responseBody)
                return jsonObject.optString("DisplayText")
            } else {
                return null
            }

        } catch (e: Exception) {
            Timber.d("Unexpected exception: %s", e.message)
            return null
        }
    }

    fun cancelAll() {
        if (activeCalls.isNotEmpty()) {
            activeCalls.forEach { call -> call.cancel() }
        }
    }

    /**
     * Loads the app config, stores its region and bucket in [AwsUploadConfigHelper] and returns
     * the bucket, falling back to the stored one when the config has none.
     */
    suspend fun getBucket(): String? {
        val res = AppConfigHelper.getInstance().loadAppConfig()


        val key =  AwsUploadConfigHelper.getInstance()
        key.setToken( res?.region)
        key.updateBucket(res?.bucket)

        Timber.d("===========  ${res?.region}  ${res?.bucket}")
        return res?.bucket?.let {
            return it
        } ?: run {
            return key.bucket
        }
    }

    suspend fun getUploadServicePath(mds: String, fileName: String): String {
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)

        // Calendar.MONTH starts at zero, hence the +1; the month is later padded to two digits
        // while the day is not.
        val month: Int = calendar.get(Calendar.MONTH) + 1

        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        val fileType: String = FileTypeUtils.getFileType(fileName)
        val bucket: String? = getBucket()
        // The stored name is the MD5 hex of the original name, a dash, the bucket and the file
        // type, so equal file names give equal keys within one day's folder.
        val reFileName: String = EncryptUtils.encryptMD5ToString(fileName) + "-" + bucket + "." + fileType
        Timber.d("fileType:$fileType")
        Timber.d("reFileName:$reFileName")
        // Example: mds "img", month 3 and day 5 give img/<year>03/5/<md5>-<bucket>.<type>, using
        // the platform separator.
        return mds + File.separator + year + String.format("%02d", month) + File.separator + day + File.separator + reFileName
    }

    /**
     * Uploads the file at [filePath] below the folder [mds] and returns its relative path and
     * full url, or null when no upload url could be fetched.
     */
    suspend fun upload(mds: String, filePath: String): MediaUploadResult? {
        val file = File(filePath)
        val fileName = file.name
        val mediaPath: String = getUploadServicePath(mds, fileName)

        // Only one path is sent, serialized as a JSON array, so the first returned url belongs to
        // it.
        val data = RepositoryProvider.commonRepository
                .getUploadParams(GsonUtils.toJson(arrayOf(mediaPath)))
        if (data.isSuccess()) {
            val user = (data as ResourceEvent.Success<CommandParamEntity>).value
            val mediaPathUrl = user.urls[0]
            val mediaUrl = putFile(
                    mediaPathUrl,
                    mediaPath, filePath
            )
            val infoBean = AppConfigHelper.getInstance().loadAppConfig()
            val sHost = infoBean?.sHost ?: ""
            // Joins host and path with one slash: host "h" and path "p" give "h/p", as does host
            // "h/".
            if (sHost.endsWith("/")) {
                return MediaUploadResult(
                        mediaUrl,
                        sHost + mediaUrl
                )

            } else {
                return MediaUploadResult(mediaUrl, "$sHost/$mediaUrl")
            }

        } else {
            return null
        }

    }

    /**
     * Uploads a media file to the given put url.
     *
     * @param url The put url.
     * @param path The upload path returned when the upload succeeds.
     * @param file The local path of the media file.
     * @return [path] if the upload succeeded, else an empty string.
     */
    suspend fun putFile(url: String, path: String, file: String): String {
        var putUrl: String = ""

        val extension = MimeTypeMap.getFileExtensionFromUrl(file)

        val media = File(file)
        val requestBuilder: Request.Builder = Request.Builder().url(url)

        // The MIME type comes from the path's extension; an unknown extension yields null and the
        // body is sent without a media type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        val requestBody = media.asRequestBody(mimeType?.let { it.toMediaTypeOrNull() })
        requestBuilder.put(requestBody)
        try {
            val response = httpClient.newCall(requestBuilder.build()).execute()
            putUrl = if (response.isSuccessful) {
                path
            } else {
                ""
            }
        } catch (e: Exception) {
            // A thrown exception is printed and also leaves putUrl empty.
            e.printStackTrace()
        }
        return putUrl
    }
}
