// Stands in for the app's server: the contact endpoints (ContactsApi, ContactSearchApi, ContactsApplyApi, ContactTagApi).
package com.dorvolor.server

import com.google.gson.JsonParser

/** What one user keeps about another (a friend, or someone blocked): ContactsInfoEntity's own fields. */
class ContactNote {
    var star = 0
    var alias: String? = null
    var hideMe = 0
    var hideIt = 0
    var blocked = 0
    var tagIds: List<String> = emptyList()
    var phones: List<String> = emptyList()
    var remarkText: String? = null
    var remarkImg: String? = null
    var fromWay: String? = null
}

/** A friend request: from asks to; status 0 waiting, 1 agreed. */
class Apply(val id: String, val from: String, val to: String, val fromWay: String, val time: Long) {
    var status = 0
}

class Tag(val id: String, val owner: String, val name: String)

/**
 * J61-J66: contacts/user.json (friends, or those matching a keyword), contacts/user/search.json,
 * contacts/apply.json (POST send, GET list), contacts/apply/agree.json, user/info.json,
 * contacts/friend/getInfo.json | set.json | delete.json | isBeBlock.json, contacts/invite.json,
 * contacts/user/getTag.json | addTag.json, discover/user/fMList.json. need_apply 1 tells the app to send its own IM friend
 * request too.
 */
object ContactsEndpoints {
    class Contacts {
        /** Friendships, both ways: friends[a] holds b and friends[b] holds a. */
        val friends = HashMap<String, LinkedHashSet<String>>()
        /** notes[owner][other]. */
        val notes = HashMap<String, HashMap<String, ContactNote>>()
        val applies = ArrayList<Apply>()
        val tags = ArrayList<Tag>()

        fun friendsOf(uid: String): Set<String> = friends[uid] ?: emptySet()
        fun areFriends(a: String, b: String) = b in friendsOf(a)
        fun note(owner: String, other: String): ContactNote = notes.getOrPut(owner) { HashMap() }.getOrPut(other) { ContactNote() }
        fun noteOrNull(owner: String, other: String): ContactNote? = notes[owner]?.get(other)

        fun befriend(a: String, b: String, fromWay: String? = null) {
            friends.getOrPut(a) { LinkedHashSet() }.add(b)
            friends.getOrPut(b) { LinkedHashSet() }.add(a)
            if (fromWay != null) {
                note(a, b).fromWay = fromWay
                note(b, a).fromWay = fromWay
            }
        }

        /** from asks to: the waiting request, or a new one. */
        fun apply(from: String, to: String, fromWay: String): Apply =
            applies.firstOrNull { it.from == from && it.to == to && it.status == 0 }
                ?: Apply(Ids.objectId(), from, to, fromWay, nowSeconds()).also { applies.add(it) }

        fun unfriend(a: String, b: String) {
            friends[a]?.remove(b)
            friends[b]?.remove(a)
            notes[a]?.remove(b)
        }
    }

    /** The contacts the server holds (also what a test reads or sets up). */
    fun contacts(server: StandInServer): Contacts = server.areaState(this) { Contacts() }

    fun register(routes: Routes) {
        routes.get("contacts/user.json", handler = ::friendList)
        routes.get("contacts/user/search.json", handler = ::search)
        routes.post("contacts/apply.json", handler = ::apply)
        routes.get("contacts/apply.json", handler = ::applies)
        routes.post("contacts/apply/agree.json", handler = ::agree)
        routes.get("user/info.json", handler = ::userInfo)
        routes.get("contacts/friend/getInfo.json", handler = ::userInfo)
        routes.post("contacts/friend/set.json", handler = ::set)
        routes.post("contacts/friend/delete.json", handler = ::delete)
        routes.get("contacts/friend/isBeBlock.json", handler = ::isBeBlocked)
        routes.get("contacts/invite.json", handler = ::invite)
        routes.get("contacts/user/getTag.json") { call -> Reply.ok(contacts(call.server).tags.filter { it.owner == call.me().id }.map(::tagView)) }
        routes.post("contacts/user/addTag.json", handler = ::addTag)
        routes.get("discover/user/fMList.json", handler = ::momentImages)
    }

    private fun other(call: Call, name: String): User =
        call.state.users.byId(call.required(name)) ?: throw Refusal(404, "User not found")

    /** UserEntity of other as me sees it (alias, star, friend, blocked, hidden). */
    private fun userView(call: Call, other: User): Map<String, Any?> {
        val me = call.me().id
        val store = contacts(call.server)
        val note = store.noteOrNull(me, other.id)
        return Views.user(call.server, other) + mapOf(
            "alias" to note?.alias,
            "is_star" to (note?.star ?: 0),
            "is_friend" to if (store.areFriends(me, other.id)) 1 else 0,
            "is_blocked" to (note?.blocked ?: 0),
            "hide_it" to (note?.hideIt ?: 0),
            "hide_me" to (note?.hideMe ?: 0)
        )
    }

