// Stands in for the app's server: the moments endpoints (MomentsApi, CommentApi's moment calls).
package com.dorvolor.server

import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Media(val url: String, val width: Int = 0, val height: Int = 0, val duration: Long = 0, val thumbnailUrl: String = "")

class Mention(val uid: String, val tmmId: String, val name: String, val avatar: String)

/** A moment: type 0 text, 1 images, 2 video, 3 text as the app posts it, or a repost of [parentId]. */
class Moment(val id: String, val userId: String, val type: Int, val body: String, val time: Long) {
    var media: List<Media> = emptyList()
    var mentions: List<Mention> = emptyList()
    var location: Map<String, Any?>? = null
    var parentId: String? = null
    var deletedAt = 0L
    var isAd = 0
    /** Who may see it: 1 everyone, 2 the author's friends, 3 the author only, 4 only [audience], 5 everyone but [audience]. */
    var authority = 1
    var audience: Set<String> = emptySet()
    /** Users who liked it, in order; a user counts once. */
    val likes = LinkedHashSet<String>()
    /** Users who keep it among their favourites. */
    val collectors = LinkedHashSet<String>()
    var views = 0
}

/** A comment on a moment; a reply has [topId] (the top comment it lists under) and [replyTo]. */
class MomentComment(val id: String, val momentId: String, val userId: String, val body: String, val time: Long) {
    var topId = ""
    var replyTo: String? = null
    var media: List<Media> = emptyList()
    var mentions: List<Mention> = emptyList()
    val likes = LinkedHashSet<String>()
}

/** Someone's action on a user's moment (like, comment, repost), unread until the list is read. */
class MomentNotice(val id: String, val owner: String, val from: String, val momentId: String, val body: String, val time: Long)

/**
 * J70-J75: moments/body/list.json (type 1 all, 2 friends and mine, 4 my favourites; sort 0 hot,
 * 1 newest; keywords), body/get.json, body/topics.json (the #words of the bodies), body/reposts.json,
 * body/delete.json (the author's own), body/mylist.json, body/post.json, body/notinterested.json,
 * log/post.json (type 1 like once per user, 2 favourite on/off, 3 like a comment), log/agreelist.json,
 * notifications/get.json | list.json | delete.json, report.json, user/multiUpMomentsViewPermission.json
 * (hide_it: their moments leave my feeds), comment/get.json | post.json | getinfo.json | reply.json.
 * Lists page with page and row: {count, page (the number of pages), data}.
 */
object MomentsEndpoints {
    class Store {
        val moments = ArrayList<Moment>()
        val comments = ArrayList<MomentComment>()
        val notices = ArrayList<MomentNotice>()
        /** notInterested[user]: moments that user asked not to see again. */
        val notInterested = HashMap<String, MutableSet<String>>()
        /** reports: "user moment type". */
        val reports = ArrayList<String>()
        /** unread[user]: how many of the user's latest notices are unread. */
        val unread = HashMap<String, Int>()

        fun moment(id: String?): Moment? = moments.firstOrNull { it.id == id }
        fun comment(id: String?): MomentComment? = comments.firstOrNull { it.id == id }

        /** A moment as its author posts it (also what a test sets up). */
        fun post(userId: String, body: String, type: Int = 0, media: List<Media> = emptyList(), parentId: String? = null): Moment =
            Moment(Ids.objectId(), userId, type, body, System.currentTimeMillis() + moments.size).also {
                it.media = media
                it.parentId = parentId
                moments.add(it)
            }

        fun notify(owner: String, from: String, momentId: String, body: String) {
            if (owner == from) return
            notices.add(MomentNotice(Ids.objectId(), owner, from, momentId, body, System.currentTimeMillis()))
            unread[owner] = (unread[owner] ?: 0) + 1
        }
    }

    /** The moments the server holds (also what a test reads or sets up). */
    fun moments(server: StandInServer): Store = server.areaState(this) { Store() }

