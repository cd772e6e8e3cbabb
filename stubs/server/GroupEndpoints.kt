// Stands in for the app's server: the group endpoints (GroupApi: create, info, saved list, enter, leave / remove / hand over, settings).
package com.dorvolor.server

import com.google.gson.JsonParser

/** A group as the server keeps it, under the id the IM client gave it. */
class Group(val id: String, var name: String, var avatar: String, var ownerId: String, val createdAt: Long) {
    /** Member ids in the order they came in. */
    val members = LinkedHashSet<String>()
    /** The members who saved the group to their contacts (is_save) and who pinned it (is_top). */
    val savedBy = HashSet<String>()
    val pinnedBy = HashSet<String>()
    /** Set when the owner left without handing the group over; the group then has no members. */
    var dismissed = false

    fun leave(uid: String) {
        members.remove(uid)
        savedBy.remove(uid)
        pinnedBy.remove(uid)
    }
}

/**
 * J32, J34-J37: contacts/group.json (POST create, GET saved groups), contacts/group/getInfo.json,
 * contacts/group/enter.json, contacts/group/abort.json, contacts/group/set.json. Member lists come
 * as a JSON array of user ids (obj_uids).
 */
object GroupEndpoints {
    /** The groups of one server, by id. */
    class Groups {
        val byId = LinkedHashMap<String, Group>()

        /** A live group (not dismissed), else null. */
        fun live(id: String?): Group? = byId[id]?.takeIf { !it.dismissed }

        /** The group the owner makes with these members (the owner is always one of them). */
        fun create(id: String, name: String, avatar: String, ownerId: String, memberIds: Collection<String>): Group {
            val group = Group(id, name, avatar, ownerId, nowSeconds())
            group.members.add(ownerId)
            group.members.addAll(memberIds)
            byId[id] = group
            return group
        }
    }

    /** The groups the server holds (also what a test reads). */
    fun groups(server: StandInServer): Groups = server.areaState(this) { Groups() }

    fun register(routes: Routes) {
        routes.post("contacts/group.json", handler = ::create)
        routes.get("contacts/group.json", handler = ::savedGroups)
        routes.get("contacts/group/getInfo.json", handler = ::info)
        routes.post("contacts/group/enter.json", handler = ::enter)
        routes.post("contacts/group/abort.json", handler = ::abort)
        routes.post("contacts/group/set.json", handler = ::settings)
    }

    /** GroupInfoEntity as the caller sees it (is_save and is_top are the caller's own). */
    fun view(call: Call, group: Group): Map<String, Any?> {
        val me = call.user?.id
        return linkedMapOf(
            "_id" to group.id,
            "name" to group.name,
            "obj_uids" to group.members.toList(),
            "uid" to group.ownerId,
            "qr_code" to call.server.qrText("app://groupInfo?id=" + group.id),
            "is_save" to if (me in group.savedBy) 1 else 0,
            "is_top" to if (me in group.pinnedBy) 1 else 0,
            "group_avatar" to avatarUrl(call.server, group)
        )
    }

    /** The avatar is kept as the upload's key; the app gets it on the files host, as start.json names it (null: none). */
    fun avatarUrl(server: StandInServer, group: Group): String? = group.avatar.takeIf { it.isNotEmpty() }
        ?.let { if (it.startsWith("http")) it else UploadEndpoints.fileUrl(server, it) }

    /** The user ids of a JSON array field (a plain comma list is taken too). */
    private fun ids(call: Call, name: String): List<String> {
        val text = call.param(name)?.trim().orEmpty()
        if (text.isEmpty()) return emptyList()
        val list = if (text.startsWith("[")) {
            try {
                JsonParser.parseString(text).asJsonArray.map { it.asString.trim() }
            } catch (e: Exception) {
                throw Refusal(400, "Not a list of users: $name")
            }
        } else text.split(',').map { it.trim() }
        return list.filter { it.isNotEmpty() }.distinct()
    }

    private fun group(call: Call): Group =
        groups(call.server).live(call.required("gid")) ?: throw Refusal(404, "Group not found")

    private fun flag(call: Call, name: String): Boolean? = when (call.param(name)?.trim()) {
        null, "" -> null
        "1" -> true
        "0" -> false
        else -> throw Refusal(400, "Not a flag: $name")
    }

