// Stands in for the call-signalling service behind Agora RTM (io.agora.rtm): carries call invitations and their answers between users on different devices.
package com.dorvolor.server

/**
 * The RTM stand-in's wire (plain form posts, plain JSON {code, ...}): "rtm/invite" (from, to, channelId,
 * content) -> id and whether the callee is online (polled lately); "rtm/answer" (id, from, accept 1/0,
 * response); "rtm/cancel" (id, from); "rtm/poll" (uid) -> the events waiting for uid. An event is
 * {kind: invite | accepted | refused | canceled, id, caller, callee, channelId, content, response}.
 */
object CallEndpoints {
    class Invitation(val id: String, val caller: String, val callee: String, val channelId: String?, val content: String?) {
        /** sent, accepted, refused or canceled */
        var state = "sent"
        var response: String? = null
    }

    class Calls {
        val invitations = ArrayList<Invitation>()
        val events = HashMap<String, ArrayList<Map<String, Any?>>>()
        val lastPoll = HashMap<String, Long>()

        fun post(to: String, kind: String, inv: Invitation) {
            events.getOrPut(to) { ArrayList() }.add(mapOf("kind" to kind, "id" to inv.id, "caller" to inv.caller,
                "callee" to inv.callee, "channelId" to inv.channelId, "content" to inv.content, "response" to inv.response))
        }
    }

    private const val ONLINE_MILLIS = 5000L

    fun calls(server: StandInServer): Calls = server.areaState(this) { Calls() }

    /** The invitations sent to [userId], oldest first (what rang on that user's devices). */
    fun invitationsTo(server: StandInServer, userId: String): List<Invitation> = synchronized(server.state) {
        calls(server).invitations.filter { it.callee == userId }
    }

    /** [userId] answers invitation [id] from another device: the caller gets accepted or refused. */
    fun answer(server: StandInServer, id: String, userId: String, accept: Boolean, response: String? = null): Boolean =
        synchronized(server.state) { answer(calls(server), id, userId, accept, response) }

    fun register(routes: Routes) {
        // Any from is accepted without a login, and an invitation stays sent until it is answered
        // or canceled; Agora RTM needs the caller to be logged in and fails an unanswered
        // invitation once it expires.
        routes.post("rtm/invite", needsUser = false, signed = false) { call ->
            val calls = calls(call.server)
            val to = call.required("to")
            val inv = Invitation(Ids.objectId(), call.required("from"), to, call.param("channelId"), call.param("content"))
            calls.invitations.add(inv)
            calls.post(to, "invite", inv)
            // The invitation is queued even when the callee is offline, and online only reports
            // it; Agora RTM instead fails an invitation sent to an offline peer.
            val online = (calls.lastPoll[to] ?: 0L) > System.currentTimeMillis() - ONLINE_MILLIS
            Reply.Plain(mapOf("code" to 0, "id" to inv.id, "online" to online))
        }
        routes.post("rtm/answer", needsUser = false, signed = false) { call ->
            val done = answer(calls(call.server), call.required("id"), call.required("from"), call.param("accept") == "1", call.param("response"))
            Reply.Plain(mapOf("code" to if (done) 0 else 1))
        }
        routes.post("rtm/cancel", needsUser = false, signed = false) { call ->
            val calls = calls(call.server)
            val inv = calls.invitations.firstOrNull { it.id == call.param("id") && it.caller == call.param("from") && it.state == "sent" }
            inv?.state = "canceled"
            inv?.let { calls.post(it.callee, "canceled", it) }
            Reply.Plain(mapOf("code" to if (inv != null) 0 else 1))
        }
        routes.post("rtm/poll", needsUser = false, signed = false) { call ->
            val calls = calls(call.server)
            val uid = call.required("uid")
            calls.lastPoll[uid] = System.currentTimeMillis()
            Reply.Plain(mapOf("code" to 0, "events" to (calls.events.remove(uid) ?: emptyList<Map<String, Any?>>())))
        }
    }

    private fun answer(calls: Calls, id: String, userId: String, accept: Boolean, response: String?): Boolean {
        val inv = calls.invitations.firstOrNull { it.id == id && it.callee == userId && it.state == "sent" } ?: return false
        inv.state = if (accept) "accepted" else "refused"
        inv.response = response
        calls.post(inv.caller, inv.state, inv)
        return true
    }
}