    fun register(routes: Routes) {
        routes.post("moments/body/list.json", handler = ::list)
        routes.get("moments/body/get.json") { call -> Reply.ok(view(call, visible(call, call.required("moments_id")).also { it.views++ })) }
        routes.get("moments/body/topics.json", handler = ::topics)
        routes.get("moments/body/reposts.json") { call ->
            val id = visible(call, call.required("moments_id")).id
            page(call, store(call).moments.filter { it.parentId == id && it.deletedAt == 0L }.sortedByDescending { it.time }) { view(call, it) }
        }
        routes.get("moments/body/mylist.json") { call ->
            val uid = call.param("uid").takeUnless { it.isNullOrBlank() } ?: call.me().id
            // another's timeline is empty when they hide their moments from me or block me; type 4 (albums): pictures and videos
            val theirs = ContactsEndpoints.contacts(call.server).noteOrNull(uid, call.me().id)
            val hidden = uid != call.me().id && (theirs?.hideMe == 1 || theirs?.blocked == 1)
            // others see only the span the owner lets friends view (view_duration: 3 days, a month, 6 months, all)
            val days = if (uid == call.me().id) 0 else listOf(3, 30, 182, 0)[MeEndpoints.privacy(call.server, uid).viewDuration - 1]
            val since = if (days == 0) 0L else System.currentTimeMillis() - days * 86_400_000L
            page(call, store(call).moments.filter { !hidden && it.userId == uid && it.time >= since && it.deletedAt == 0L && allows(call.server, call.me().id, it) &&
                (call.int("type", 0) != 4 || it.type in 1..2) }.sortedByDescending { it.time }) { view(call, it) }
        }
        routes.post("moments/body/post.json", handler = ::post)
        routes.post("moments/body/delete.json") { call ->
            val moment = visible(call, call.required("id"))
            if (moment.userId != call.me().id) throw Refusal(403, "Only the author can delete a moment")
            moment.deletedAt = System.currentTimeMillis()
            Reply.ok(true)
        }
        routes.post("moments/body/notinterested.json") { call ->
            val moment = visible(call, call.required("moments_id"))
            store(call).notInterested.getOrPut(call.me().id) { HashSet() }.add(moment.id)
            Reply.ok(true)
        }
        routes.post("moments/log/post.json", handler = ::log)
        routes.get("moments/log/agreelist.json") { call ->
            val moment = visible(call, call.required("moments_id"))
            page(call, moment.likes.reversed().mapNotNull { call.state.users.byId(it) }) {
                mapOf("_id" to it.id, "uid" to it.id, "u_name" to (it.name ?: ""), "u_avatar" to (it.avatar ?: ""))
            }
        }
        routes.get("moments/notifications/get.json") { call ->
            val me = call.me().id
            val store = store(call)
            val unread = store.notices.filter { it.owner == me }.takeLast(store.unread[me] ?: 0).reversed()
            Reply.ok(mapOf("data" to unread.map { it.from }.distinct().map { call.state.users.byId(it)?.avatar ?: "" }, "count" to unread.size))
        }
        routes.get("moments/notifications/list.json") { call ->
            val me = call.me().id
            val store = store(call)
            store.unread.remove(me)
            page(call, store.notices.filter { it.owner == me }.reversed()) { notice ->
                val from = call.state.users.byId(notice.from)
                val moment = store.moment(notice.momentId)
                mapOf("_id" to notice.id, "moments_id" to notice.momentId, "body" to notice.body, "moments_body" to moment?.body,
                    "image" to moment?.media?.firstOrNull()?.url, "u_avatar" to (from?.avatar ?: ""), "u_name" to (from?.name ?: ""),
                    "uid" to notice.from, "time" to timeText(notice.time), "itime" to notice.time / 1000)
            }
        }
        routes.get("moments/notifications/delete.json") { call ->
            val me = call.me().id
            store(call).notices.removeAll { it.owner == me }
            store(call).unread.remove(me)
            Reply.ok(true)
        }
        routes.post("report.json") { call ->
            val moment = visible(call, call.required("ass_id"))
            store(call).reports.add("${call.me().id} ${moment.id} ${call.int("type", 1)}")
            Reply.ok()
        }
        routes.post("user/multiUpMomentsViewPermission.json") { call ->
            val field = call.required("field")
            if (field != "hide_it" && field != "hide_me") throw Refusal(400, "Unknown field: $field")
            val contacts = ContactsEndpoints.contacts(call.server)
            for ((name, on) in listOf("add" to 1, "delete" to 0)) for (uid in ids(call.param(name))) {
                val note = contacts.note(call.me().id, uid)
                if (field == "hide_it") note.hideIt = on else note.hideMe = on
            }
            Reply.ok()
        }
        routes.get("moments/comment/get.json") { call ->
            val moment = visible(call, call.required("moments_id"))
            page(call, store(call).comments.filter { it.momentId == moment.id && it.topId.isEmpty() }.reversed()) { commentView(call, it, true) }
        }
        routes.get("moments/comment/getinfo.json") { call -> Reply.ok(commentView(call, comment(call, "comment_id"), true)) }
        routes.get("moments/comment/reply.json") { call ->
            val top = comment(call, "comment_id")
            page(call, store(call).comments.filter { it.topId == top.id }) { commentView(call, it, false) }
        }
        routes.post("moments/comment/post.json", handler = ::postComment)
    }