    private fun tagView(tag: Tag) = mapOf("_id" to tag.id, "tag_name" to tag.name, "uid" to tag.owner)

    /** The friends; with keyword, those whose name, alias, phone or id holds it. */
    private fun friendList(call: Call): Reply {
        val me = call.me().id
        val store = contacts(call.server)
        val keyword = call.param("keyword")?.trim().orEmpty()
        val list = store.friendsOf(me).mapNotNull { call.state.users.byId(it) }.filter { u ->
            keyword.isEmpty() || listOfNotNull(u.name, store.noteOrNull(me, u.id)?.alias, u.phone, u.tmmId)
                .any { it.contains(keyword, ignoreCase = true) }
        }
        // no is_friend here: the app's pickers grey out the rows that carry it
        return Reply.ok(list.map { userView(call, it) - "is_friend" })
    }

    /** One user by app id (tmm_id) or, with phone_code or a number, by phone if they let people find them so (search_way 2). */
    private fun search(call: Call): Reply {
        val key = call.required("search")
        val code = call.param("phone_code")?.let { Phones.prefix(it) }
        val users = call.state.users.all()
        val found = users.firstOrNull { code == null && it.tmmId.equals(key, ignoreCase = true) }
            ?: users.firstOrNull {
                it.searchWay == 2 && it.phone == Phones.number(key) && (code.isNullOrEmpty() || it.phonePrefix == code)
            }
            ?: return Reply.fail(404, "User not found")
        return Reply.ok(userView(call, found))
    }

    /** ContactsApplyEntity; obj_uid is the other person, as the caller sees it. */
    private fun applyView(call: Call, apply: Apply): Map<String, Any?> {
        val from = call.state.users.byId(apply.from)
        return mapOf(
            "_id" to apply.id, "u_itime" to apply.time, "obj_uid" to if (apply.from == call.me().id) apply.to else apply.from, "u__id" to apply.from,
            "utime" to apply.time, "u_avatar" to from?.avatar, "u_name" to from?.name, "status" to apply.status
        )
    }

    /** A friend request; need_apply 0 when they are friends already (nothing to send). */
    private fun apply(call: Call): Reply {
        val me = call.me()
        val other = other(call, "obj_uid")
        if (other.id == me.id) throw Refusal(400, "You cannot add yourself")
        val store = contacts(call.server)
        if (store.areFriends(me.id, other.id)) return Reply.ok(
            mapOf("_id" to null, "obj_uid" to other.id, "u__id" to me.id, "need_apply" to 0, "status" to 1)
        )
        val apply = store.apply(me.id, other.id, call.param("from_way") ?: "0")
        return Reply.ok(applyView(call, apply) + ("need_apply" to 1))
    }

    /** The requests made to me, newest first, a page of row. */
    private fun applies(call: Call): Reply {
        val me = call.me().id
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceIn(1, 100)
        val mine = contacts(call.server).applies.filter { it.to == me }.reversed()
        val data = mine.drop((page - 1) * row).take(row).map { applyView(call, it) }
        return Reply.ok(mapOf("count" to mine.size, "page" to page, "data" to data))
    }

    private fun agree(call: Call): Reply {
        val me = call.me().id
        val store = contacts(call.server)
        val apply = store.applies.firstOrNull { it.id == call.required("_id") && it.to == me }
            ?: throw Refusal(404, "Request not found")
        apply.status = 1
        store.befriend(apply.from, apply.to, apply.fromWay)
        // Done with no data, as the app's agree takes it (ApiResult.End).
        return Reply.ok()
    }

    /** ContactsInfoEntity of id / obj_uid as I see them. */
    private fun userInfo(call: Call): Reply {
        val me = call.me().id
        val other = call.state.users.byId(call.param("id") ?: call.param("obj_uid")) ?: throw Refusal(404, "User not found")
        val store = contacts(call.server)
        val note = store.noteOrNull(me, other.id)
        val tags = note?.tagIds.orEmpty().mapNotNull { id -> store.tags.firstOrNull { it.id == id } }
        return Reply.ok(mapOf(
            "obj_uid" to other.id, "u_name" to other.name, "u_avatar" to other.avatar, "u_region" to other.region,
            "u_tmm_id" to other.tmmId, "u_isset_tmm_id" to other.isSetTmmId.toString(), "u_gender" to other.gender,
            "signature" to other.signature, "background" to other.background,
            "alias" to note?.alias, "is_star" to (note?.star ?: 0), "hide_it" to (note?.hideIt ?: 0), "hide_me" to (note?.hideMe ?: 0),
            "is_blocked" to (note?.blocked ?: 0), "is_friend" to if (store.areFriends(me, other.id)) 1 else 0,
            "tag" to tags.map(::tagView), "phone" to note?.phones.orEmpty(), "remark_text" to note?.remarkText,
            "remark_img" to note?.remarkImg, "from_way" to (note?.fromWay ?: call.param("from")),
            "distance" to 0, "moments_view" to 0, "isset_info" to if (note?.remarkText != null || note?.phones.orEmpty().isNotEmpty()) 1 else 0,
            "u_phone" to other.phone, "u_phone_prefix" to other.phonePrefix,
            "view_duration" to MeEndpoints.durations.first { it.first == MeEndpoints.privacy(call.server, other.id).viewDuration }.second
        ))
    }

