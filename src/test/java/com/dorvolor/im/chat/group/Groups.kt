/*
 * Sets up groups on the shared test server for the group tests and reads them back. madeBy writes
 * a group into the server's group store under the state lock, then posts the same group as an IM
 * message from a member, so the server and the signed-in user's IM client both learn of it; known
 * waits for the client side. onServer and friends go through the same lock the tests take when
 * they change server state directly.
 */
package com.dorvolor.im.chat.group

import cn.wildfirechat.model.NullGroupInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.server.ContactsEndpoints
import com.dorvolor.server.Group
import com.dorvolor.server.GroupEndpoints
import org.json.JSONArray
import org.json.JSONObject

/** What the group tests share: groups other people made, the friends the app has listed, taps. */
object Groups {
    val server get() = TestServer.server

    /**
     * Null when the server holds no group with that id.
     */
    fun onServer(id: String): Group? = synchronized(server.state) { GroupEndpoints.groups(server).byId[id] }

    /**
     * A group [owner] made on their own device: on the server, and told to the members' IM clients
     * by [sender] (a member other than the signed-in user, whose client would not hear itself).
     */
    fun madeBy(owner: UserEntity, sender: UserEntity, name: String, vararg members: UserEntity): String {
        // The nanosecond clock gives each call its own id, so groups made in the same run do not
        // share one.
        val id = "g" + System.nanoTime()
        // The owner comes first and members keep the order given, which the leave test relies on.
        val all = listOf(owner) + members
        synchronized(server.state) {
            GroupEndpoints.groups(server).create(id, name, "", owner.id!!, all.map { it.id!! })
        }
        val now = System.currentTimeMillis()
        val list = JSONArray()
        // Each member entry is typed Owner for the owner and Normal for the rest, all stamped with
        // the same time.
        all.forEach { list.put(JSONObject().put("memberId", it.id).put("type", if (it === owner) "Owner" else "Normal").put("createDt", now)) }
        val group = JSONObject().put("target", id).put("name", name).put("owner", owner.id).put("type", "Free")
            .put("updateDt", now).put("members", list)
        // Posted as sender to every member, owner included.
        server.imPost(sender.id!!, JSONObject().put("kind", "group").put("group", group).put("to", JSONArray(all.map { it.id })).toString())
        return id
    }

    /** Waits until the signed-in user's IM client holds the group. */
    fun known(id: String) = SignedIn.waitFor("the group in the IM client") {
        // The takeIf turns NullGroupInfo into null, so the wait goes on until the client holds
        // real group info.
        ChatManager.Instance().getGroupInfo(id, false).takeIf { it !is NullGroupInfo }
    }

    /** [me] and [users] are friends on the server (what the new-chat picker loads). */
    fun friends(me: UserEntity, vararg users: UserEntity) = synchronized(server.state) {
        users.forEach { ContactsEndpoints.contacts(server).befriend(me.id!!, it.id!!) }
    }

}
