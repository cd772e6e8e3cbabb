/*
 * Receives content shared from other apps through ACTION_SEND and turns it into one chat message
 * that is handed to ForwardMessageToSomeBodyActivity. handleIntent sends users without a stored
 * user name to LoginActivity; otherwise it launches a lifecycle-bound coroutine that runs the
 * text, image, video and file handlers in that order. Each media handler resolves EXTRA_STREAM to
 * a local File and skips file URIs inside the app's own data directory. It then uploads the file
 * through the shared imFileUploadEngine on Dispatchers.IO and labels the message from the cached
 * language setting, keeping a loading overlay up meanwhile. The engine is cleared when first
 * created and released in onDestroy.
 */
package com.dorvolor.im.share

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
import androidx.lifecycle.lifecycleScope
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.TextMessageContent
import com.blankj.utilcode.util.ImageUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.android.sdk.message.StFileMessageContent
import com.dorvolor.im.android.sdk.message.StImageMessageContent
import com.dorvolor.im.android.sdk.message.StVideoMessageContent
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.base.component.ImFileUploadEngine
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.login.LoginActivity
import com.dorvolor.im.setting.LanguageVo
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.PathUtils
import com.dorvolor.common.file.FileTypeUtils
import app.language.LanguageHelper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OuterShareActivity : BaseActivity() {
    /**
     * Created on first use by any upload path, so all handlers of one activity instance share this
     * one engine.
     */
    val imFileUploadEngine: ImFileUploadEngine by lazy {
        ImFileUploadEngine().apply { clear() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Routing runs once here; onNewIntent repeats it for later deliveries.
        handleIntent()
    }

    fun handleIntent() {
        // Without a user name nothing is sent: LoginActivity gets only the shared intent's data
        // URI, not its type or extras, and this activity stays open.
        if (!UserDataManager.getInstance().hasUserName()) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.data = getIntent().data
            startActivity(intent)
        } else {
            // Work runs on the main thread, and the handlers suspend only around uploads;
            // lifecycleScope cancels the coroutine when the activity is destroyed.
            lifecycleScope.launch {
                getIntent()?.let { intent ->
                    when (intent.action) {
                        Intent.ACTION_SEND_MULTIPLE -> {
                            // sharing several items at once is not handled
                        }

                        Intent.ACTION_SEND -> {
                            handleSend(intent)
                        }

                        else -> {
                            // Any other action just removes the overlay and sends nothing.
                            hideLoading()
                        }
                    }
                }
            }
        }
    }

    suspend fun handleSend(intent: Intent) {
        sendText(intent)
        handleSendImage(intent)
        handleSendVideo(intent)
        handleSendFile(intent)
    }

    suspend fun handleSendFile(intent: Intent) {
        // These empty branches leave the types that the sibling handlers own alone, so a type is
        // never sent twice.
        if (intent.type == "text/plain") {

        } else if (intent.type?.startsWith("video/") == true) {

        } else if (intent.type?.startsWith("image/") == true) {

        } else if (intent.type != null) {
            (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?)?.takeUnless { isPrivateFileUri(it) }?.let {
                // The shared URI becomes a local File, whose absolute path is uploaded and also
                // stored in the attachment.
                val file = UriUtils.uri2File(it)
                // The callback given to the overlay finishes the activity, which also cancels the
                // upload coroutine still running in lifecycleScope.
                showLoading(isBackDismiss = true) { finish() }
                handleFile(file)
                hideLoading()
            }
        }
    }

    /**
     * Uploads a file and forwards it as a generic file message; used by handleSendFile and by
     * videos that are not mp4. The caller shows and hides the overlay around it.
     */
    suspend fun handleFile(file: File) {
        // fetchConfig runs off the main thread. The first value of its result is stored in the
        // attachment; null or empty ends the send with no message.
        val result = withContext(Dispatchers.IO) {
            imFileUploadEngine.fetchConfig(file.absolutePath)
        }
        if (result.first.isNullOrEmpty()) {
            return
        }

        // The language setting is stored as Java-serialized LanguageVo bytes and deserialized
        // again on each send.
        val languageBytes = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
        val contentType = if (languageBytes != null) {
            val languageVo = ByteArrayInputStream(languageBytes).use { bis ->
                ObjectInputStream(bis).use { ois ->
                    ois.readObject() as LanguageVo
                }
            }
            // Resources for the saved locale, built from languageVo's id and country, give the
            // label, which is then wrapped in square brackets.
            val localizedContext =
                LanguageHelper.INSTANCE.createLocalizedResources(this, Locale(languageVo.id, languageVo.country))
            "[${localizedContext?.getString(R.string.string_im_file)}]"
        } else {
            // With no saved language the app's current resources are used and the label has no
            // brackets.
            getString(R.string.string_im_file)
        }

        // Width and height are passed as zero and the thumbnail as null, because a plain file has
        // none; the image and video handlers fill those same positions.
        val msg = Message().apply {
            content = StFileMessageContent(
                contentType,
                Attachment(
                    AttachmentType.FILE.ordinal,
                    file.name,
                    FileTypeUtils.getFileExtension(file.name),
                    result.first,
                    null,
                    0,
                    0,
                    0L,
                    file.absolutePath
                )
            )
        }
        // The message goes over as a one-element list; this activity is not finished here.
        ForwardMessageToSomeBodyActivity.start(
            this,
            listOf(msg),
            true
        )
    }

    suspend fun handleSendImage(intent: Intent) {
        if (intent.type?.startsWith("image/") == true) {
            (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?)?.takeUnless { isPrivateFileUri(it) }?.let {
                val file = UriUtils.uri2File(it)
                showLoading(isBackDismiss = true) { finish() }

                // Read before the upload; index 0 is the width and index 1 the height, and they go
                // into the attachment's size positions.
                val imageXandY = ImageUtils.getSize(file)

                //  upload
                val result = withContext(Dispatchers.IO) {
                    imFileUploadEngine.fetchConfig(file.absolutePath)
                }
                if (result.first.isNullOrEmpty()) {
                    // The overlay must be removed here because the early return skips the
                    // hideLoading at the end.
                    hideLoading()
                    return
                }

                val languageBytes = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
                val contentType = if (languageBytes != null) {
                    val languageVo = ByteArrayInputStream(languageBytes).use { bis ->
                        ObjectInputStream(bis).use { ois ->
                            ois.readObject() as LanguageVo
                        }
                    }
                    val localizedContext =
                        LanguageHelper.INSTANCE.createLocalizedResources(this, Locale(languageVo.id, languageVo.country))
                    "[${localizedContext?.getString(R.string.string_im_pic)}]"
                } else {
                    getString(R.string.string_im_pic)
                }
                // The localized label is also used as the attachment's name and extension, in
                // place of the real file name.
                val msg = Message().apply {
                    content = StImageMessageContent(
                        contentType,
                        Attachment(
                            AttachmentType.IMAGE.ordinal,
                            contentType,
                            contentType,
                            result.first,
                            null,
                            imageXandY[0],
                            imageXandY[1],
                            0L,
                            file.absolutePath
                        )
                    )
                }
                ForwardMessageToSomeBodyActivity.start(
                    this,
                    listOf(msg),
                    true
                )
                hideLoading()
            }
        }
    }

    /**
     * Sends the shared text without any upload; EXTRA_TEXT can be absent, in which case null is
     * set as the content.
     */
    fun sendText(intent: Intent) {
        if (intent.type == "text/plain") {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            val msg = Message().apply {
                content = TextMessageContent().apply {
                    setContent(text)
                }
            }
            // Handler() binds to the calling thread's looper, which is the main thread under
            // lifecycleScope; the forward screen starts after 300 ms.
            Handler().postDelayed({
                ForwardMessageToSomeBodyActivity.start(
                    this,
                    listOf(msg),
                    true
                )
                hideLoading()
            }, 300)
        }
    }

    suspend fun handleSendVideo(intent: Intent) {
        if (intent.type?.startsWith("video/") == true) {
            (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?)?.takeUnless { isPrivateFileUri(it) }?.let { uri ->
                val file = UriUtils.uri2File(uri)
                // The extension decides between a video message and a plain file message.
                val fileExt = FileTypeUtils.getFileExtension(file.name)
                showLoading(isBackDismiss = true) { finish() }
                // The check is an exact match against "mp4": a name such as clip.mov goes to
                // handleFile, and only an mp4 gets a thumbnail and a video message.
                if (fileExt != "mp4") {
                    handleFile(file)
                    hideLoading()
                } else {
                    // The full-screen thumbnail is built on the main thread before the upload and
                    // can be null.
                    val bitmap = ThumbnailUtils.createVideoThumbnail(file.absolutePath, FULL_SCREEN_KIND)
                    // Named by the current time in milliseconds inside the app's external cache,
                    // as <millis>.jpg; the path is stored in the attachment even when no bitmap
                    // was saved.
                    val thumbnailFilePath = "${PathUtils.getExternalAppCachePath()}/${System.currentTimeMillis()}.jpg"
                    if (bitmap != null) {
                        ImageUtils.save(
                            bitmap,
                            thumbnailFilePath,
                            Bitmap.CompressFormat.JPEG
                        )
                    }

                    //  upload
                    val result = withContext(Dispatchers.IO) {
                        imFileUploadEngine.fetchConfig(file.absolutePath)
                    }
                    // The overlay is removed before the early return because no message will be
                    // forwarded.
                    if (result.first.isNullOrEmpty()) {
                        hideLoading()
                        return
                    }

                    val languageBytes = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
                    val contentType = if (languageBytes != null) {
                        val languageVo = ByteArrayInputStream(languageBytes).use { bis ->
                            ObjectInputStream(bis).use { ois ->
                                ois.readObject() as LanguageVo
                            }
                        }
                        val localizedContext = LanguageHelper.INSTANCE.createLocalizedResources(
                            this,
                            Locale(languageVo.id, languageVo.country)
                        )
                        "[${localizedContext?.getString(R.string.string_im_video)}]"
                    } else {
                        getString(R.string.string_im_video)
                    }

                    // Thumbnail width and height come from the bitmap and fall back to 0 when none
                    // was created.
                    val msg = Message().apply {
                        content = StVideoMessageContent(
                            contentType,
                            Attachment(
                                AttachmentType.VIDEO.ordinal,
                                contentType,
                                contentType,
                                result.first,
                                thumbnailFilePath,
                                bitmap?.width ?: 0,
                                bitmap?.height ?: 0,
                                0L,
                                file.absolutePath
                            )
                        )
                    }
                    ForwardMessageToSomeBodyActivity.start(
                        this,
                        listOf(msg),
                        true
                    )
                    hideLoading()
                }
            }
        }
    }

    /**
     * Only file: URIs are checked; content: and any other scheme return false. A file URI with no
     * path counts as private.
     */
    private fun isPrivateFileUri(uri: Uri): Boolean {
        if (!ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
            return false
        }
        val path = uri.path ?: return true
        // Both paths are made canonical, so ".." parts and links are resolved before the two are
        // compared.
        val target = File(path).canonicalPath
        val dataDir = File(applicationInfo.dataDir).canonicalPath
        // The separator stops prefix matches between sibling directories. With dataDir
        // /data/user/0/app, /data/user/0/app/files/a gives true, while /data/user/0/app2/a gives
        // false.
        return target == dataDir || target.startsWith(dataDir + File.separator)
    }

    /**
     * Routing runs again on each new delivery. handleIntent reads getIntent(), so the new intent
     * replaces it first.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        handleIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The engine is released when the activity ends, including when the overlay's back
        // dismissal finishes it.
        imFileUploadEngine.release()
    }
}
