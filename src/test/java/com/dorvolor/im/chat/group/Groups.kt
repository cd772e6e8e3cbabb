package com.dorvolor.im.chat.group

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the group tests share: groups other people made, the friends the app has listed, taps. */
object Groups {
    val server get() = TestServer.server

    fun onServer(id: String): Group? = synchronized(server.state) { GroupEndpoints.groups(server).byId[id] }

    /**
     * A group [owner] made on their own device: on the server, and told to the members' IM clients
     * by [sender] (a member other than the signed-in user, whose client would not hear itself).
     */
    fun madeBy(owner: UserEntity, sender: UserEntity, name: String, vararg members: UserEntity): String {
        val id = "g" + System.nanoTime()
        val all = listOf(owner) + members
        synchronized(server.state) {
            GroupEndpoints.groups(server).create(id, name, "", owner.id!!, all.map { it.id!! })
        }
        val now = System.currentTimeMillis()
        val list = JSONArray()
        all.forEach { list.put(JSONObject().put("memberId", it.id).put("type", if (it === owner) "Owner" else "Normal").put("createDt", now)) }
        val group = JSONObject().put("target", id).put("name", name).put("owner", owner.id).put("type", "Free")
            .put("updateDt", now).put("members", list)
        server.imPost(sender.id!!, JSONObject().put("kind", "group").put("group", group).put("to", JSONArray(all.map { it.id })).toString())
        return id
    }

    /** Waits until the signed-in user's IM client holds the group. */
    fun known(id: String) = SignedIn.waitFor("the group in the IM client") {
        ChatManager.Instance().getGroupInfo(id, false).takeIf { it !is NullGroupInfo }
    }

    /** [me] and [users] are friends on the server (what the new-chat picker loads). */
    fun friends(me: UserEntity, vararg users: UserEntity) = synchronized(server.state) {
        users.forEach { ContactsEndpoints.contacts(server).befriend(me.id!!, it.id!!) }
    }

    /** A person reads a screen a moment before tapping (the app ignores taps within 500 ms). */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Lets answers on their way arrive (about a second of real time). */
    fun settle() = repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The screen the app started last, created and shown. */
    fun <T : Activity> opened(type: Class<T>): T {
        val next: Intent = SignedIn.waitFor("${type.simpleName} to open") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        check(next.component!!.className == type.name) { "opened ${next.component!!.className}" }
        return Robolectric.buildActivity(type, next).setup().get().also { pause() }
    }

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).contains(text) }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
