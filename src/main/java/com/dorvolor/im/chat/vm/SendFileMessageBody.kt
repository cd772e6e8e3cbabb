/*
 * Builds an attachment message from a picked image or file and sends it to the conversation as the
 * current user. It first works out the preview text shown for the message, from the language saved
 * in the cache preferences. Non-GIF images are then compressed into the chat file directory on the
 * IO dispatcher before sendImage is called. FILE types go through sendFile. Any other type builds
 * the attachment but sends nothing.
 */
package com.dorvolor.im.chat.vm

import app.language.LanguageHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendFile
import com.dorvolor.im.android.sdk.extension.sendImage
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import com.zxy.tiny.Tiny
import com.blankj.utilcode.util.FileUtils
import java.io.ObjectInputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendFileMessageBody(type:Enum<*>,name:String,fileType:String, path:String,width: Int,height: Int, size:Long, conversation:TmmConversation){
    // The enum's ordinal is stored as the type code, so the order of the enum constants decides
    // the value that is sent.
    val attachment = Attachment(
        type = type.ordinal,
        name = name,
        fileType = fileType,
        filePath = path,
        width = width,
        height = height,
        size = size
    )

    //获取当前语言
    val lanString = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
    // The saved language is a Java-serialized LanguageVo, and its id and country build the Locale
    // used to look up the preview label in that language.
    val  string = if (lanString !=null){
        val languageVo = lanString.inputStream().use {
            ObjectInputStream(it).use { input ->
                input.readObject() as LanguageVo
            }
        }

        var resources = LanguageHelper.INSTANCE.createLocalizedResources(Utils.getApp(),
            Locale(languageVo.id,languageVo.country))
        // Images get the picture label and every other type gets the file label; both are wrapped
        // in square brackets, as in "[label]".
        val idInt = if (type == AttachmentType.IMAGE) R.string.string_im_pic else R.string.string_im_file
        // When no localized resources can be created, the same label is taken from the app's own
        // resources.
        if (null != resources){
            "[${resources.getString(idInt)}]"
        }else{
            "[${Utils.getApp().getString(idInt)}]"
        }
    }else{
        Utils.getApp().getString(R.string.string_im_file)
    }

    if (type == AttachmentType.IMAGE) {

        // GIF files skip compression and are sent from their original path.
        if(!attachment.filePath!!.endsWith(".gif")){
            // 图片压缩处理
            withContext(Dispatchers.IO) {
                // The target is the chat file directory plus a hash of the full source path and the
                // name after the last "/". For example, "/a/b/p.jpg" becomes getFilePath() + hash + "_p.jpg".
                val path = TmmChatManager.filePath + attachment.filePath!!.hashCode().toUInt().toString(16) + "_" + attachment.filePath!!.substring(attachment.filePath!!.lastIndexOf("/") + 1, attachment.filePath!!.length)
                // An existing target file is a compressed copy made by an earlier send of the same
                // path, so it is reused instead of compressing again.
                if(!FileUtils.isFileExists(path)){
                    val options = Tiny.FileCompressOptions()
                    // A null width counts as 0, so images narrower than 1280 pixels, or with no
                    // width, keep their sampling and are not scaled down.
                    if (attachment.width?: 0  < 1280) {
                        options.isKeepSampling = true
                    }
                    options.outfile = path
                    val result = Tiny.getInstance().source(attachment.filePath).asFile().apply {
                        withOptions(options)
                    }.compressSync()
                    timber.log.Timber.d("============compressSync============>$result")
                    // If compression gives no output file, the attachment keeps its original path
                    // and the uncompressed image is sent.
                    if (result.outfile != null) {
                        attachment.filePath = result.outfile
                    }
                }else{
                    attachment.filePath = path
                }

            }
        }

        timber.log.Timber.d("========================>${attachment.filePath}")
        sendImage(
            conversation,
            UserDataManager.getInstance().uid,
            string,
            attachment
        )
    }

    // This is a separate check rather than an else branch, so types other than IMAGE and FILE fall
    // through without sending.
    if (type == AttachmentType.FILE) {
        sendFile(
            conversation,
            UserDataManager.getInstance().uid,
            string,
            attachment
        )
    }
}