    private fun store(call: Call) = moments(call.server)

    /** A moment that is there (not deleted) and that the caller may see. */
    private fun visible(call: Call, id: String): Moment {
        val moment = store(call).moment(id)
        if (moment == null || moment.deletedAt > 0 || !allows(call.server, call.me().id, moment)) throw Refusal(404, "Moment not found")
        return moment
    }

    private fun comment(call: Call, name: String): MomentComment {
        val comment = store(call).comment(call.required(name)) ?: throw Refusal(404, "Comment not found")
        visible(call, comment.momentId)
        return comment
    }

    private fun ids(text: String?): List<String> =
        if (text.isNullOrBlank()) emptyList() else JsonParser.parseString(text).asJsonArray.map { it.asString }

    /** Whether the viewer sees the author's moments in the feeds (not hidden by hide_it, hide_me or a block). */
    private fun shown(call: Call, viewer: String, author: String): Boolean {
        if (viewer == author) return true
        val contacts = ContactsEndpoints.contacts(call.server)
        val mine = contacts.noteOrNull(viewer, author)
        val theirs = contacts.noteOrNull(author, viewer)
        return mine?.hideIt != 1 && mine?.blocked != 1 && theirs?.hideMe != 1 && theirs?.blocked != 1
    }

    /** Whether the moment's visibility (its authority) lets the viewer see it. */
    fun allows(server: StandInServer, viewer: String, m: Moment): Boolean = viewer == m.userId || when (m.authority) {
        2 -> viewer in ContactsEndpoints.contacts(server).friendsOf(m.userId)
        3 -> false
        4 -> viewer in m.audience
        5 -> viewer !in m.audience
        else -> true
    }

    private fun list(call: Call): Reply {
        val me = call.me().id
        val store = store(call)
        val type = call.int("type", 1)
        val keyword = call.param("keywords")?.trim().orEmpty()
        val hidden = store.notInterested[me] ?: emptySet<String>()
        val friends = ContactsEndpoints.contacts(call.server).friendsOf(me)
        var found = store.moments.filter { m ->
            m.deletedAt == 0L && m.id !in hidden && shown(call, me, m.userId) && allows(call.server, me, m) &&
                (keyword.isEmpty() || m.body.contains(keyword, ignoreCase = true)) &&
                when (type) {
                    2 -> m.userId == me || m.userId in friends
                    4 -> me in m.collectors
                    else -> true
                }
        }
        found = if (call.int("sort", 1) == 0) found.sortedWith(compareByDescending<Moment> { it.likes.size + commentCount(store, it) }.thenByDescending { it.time })
        else found.sortedByDescending { it.time }
        val topic = if (keyword.startsWith("#")) topicList(call).firstOrNull { it["name"] == keyword } else null
        return page(call, found, mapOf("moments_topics" to topic)) { view(call, it) }
    }

    private fun commentCount(store: Store, moment: Moment) = store.comments.count { it.momentId == moment.id }

