/*
 * Sends a location message for the given coordinates, address and thumbnail URL, running all of
 * the work on the IO dispatcher. The preview text is the location label in the saved language when
 * localized resources can be built. Otherwise it is the app's default string.
 */
package com.dorvolor.im.chat.vm

import app.language.LanguageHelper
import com.blankj.utilcode.util.Utils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.extension.sendLocation
import com.dorvolor.im.android.sdk.message.Location
import com.dorvolor.im.sdk.message.TmmConversation
import com.dorvolor.im.setting.LanguageVo
import java.io.ObjectInputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendLocationBody(longitude: Double,latitude: Double,address:String,thumbnailUrl:String,conversation:TmmConversation){
    withContext(Dispatchers.IO) {
        val location = Location(
            longitude,
            latitude,
            address,
            thumbnailUrl
        )
        //获取当前语言
        val lanString = UserDataManager.getInstance().cachePrefs.decodeBytes("language")
        // The language is read by deserializing a LanguageVo from the cache preferences under the
        // key "language".
        val string = if (lanString != null) {
            val languageVo = lanString.inputStream().use {
                ObjectInputStream(it).use { input ->
                    input.readObject() as LanguageVo
                }
            }
            var resources = LanguageHelper.INSTANCE.createLocalizedResources(
                Utils.getApp(),
                Locale(languageVo.id, languageVo.country)
            )
            val idInt = R.string.name_location
            // Only the localized label is wrapped in square brackets. Both fallbacks use the plain
            // default-locale string.
            if (null != resources) {
                "[${resources.getString(idInt)}]"
            } else {
                "${Utils.getApp().getString(idInt)}"
            }
        } else {
            "${Utils.getApp().getString(R.string.name_location)}"
        }

        // Unlike the file and image senders, this call gets no sender uid, only the conversation,
        // the preview text and the location.
        sendLocation(
            conversation,
            string,
            location
        )
    }
}
