// Stands in for the app's server: the Me tab and settings endpoints (profile update, privacy settings, blacklist, hidden posts, peer language).
package com.dorvolor.server

import com.google.gson.JsonParser

/** One user's privacy settings (AppSettingConfigEntity), each switch 1 on or 0 off. */
class PrivacySettings {
    val switches = linkedMapOf(
        "card_add" to 1, "friend_confirm" to 1, "group_add" to 1, "phone_find" to 1, "post_show10" to 1,
        "qrcode_add" to 1, "recommend_by_mobile" to 1, "tmm_id_find" to 1, "moment_add" to 1, "dis_add" to 1
    )
    /** The key of the span of posts friends may view (user/duration.json); 4 is all of them. */
    var viewDuration = 4
}

/**
 * J09-J16: user/update.json (the profile), user/getConf.json, user/setting.json, user/duration.json,
 * user/userconfig.json (a user's language), contacts/user/getBlack.json, contacts/friend/addBlack.json |
 * deleteBlack.json, user/getHideComment.json, user/multiUpMomentsViewPermission.json. The blacklist
 * and the hidden posts are the owner's notes on the other person (ContactsEndpoints' ContactNote:
 * blocked, hideMe "hide my posts from", hideIt "hide their posts").
 */
object MeEndpoints {
    /** The durations a user may choose for "posts friends can view", in order. */
    val durations = listOf(1 to "Last 3 days", 2 to "Last month", 3 to "Last 6 months", 4 to "All")

    /** The privacy settings of a user (also what a test reads). */
    fun privacy(server: StandInServer, userId: String): PrivacySettings =
        server.areaState(this) { HashMap<String, PrivacySettings>() }.let { all -> synchronized(all) { all.getOrPut(userId) { PrivacySettings() } } }

    fun register(routes: Routes) {
        routes.post("user/update.json", handler = ::updateProfile)
        routes.get("user/getConf.json") { call -> Reply.ok(config(privacy(call.server, call.me().id))) }
        routes.post("user/setting.json", handler = ::updateSettings)
        routes.get("user/duration.json") { Reply.ok(durations.map { linkedMapOf("key" to it.first, "title" to it.second) }) }
        routes.get("user/userconfig.json") { call ->
            val user = call.state.users.byId(call.required("uid")) ?: return@get Reply.fail(400, "User not found")
            Reply.ok(linkedMapOf("re" to null, "urls" to emptyList<String>(), "language" to user.language))
        }
        routes.get("contacts/user/getBlack.json") { call ->
            val me = call.me()
            val blocked = noted(call, me) { it.blocked == 1 }
            Reply.ok(linkedMapOf("count" to blocked.size, "page" to 1, "data" to blocked.map { Views.user(call.server, it) + ("is_blocked" to 1) }))
        }
        routes.post("contacts/friend/addBlack.json") { call -> block(call, 1) }
        routes.post("contacts/friend/deleteBlack.json") { call -> block(call, 0) }
        routes.get("user/getHideComment.json") { call ->
            val field = hideField(call.required("hide_field"))
            Reply.ok(noted(call, call.me()) { if (field == "hide_me") it.hideMe == 1 else it.hideIt == 1 }.map { Views.user(call.server, it) })
        }
        routes.post("user/multiUpMomentsViewPermission.json", handler = ::updateHidden)
    }

    private fun config(p: PrivacySettings): Map<String, Any?> = LinkedHashMap<String, Any?>(p.switches).apply { put("view_duration", p.viewDuration) }