    /** The #words of the moments' bodies, most used first: name, read_num (views), comment_num, is_hot (the top three used more than once). */
    private fun topicList(call: Call): List<Map<String, Any?>> {
        val store = store(call)
        val byTopic = LinkedHashMap<String, MutableList<Moment>>()
        for (m in store.moments.filter { it.deletedAt == 0L }.sortedByDescending { it.time }) {
            for (word in Regex("#[\\p{L}\\p{N}_]+").findAll(m.body).map { it.value }.toSet()) byTopic.getOrPut(word) { ArrayList() }.add(m)
        }
        return byTopic.entries.sortedByDescending { it.value.size }.mapIndexed { index, (name, list) ->
            linkedMapOf("_id" to name.substring(1), "name" to name, "comment_num" to list.sumOf { commentCount(store, it) }.toString(),
                "read_num" to list.sumOf { it.views }.toString(), "is_hot" to if (index < 3 && list.size > 1) 1 else 0)
        }
    }

    private fun topics(call: Call): Reply = page(call, topicList(call)) { it }

    private fun <T> page(call: Call, all: List<T>, extra: Map<String, Any?> = emptyMap(), view: (T) -> Any?): Reply {
        val page = call.int("page", 1).coerceAtLeast(1)
        val row = call.int("row", 20).coerceIn(1, 100)
        val pages = maxOf(1, (all.size + row - 1) / row)
        return Reply.ok(mapOf("count" to all.size, "page" to pages, "data" to all.drop((page - 1) * row).take(row).map(view)) + extra)
    }

    private fun timeText(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(time))

    private fun mediaView(media: List<Media>) = media.map {
        mapOf("url" to it.url, "width" to it.width, "height" to it.height, "duration" to it.duration, "thumbnailUrl" to it.thumbnailUrl)
    }

    private fun mentionView(mentions: List<Mention>) = mentions.map { mapOf("uid" to it.uid, "tmm_id" to it.tmmId, "name" to it.name, "avatar" to it.avatar) }

    /** MomentEntity as the caller sees it (is_agree, is_collect are the caller's). */
    private fun view(call: Call, m: Moment, nested: Boolean = false): Map<String, Any?> {
        val me = call.user?.id
        val store = store(call)
        val author = call.state.users.byId(m.userId)
        val parent = m.parentId?.let { store.moment(it) }
        return linkedMapOf(
            "_id" to m.id, "type" to m.type, "body" to m.body, "resource" to mediaView(m.media),
            "remind_friends" to mentionView(m.mentions), "location" to m.location, "moments_id" to m.parentId,
            "uid" to m.userId, "u_name" to (author?.name ?: ""), "u_avatar" to (author?.avatar ?: ""),
            "tmm_id" to (author?.tmmId ?: m.userId), "itime" to m.time / 1000, "time" to timeText(m.time),
            "collect_num" to m.collectors.size, "agree_num" to m.likes.size,
            "trans_num" to store.moments.count { it.parentId == m.id && it.deletedAt == 0L }, "comment_num" to commentCount(store, m),
            "is_agree" to if (me in m.likes) 1 else 0, "is_collect" to if (me in m.collectors) 1 else 0,
            "is_overdue" to 0, "dtime" to m.deletedAt, "is_ad" to m.isAd,
            "reposts" to if (parent != null && !nested) view(call, parent, true) else null
        )
    }

    private fun commentView(call: Call, c: MomentComment, withReplies: Boolean): Map<String, Any?> {
        val store = store(call)
        val author = call.state.users.byId(c.userId)
        val replyTo = c.replyTo?.let { call.state.users.byId(it) }
        val replies = store.comments.filter { it.topId == c.id }
        return linkedMapOf(
            "_id" to c.id, "moments_id" to c.momentId, "tmm_id" to (author?.tmmId ?: c.userId), "body" to c.body,
            "resource" to mediaView(c.media), "uid" to c.userId, "agree_num" to c.likes.size,
            "u_avatar" to (author?.avatar ?: ""), "u_name" to (author?.name ?: ""), "time" to timeText(c.time),
            "is_agree" to if (call.user?.id in c.likes) 1 else 0, "reply_num" to replies.size,
            "remind_friends" to mentionView(c.mentions), "parent_uid" to (replyTo?.id ?: ""), "parent_u_name" to (replyTo?.name ?: ""),
            "top_comment_id" to c.topId, "son" to if (withReplies) replies.take(2).map { commentView(call, it, false) } else null
        )
    }

