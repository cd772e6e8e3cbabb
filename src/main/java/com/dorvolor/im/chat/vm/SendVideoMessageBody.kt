/*
 * Sends a local video file as a chat message. A thumbnail is extracted from the video and saved as
 * a JPEG in the app's external cache. An Attachment holding the file path, cover path, thumbnail
 * dimensions and byte size is then sent along with a label drawn from string resources. The label
 * is localized to the stored app language when one is present.
 */
package com.dorvolor.im.chat.vm

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.android.sdk.extension.sendVideo
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import com.blankj.utilcode.util.PathUtils
import app.language.LanguageHelper
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Locale

suspend fun ChatMessageViewModel.sendVideoMessageBody(
    path: String,
    type: Enum<*>,
    name: String,
    fileType: String,
    size: Long,
    conversation: TmmConversation
) {
    // The millisecond timestamp gives each thumbnail its own file name in the cache directory.
    val thumbnailPath = "${PathUtils.getExternalAppCachePath()}/${System.currentTimeMillis()}.jpg"
    val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(
        path,
        2
    )
    if(thumbnailBitmap!= null){
        ImageUtils.save(
            thumbnailBitmap,
            thumbnailPath,
            Bitmap.CompressFormat.JPEG
        )
    }
    val body = Attachment(
        type.ordinal,
        name,
        fileType,
        videoCover = thumbnailPath,
        filePath = path,
        width = thumbnailBitmap?.width ?: 0 ,
        height = thumbnailBitmap?.height ?: 0 ,
        size = size
    )

    // Label in the saved app language, if one is stored
    val asset = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
    val language = asset?.let {
        val vo = ByteArrayInputStream(asset).use { inVar ->
            ObjectInputStream(inVar).use { arrayOutDs ->
                arrayOutDs.readObject() as LanguageVo
            }
        }
        val context =
            LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(), Locale(vo.id, vo.country))
        if (context != null) {
            return@let "[" + context.getString(com.dorvolor.im.R.string.string_im_video) + "]"
        }
        return@let "[" + Utils.getApp().getString(com.dorvolor.im.R.string.string_im_video) + "]"
    } ?: Utils.getApp().getString(com.dorvolor.im.R.string.string_im_video)
    // The current uid from UserDataManager is passed together with the label and the attachment.
    sendVideo(
        conversation,
        UserDataManager.getInstance().uid,
        language,
        body
    )
}