    /**
     * The fields sent change the profile; an empty one leaves it. A TMM ID can be set once and must be
     * free; the gender is 0, 1 or 2; the region is the id the app's region picker gives.
     */
    private fun updateProfile(call: Call): Reply {
        val me = call.me()
        val p = call.params
        p["name"]?.trim()?.let { if (it.isEmpty() || it.length > 64) return Reply.fail(400, "Invalid name"); me.name = it }
        p["gender"]?.let { val g = it.trim().toIntOrNull(); if (g == null || g !in 0..2) return Reply.fail(400, "Invalid gender"); me.gender = g }
        p["signature"]?.let { if (it.length > 200) return Reply.fail(400, "Signature too long"); me.signature = it }
        p["tmm_id"]?.trim()?.let { id ->
            if (me.isSetTmmId == 1) return Reply.fail(400, "ID can be set only once")
            if (!Regex("[A-Za-z][A-Za-z0-9_-]{5,19}").matches(id)) return Reply.fail(400, "Invalid ID")
            if (call.state.users.all().any { it !== me && it.tmmId == id }) return Reply.fail(400, "ID already taken")
            me.tmmId = id
            me.isSetTmmId = 1
        }
        p["region_id"]?.trim()?.let { me.regionId = it; me.region = DiscoverEndpoints.discover(call.server).regionName(it, call.settings.countries) ?: it }
        p["birthday"]?.trim()?.let { me.birthday = it }
        p["avatar"]?.trim()?.takeIf { it.isNotEmpty() }?.let { me.avatar = onFilesHost(call, it) }
        p["background"]?.trim()?.takeIf { it.isNotEmpty() }?.let { me.background = onFilesHost(call, it) }
        me.updatedAt = nowSeconds()
        return Reply.ok(Views.user(call.server, me), "Modified successfully")
    }

    /** An avatar or wallpaper comes as the upload's key and is kept (and shown) on the files host. */
    private fun onFilesHost(call: Call, key: String): String =
        if (key.startsWith("http")) key else UploadEndpoints.fileUrl(call.server, key)

    /** Each known switch takes 0 or 1; view_duration a key of user/duration.json; language any tag. */
    private fun updateSettings(call: Call): Reply {
        val me = call.me()
        val settings = privacy(call.server, me.id)
        if (call.params.isEmpty()) return Reply.fail(400, "Nothing to set")
        for ((key, value) in call.params) {
            when {
                key == "language" -> me.language = value.trim().ifEmpty { return Reply.fail(400, "Invalid language") }
                key == "view_duration" -> settings.viewDuration =
                    value.trim().toIntOrNull()?.takeIf { k -> durations.any { it.first == k } } ?: return Reply.fail(400, "Invalid view_duration")
                settings.switches.containsKey(key) -> settings.switches[key] =
                    value.trim().toIntOrNull()?.takeIf { it == 0 || it == 1 } ?: return Reply.fail(400, "Invalid value: $key")
                else -> return Reply.fail(400, "Unknown setting: $key")
            }
        }
        return Reply.ok(config(settings))
    }

    private fun noted(call: Call, me: User, which: (ContactNote) -> Boolean): List<User> =
        ContactsEndpoints.contacts(call.server).notes[me.id].orEmpty().filter { which(it.value) }.mapNotNull { call.state.users.byId(it.key) }

    private fun block(call: Call, blocked: Int): Reply {
        val me = call.me()
        val other = call.state.users.byId(call.required("obj_uid")) ?: return Reply.fail(400, "User not found")
        if (other.id == me.id) return Reply.fail(400, "Cannot block yourself")
        ContactsEndpoints.contacts(call.server).note(me.id, other.id).blocked = blocked
        return Reply.ok(null, if (blocked == 1) "Blocked" else "Unblocked")
    }

    private fun hideField(field: String) = field.trim().takeIf { it == "hide_me" || it == "hide_it" } ?: throw Refusal(400, "Invalid field")

    /** field hide_me or hide_it; delete and add: JSON arrays of user ids (or comma lists). */
    private fun updateHidden(call: Call): Reply {
        val me = call.me()
        val field = hideField(call.required("field"))
        val contacts = ContactsEndpoints.contacts(call.server)
        fun ids(name: String): List<String> {
            val text = call.param(name)?.trim().orEmpty()
            if (text.isEmpty()) return emptyList()
            return if (text.startsWith("[")) JsonParser.parseString(text).asJsonArray.map { it.asString } else text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        }
        val delete = ids("delete")
        val add = ids("add")
        if (delete.isEmpty() && add.isEmpty()) return Reply.fail(400, "Nothing to change")
        if ((delete + add).any { call.state.users.byId(it) == null || it == me.id }) return Reply.fail(400, "User not found")
        for ((list, value) in listOf(delete to 0, add to 1)) for (id in list) {
            val note = contacts.note(me.id, id)
            if (field == "hide_me") note.hideMe = value else note.hideIt = value
        }
        return Reply.ok(null)
    }
}