    private fun media(text: String?): List<Media> =
        if (text.isNullOrBlank()) emptyList() else JsonParser.parseString(text).asJsonArray.map { e ->
            val o = e.asJsonObject
            Media(o["url"]?.asString ?: "", o["width"]?.asInt ?: 0, o["height"]?.asInt ?: 0, o["duration"]?.asLong ?: 0,
                o["thumbnailUrl"]?.takeUnless { it.isJsonNull }?.asString ?: "")
        }

    private fun mentions(text: String?): List<Mention> =
        if (text.isNullOrBlank()) emptyList() else JsonParser.parseString(text).asJsonArray.map { e ->
            val o = e.asJsonObject
            fun s(name: String) = o[name]?.takeUnless { it.isJsonNull }?.asString ?: ""
            Mention(s("uid"), s("tmm_id"), s("name"), s("avatar"))
        }

    private fun post(call: Call): Reply {
        val me = call.me().id
        val store = store(call)
        val body = call.param("body")?.trim().orEmpty()
        val media = media(call.param("resource"))
        val parent = call.param("moments_id")?.takeIf { it.isNotBlank() }?.let { visible(call, it) }
        if (body.isEmpty() && media.isEmpty() && parent == null) throw Refusal(400, "A moment needs text or media")
        val moment = store.post(me, body, call.int("type", if (media.isEmpty()) 0 else 1), media, parent?.id)
        moment.mentions = mentions(call.param("remind_friends"))
        moment.authority = call.int("authority", 1)
        moment.audience = ids(call.param("authority_friend")).toSet()
        call.param("location")?.takeIf { it.isNotBlank() && it != "null" }?.let { text ->
            moment.location = JsonParser.parseString(text).asJsonObject.entrySet().associate { it.key to it.value.asString }
        }
        parent?.let { store.notify(it.userId, me, it.id, body) }
        return Reply.ok(view(call, moment))
    }

    private fun log(call: Call): Reply {
        val me = call.me().id
        val store = store(call)
        when (call.requiredInt("type")) {
            1 -> {
                val moment = visible(call, call.required("id"))
                if (moment.likes.add(me)) store.notify(moment.userId, me, moment.id, "")
            }
            2 -> {
                val moment = visible(call, call.required("id"))
                if (!moment.collectors.remove(me)) moment.collectors.add(me)
            }
            3 -> comment(call, "id").likes.add(me)
            else -> throw Refusal(400, "Unknown action")
        }
        return Reply.ok()
    }

    private fun postComment(call: Call): Reply {
        val me = call.me().id
        val store = store(call)
        val moment = visible(call, call.required("moments_id"))
        val body = call.param("body")?.trim().orEmpty()
        val media = media(call.param("resource"))
        if (body.isEmpty() && media.isEmpty()) throw Refusal(400, "A comment needs text or an image")
        val parent = call.param("comment_id")?.takeIf { it.isNotBlank() }?.let { comment(call, "comment_id") }
        if (parent != null && parent.momentId != moment.id) throw Refusal(400, "The comment is not under this moment")
        val comment = MomentComment(Ids.objectId(), moment.id, me, body, System.currentTimeMillis())
        comment.media = media
        comment.mentions = mentions(call.param("remind_friends"))
        if (parent != null) {
            comment.topId = parent.topId.ifEmpty { parent.id }
            comment.replyTo = parent.userId
            store.notify(parent.userId, me, moment.id, body)
        }
        store.comments.add(comment)
        if (parent?.userId != moment.userId) store.notify(moment.userId, me, moment.id, body)
        return Reply.ok(commentView(call, comment, false))
    }
}
