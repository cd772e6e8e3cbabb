// Stands in for the IM SDK's server: the wire of the IM client stand-in (cn.wildfirechat.remote.Transport), a mailbox per user.
package com.dorvolor.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Form posts with the user's im_token (the login's), answered in plain JSON (not the app's cipher):
 * {code: 0, ...} when done, {code: -5} when the token is not a valid session's.
 * - im/connect (uid, token): the token must be a valid session of that user.
 * - im/send (token, packet): the server sets the packet's from, fromName, fromPortrait, uid and
 *   time and puts it into the mailbox of each user in its "to" but the sender; answers from, uid and time.
 * - im/poll (token): takes what the user's mailbox holds, oldest first (never waits).
 * - im/device (token, deviceToken, pushType): keeps the push token of the user's device.
 * - im/group (token, target): the live group (GroupEndpoints) as a "group" packet from its owner: with
 *   its members for a member (a group joined through the app's server, e.g. by its QR); for anyone
 *   else only its public info (name, portrait, memberCount: what a scan of its QR shows); else no packet.
 * - im/user (token, uid): the user's name and portrait as a packet from that user (from, fromName,
 *   fromPortrait), as the IM clients learn them from messages; no packet for no such user.
 */
object ImEndpoints {
    private const val TOKEN_INCORRECT = -5

    /** The packets each user has not polled yet, and the last uid given. */
    class Mail {
        val boxes = HashMap<String, MutableList<JsonObject>>()
        var lastUid = 0L
        /** Each user's device push token and push type. */
        val devices = HashMap<String, Pair<String, Int>>()
    }

    fun mail(server: StandInServer): Mail = server.areaState(this) { Mail() }

    fun register(routes: Routes) {
        routes.post("im/connect", needsUser = false, signed = false) { call ->
            val session = call.state.sessions.byImToken(call.param("token") ?: "")
            if (session == null || session.userId != call.param("uid")) refused() else ok()
        }
        routes.post("im/send", needsUser = false, signed = false) { call ->
            val session = call.state.sessions.byImToken(call.param("token") ?: "") ?: return@post refused()
            val packet = JsonParser.parseString(call.required("packet")).asJsonObject
            deliver(call.server, session.userId, packet)
            ok("from" to session.userId, "uid" to packet["uid"].asLong, "time" to packet["time"].asLong)
        }
        routes.post("im/poll", needsUser = false, signed = false) { call ->
            val session = call.state.sessions.byImToken(call.param("token") ?: "") ?: return@post refused()
            val packets = JsonArray()
            mail(call.server).boxes.remove(session.userId)?.forEach { packets.add(it) }
            ok("packets" to packets)
        }
        routes.post("im/group", needsUser = false, signed = false) { call ->
            val session = call.state.sessions.byImToken(call.param("token") ?: "") ?: return@post refused()
            val group = GroupEndpoints.groups(call.server).live(call.param("target")) ?: return@post ok()
            ok("packet" to groupPacket(call.server, group, session.userId in group.members))
        }
        routes.post("im/user", needsUser = false, signed = false) { call ->
            call.state.sessions.byImToken(call.param("token") ?: "") ?: return@post refused()
            val user = call.state.users.byId(call.param("uid")) ?: return@post ok()
            ok("packet" to fromUser(JsonObject().apply { addProperty("from", user.id) }, user))
        }
        routes.post("im/device", needsUser = false, signed = false) { call ->
            val session = call.state.sessions.byImToken(call.param("token") ?: "") ?: return@post refused()
            mail(call.server).devices[session.userId] = call.required("deviceToken") to (call.param("pushType")?.toIntOrNull() ?: 0)
            ok()
        }
    }

    /** The group (GroupEndpoints) as a "group" packet from its owner, as the IM clients read it; without [members] its public info only. */
    fun groupPacket(server: StandInServer, group: Group, members: Boolean = true): JsonObject {
        val list = JsonArray()
        group.members.forEach { uid ->
            list.add(JsonObject().apply {
                addProperty("memberId", uid)
                addProperty("type", if (uid == group.ownerId) "Owner" else "Normal")
                addProperty("createDt", group.createdAt)
            })
        }
        return JsonObject().apply {
            addProperty("kind", "group")
            addProperty("from", group.ownerId)
            add("group", JsonObject().apply {
                addProperty("target", group.id)
                addProperty("name", group.name)
                addProperty("portrait", GroupEndpoints.avatarUrl(server, group) ?: "")
                addProperty("owner", group.ownerId)
                addProperty("type", "Normal")
                addProperty("updateDt", group.createdAt)
                if (members) add("members", list) else addProperty("memberCount", group.members.size)
            })
        }
    }

    /** Stamps the packet as sent by from now and puts it into its receivers' mailboxes. */
    fun deliver(server: StandInServer, from: String, packet: JsonObject) {
        val box = mail(server)
        val sender = server.state.users.byId(from)
        val now = System.currentTimeMillis()
        box.lastUid = maxOf(now * 1000, box.lastUid + 1)
        packet.addProperty("from", from)
        fromUser(packet, sender)
        packet.addProperty("uid", box.lastUid)
        packet.addProperty("time", now)
        val to = packet.getAsJsonArray("to")?.map { it.asString }?.toSet() ?: emptySet()
        for (uid in to - from) box.boxes.getOrPut(uid) { ArrayList() }.add(packet.deepCopy())
    }

    /** The packet with its sender's name and portrait as the server holds them, and no others. */
    private fun fromUser(packet: JsonObject, sender: User?): JsonObject = packet.apply {
        remove("fromName")
        remove("fromPortrait")
        sender?.name?.let { addProperty("fromName", it) }
        sender?.avatar?.let { addProperty("fromPortrait", it) }
    }

    private fun ok(vararg fields: Pair<String, Any?>): Reply = Reply.Plain(mapOf("code" to 0, *fields))

    private fun refused(): Reply = Reply.Plain(mapOf("code" to TOKEN_INCORRECT, "msg" to "IM token refused"))
}