    /**
     * A new group under the IM client's id (gid): the caller is its owner (uid, when sent, must be
     * the caller); obj_uids are the members, who must be users; with the owner at least 3 people.
     */
    private fun create(call: Call): Reply {
        val me = call.me()
        val id = call.required("gid")
        val name = call.required("name")
        if (call.param("uid").let { it != null && it.trim() != me.id }) throw Refusal(403, "Only the creator can own the group")
        if (groups(call.server).byId.containsKey(id)) throw Refusal(400, "Group already exists")
        if (name.length > 64) throw Refusal(400, "Group name too long")
        val members = ids(call, "obj_uids") - me.id
        members.firstOrNull { call.state.users.byId(it) == null }?.let { throw Refusal(400, "Unknown user: $it") }
        if (members.size < 2) throw Refusal(400, "A group needs at least 3 members")
        val group = groups(call.server).create(id, name, call.param("avatar")?.trim().orEmpty(), me.id, members)
        return Reply.ok(view(call, group))
    }

    /** Any user may look a live group up (a scanned group QR shows it before joining). */
    private fun info(call: Call): Reply = Reply.ok(view(call, group(call)))

    /**
     * PageResponse of the caller's saved groups, or with obj_uid of the groups the caller and that
     * user are both in; page (from 1) and row (page size); page in the answer is the page count.
     */
    private fun savedGroups(call: Call): Reply {
        val me = call.me()
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceIn(1, 100)
        val other = call.param("obj_uid")?.trim()?.takeIf { it.isNotEmpty() }
        val list = groups(call.server).byId.values.filter {
            !it.dismissed && me.id in it.members && if (other != null) other in it.members else me.id in it.savedBy
        }
        return Reply.ok(
            linkedMapOf(
                "count" to list.size,
                "page" to maxOf(1, (list.size + row - 1) / row),
                "data" to list.drop((page - 1) * row).take(row).map { view(call, it) }
            )
        )
    }

    /**
     * GroupResultEntity: obj_uids join the group. A member may add users; someone outside it may
     * only add himself (joining by the group's QR). Unknown users and members already in fail.
     */
    private fun enter(call: Call): Reply {
        val me = call.me()
        val group = group(call)
        val ids = ids(call, "obj_uids")
        if (ids.isEmpty()) throw Refusal(400, "Missing parameter: obj_uids")
        if (me.id !in group.members && ids != listOf(me.id)) throw Refusal(403, "Only members can add others to the group")
        val (fail, success) = ids.partition { it in group.members || call.state.users.byId(it) == null }
        group.members.addAll(success)
        // one who joins by the group's QR gets the group over IM, as its owner's client would send it
        if (success == listOf(me.id)) ImEndpoints.deliver(call.server, group.ownerId, ImEndpoints.groupPacket(call.server, group).apply {
            add("to", com.google.gson.JsonArray().apply { add(me.id) })
        })
        return Reply.ok(linkedMapOf("successIds" to success, "failIds" to fail))
    }

    /**
     * GroupResultEntity. Without obj_uids, or with only the caller's id, the caller leaves: an
     * owner hands the group to uid (a member), or without uid dismisses it. With other ids the
     * owner removes those members (the owner and users not in the group fail).
     */
    private fun abort(call: Call): Reply {
        val me = call.me()
        val group = group(call)
        val ids = ids(call, "obj_uids")
        if (ids.isEmpty() || ids == listOf(me.id)) {
            if (me.id !in group.members) throw Refusal(400, "Not a member of this group")
            if (group.ownerId == me.id) {
                val next = call.param("uid")?.trim()?.takeIf { it.isNotEmpty() }
                if (next == null) {
                    group.members.toList().forEach { group.leave(it) }
                    group.dismissed = true
                } else {
                    if (next == me.id || next !in group.members) throw Refusal(400, "The new owner must be another member")
                    group.ownerId = next
                }
            }
            group.leave(me.id)
            return Reply.ok(linkedMapOf("successIds" to listOf(me.id), "failIds" to emptyList<String>()))
        }
        if (group.ownerId != me.id) throw Refusal(403, "Only the group owner can remove members")
        val (success, fail) = ids.partition { it != group.ownerId && it in group.members }
        success.forEach { group.leave(it) }
        return Reply.ok(linkedMapOf("successIds" to success, "failIds" to fail))
    }

    /** A member's settings: is_save and is_top (1 or 0) are the caller's own; name renames the group. */
    private fun settings(call: Call): Reply {
        val me = call.me()
        val group = group(call)
        if (me.id !in group.members) throw Refusal(403, "Not a member of this group")
        val save = flag(call, "is_save")
        val top = flag(call, "is_top")
        val name = call.param("name")?.trim()
        if (name != null && (name.isEmpty() || name.length > 64)) throw Refusal(400, "Invalid group name")
        save?.let { if (it) group.savedBy.add(me.id) else group.savedBy.remove(me.id) }
        top?.let { if (it) group.pinnedBy.add(me.id) else group.pinnedBy.remove(me.id) }
        name?.let { group.name = it }
        return Reply.ok(null)
    }
}
