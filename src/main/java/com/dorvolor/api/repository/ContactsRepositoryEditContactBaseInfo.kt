/*
 * Builds a settings map for one friend and sends it through updateFriendSettings without catching
 * errors. The map holds the alias, the tag and phone lists as JSON, the remark text and an
 * optional image, and keeps insertion order.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.blankj.utilcode.util.GsonUtils

suspend fun ContactsRepository.editContactBaseInfo(
    uid: String,
    alias: String,
    tags: List<String?>,
    phone: List<String>,
    remarkText: String,
    remarkImg: String?
) = run {
    Log.d("fetch", "--------fetch---------->")
    val map: MutableMap<String, String> = LinkedHashMap()
    map["obj_uid"] = uid
    map["alias"] = alias
    map["tag"] = GsonUtils.toJson(tags)
    map["phone"] = GsonUtils.toJson(phone)
    map["remark_text"] = remarkText
    // A null image leaves out the key entirely rather than sending an empty value.
    if (remarkImg != null) {
        map["remark_img"] = remarkImg
    }
    apiService.updateFriendSettings(map)
}