    private fun flag(call: Call, name: String): Int? = call.param(name)?.let { if (it.trim() == "1") 1 else 0 }

    private fun strings(text: String): List<String> =
        JsonParser.parseString(text).takeIf { it.isJsonArray }?.asJsonArray
            ?.map { if (it.isJsonObject) it.asJsonObject["_id"]?.asString ?: "" else it.asString }
            ?.filter { it.isNotBlank() } ?: emptyList()

    /** The fields given change my note about obj_uid (block works on anyone, the rest on friends). */
    private fun set(call: Call): Reply {
        val me = call.me().id
        val other = other(call, "obj_uid")
        val store = contacts(call.server)
        val blockOnly = call.params.keys.all { it == "obj_uid" || it == "block" }
        if (!blockOnly && !store.areFriends(me, other.id)) throw Refusal(400, "Not your friend")
        val note = store.note(me, other.id)
        flag(call, "block")?.let { note.blocked = it }
        flag(call, "is_star")?.let { note.star = it }
        flag(call, "hide_me")?.let { note.hideMe = it }
        flag(call, "hide_it")?.let { note.hideIt = it }
        call.param("alias")?.let { note.alias = it.trim().ifEmpty { null } }
        call.param("remark_text")?.let { note.remarkText = it.ifEmpty { null } }
        call.param("remark_img")?.let { note.remarkImg = it.ifEmpty { null } }
        call.param("phone")?.let { note.phones = strings(it) }
        call.param("tag")?.let { text ->
            note.tagIds = strings(text).filter { id -> store.tags.any { it.id == id && it.owner == me } }
        }
        return Reply.ok()
    }

    private fun delete(call: Call): Reply {
        val me = call.me().id
        val other = other(call, "obj_uid")
        val store = contacts(call.server)
        if (!store.areFriends(me, other.id)) throw Refusal(400, "Not your friend")
        store.unfriend(me, other.id)
        return Reply.ok()
    }

    /** status 1 when obj_uid has blocked me. */
    private fun isBeBlocked(call: Call): Reply {
        val me = call.me().id
        val other = other(call, "obj_uid")
        val store = contacts(call.server)
        return Reply.ok(mapOf(
            "status" to (store.noteOrNull(other.id, me)?.blocked ?: 0),
            "is_friend" to if (store.areFriends(me, other.id)) 1 else 0
        ))
    }

    /** Of the phones given (comma separated), the users who have them. */
    private fun invite(call: Call): Reply {
        val phones = call.required("phones").split(',').map { Phones.number(it) }.filter { it.isNotEmpty() }.toSet()
        return Reply.ok(call.state.users.all().filter { it.phone in phones && it.id != call.me().id }.map { userView(call, it) })
    }

    /** A profile's moments strip: moments_view 1 unless id hides them from me or blocks me, and the pictures of id's latest moments. */
    private fun momentImages(call: Call): Reply {
        val me = call.me().id
        val other = other(call, "id")
        val theirs = contacts(call.server).noteOrNull(other.id, me)
        if (other.id != me && (theirs?.hideMe == 1 || theirs?.blocked == 1)) return Reply.ok(mapOf("moments_view" to 0, "moments" to emptyList<String>()))
        val pictures = MomentsEndpoints.moments(call.server).moments.filter { it.userId == other.id && it.deletedAt == 0L }
            .sortedByDescending { it.time }.flatMap { m -> m.media.map { it.thumbnailUrl.ifEmpty { it.url } } }.take(4)
        return Reply.ok(mapOf("moments_view" to 1, "moments" to pictures))
    }

    private fun addTag(call: Call): Reply {
        val me = call.me().id
        val name = call.required("tag_name")
        val store = contacts(call.server)
        val tag = store.tags.firstOrNull { it.owner == me && it.name == name } ?: Tag(Ids.objectId(), me, name).also { store.tags.add(it) }
        return Reply.ok(tagView(tag))
    }
}
